// Stand-in for Minecraft's VillagerProfession (intermediary class_3852): a named villager job, registered in its registry.
package net.minecraft;

public class class_3852 {
    private final String name;

    public class_3852(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
