// Stand-in for Fabric Loader's launcher main: starts the loader, the integrated server and one player with the client, ticks, stops.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Run under the loader agent. System properties: {@code stormcaller.gameDir} (default {@code run}),
 * {@code stormcaller.extraMods} / {@code stormcaller.withoutMods} (mod ids, comma separated),
 * {@code stormcaller.ticks} (default 40), {@code stormcaller.player} (default {@code Player}).
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(System.getProperty(FabricLoader.GAME_DIR, "run")).toAbsolutePath();
        System.setProperty(FabricLoader.GAME_DIR, gameDir.toString());
        Files.createDirectories(gameDir);

        FabricLoader loader = FabricLoader.getInstance();
        loader.runMainEntrypoints();
        loader.runClientEntrypoints();
        class_310 client = class_310.method_1551();
        client.reloadResources();

        MinecraftServer server = new MinecraftServer(gameDir);
        server.start();
        class_3222 player = server.joinPlayer(System.getProperty("stormcaller.player", "Player"));
        client.joinIntegrated(server, player);
        int ticks = Integer.getInteger("stormcaller.ticks", 40);
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.tick();
        }
        System.out.println("[launcher] " + ticks + " ticks run; " + player.method_7334().getName()
                + " received payloads " + player.receivedPayloads + " and messages " + player.receivedMessages);
        System.out.println("[launcher] client " + client.renderFrame(1.0F).describe());
        client.disconnect();
        System.out.println("[launcher] mixin failures: " + LoaderAgent.FAILED);
        server.disconnect(player);
        server.stop();
    }
}
