// Stand-in for Pufferfish Skills' PackConfigReader: reads skills config files from data/<namespace>/puffish_skills/ of the loaded resources.
package net.puffish.skillsmod.config.reader;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.json.JsonPath;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public class PackConfigReader extends ConfigReader {
    private final class_3300 resourceManager;
    private final String namespace;

    public PackConfigReader(class_3300 resourceManager, String namespace) {
        this.resourceManager = resourceManager;
        this.namespace = namespace;
    }

    private class_2960 id(Path path) {
        StringBuilder out = new StringBuilder("puffish_skills");
        for (Path part : path) {
            out.append('/').append(part);
        }
        return class_2960.method_60655(namespace, out.toString());
    }

    @Override
    public Result<JsonElement, Problem> read(Path path) {
        class_2960 id = id(path);
        Optional<class_3298> resource = resourceManager.method_14486(id);
        if (resource.isEmpty()) {
            return Result.failure(Problem.message("Missing file " + id));
        }
        try (Reader in = resource.get().method_43039()) {
            return JsonElement.parseReader(in, JsonPath.create(id.toString()));
        } catch (IOException e) {
            return Result.failure(Problem.message("Cannot read " + id + ": " + e.getMessage()));
        }
    }

    @Override
    public boolean exists(Path path) {
        return resourceManager.method_14486(id(path)).isPresent();
    }
}
