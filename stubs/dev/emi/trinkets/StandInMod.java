// Stand-in for Trinkets' start-up: reads which items fit which slot from the item tags trinkets:[<group>/]<slot> of the server data.
package dev.emi.trinkets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.emi.trinkets.api.TrinketsApi;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public class StandInMod implements ModInitializer {
    private static final String TAGS = "tags/item/";

    @Override
    public void onInitialize() {
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return class_2960.method_60655("trinkets", "slots");
            }

            @Override
            public void method_14491(class_3300 manager) {
                TrinketsApi.setSlotItems(slotItems(manager));
            }
        });
    }

    /** For each slot, the items of every trinkets tag whose last path part is the slot name ('#' entries resolved). */
    static Map<String, Set<class_2960>> slotItems(class_3300 manager) {
        Map<class_2960, List<String>> tags = new HashMap<>();
        for (class_2960 file : manager.method_14488("tags/item", id -> id.method_12832().endsWith(".json")).keySet()) {
            String path = file.method_12832();
            class_2960 tag = class_2960.method_60655(file.method_12836(),
                    path.substring(TAGS.length(), path.length() - ".json".length()));
            List<String> entries = new ArrayList<>();
            for (class_3298 resource : manager.method_14489(file)) {
                try (Reader in = resource.method_43039()) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                    }
                } catch (Exception e) {
                    // A bad tag file stops the whole reload here, whereas vanilla logs it and goes
                    // on.
                    throw new IllegalStateException("Trinkets: cannot read " + resource, e);
                }
            }
            tags.put(tag, entries);
        }
        Map<String, Set<class_2960>> out = new HashMap<>();
        for (String slot : TrinketsApi.SLOTS) {
            Set<class_2960> items = new LinkedHashSet<>();
            for (class_2960 tag : tags.keySet()) {
                String path = tag.method_12832();
                // Groups are ignored here, so trinkets:a/ring and trinkets:b/ring both feed the
                // ring slot; Trinkets matches the group too.
                if (tag.method_12836().equals("trinkets") && path.substring(path.lastIndexOf('/') + 1).equals(slot)) {
                    collect(tag, tags, items, new HashSet<>());
                }
            }
            out.put(slot, items);
        }
        return out;
    }

    private static void collect(class_2960 tag, Map<class_2960, List<String>> tags, Set<class_2960> items, Set<class_2960> seen) {
        if (!seen.add(tag)) {
            return;
        }
        // A missing '#' tag adds nothing here, whereas vanilla refuses to load a tag with a
        // missing reference.
        for (String entry : tags.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                collect(class_2960.method_12829(entry.substring(1)), tags, items, seen);
            } else {
                items.add(class_2960.method_12829(entry));
            }
        }
    }
}
