// Stand-in for Pufferfish Skills' ConfigReader: reads a namespace's skills config files and parses its categories.
package net.puffish.skillsmod.config.reader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.config.CategoryConfig;

public abstract class ConfigReader {

    /** Reads one file, relative to the namespace's skills folder, e.g. categories/x/skills.json. */
    public abstract Result<JsonElement, Problem> read(Path path);

    public abstract boolean exists(Path path);

    /** Reads the listed categories in order; the one at list place i gets the index position + i. */
    public Result<Map<class_2960, CategoryConfig>, Problem> readCategories(String namespace, List<String> ids, int position,
            ConfigContext context) {
        Map<class_2960, CategoryConfig> out = new LinkedHashMap<>();
        List<Problem> problems = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Result<CategoryConfig, Problem> category = readCategory(namespace, ids.get(i), position + i, context);
            category.getSuccess().ifPresent(c -> out.put(c.id(), c));
            category.getFailure().ifPresent(problems::add);
        }
        if (!problems.isEmpty()) {
            return Result.failure(Problem.combine(problems));
        }
        return Result.success(out);
    }

    /** Reads categories/<id>/ (category, definitions, skills, connections, and experience and exchange if present). */
    public Result<CategoryConfig, Problem> readCategory(String namespace, String id, int position, ConfigContext context) {
        List<Problem> problems = new ArrayList<>();
        Map<String, JsonElement> files = new LinkedHashMap<>();
        for (String file : new String[] {"category.json", "definitions.json", "skills.json", "connections.json"}) {
            Result<JsonElement, Problem> read = read(Path.of("categories", id, file));
            read.getSuccess().ifPresent(json -> files.put(file, json));
            read.getFailure().ifPresent(problems::add);
        }
        Optional<JsonElement> experience = Optional.empty();
        Optional<JsonElement> exchange = Optional.empty();
        Path experiencePath = Path.of("categories", id, "experience.json");
        if (exists(experiencePath)) {
            Result<JsonElement, Problem> read = read(experiencePath);
            experience = read.getSuccess();
            read.getFailure().ifPresent(problems::add);
        }
        Path exchangePath = Path.of("categories", id, "exchange.json");
        if (exists(exchangePath)) {
            Result<JsonElement, Problem> read = read(exchangePath);
            exchange = read.getSuccess();
            read.getFailure().ifPresent(problems::add);
        }
        if (!problems.isEmpty()) {
            return Result.failure(Problem.combine(problems));
        }
        return CategoryConfig.parse(class_2960.method_60655(namespace, id), position,
                files.get("category.json"), files.get("definitions.json"), files.get("skills.json"),
                files.get("connections.json"), experience, exchange, context);
    }
}
