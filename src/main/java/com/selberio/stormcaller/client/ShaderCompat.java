package com.selberio.stormcaller.client;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.Services;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Reflective access to the Iris shader API, looked up once when Iris or Oculus is loaded.
 * Without them, or when the API cannot be read, both checks return false.
 */
public final class ShaderCompat {
    /**
     * The lookup runs lazily on the first check.
     */
    private static boolean initDone;
    private static Object api;
    private static MethodHandle packInUse;
    private static MethodHandle shadowPass;

    private ShaderCompat() {
    }

    public static boolean shaderPackInUse() {
        init();
        return call(packInUse);
    }

    /**
     * True while Iris renders the shadow pass.
     */
    public static boolean renderingShadowPass() {
        init();
        return call(shadowPass);
    }

    /**
     * The handle is null without Iris or Oculus or after a failed lookup. Any throwable from the
     * call also reads as false.
     */
    private static boolean call(MethodHandle handle) {
        if (handle == null) {
            return false;
        }
        try {
            // invoke returns Object, so the result is cast to boolean.
            return (boolean) handle.invoke(api);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void init() {
        if (initDone) {
            return;
        }
        // Set before the lookup, so a failure is not retried and the warning logs at most once.
        initDone = true;
        // Class.forName is tried only when one of these mod ids is loaded.
        if (!Services.PLATFORM.isModLoaded("iris") && !Services.PLATFORM.isModLoaded("oculus")) {
            return;
        }
        try {
            Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            // A public lookup is enough because only public API methods are bound.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            api = lookup.findStatic(type, "getInstance", MethodType.methodType(type)).invoke();
            packInUse = lookup.findVirtual(type, "isShaderPackInUse", MethodType.methodType(boolean.class));
            shadowPass = lookup.findVirtual(type, "isRenderingShadowPass", MethodType.methodType(boolean.class));
        } catch (Throwable t) {
            // report the unreadable API instead of failing silently
            api = null;
            packInUse = null;
            shadowPass = null;
            Stormcaller.LOGGER.warn(
                    "Stormcaller: Iris is installed, but its API could not be read ({})",
                    t.toString());
        }
    }
}
