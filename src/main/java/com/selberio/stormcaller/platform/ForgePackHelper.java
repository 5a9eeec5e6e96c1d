/*
 * Offers a resource or data pack stored inside the mod's own jar. Each registerBuiltinPack call
 * adds a mod-bus listener that, when Forge collects pack finders for the matching type, supplies a
 * pack rooted at a path inside the mod file. The pack id comes from the fixed table or is built
 * from the path. The call needs ForgeMod.init to have run.
 */
package com.selberio.stormcaller.platform;

import com.selberio.stormcaller.platform.services.IPackHelper;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;

/** Forge-side registration of mod-bundled resource packs, via {@link AddPackFindersEvent}. */
public class ForgePackHelper implements IPackHelper {
    /**
     * Fixed pack ids for specific bundled paths; any other path gets
     * {@code mod/stormcaller:<path>}.
     */
    private static final Map<String, String> IDS = Map.of(
            "resourcepacks/skill_tree", "builtin/stormcaller_skill_tab"
    );

    @Override
    public void registerBuiltinPack(String contentSubPath, PackType type, Component displayName,
                                    boolean alwaysEnabled, boolean top) {
        // For example, resourcepacks/skill_tree becomes builtin/stormcaller_skill_tab, while a
        // path such as datapacks/extra becomes mod/stormcaller:datapacks/extra.
        String packId = IDS.getOrDefault(contentSubPath, "mod/stormcaller:" + contentSubPath);
        ForgeMod.modBus().addListener(EventPriority.NORMAL, false, AddPackFindersEvent.class, event -> {
            // The event fires separately for each pack type, so returning early keeps a client
            // resource pack out of the data-pack repository, and the reverse.
            if (event.getPackType() != type) return;
            Path root = ModList.get().getModFileById("stormcaller").getFile().findResource(contentSubPath);
            event.addRepositorySource(consumer -> {
                // alwaysEnabled is passed straight to the pack, and top chooses whether it is
                // placed at the top or the bottom of the pack order.
                Pack pack = Pack.m_245429_(packId, displayName, alwaysEnabled,
                        name -> new PathPackResources(name, root, /*isBuiltin=*/true),
                        type, top ? Pack.Position.TOP : Pack.Position.BOTTOM, PackSource.f_10528_);
                // A null pack is skipped, so the consumer receives nothing for this path.
                if (pack != null) consumer.accept(pack);
            });
        });
    }
}
