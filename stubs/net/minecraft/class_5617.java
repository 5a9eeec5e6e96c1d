// Stand-in for Minecraft's EntityRendererFactory (intermediary class_5617): makes an entity renderer from the renderer context.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** What a renderer may take from the client when it is made. */
    class class_5618 {
        private final class_898 dispatcher;
        private final class_918 itemRenderer;
        private final class_1092 models;

        public class_5618(class_898 dispatcher, class_918 itemRenderer, class_1092 models) {
            this.dispatcher = dispatcher;
            this.itemRenderer = itemRenderer;
            this.models = models;
        }

        public class_898 getRenderDispatcher() {
            return dispatcher;
        }
    }
}
