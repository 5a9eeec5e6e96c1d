package com.selberio.stormcaller.platform.services;

import java.util.function.Supplier;

import net.minecraft.class_1320;
import net.minecraft.class_1761;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

/**
 * Registers registry content through the loader's idiom.
 */
public interface IRegistryHelper {

    /** Registers {@code value} and yields its holder. */
    <T> class_6880<T> register(class_5321<? extends class_2378<T>> registry, class_2960 id, Supplier<? extends T> value);

    /** Runs {@code action} once {@code registry} accepts entries. */
    void onRegister(class_5321<? extends class_2378<?>> registry, Runnable action);

    /** A builder for a creative-mode inventory tab. */
    class_1761.class_7913 creativeTabBuilder();

    /** Declares an attribute that players carry. */
    void addPlayerAttribute(class_6880<class_1320> attribute);
}
