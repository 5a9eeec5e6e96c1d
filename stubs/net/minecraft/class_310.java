// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the one client of the process; it joins the in-process server (counted as integrated or remote per a setting), receives its payloads, ticks, reloads its resources and records every rendered frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class class_310 extends class_4093<Runnable> {
    /** System property: when true the client counts the server it joins as a remote one. */
    public static final String REMOTE_PROPERTY = "stormcaller.client.remote";
    /** The scaled GUI size the HUD is drawn at (854x480 at GUI scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static class_310 instance;

    public @Nullable class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_329 field_1705;
    public @Nullable class_746 field_1724;
    public @Nullable class_437 field_1755;
    public final class_327 field_1772 = new class_327();

    private final class_1144 soundManager = new class_1144();
    private final class_374 toastManager = new class_374();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_1092 bakedModelManager = new class_1092();
    private final class_918 itemRenderer = new class_918(bakedModelManager);
    private final class_4184 camera = new class_4184();
    private final class_898 entityRenderDispatcher = new class_898(camera);
    private boolean remote = Boolean.getBoolean(REMOTE_PROPERTY);
    private boolean paused;
    private @Nullable class_1297 cameraEntity;
    private @Nullable MinecraftServer server;
    private @Nullable class_3222 serverPlayer;
    private @Nullable class_634 networkHandler;
    private @Nullable class_1088 lastModelLoader;
    private int ticks;
    private int viewDepth;
    private final List<class_1297> viewed = new ArrayList<>();

    /** Every frame rendered, in order. */
    public final List<Frame> frames = new ArrayList<>();
    /** Payloads the client received from the server, in order. */
    public final List<class_8710> receivedPayloads = new ArrayList<>();
    /** Payloads the client sent to the server. */
    public final List<class_8710> sentPayloads = new ArrayList<>();

    /** What one frame drew: the world's batches per render layer, the entities drawn and the HUD. */
    public record Frame(int index, int tick, List<class_4597.Batch> batches, List<String> entities,
            List<class_332.Drawn> hud) {
        public int quads(class_1921 layer) {
            return batches.stream().filter(b -> b.layer().equals(layer)).mapToInt(class_4597.Batch::quads).sum();
        }

        public int quads() {
            return batches.stream().mapToInt(class_4597.Batch::quads).sum();
        }

        public String describe() {
            StringBuilder out = new StringBuilder(String.format(Locale.ROOT,
                    "frame %d (tick %d): %d quads in %d batches, %d entities, %d HUD draws",
                    index, tick, quads(), batches.size(), entities.size(), hud.size()));
            batches.forEach(b -> out.append("\n  layer ").append(b));
            entities.forEach(e -> out.append("\n  entity ").append(e));
            hud.forEach(h -> out.append("\n  hud ").append(h));
            return out.toString();
        }
    }

    protected class_310() {
        field_1705 = new class_329(this);
    }

    public static synchronized class_310 method_1551() {
        // The game assigns the instance in its constructor at start-up; this stub creates it on
        // the first call.
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    // ---- what the mod reads ----

    public class_918 method_1480() {
        return itemRenderer;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    /**
     * paused is never assigned, so this always returns false, unlike the game, which pauses a
     * single-player world while a pausing screen is open.
     */
    public boolean method_1493() {
        return paused;
    }

    public boolean method_1542() {
        return server != null && !remote;
    }

    public class_1092 method_1554() {
        return bakedModelManager;
    }

    public @Nullable class_1297 method_1560() {
        return cameraEntity != null ? cameraEntity : field_1724;
    }

    public class_374 method_1566() {
        return toastManager;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    // ---- host side: what a run calls ----

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public class_4184 camera() {
        return camera;
    }

    public class_898 entityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public @Nullable class_1088 lastModelLoader() {
        return lastModelLoader;
    }

    public @Nullable class_3222 serverPlayer() {
        return serverPlayer;
    }

    public int ticks() {
        return ticks;
    }

    /**
     * Loads the client resources: opens assets (class path plus enabled built-in packs), runs the model loading
     * plugins and loads and bakes the item models through their OnLoad modifiers, runs the CLIENT_RESOURCES reload
     * listeners, then remakes the entity renderers.
     */
    public void reloadResources() {
        // The game's reloadResources runs on worker threads and returns a CompletableFuture; this
        // stub does every step at once on the calling thread.
        class_6860 resources = ResourceManagerHelper.openResources(class_3264.field_14188);
        Event<ModelModifier.OnLoad> onLoad = ModelLoadingPlugin.runPlugins(resources);
        class_1088 loader = new class_1088(resources, List.of(onLoad.invoker()));
        bakedModelManager.replace(loader.bakeItems(List.copyOf(class_7923.field_41178.getIds())));
        lastModelLoader = loader;
        ResourceManagerHelper.runReloadListeners(class_3264.field_14188, resources);
        entityRenderDispatcher.configure(new class_5617.class_5618(entityRenderDispatcher, itemRenderer,
                bakedModelManager));
    }

    /** Joins the in-process server as this player; integrated unless the remote setting is on. */
    public void joinIntegrated(MinecraftServer server, class_3222 player) {
        if (serverPlayer != null) {
            disconnect();
        }
        this.server = server;
        this.serverPlayer = player;
        bindThread();
        // The game's client world is a separate copy fed by packets; here it wraps the player's
        // server world and shares its entities.
        field_1687 = new class_638(this, (class_3218) player.method_37908());
        field_1724 = new class_746(field_1687, player);
        networkHandler = new class_634(!remote);
        PacketSender sender = sentPayloads::add;
        enterClientView();
        try {
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, sender, this);
        } finally {
            leaveClientView();
        }
        // Payloads the server sent while the connection was being set up arrive now, then the live ones.
        for (class_8710 payload : List.copyOf(player.receivedPayloads)) {
            receive(payload);
        }
        player.clientSink = payload -> execute(() -> receive(payload));
    }

    /** Hands one decoded payload to its registered receiver. */
    public void receive(class_8710 payload) {
        receivedPayloads.add(payload);
        enterClientView();
        try {
            ClientPlayNetworking.receive(payload, this);
        } finally {
            leaveClientView();
        }
    }

    /**
     * The client shares the server's entity objects. While client code runs (ticks, frames, payload receivers)
     * they report the client world as theirs, so the client-side checks (isClient, client particles) hold; after
     * it they return to the server world.
     */
    private void enterClientView() {
        if (viewDepth++ > 0 || field_1687 == null) {
            return;
        }
        class_3218 serverWorld = field_1687.serverWorld();
        for (class_1297 entity : serverWorld.getEntities()) {
            if (entity.method_37908() == serverWorld) {
                entity.setWorld(field_1687);
                viewed.add(entity);
            }
        }
    }

    private void leaveClientView() {
        if (--viewDepth > 0) {
            return;
        }
        for (class_1297 entity : viewed) {
            if (field_1687 != null && entity.method_37908() == field_1687) {
                entity.setWorld(field_1687.serverWorld());
            }
        }
        viewed.clear();
    }

    /** Leaves the server: fires DISCONNECT and drops the world and player. The server side is the caller's. */
    public void disconnect() {
        if (networkHandler == null) {
            return;
        }
        enterClientView();
        try {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        } finally {
            leaveClientView();
        }
        if (serverPlayer != null) {
            serverPlayer.clientSink = null;
        }
        serverPlayer = null;
        server = null;
        networkHandler = null;
        field_1687 = null;
        field_1724 = null;
        cameraEntity = null;
        soundManager.stopAll();
    }

    /** One client tick: queued tasks, the player and world mirror, sounds, then END_CLIENT_TICK. */
    public void tick() {
        enterClientView();
        try {
            runTasks();
            if (field_1724 != null) {
                field_1724.syncFromServer();
            }
            if (field_1687 != null) {
                field_1687.tickClient();
            }
            soundManager.tick();
            ticks++;
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        } finally {
            leaveClientView();
        }
    }

    /**
     * Renders and records one frame: every entity through its renderer, the held item, the AFTER_TRANSLUCENT
     * world render event, then the HUD (with the HUD callback).
     */
    public Frame renderFrame(float tickDelta) {
        enterClientView();
        try {
            return drawFrame(tickDelta);
        } finally {
            leaveClientView();
        }
    }

    private Frame drawFrame(float tickDelta) {
        runTasks();
        if (entityRenderDispatcher.renderers().isEmpty()
                && !net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.factories().isEmpty()) {
            // No resource load yet: make the renderers now, as the game's start-up load would have.
            entityRenderDispatcher.configure(new class_5617.class_5618(entityRenderDispatcher, itemRenderer,
                    bakedModelManager));
        }
        class_9779 tickCounter = new class_9779(tickDelta);
        class_4597.class_4598 consumers = bufferBuilders.method_23000();
        entityRenderDispatcher.rendered.clear();
        class_638 world = field_1687;
        if (world != null) {
            class_1297 focused = method_1560();
            camera.update(focused, tickDelta);
            class_4587 matrices = new class_4587();
            // Every entity gets this one fixed packed light value, while the game samples block
            // and sky light at each entity's position.
            int light = class_765.method_23687(0, 15);
            boolean firstPerson = field_1690.method_31044().method_31034();
            // There is no frustum or distance culling: every entity in the world is drawn, unlike
            // the game's world renderer, which skips unseen ones.
            for (class_1297 entity : world.method_18112()) {
                if (entity == focused && firstPerson) {
                    continue;
                }
                entityRenderDispatcher.render(entity, tickDelta, matrices, consumers, light);
            }
            consumers.draw();
            if (field_1724 != null) {
                class_811 hand = firstPerson ? class_811.field_4322 : class_811.field_4320;
                itemRenderer.renderItem(field_1724.method_6047(), hand, light, class_4608.field_21444, matrices,
                        consumers);
                consumers.draw();
            }
            WorldRenderContext context = new WorldRenderContext() {
                @Override
                public class_4184 camera() {
                    return camera;
                }

                @Override
                public class_9779 tickCounter() {
                    return tickCounter;
                }
            };
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(context);
            consumers.draw();
        }
        class_332 hud = new class_332(GUI_WIDTH, GUI_HEIGHT);
        field_1705.render(hud, tickCounter);
        Frame frame = new Frame(frames.size(), ticks, consumers.takeDrawn(),
                List.copyOf(entityRenderDispatcher.rendered), List.copyOf(hud.drawn));
        frames.add(frame);
        return frame;
    }
}
