// Stand-in for Minecraft's LifecycledResourceManager (intermediary class_6860): a resource manager that is closed when replaced.
package net.minecraft;

public interface class_6860 extends class_3300, AutoCloseable {
    @Override
    void close();
}
