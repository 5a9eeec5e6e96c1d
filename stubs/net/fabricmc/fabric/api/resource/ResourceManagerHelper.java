// Stand-in for Fabric API's ResourceManagerHelper: reload listeners per side and the built-in packs (folders resourcepacks/<name> of a mod).
package net.fabricmc.fabric.api.resource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_4013;
import net.minecraft.class_6860;

public final class ResourceManagerHelper {
    private static final String PACK_FOLDER = "resourcepacks/";
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);
    private static final Map<class_2960, BuiltinPack> PACKS = new LinkedHashMap<>();
    private static final Map<class_3264, class_6860> CURRENT = new EnumMap<>(class_3264.class);
    private static final Map<URI, FileSystem> JARS = new LinkedHashMap<>();

    private final class_3264 type;
    private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper(class_3264 type) {
        this.type = type;
    }

    public static synchronized ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, ResourceManagerHelper::new);
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener known : listeners) {
            // A second listener with the same id throws here, whereas Fabric API logs a warning
            // and ignores the duplicate registration.
            if (known.getFabricId().equals(listener.getFabricId())) {
                throw new IllegalStateException("reload listener " + listener.getFabricId() + " is already registered");
            }
        }
        listeners.add(listener);
    }

    /**
     * Registers the folder {@code resourcepacks/<id path>} of the mod's resources as a pack. Its data/ joins the
     * server resources and its assets/ the client resources while it is enabled. False when the folder is missing
     * or the id is taken.
     */
    public static synchronized boolean registerBuiltinResourcePack(class_2960 id, ModContainer container,
            class_2561 displayName, ResourcePackActivationType activationType) {
        // The container argument is ignored: the folder is looked up on the whole class path, so a
        // folder of that name in any jar or directory counts, where Fabric API searches only the
        // given mod's own root paths.
        String folder = PACK_FOLDER + id.method_12832();
        if (PACKS.containsKey(id) || roots(folder).isEmpty()) {
            return false;
        }
        PACKS.put(id, new BuiltinPack(id, displayName, activationType, folder,
                activationType == ResourcePackActivationType.ALWAYS_ENABLED));
        return true;
    }

    // ---- host side: what the game calls ----

    /** The built-in packs in registration order, with their current state. */
    public static synchronized List<BuiltinPack> builtinPacks() {
        return List.copyOf(PACKS.values());
    }

    /** Enables a built-in pack; it joins the resources the next time they are opened (start or reload). */
    public static synchronized boolean enablePack(class_2960 id) {
        BuiltinPack pack = PACKS.get(id);
        if (pack == null) {
            return false;
        }
        PACKS.put(id, pack.withEnabled(true));
        return true;
    }

    /** Disables a NORMAL built-in pack; an always-enabled one stays on (false). */
    public static synchronized boolean disablePack(class_2960 id) {
        BuiltinPack pack = PACKS.get(id);
        if (pack == null || pack.activation() == ResourcePackActivationType.ALWAYS_ENABLED) {
            return false;
        }
        PACKS.put(id, pack.withEnabled(false));
        return true;
    }

    /** The class path plus every enabled built-in pack (in registration order, later ones on top), for one side. */
    public static synchronized class_6860 openResources(class_3264 type) {
        List<Root> roots = new ArrayList<>();
        for (Path dir : roots(type.method_14413())) {
            roots.add(new Root("classpath:" + dir.getParent(), dir.getParent()));
        }
        for (BuiltinPack pack : PACKS.values()) {
            if (pack.enabled()) {
                for (Path dir : roots(pack.folder())) {
                    roots.add(new Root(pack.id().toString(), dir));
                }
            }
        }
        class_6860 manager = new PackResourceManager(type, roots);
        class_6860 old = CURRENT.put(type, manager);
        if (old != null) {
            old.close();
        }
        return manager;
    }

    /** The resources last opened for this side, or null before the first opening. */
    public static synchronized class_6860 currentResources(class_3264 type) {
        return CURRENT.get(type);
    }

    /** Runs this side's reload listeners with the given resources, each after the listeners it depends on. */
    public static void runReloadListeners(class_3264 type, class_3300 manager) {
        List<IdentifiableResourceReloadListener> pending = new ArrayList<>(get(type).listeners);
        while (!pending.isEmpty()) {
            IdentifiableResourceReloadListener next = pending.stream()
                    .filter(l -> pending.stream().noneMatch(o -> l.getFabricDependencies().contains(o.getFabricId())))
                    .findFirst().orElse(pending.get(0));
            pending.remove(next);
            // Only synchronous reloaders run in this stub; any other registered listener is taken
            // off the pending list without being run, whereas the game also runs asynchronous
            // reload listeners.
            if (next instanceof class_4013 synchronous) {
                synchronous.method_14491(manager);
            }
        }
    }

    /** Every class path location of a folder, as a path (a directory or a folder inside a jar). */
    private static List<Path> roots(String folder) {
        ClassLoader loader = ResourceManagerHelper.class.getClassLoader();
        List<Path> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources(folder);
            while (urls.hasMoreElements()) {
                Path path = toPath(urls.nextElement().toURI());
                if (path != null && Files.isDirectory(path) && !out.contains(path)) {
                    out.add(path);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static Path toPath(URI uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return Path.of(uri);
        }
        if ("jar".equals(uri.getScheme())) {
            String text = uri.toString();
            int bang = text.indexOf("!/");
            URI jar = URI.create(text.substring(0, bang));
            FileSystem fs = JARS.get(jar);
            if (fs == null) {
                try {
                    fs = FileSystems.getFileSystem(jar);
                } catch (FileSystemNotFoundException e) {
                    fs = FileSystems.newFileSystem(jar, Map.of());
                }
                JARS.put(jar, fs);
            }
            return fs.getPath(text.substring(bang + 1));
        }
        return null;
    }

    /** A registered built-in pack. */
    public record BuiltinPack(class_2960 id, class_2561 displayName, ResourcePackActivationType activation,
            String folder, boolean enabled) {
        BuiltinPack withEnabled(boolean on) {
            return new BuiltinPack(id, displayName, activation, folder, on);
        }
    }

    private record Root(String name, Path base) {}

    /** The joined resources of one side: later roots lie on top of earlier ones. */
    private static final class PackResourceManager implements class_6860 {
        private final String top;
        private final List<Root> roots;

        PackResourceManager(class_3264 type, List<Root> roots) {
            this.top = type.method_14413();
            this.roots = List.copyOf(roots);
        }

        private Path file(Root root, class_2960 id) {
            return root.base().resolve(top).resolve(id.method_12836()).resolve(id.method_12832());
        }

        @Override
        public Optional<class_3298> method_14486(class_2960 id) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                Path file = file(roots.get(i), id);
                if (Files.isRegularFile(file)) {
                    return Optional.of(new class_3298(roots.get(i).name(), file));
                }
            }
            return Optional.empty();
        }

        @Override
        public List<class_3298> method_14489(class_2960 id) {
            List<class_3298> out = new ArrayList<>();
            for (Root root : roots) {
                Path file = file(root, id);
                if (Files.isRegularFile(file)) {
                    out.add(new class_3298(root.name(), file));
                }
            }
            return out;
        }

        @Override
        public Set<String> method_14487() {
            Set<String> out = new TreeSet<>();
            for (Root root : roots) {
                for (Path ns : list(root.base().resolve(top))) {
                    if (Files.isDirectory(ns)) {
                        out.add(name(ns));
                    }
                }
            }
            return out;
        }

        @Override
        public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
            Map<class_2960, class_3298> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
            for (Root root : roots) {
                for (Path ns : list(root.base().resolve(top))) {
                    Path start = ns.resolve(startingPath);
                    if (!Files.isDirectory(start)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String relative = ns.relativize(file).toString().replace('\\', '/');
                            class_2960 id = class_2960.method_60655(name(ns), relative);
                            if (allowedPathPredicate.test(id)) {
                                out.put(id, new class_3298(root.name(), file));
                            }
                        }
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
            return out;
        }

        private static List<Path> list(Path dir) {
            if (!Files.isDirectory(dir)) {
                return List.of();
            }
            try (Stream<Path> entries = Files.list(dir)) {
                List<Path> out = new ArrayList<>(entries.toList());
                Collections.sort(out);
                return out;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private static String name(Path path) {
            String name = path.getFileName().toString();
            return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
        }

        /**
         * close does nothing in this stub, unlike the game's lifecycled resource manager, which
         * closes its packs; the jar file systems cached by toPath also stay open.
         */
        @Override
        public void close() {
        }

        @Override
        public String toString() {
            return "resources " + top + " " + roots.stream().map(Root::name).toList();
        }
    }
}
