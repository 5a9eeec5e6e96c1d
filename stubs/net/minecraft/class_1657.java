// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a living entity with a game profile, creative flag and item cooldowns.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 implements net.spell_engine.internals.casting.SpellCaster.Player {
    private final GameProfile gameProfile;
    private final class_1796 itemCooldownManager = new class_1796();
    private boolean creative;
    private boolean spectator;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        refreshPositionAndAngles(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
    }

    public class_1657(class_1937 world, GameProfile profile) {
        this(world, new class_2338(0, 0, 0), 0.0F, profile);
    }

    /** createPlayerAttributes: the living attributes with the player's base values. */
    public static class_5132.class_5133 method_26956() {
        // Only attack damage and movement speed get player values here; the game's player
        // attributes also include attack speed, luck and interaction ranges.
        return class_1309.createLivingAttributes()
                .add(class_5134.ATTACK_DAMAGE, 1.0)
                .add(class_5134.field_23719, 0.1);
    }

    @Override
    protected class_5132 createAttributes() {
        return method_26956().build();
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return gameProfile;
    }

    public String getName() {
        return gameProfile.getName();
    }

    /** isCreative */
    public boolean method_7337() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public boolean method_7325() {
        return spectator;
    }

    /** getItemCooldownManager */
    public class_1796 method_7357() {
        return itemCooldownManager;
    }

    @Override
    public float getStandingEyeHeight() {
        return 1.62F;
    }

    /** Creative and spectating players take no damage. */
    @Override
    public boolean isInvulnerableTo(class_1282 source) {
        // Here creative and spectating players resist every source; in the game, damage that
        // bypasses invulnerability, such as the void, still hurts a creative player.
        return super.isInvulnerableTo(source) || creative || spectator;
    }

    /** tick: the living tick, then the item cooldowns count down. */
    @Override
    public void method_5773() {
        super.method_5773();
        itemCooldownManager.update();
    }

    /** applyDamage for players: absorption first, then health. */
    @Override
    protected void method_6074(class_1282 source, float amount) {
        if (isInvulnerableTo(source)) {
            return;
        }
        float absorption = getAbsorptionAmount();
        float absorbed = Math.min(amount, absorption);
        setAbsorptionAmount(absorption - absorbed);
        float damage = Math.max(amount - absorbed, 0.0F);
        if (damage != 0.0F) {
            setHealth(getHealth() - damage);
        }
    }

    /** A dead player stays until the server respawns it. */
    @Override
    protected void updatePostDeath() {
        if (field_6213 < 20) {
            field_6213++;
        }
    }
}
