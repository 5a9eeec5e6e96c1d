/*
 * Adds a built-in pack from the mod's own files through a mod-bus listener. The listener needs the
 * bus captured by NeoForgeMod.init first, or registration throws IllegalStateException.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.Stormcaller;
import com.selberio.stormcaller.platform.services.IPackHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/** NeoForge: {@link AddPackFindersEvent} on the mod bus. */
public class NeoForgePackHelper implements IPackHelper {

    @Override
    public void registerBuiltinPack(String subdir, PackType type, Component name, boolean activeByDefault, boolean top) {
        NeoForgeMod.modBus().addListener(AddPackFindersEvent.class, event -> {
            // The event fires once per pack type, client resources and server data, so this skips
            // the other kind.
            if (event.getPackType() != type) {
                return;
            }
            // TOP places the pack above the others so its files win, while BOTTOM lets other packs
            // override it.
            event.addPackFinders(
                    Stormcaller.id(subdir),
                    type,
                    name,
                    PackSource.BUILT_IN,
                    activeByDefault,
                    top ? Pack.Position.TOP : Pack.Position.BOTTOM
            );
        });
    }
}
