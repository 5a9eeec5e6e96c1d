// Stand-in for Minecraft's CustomPayload (intermediary class_8710): a mod payload with its id, and the id/codec pairs.
package net.minecraft;

public interface class_8710 {

    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the payload's channel id. */
    record class_9154<T extends class_8710>(class_2960 id) {
        @Override
        public String toString() {
            return id.toString();
        }
    }

    /** CustomPayload.Type: a payload id with the codec that writes and reads it. */
    record class_9155<B, T extends class_8710>(class_9154<T> id, class_9139<B, T> codec) {
    }
}
