// Stand-in for Minecraft's ResourceType (intermediary class_3264): which side of a pack is read, data/ for the server or assets/ for the client.
package net.minecraft;

public enum class_3264 {
    field_14188("assets"),
    field_14190("data");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    /** The top folder of a pack this side reads ("assets" or "data"). */
    public String method_14413() {
        return directory;
    }
}
