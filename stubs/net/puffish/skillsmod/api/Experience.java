// Stand-in for Pufferfish Skills' Experience: a player's experience total in one category and the levels (points) it gives.
package net.puffish.skillsmod.api;

import net.minecraft.class_3222;
import net.puffish.skillsmod.config.CategoryConfig;

public final class Experience {
    private final Category category;
    private final CategoryConfig.Experience config;

    Experience(Category category, CategoryConfig.Experience config) {
        this.category = category;
        this.config = config;
    }

    public int getTotal(class_3222 player) {
        return category.data(player).experience;
    }

    public void setTotal(class_3222 player, int total) {
        category.data(player).experience = Math.max(0, total);
    }

    /** Each full experience_per_level is one level, up to level_limit; every level gives one point. */
    public int getLevel(class_3222 player) {
        return Math.min(config.levelLimit(), getTotal(player) / config.perLevel());
    }
}
