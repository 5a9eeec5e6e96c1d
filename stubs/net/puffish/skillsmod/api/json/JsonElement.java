// Stand-in for Pufferfish Skills' JsonElement: a Gson value together with the path it was read from.
package net.puffish.skillsmod.api.json;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Reader;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class JsonElement {
    private final com.google.gson.JsonElement json;
    private final JsonPath path;

    public JsonElement(com.google.gson.JsonElement json, JsonPath path) {
        this.json = json;
        this.path = path;
    }

    public static Result<JsonElement, Problem> parseString(String text, JsonPath path) {
        try {
            return Result.success(new JsonElement(JsonParser.parseString(text), path));
        } catch (JsonParseException e) {
            return Result.failure(Problem.message("Invalid JSON in " + path + ": " + e.getMessage()));
        }
    }

    public static Result<JsonElement, Problem> parseReader(Reader reader, JsonPath path) {
        try {
            return Result.success(new JsonElement(JsonParser.parseReader(reader), path));
        } catch (JsonParseException e) {
            return Result.failure(Problem.message("Invalid JSON in " + path + ": " + e.getMessage()));
        }
    }

    public com.google.gson.JsonElement getJson() {
        return json;
    }

    public JsonPath getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path + " " + json;
    }
}
