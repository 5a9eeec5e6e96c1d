// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client's side of a connection.
package net.minecraft;

public class class_634 {
    private final boolean integrated;

    public class_634(boolean integrated) {
        this.integrated = integrated;
    }
}
