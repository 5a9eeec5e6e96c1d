package com.selberio.stormcaller.compat.skilltree.client;

import com.selberio.stormcaller.compat.skilltree.ClassLockPayload;
import com.selberio.stormcaller.compat.skilltree.SkillTab;
import com.selberio.stormcaller.platform.ClientServices;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_370;

/**
 * Client side mirror of {@link ClassLockPayload}: tracks whether stormcaller is
 * blocked and shows a toast when the payload asks for one.
 */
public final class ClassLockClient {

    /**
     * Replaced as a whole and never mutated, so a reader that copies the reference once sees one
     * consistent payload.
     */
    private static volatile ClassLockPayload state =
            new ClassLockPayload(false, false, false, false, ClassLockPayload.TOAST_NONE);

    private ClassLockClient() {}

    public static void init() {
        ClassLockPayload.setClientHandler(ClassLockClient::accept);
        // Resets to the all-off payload on logout so the next server starts with nothing locked
        // until it sends its own state.
        ClientServices.CLIENT.onClientLoggingOut(() ->
                state = new ClassLockPayload(false, false, false, false, ClassLockPayload.TOAST_NONE));
    }

    private static void accept(ClassLockPayload payload) {
        state = payload;
        if (payload.toast() != ClassLockPayload.TOAST_NONE) {
            class_310 mc = class_310.method_1551();
            // Toast code 1 picks the stormcaller key; any other nonzero code picks the class key.
            String body = payload.toast() == ClassLockPayload.TOAST_STORMCALLER ? "stormcaller" : "class";
            // The toast is queued on the client executor rather than added directly from the
            // handler.
            mc.execute(() -> class_370.method_1990(mc.method_1566(),
                    class_370.class_9037.field_47588,
                    class_2561.method_43471("skill.stormcaller.class_lock.toast.title"),
                    class_2561.method_43471("skill.stormcaller.class_lock.toast." + body)));
        }
    }

    public static boolean enabled() { return state.enabled(); }

    /** Whether the server has the class tree active (drives the root-node lines). */
    public static boolean classTree() { return state.classTree(); }

    public static boolean stormcallerBlocked() {
        ClassLockPayload s = state;
        return s.enabled() && s.stormcallerBlocked();
    }

    /** Whether the root nodes of the given category are locked right now. */
    public static boolean rootsBlocked(class_2960 categoryId) {
        // Read once so every check below uses the same payload even if a new one arrives
        // meanwhile.
        ClassLockPayload s = state;
        if (!s.enabled()) return false;
        if (SkillTab.STORMCALLER_CATEGORY.equals(categoryId)) return s.stormcallerBlocked();
        if (SkillTab.CLASS_CATEGORY.equals(categoryId)) return s.classBlocked();
        return false;
    }
}
