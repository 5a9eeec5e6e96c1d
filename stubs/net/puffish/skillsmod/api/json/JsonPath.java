// Stand-in for Pufferfish Skills' JsonPath: where a JSON value comes from, for messages.
package net.puffish.skillsmod.api.json;

public final class JsonPath {
    private final String path;

    private JsonPath(String path) {
        this.path = path;
    }

    public static JsonPath create(String name) {
        return new JsonPath(name);
    }

    @Override
    public String toString() {
        return path;
    }
}
