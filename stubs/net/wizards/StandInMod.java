// Stand-in for the Wizards mod's content: the wizard robes and staff (with spell power modifiers), the robe equip sound and the wizard merchant profession.
package net.wizards;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1856;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3852;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import net.spell_power.api.SpellSchool;
import net.spell_power.api.SpellSchools;

public class StandInMod implements ModInitializer {
    public static final String ID = "wizards";
    /** The schools the robes and the staff raise, in this order (lightning is not among them). */
    private static final List<String> SCHOOLS = List.of("fire", "frost", "arcane");

    @Override
    public void onInitialize() {
        if (!FabricLoader.getInstance().isModLoaded(ID)) {
            return;
        }
        class_2960 soundId = id("wizard_robes_equip");
        class_6880<class_3414> sound = class_2378.method_47985(class_7923.field_41172, soundId, class_3414.of(soundId));

        Map<class_1738.class_8051, Integer> defense = new EnumMap<>(class_1738.class_8051.class);
        defense.put(class_1738.class_8051.field_41934, 1);
        defense.put(class_1738.class_8051.field_41935, 3);
        defense.put(class_1738.class_8051.field_41936, 2);
        defense.put(class_1738.class_8051.field_41937, 1);
        class_6880<class_1741> material = class_2378.method_47985(class_7923.field_48976, id("wizard_robe"),
                new class_1741(defense, 9, sound, () -> class_1856.method_8091(),
                        List.of(new class_1741.class_9196(id("wizard_robe"))), 0.0F, 0.0F));

        // Robes: armor points, then +5% fire, frost and arcane spell power (multiplied base), per piece.
        Map<class_1738.class_8051, String> pieces = new EnumMap<>(class_1738.class_8051.class);
        pieces.put(class_1738.class_8051.field_41934, "head");
        pieces.put(class_1738.class_8051.field_41935, "chest");
        pieces.put(class_1738.class_8051.field_41936, "legs");
        pieces.put(class_1738.class_8051.field_41937, "feet");
        // Only this one robe set and, below, one staff are registered in this stub, while the
        // Wizards mod itself also adds school-specific robe sets, staves and wands.
        pieces.forEach((type, name) -> {
            class_9274 slot = class_9274.method_59524(type.method_48399());
            class_2960 modifierId = class_2960.method_60656("armor." + type.method_48400());
            List<class_9285.class_9287> entries = new ArrayList<>();
            entries.add(new class_9285.class_9287(class_5134.ARMOR,
                    new class_1322(modifierId, defense.get(type), class_1322.class_1323.field_6328), slot));
            for (String school : SCHOOLS) {
                entries.add(new class_9285.class_9287(school(school), new class_1322(modifierId, 0.05,
                        class_1322.class_1323.field_6330), slot));
            }
            class_2378.method_10230(class_7923.field_41178, id("wizard_robe_" + name), new class_1738(material, type,
                    new class_1792.class_1793().method_7889(1).method_57349(class_9334.ATTRIBUTE_MODIFIERS,
                            new class_9285(entries, true))));
        });

        // Staff: attack damage, then +1 fire, frost and arcane spell power in the main hand.
        List<class_9285.class_9287> staff = new ArrayList<>();
        staff.add(new class_9285.class_9287(class_5134.ATTACK_DAMAGE,
                new class_1322(class_2960.method_60656("base_attack_damage"), 2.0, class_1322.class_1323.field_6328),
                class_9274.field_49217));
        for (String school : SCHOOLS) {
            staff.add(new class_9285.class_9287(school(school), new class_1322(class_2960.method_60656("equipment_bonus"), 1.0,
                    class_1322.class_1323.field_6328), class_9274.field_49217));
        }
        class_2378.method_10230(class_7923.field_41178, id("staff_wizard"), new class_1792(new class_1792.class_1793()
                .method_7889(1).method_57349(class_9334.ATTRIBUTE_MODIFIERS, new class_9285(staff, true))));

        class_2378.method_10230(class_7923.field_41195, id("wizard_merchant"), new class_3852("wizard_merchant"));
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655(ID, path);
    }

    /** The attribute of spell_power:<school>, registering the school if Spell Power has not yet. */
    private static class_6880<class_1320> school(String name) {
        SpellSchool school = SpellSchools.getSchool("spell_power:" + name);
        return (school != null ? school : SpellSchools.register(class_2960.method_60655("spell_power", name))).attribute;
    }
}
