// Stand-in for Minecraft's ModelTransformation (intermediary class_809): one transformation per display context.
package net.minecraft;

public class class_809 {
    public static final class_809 field_4301 = new class_809(class_804.IDENTITY, class_804.IDENTITY,
            class_804.IDENTITY, class_804.IDENTITY, class_804.IDENTITY, class_804.IDENTITY,
            class_804.IDENTITY, class_804.IDENTITY);

    private final class_804 thirdPersonLeftHand;
    private final class_804 thirdPersonRightHand;
    private final class_804 firstPersonLeftHand;
    private final class_804 firstPersonRightHand;
    private final class_804 head;
    private final class_804 gui;
    private final class_804 ground;
    private final class_804 fixed;

    public class_809(class_804 thirdPersonLeftHand, class_804 thirdPersonRightHand,
            class_804 firstPersonLeftHand, class_804 firstPersonRightHand, class_804 head, class_804 gui,
            class_804 ground, class_804 fixed) {
        this.thirdPersonLeftHand = thirdPersonLeftHand;
        this.thirdPersonRightHand = thirdPersonRightHand;
        this.firstPersonLeftHand = firstPersonLeftHand;
        this.firstPersonRightHand = firstPersonRightHand;
        this.head = head;
        this.gui = gui;
        this.ground = ground;
        this.fixed = fixed;
    }

    /**
     * The game's mode enum also has NONE, which maps to the identity transformation; this stub's
     * enum has no such value.
     */
    public class_804 method_3503(class_811 mode) {
        return switch (mode) {
            case field_4323 -> thirdPersonLeftHand;
            case field_4320 -> thirdPersonRightHand;
            case field_4321 -> firstPersonLeftHand;
            case field_4322 -> firstPersonRightHand;
            case field_4316 -> head;
            case field_4317 -> gui;
            case field_4318 -> ground;
            case field_4319 -> fixed;
        };
    }
}
