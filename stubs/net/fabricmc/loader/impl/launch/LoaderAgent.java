// Stand-in for Fabric Loader's class loading: a Java agent that boots Mixin and passes the game's classes through its transformer.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * {@code -javaagent:<agent jar>}: at premain Mixin starts with the configs of fabric.mod.json, on the
 * client side (the server side while the client entrypoint classes are not in the build), in its
 * default phase. A config naming a mixin class that is not in the build is left out and reported in
 * {@link #FAILED}, so the classes that are in the build still load. Classes of the packages below then pass through the transformer
 * as they load. A transformer failure is printed and the class gets invalid bytes, so its load fails
 * instead of the class loading unmixed.
 */
public final class LoaderAgent {
    /**
     * Only classes under these prefixes reach Mixin, whereas Fabric Loader's Knot class loader
     * passes every game and mod class it loads through the transformer.
     */
    private static final List<String> TRANSFORMED = List.of(
            "net/minecraft/", "com/mojang/", "net/fabricmc/fabric/", "net/spell_engine/", "net/spell_power/",
            "net/tiny_config/", "net/puffish/", "net/skill_tree_rpgs/", "net/rpg_foundation/", "net/wizards/",
            "dev/emi/", "com/selberio/");

    /** Classes whose transformation failed in this JVM (a run or a test can check it stays empty). */
    public static final List<String> FAILED = new CopyOnWriteArrayList<>();

    private LoaderAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        boolean client = FabricLoader.getInstance().hasEntrypointClasses("client");
        for (String config : FabricLoader.getInstance().getMixinConfigs()) {
            String missing = missingMixin(config, client);
            if (missing == null) {
                Mixins.addConfiguration(config);
            } else {
                FAILED.add(config + " (mixin " + missing + " is not in the build)");
                System.err.println("[loader] mixin config " + config + " left out: " + missing + " is not in the build");
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService())
                .transformerFactory().createTransformer();
        MixinExtrasBootstrap.init();
        instrumentation.addTransformer(new Transformer(transformer));
    }

    /** The config plugin or first mixin class of the config (for this side) not on the class path, or null. */
    private static String missingMixin(String config, boolean client) {
        ClassLoader loader = LoaderAgent.class.getClassLoader();
        JsonObject json;
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) {
                return config;
            }
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return config;
        }
        if (json.has("plugin")) {
            String plugin = json.get("plugin").getAsString();
            if (loader.getResource(plugin.replace('.', '/') + ".class") == null) {
                return plugin;
            }
        }
        String pkg = json.get("package").getAsString();
        for (String section : client ? List.of("mixins", "client") : List.of("mixins", "server")) {
            if (!json.has(section)) {
                continue;
            }
            for (JsonElement mixin : json.getAsJsonArray(section)) {
                String name = pkg + "." + mixin.getAsString();
                if (loader.getResource(name.replace('.', '/') + ".class") == null) {
                    return name;
                }
            }
        }
        return null;
    }

    private record Transformer(IMixinTransformer mixin) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null || !transformed(className)) {
                return null;
            }
            try {
                String name = className.replace('/', '.');
                byte[] result = mixin.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                FAILED.add(className);
                System.err.println("Mixin failed to transform " + className);
                t.printStackTrace();
                return new byte[] {0};
            }
        }

        private static boolean transformed(String className) {
            for (String prefix : TRANSFORMED) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
