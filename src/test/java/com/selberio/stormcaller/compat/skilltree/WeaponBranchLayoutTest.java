/*
 * Checks WeaponBranchLayout. parse checks that every node named in links exists. place finds three
 * free honeycomb cells beside the node group of the "near" definition, on its outward side, and
 * returns their positions keyed by the settings' node names. Tightening free_factor or max_angle
 * must turn a fitting layout into NoPlace.
 */
package com.selberio.stormcaller.compat.skilltree;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

class WeaponBranchLayoutTest {

    /**
     * Three nodes, one normal link and one exclusive link, placed near "wiz" within 30 degrees,
     * with a free_factor of 0.8.
     */
    private static final String SETTINGS = """
            {"place": {"near": ["wiz"], "max_angle": 30, "free_factor": 0.8},
             "nodes": {"root": "storm:root", "mod_1": "storm:mod_1", "mod_2": "storm:mod_2"},
             "links": {"normal": [["root", "mod_1"]], "exclusive": [["mod_1", "mod_2"]]}, "definitions": {}}""";

    /** A honeycomb tab (26 px across, 20 px rows): the "wiz" root opens to the right, three nodes sit left. */
    private static final JsonObject SKILLS = json("""
            {"r": {"definition": "wiz", "x": 0, "y": 0, "root": true},
             "m1": {"definition": "wiz_a", "x": 13, "y": 20}, "m2": {"definition": "wiz_b", "x": 13, "y": -20},
             "o1": {"x": -26, "y": 0}, "o2": {"x": -13, "y": 20}, "o3": {"x": -13, "y": -20}}""");
    /**
     * Only r, m1 and m2 are linked. o1 to o3 just take up the cells to the left.
     */
    private static final JsonObject CONNECTIONS = json("{\"normal\": {\"bidirectional\": [[\"r\", \"m1\"], [\"r\", \"m2\"]]}}");

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static WeaponBranchLayout.Settings settings(String from, String to) {
        return WeaponBranchLayout.parse(json(SETTINGS.replace(from, to)));
    }

    @Test
    void parseRefusesMissingNodesAndUnknownLinks() {
        // mod_2 is removed from nodes while the exclusive link still names it, so parse must
        // report it by name.
        var missing = assertThrows(IllegalArgumentException.class, () -> settings(", \"mod_2\": \"storm:mod_2\"", ""));
        assertTrue(missing.getMessage().contains("node 'mod_2' missing"), missing.getMessage());
        var unknown = assertThrows(IllegalArgumentException.class, () -> settings("[\"mod_1\", \"mod_2\"]", "[\"mod_1\", \"mod_3\"]"));
        assertTrue(unknown.getMessage().contains("unknown node"), unknown.getMessage());
    }

    @Test
    void placesThreeFreeCellsNextToTheGroupInItsOutwardDirection() throws ClassBranchLayout.NoPlace {
        var placement = WeaponBranchLayout.place(SKILLS, CONNECTIONS, settings("", ""));
        // One 26 px cell right of the wiz root gives 26. mod_1 is one more cell right at 52. mod_2
        // sits half a cell across on the next row: 26 + 13 = 39, y 20.
        assertArrayEquals(new int[] {26, 0}, placement.positions().get("root"));
        assertArrayEquals(new int[] {52, 0}, placement.positions().get("mod_1"));
        assertArrayEquals(new int[] {39, 20}, placement.positions().get("mod_2"));
        assertTrue(placement.description().startsWith("grid 26.0 x 20.0, near wiz"), placement.description());

        // No room: cells 208 px clear of every node, or pairs within 20 degrees of outward (the best lie 27 off).
        var crowded = settings("\"free_factor\": 0.8", "\"free_factor\": 8");
        assertThrows(ClassBranchLayout.NoPlace.class, () -> WeaponBranchLayout.place(SKILLS, CONNECTIONS, crowded));
        var narrow = settings("\"max_angle\": 30", "\"max_angle\": 20");
        assertThrows(ClassBranchLayout.NoPlace.class, () -> WeaponBranchLayout.place(SKILLS, CONNECTIONS, narrow));
    }
}
