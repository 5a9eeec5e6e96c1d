// Stand-in for Spell Engine's Spell: one spell as loaded with Gson from data/<ns>/spell/<path>.json.
package net.spell_engine.api.spell;

import java.util.ArrayList;
import java.util.List;

import net.spell_power.api.SpellSchool;

/**
 * The JSON fields are the Java field names. The whole format:
 * <pre>
 * {
 *   "school": "spell_power:lightning",
 *   "type": "ACTIVE" | "PASSIVE" | "MODIFIER",       (default ACTIVE)
 *   "range": 16,                                      (blocks)
 *   "active": { "cast": { "duration": 0.5 } },        (cast time in seconds; 0 = instant)
 *   "cost": { "cooldown": { "duration": 2.0 } },      (seconds)
 *   "target": { "type": "AIM" | "CASTER" | "AREA" | "FROM_TRIGGER",
 *               "area": { "angle_degrees": 0, "include_caster": false } },
 *   "target_conditions": [ { "entity_predicate_id": "ns:id", "entity_predicate_param": "6" } ],
 *   "deliver": { "type": "DIRECT" | "PROJECTILE" | "METEOR" | "CLOUD" | "STASH_EFFECT" | "CUSTOM",
 *                "projectile": { "velocity": 1.0, "homing_angle": 2, "max_age_ticks": 100,
 *                                "launch_height": 12,      (METEOR: spawn height above the target)
 *                                "perks": { "ricochet": 0, "ricochet_range": 5, "pierce": 0 } },
 *                "clouds": [ { "entity_type_id": "ns:id", "volume": { "radius": 3, "area": {..} },
 *                              "time_to_live_seconds": 8, "impact_tick_interval": 10, "delay_ticks": 0 } ],
 *                "stash_effect": { "id": "ns:effect", "duration": 10, "amplifier": 0, "triggers": [ ..as passive.. ] },
 *                "custom": { "handler": "ns:id" } },
 *   "impacts": [ { "delay_ticks": 0,                    (above 0: scheduled through WorldScheduler)
 *                  "target_conditions": [ ... ],
 *                  "action": { "type": "DAMAGE" | "STATUS_EFFECT" | "SPAWN" | "CUSTOM",
 *                              "apply_to_caster": false,
 *                              "damage": { "spell_power_coefficient": 0.8 },
 *                              "status_effect": { "effect_id": "ns:id", "duration": 5, "amplifier": 0,
 *                                                 "apply_mode": "SET" | "ADD", "amplifier_cap": 0 },
 *                              "spawn": { "entity_type_id": "ns:id", "time_to_live_seconds": 20,
 *                                         "cast_spell_id": "ns:id", "cast_interval_seconds": 2 },
 *                              "custom": { "handler": "ns:id", "intent": "HARMFUL" | "HELPFUL" } } } ],
 *   "area_impact": { "radius": 3, "area": { .. } },     (also hits around each struck target)
 *   "modifiers": [ { "spell_pattern": "ns:id" | "#ns:tag" | "~regex",
 *                    "effect_duration_add": 0, "spawn_duration_add": 0, "range_add": 0,
 *                    "projectile_perks": { "ricochet": 0, "ricochet_range": 0, "pierce": 0 },
 *                    "cloud": { "radius_add": 0 }, "impacts": [ ... ] } ],   (only on MODIFIER spells)
 *   "passive": { "triggers": [ { "type": "SPELL_IMPACT" | "DAMAGE_TAKEN", "chance": 1.0,
 *                                "school": "ns:id", "impact_type": "DAMAGE",
 *                                "caster_effect_id": "ns:id",
 *                                "target_conditions": [ ... ] } ] }
 * }
 * </pre>
 * A caster owns the spells of the spell containers on its equipped items plus the ones granted to it
 * ({@code SpellContainerHelper.grant}); its MODIFIER spells modify matching spells, its PASSIVE spells fire on
 * their triggers (SPELL_IMPACT: one of the caster's active spells performs an impact of {@code impact_type}
 * on a target; DAMAGE_TAKEN: the caster takes damage from an attacker, who becomes the target).
 */
public class Spell {
    public SpellSchool school;
    public Type type = Type.ACTIVE;
    public float range = 16;
    public Active active;
    public Cost cost;
    public Target target = new Target();
    public List<TargetCondition> target_conditions;
    public Delivery deliver = new Delivery();
    public List<Impact> impacts = new ArrayList<>();
    public AreaImpact area_impact;
    public List<Modifier> modifiers;
    public Passive passive;

