/*
 * Checks ClassBranchLayout's three entry points against a small synthetic tree. parse turns a JSON
 * settings object into Settings and rejects bad forms. respace rotates the existing class branches
 * into even angular slots and pushes them outward until the new form fits. gap leaves every
 * existing node where it is and grows a root radius inside the gap named by the form. Each test
 * builds roots on a circle with tree(), derives a settings variant by text replacement on
 * SETTINGS, and checks the integer positions and the description of the returned Placement.
 */
package com.selberio.stormcaller.compat.skilltree;

import static com.selberio.stormcaller.compat.skilltree.ClassBranchLayout.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

class ClassBranchLayoutTest {

    /**
     * Holds a single form "line": root at the origin, tip 30 along x, placed after def1 with
     * root_radius 100. Variants are made by String.replace, so every fragment a test replaces must
     * appear here verbatim; otherwise the replace does nothing and the test runs on unchanged
     * settings.
     */
    private static final String SETTINGS = """
            {"min_node_distance": 160, "min_line_distance": 20,
             "respace": {"max_shift": 40, "shift_step": 5, "radius_tolerance": 2, "angle_tolerance": 2},
             "gap": {"max_root_radius": 200, "step": 7},
             "forms": [{"name": "line", "root_radius": 100, "place": {"after": "def1"},
                        "nodes": {"root": [0, 0], "tip": [30, 0]}, "links": {"normal": [["root", "tip"]]}}]}""";

    /**
     * settings("", "") yields the unmodified SETTINGS, because replacing an empty target with an
     * empty string leaves the text as it was.
     */
    private static Settings settings(String from, String to) {
        return parse(JsonParser.parseString(SETTINGS.replace(from, to)).getAsJsonObject());
    }

    /**
     * Pairs the skills object with the connections object, in the two shapes that respace and gap
     * take.
     */
    private record Tree(JsonObject skills, JsonObject connections) {}

    /** One root per angle at radius 100, each linked to a child 30 further out. */
    private static Tree tree(double... degrees) {
        // Each angle i adds root r<i> (definition def<i>) at radius 100 and child c<i> (definition
        // "child") at radius 130. For example, 210 degrees puts r1 near (-86.6, -50) and c1 near
        // (-112.6, -65). Coordinates are not rounded, so cos(90°) leaves a tiny nonzero x.
        JsonObject skills = new JsonObject();
        JsonArray links = new JsonArray();
        for (int i = 0; i < degrees.length; i++) {
            double a = Math.toRadians(degrees[i]);
            skills.add("r" + i, node("def" + i, 100 * Math.cos(a), 100 * Math.sin(a), true));
            skills.add("c" + i, node("child", 130 * Math.cos(a), 130 * Math.sin(a), false));
            JsonArray pair = new JsonArray();
            pair.add("r" + i);
            pair.add("c" + i);
            links.add(pair);
        }
        JsonObject normal = new JsonObject();
        // Every root-child pair goes into the single "bidirectional" list under "normal".
        normal.add("bidirectional", links);
        JsonObject connections = new JsonObject();
        connections.add("normal", normal);
        return new Tree(skills, connections);
    }

    private static JsonObject node(String definition, double x, double y, boolean root) {
        JsonObject node = new JsonObject();
        node.addProperty("definition", definition);
        node.addProperty("x", x);
        node.addProperty("y", y);
        node.addProperty("root", root);
        return node;
    }

    @Test
    void parseRefusesMissingRootAndUnknownLinksAndClampsSteps() {
        // Renaming the form's "root" key to "base" must be refused, with the message naming the
        // missing node.
        var noRoot = assertThrows(IllegalArgumentException.class, () -> settings("\"root\": [0, 0]", "\"base\": [0, 0]"));
        assertTrue(noRoot.getMessage().contains("no node 'root'"), noRoot.getMessage());
        // A link to "end", which the form's nodes do not define, must be refused.
        var unknown = assertThrows(IllegalArgumentException.class, () -> settings("[\"root\", \"tip\"]", "[\"root\", \"end\"]"));
        assertTrue(unknown.getMessage().contains("unknown node"), unknown.getMessage());
        // A shift_step of 0 comes back as 1, so the outward search always advances.
        assertEquals(1, settings("\"shift_step\": 5", "\"shift_step\": 0").shiftStep());
    }

    @Test
    void respaceRotatesBranchesIntoEvenSlotsAndMovesThemOutUntilOursFits() throws NoPlace {
        // Roots at 90, 210 and 330 degrees give def0, def1 and def2 in that order around the
        // circle.
        Tree tree = tree(90, 210, 330);
        Settings settings = settings("", "");
        Placement placement = respace(tree.skills(), tree.connections(), settings, settings.forms().get(0));
        // Four slots 90 degrees apart keeping def0 at 90; ours goes after def1, and 160 px between roots needs radius 115.
        assertArrayEquals(new int[] {0, -115}, placement.ours().get("root"));
        // The tip keeps its 30 offset beyond the root and lands at radius 145, on the same outward
        // line.
        assertArrayEquals(new int[] {0, -145}, placement.ours().get("tip"));
        assertArrayEquals(new int[] {0, 115}, placement.moved().get("r0"));
        assertArrayEquals(new int[] {-115, 0}, placement.moved().get("r1"));
        assertArrayEquals(new int[] {-145, 0}, placement.moved().get("c1"));
        assertArrayEquals(new int[] {115, 0}, placement.moved().get("r2"));
        assertTrue(placement.description().contains("moved out 15 px, between def1 and def2"), placement.description());

        // With max_shift 10 the radius may only reach 110, which is below the 115 needed, so no
        // placement exists.
        Settings tight = settings("\"max_shift\": 40", "\"max_shift\": 10");
        assertThrows(NoPlace.class, () -> respace(tree.skills(), tree.connections(), tight, tight.forms().get(0)));
        // Roots at 90, 210 and 340 leave gaps of 120, 130 and 110 degrees, and respace must refuse
        // this layout with NoPlace.
        Tree uneven = tree(90, 210, 340);
        assertThrows(NoPlace.class, () -> respace(uneven.skills(), uneven.connections(), settings, settings.forms().get(0)));
    }

    @Test
    void gapTriesTheFormsOwnGapFirstAndGrowsTheRadius() throws NoPlace {
        // Roots at 0, 120 and 240; the form goes after def1, so into the gap centred on 180
        // degrees.
        Tree tree = tree(0, 120, 240);
        Settings settings = settings("\"min_node_distance\": 160", "\"min_node_distance\": 110");
        Placement placement = gap(tree.skills(), tree.connections(), settings, settings.forms().get(0));
        // From the innermost root (100) in steps of 7: up to 114 ours comes closer than 110 px to def1 and def2.
        assertArrayEquals(new int[] {-121, 0}, placement.ours().get("root"));
        assertArrayEquals(new int[] {-151, 0}, placement.ours().get("tip"));
        // gap never moves existing nodes, so the moved map stays empty.
        assertTrue(placement.moved().isEmpty());
        assertTrue(placement.description().contains("between def1 and def2, root radius 121"), placement.description());

        // With max_root_radius 110 only radii 100 and 107 are tried, both too close, so gap must
        // throw NoPlace.
        Settings low = parse(JsonParser.parseString(SETTINGS.replace("\"min_node_distance\": 160", "\"min_node_distance\": 110")
                .replace("\"max_root_radius\": 200", "\"max_root_radius\": 110")).getAsJsonObject());
        assertThrows(NoPlace.class, () -> gap(tree.skills(), tree.connections(), low, low.forms().get(0)));
    }
}
