// Stand-in for Fabric Loader's launcher main: starts the loader, the integrated server and one player, ticks, stops.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Run under the loader agent. System properties: {@code stormcaller.gameDir} (default {@code run}),
 * {@code stormcaller.extraMods} / {@code stormcaller.withoutMods} (mod ids, comma separated),
 * {@code stormcaller.ticks} (default 40), {@code stormcaller.player} (default {@code Player}).
 * The client (its entrypoints, resources, join, ticks and one recorded frame) takes part when its
 * classes are in the build; it is reached by reflection so the launcher builds without it.
 */
public final class Main {
    private static final String CLIENT_CLASS = "net.minecraft.class_310";

    private Main() {
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Path gameDir = Path.of(System.getProperty(FabricLoader.GAME_DIR, "run")).toAbsolutePath();
        System.setProperty(FabricLoader.GAME_DIR, gameDir.toString());
        Files.createDirectories(gameDir);

        FabricLoader loader = FabricLoader.getInstance();
        loader.runMainEntrypoints();
        Object client = null;
        if (loader.hasEntrypointClasses("client") && present(CLIENT_CLASS)) {
            loader.runClientEntrypoints();
            client = call(Class.forName(CLIENT_CLASS), null, "method_1551");
            call(client.getClass(), client, "reloadResources");
        } else {
            System.out.println("[launcher] client classes not in the build; client skipped");
        }

        MinecraftServer server = new MinecraftServer(gameDir);
        server.start();
        class_3222 player = server.joinPlayer(System.getProperty("stormcaller.player", "Player"));
        if (client != null) {
            call(client.getClass(), client, "joinIntegrated", server, player);
        }
        int ticks = Integer.getInteger("stormcaller.ticks", 40);
        for (int i = 0; i < ticks; i++) {
            server.tick();
            if (client != null) {
                call(client.getClass(), client, "tick");
            }
        }
        System.out.println("[launcher] " + ticks + " ticks run; " + player.method_7334().getName()
                + " received payloads " + player.receivedPayloads + " and messages " + player.receivedMessages);
        if (client != null) {
            Object frame = call(client.getClass(), client, "renderFrame", 1.0F);
            System.out.println("[launcher] client " + call(frame.getClass(), frame, "describe"));
            call(client.getClass(), client, "disconnect");
        }
        System.out.println("[launcher] mixin failures: " + LoaderAgent.FAILED);
        server.disconnect(player);
        server.stop();
    }

    private static boolean present(String className) {
        return Main.class.getClassLoader().getResource(className.replace('.', '/') + ".class") != null;
    }

    /** Calls the public method of that name and argument count. */
    private static Object call(Class<?> type, Object target, String name, Object... args)
            throws ReflectiveOperationException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) {
                        throw r;
                    }
                    throw e;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
