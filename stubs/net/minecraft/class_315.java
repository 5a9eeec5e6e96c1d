// Stand-in for Minecraft's GameOptions (intermediary class_315): the client options the mod reads.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    private class_5498 perspective = class_5498.FIRST_PERSON;
    private final class_7172<Boolean> hideLightningFlashes = new class_7172<>(false);

    public class_5498 method_31044() {
        // Always first person in this stub; the game lets the player change the perspective.
        return perspective;
    }

    public class_7172<Boolean> method_41784() {
        return hideLightningFlashes;
    }
}
