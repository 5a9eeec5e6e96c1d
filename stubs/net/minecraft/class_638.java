// Stand-in for Minecraft's ClientWorld (intermediary class_638): the client's view of the server world it joined; it shows the server's entities (the joined player as the client player), blocks and time, and counts down its own sky flash.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.spell_engine.api.effect.CustomParticleStatusEffect;

import org.jetbrains.annotations.Nullable;

public class class_638 extends class_1937 {
    private final class_310 client;
    private final class_3218 serverWorld;

    public class_638(class_310 client, class_3218 serverWorld) {
        super(serverWorld.method_27983(), serverWorld.method_8597(), true, 0L);
        this.client = client;
        this.serverWorld = serverWorld;
    }

    public class_3218 serverWorld() {
        return serverWorld;
    }

    /** The entity as the client sees it: the joined server player is the client player. */
    private class_1297 seen(class_1297 entity) {
        class_746 player = client.field_1724;
        return player != null && entity == player.serverPlayer() ? player : entity;
    }

    /** getEntities: every entity of the server world that is not removed. */
    public Iterable<class_1297> method_18112() {
        return getEntities();
    }

    @Override
    public Collection<class_1297> getEntities() {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 entity : serverWorld.getEntities()) {
            if (!entity.method_31481()) {
                out.add(seen(entity));
            }
        }
        return out;
    }

    @Override
    public @Nullable class_1297 method_8469(int id) {
        class_1297 entity = serverWorld.method_8469(id);
        return entity == null ? null : seen(entity);
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box,
            Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : getEntities()) {
            if (entityClass.isInstance(entity) && entity.method_5829().intersects(box)) {
                T cast = entityClass.cast(entity);
                if (predicate.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }

    @Override
    public long method_8510() {
        return serverWorld.method_8510();
    }

    @Override
    public boolean isSolid(class_2338 pos) {
        return serverWorld.isSolid(pos);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return serverWorld.method_8320(pos);
    }

    @Override
    public class_3965 method_17742(class_3959 context) {
        return serverWorld.method_17742(context);
    }

    /** getSkyBrightness: full at noon, lowest at midnight, from the time of day. */
    public float method_23783(float tickDelta) {
        // Uses the raw day fraction, plus tickDelta, as the angle and ignores weather; the game
        // eases the sky angle and darkens the result for rain and thunder.
        double day = ((method_8510() % 24000L) + tickDelta) / 24000.0 - 0.25;
        double angle = day - Math.floor(day);
        float dark = 1.0f - (float) (Math.cos(angle * Math.PI * 2.0) * 2.0 + 0.2);
        dark = Math.max(0.0f, Math.min(1.0f, dark));
        return (1.0f - dark) * 0.8f + 0.2f;
    }

    /**
     * Host side: one client world tick. The entities themselves tick on the server, so here the sky flash counts
     * down and every living entity's effects with a custom particle spawner (Spell Engine) spawn their particles,
     * as the client does for affected entities each tick.
     */
    public void tickClient() {
        super.tick();
        for (class_1297 entity : getEntities()) {
            if (entity instanceof class_1309 living) {
                for (class_1293 effect : List.copyOf(living.getStatusEffects())) {
                    CustomParticleStatusEffect.Spawner spawner =
                            CustomParticleStatusEffect.spawnerOf(effect.getEffectType().comp_349());
                    if (spawner != null) {
                        spawner.spawnParticles(living, effect.method_5578());
                    }
                }
            }
        }
    }
}
