// Stand-in for Minecraft's SmithingTemplateItem (intermediary class_8052): a template item with its descriptive texts and slot icons.
package net.minecraft;

import java.util.List;

/**
 * Lacks the game's getters for the slot descriptions and empty-slot textures, and its factories
 * for the netherite upgrade and armor trim templates.
 */
public class class_8052 extends class_1792 {
    private static final class_2561 APPLIES_TO_LABEL = class_2561.method_43471(class_156.method_646("item", class_2960.method_60656("smithing_template.applies_to"))).method_27692(class_124.field_1080);
    private static final class_2561 INGREDIENTS_LABEL = class_2561.method_43471(class_156.method_646("item", class_2960.method_60656("smithing_template.ingredients"))).method_27692(class_124.field_1080);

    private final class_2561 appliesTo;
    private final class_2561 ingredients;
    private final class_2561 title;
    private final class_2561 baseSlotDescription;
    private final class_2561 additionsSlotDescription;
    private final List<class_2960> emptyBaseSlotTextures;
    private final List<class_2960> emptyAdditionsSlotTextures;

    public class_8052(class_2561 appliesTo, class_2561 ingredients, class_2561 title, class_2561 baseSlotDescription,
                      class_2561 additionsSlotDescription, List<class_2960> emptyBaseSlotTextures,
                      List<class_2960> emptyAdditionsSlotTextures, class_7696... requiredFeatures) {
        super(new class_1792.class_1793().requires(requiredFeatures));
        this.appliesTo = appliesTo;
        this.ingredients = ingredients;
        this.title = title;
        this.baseSlotDescription = baseSlotDescription;
        this.additionsSlotDescription = additionsSlotDescription;
        this.emptyBaseSlotTextures = List.copyOf(emptyBaseSlotTextures);
        this.emptyAdditionsSlotTextures = List.copyOf(emptyAdditionsSlotTextures);
    }

    /** Title, blank line, then the "applies to" and "ingredients" labels each followed by its text. */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        super.method_7851(stack, context, tooltip, type);
        tooltip.add(title);
        tooltip.add(class_5244.field_39003);
        tooltip.add(APPLIES_TO_LABEL);
        tooltip.add(class_5244.method_48320().method_10852(appliesTo));
        tooltip.add(INGREDIENTS_LABEL);
        tooltip.add(class_5244.method_48320().method_10852(ingredients));
    }
}