    public enum Type { ACTIVE, PASSIVE, MODIFIER }

    public static class Active {
        public Cast cast;

        public static class Cast {
            public float duration;
        }
    }

    public static class Cost {
        public Cooldown cooldown;

        public static class Cooldown {
            public float duration;
        }
    }

    public static class Target {
        public Type type = Type.AIM;
        public Area area;

        public enum Type { AIM, CASTER, AREA, FROM_TRIGGER }

        public static class Area {
            /** 0 or 360: a full sphere; otherwise a cone of this angle around the direction. */
            public float angle_degrees;
            public boolean include_caster;
        }
    }

    public static class TargetCondition {
        public String entity_predicate_id;
        public String entity_predicate_param;
    }

    public static class Delivery {
        public Type type = Type.DIRECT;
        public Projectile projectile;
        public List<Cloud> clouds;
        public StashEffect stash_effect;
        public Custom custom;

        public enum Type { DIRECT, PROJECTILE, METEOR, CLOUD, STASH_EFFECT, CUSTOM }

        public static class Projectile {
            public float velocity = 1.0F;
            public float homing_angle = 2.0F;
            public int max_age_ticks = 100;
            public float launch_height = 12;
            public Perks perks = new Perks();
        }

        public static class Cloud {
            public String entity_type_id;
            public Volume volume = new Volume();
            public float time_to_live_seconds = 8;
            public int impact_tick_interval = 10;
            public int delay_ticks;

            public static class Volume {
                public float radius = 3;
                public Target.Area area;
            }
        }

        public static class StashEffect {
            public String id;
            public float duration = 10;
            public int amplifier;
            /** While the effect runs, a matching trigger performs the spell's impacts on the trigger's target. */
            public List<Passive.Trigger> triggers;
        }

        public static class Custom {
            public String handler;
        }
    }

    public static class Impact {
        public Action action;
        public int delay_ticks;
        public List<TargetCondition> target_conditions;

        public static class Action {
            public Type type;
            public boolean apply_to_caster;
            public Damage damage;
            public StatusEffect status_effect;
            public Spawn spawn;
            public Custom custom;

            public enum Type { DAMAGE, STATUS_EFFECT, SPAWN, CUSTOM }

            public static class Damage {
                public float spell_power_coefficient = 1;
            }

            public static class StatusEffect {
                public String effect_id;
                public float duration = 5;
                public int amplifier;
                public int amplifier_cap;
                public ApplyMode apply_mode = ApplyMode.SET;

                public enum ApplyMode { SET, ADD }
            }

            public static class Spawn {
                public String entity_type_id;
                public float time_to_live_seconds = 20;
                public String cast_spell_id;
                public float cast_interval_seconds = 2;
            }

            public static class Custom {
                public String handler;
                public Intent intent = Intent.HARMFUL;

                public enum Intent { HARMFUL, HELPFUL }
            }
        }
    }

    public static class AreaImpact {
        public float radius = 2;
        public Target.Area area;

        public AreaImpact() {
        }

        public AreaImpact(float radius, Target.Area area) {
            this.radius = radius;
            this.area = area;
        }
    }

    public static class ProjectilePerks {
        public int ricochet;
        public float ricochet_range;
        public int pierce;
    }

    /** Projectile perks of a delivery (also the type of the modifier's additions). */
    public static class Perks extends ProjectilePerks {
        public Perks() {
            ricochet_range = 5;
        }

        public Perks copy() {
            Perks copy = new Perks();
            copy.ricochet = ricochet;
            copy.ricochet_range = ricochet_range;
            copy.pierce = pierce;
            return copy;
        }
    }

    public static class Modifier {
        public String spell_pattern;
        public float effect_duration_add;
        public float spawn_duration_add;
        public float range_add;
        public ProjectilePerks projectile_perks;
        public CloudModifier cloud;
        public List<Impact> impacts;

        public static class CloudModifier {
            public float radius_add;
        }
    }

    public static class Passive {
        public List<Trigger> triggers;

        public static class Trigger {
            public Type type;
            public float chance = 1;
            public String school;
            public Impact.Action.Type impact_type;
            public String caster_effect_id;
            public List<TargetCondition> target_conditions;

            public enum Type { SPELL_IMPACT, DAMAGE_TAKEN }
        }
    }
}
