// Stand-in for Pufferfish Skills' ClientSkillConfig: how the client knows one skill node (id, position, definition, root).
package net.puffish.skillsmod.client.config.skill;

public final class ClientSkillConfig {
    private final String id;
    private final int x;
    private final int y;
    private final String definitionId;
    private final boolean root;

    public ClientSkillConfig(String id, int x, int y, String definitionId, boolean root) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.definitionId = definitionId;
        this.root = root;
    }

    public String id() {
        return id;
    }

    public boolean isRoot() {
        return root;
    }
}
