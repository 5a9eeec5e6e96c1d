/*
 * Checks ConfigReader against the shared TestSpec. read takes a parsed JSON object and returns a
 * Result holding the typed values, the repaired JSON tree and two message lists: infos for
 * harmless repairs and warnings for values that had to be replaced. Each test builds input text,
 * runs it through read or toJson and compares exact message strings, so any change to the reader's
 * wording must be matched here. The round-trip test ties toJson and read together: defaults
 * written with comments must read back with no messages and an identical tree.
 */
package com.selberio.stormcaller.config;

import static com.selberio.stormcaller.config.TestSpec.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConfigReaderTest {

    /**
     * Fails with a Gson exception rather than an assertion if the text is not a JSON object at top
     * level.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static ConfigReader.Result read(String text) {
        // Passes false as the last argument, the mode in which missing keys are reported as infos;
        // tests that need true call ConfigReader.read directly.
        return ConfigReader.read(SPEC, json(text), false);
    }

    @Test
    void missingSectionAndKeysGiveInfosUnlessFresh() {
        // Only general.count is present, so power and mode must be filled in and the whole boot
        // section added.
        JsonObject raw = json("{\"general\": {\"count\": 9}}");
        ConfigReader.Result read = ConfigReader.read(SPEC, raw, false);
        // The expected order follows the spec: general's missing keys in key order, then the
        // missing section.
        assertEquals(List.of("added missing key general.power = 1.0", "added missing key general.mode = Fast",
                "added missing section boot with its defaults"), read.infos());
        assertEquals(List.of(), read.warnings());
        // The given 9 is kept, and the absent boot.flag takes its default true.
        assertEquals(9, read.values().get(COUNT));
        assertEquals(true, read.values().get(FLAG));
        // With the last argument true the same repairs happen without infos.
        assertEquals(List.of(), ConfigReader.read(SPEC, raw, true).infos());
    }

    @Test
    void wrongValuesFallBackToDefaultOrNearestBound() {
        // Every key is present but wrong: a quoted number, a number below range, a string not in
        // the allowed list, a quoted boolean and a number where an enum name is expected.
        JsonObject raw = json("""
                {"general": {"count": "5", "power": -2, "mode": "Medium"}, "boot": {"flag": "true", "shape": 1}}""");
        ConfigReader.Result read = ConfigReader.read(SPEC, raw, false);
        ConfigValues values = read.values();
        // The string "5" is not accepted as an int even though it looks like one, so count falls
        // back to its default 8, not to 5.
        assertEquals(8, values.get(COUNT));
        // -2 has the right type but lies below the range 0.0 to 10.0, so it clamps to the nearest
        // bound instead of taking the default.
        assertEquals(0.0, values.get(POWER));
        assertEquals("Fast", values.get(MODE));
        assertEquals(true, values.get(FLAG));
        assertEquals(Shape.ARC, values.get(SHAPE));
        // One warning per key; the message supplier prints the list if the count is off.
        assertEquals(5, read.warnings().size(), read.warnings()::toString);
        // No infos, because every key and section was present.
        assertEquals(List.of(), read.infos());

        // NaN cannot be written in JSON text, so it is put into the parsed tree as a primitive.
        raw.getAsJsonObject("general").add("power", new JsonPrimitive(Double.NaN));
        ConfigReader.Result nan = ConfigReader.read(SPEC, raw, false);
        // NaN lies on neither side of the range, so unlike -2 it takes the default 1.0 rather than
        // a bound.
        assertEquals(1.0, nan.values().get(POWER));
        assertTrue(nan.warnings().stream().anyMatch(w -> w.startsWith("general.power = NaN is not a number")));
    }

    @Test
    void intTakesWholeNumbersOnly() {
        // A fractional part of zero is accepted as the whole number 5 without a warning, while 5.5
        // is rejected and replaced by the default 8.
        assertCount("5.0", 5, false);
        assertCount("5.5", 8, true);
        // Exponent notation is read by value: 1E+3 is 1000, inside 1 to 5000; 1e20 exceeds the
        // upper bound and clamps to 5000 with a warning.
        assertCount("1E+3", 1000, false);
        assertCount("1e20", 5000, true);
        // As an int, -1e19 would wrap to about +2e9; compared as a number it clamps to the lower bound.
        assertCount("-1e19", 1, true);
    }

    private static void assertCount(String literal, int expected, boolean warned) {
        // An empty boot section is included so no section is missing; infos about general's other
        // keys still appear, but only warnings are checked.
        ConfigReader.Result read = read("{\"general\": {\"count\": " + literal + "}, \"boot\": {}}");
        assertEquals(expected, read.values().get(COUNT), literal);
        assertEquals(warned, !read.warnings().isEmpty(), literal);
    }

    @Test
    void unknownSectionsAndKeysAreRemovedWithWarnings() {
        // The _comment entries at file and section level are expected and must not warn; only
        // extra and bogus are unknown.
        ConfigReader.Result read = read("""
                {"_comment": [], "extra": {}, "general": {"_comment": [], "bogus": 1}, "boot": {}}""");
        // Sections are checked before keys, so the section warning comes first.
        assertEquals(List.of("unknown section extra, removed", "unknown key general.bogus, removed"), read.warnings());
        // The returned json is the repaired tree, so the removed entries are gone from it.
        assertFalse(read.json().has("extra"));
        assertFalse(read.json().getAsJsonObject("general").has("bogus"));
    }

    @Test
    void renamedKeyIsTakenOverUnlessTheNewNameIsSet() {
        // general.amount is registered in the spec as an old name of count.
        ConfigReader.Result old = read("{\"general\": {\"amount\": 12}, \"boot\": {}}");
        assertEquals(12, old.values().get(COUNT));
        assertEquals(List.of(), old.warnings());
        // Taking over an old name is an info, not a warning, and the message quotes the carried
        // value.
        assertTrue(old.infos().contains("[general] amount is now called count, took over the old value 12"));

        // When both names are present the new name wins: count stays 20 and the old 12 is dropped.
        ConfigReader.Result both = read("{\"general\": {\"amount\": 12, \"count\": 20}, \"boot\": {}}");
        assertEquals(20, both.values().get(COUNT));
        assertEquals(List.of(), both.warnings());
        assertTrue(both.infos().contains("[general] amount is now called count; both are set, keeping count = 20"));
    }

    @Test
    void caseOnlySpellingIsKeptAsInfoAndWrittenAsListed() {
        // Both values match an allowed spelling only if case is ignored.
        ConfigReader.Result read = read("{\"general\": {\"mode\": \"slow\"}, \"boot\": {\"shape\": \"fork\"}}");
        assertEquals("Slow", read.values().get(MODE));
        assertEquals(Shape.FORK, read.values().get(SHAPE));
        assertEquals(List.of(), read.warnings());
        // containsAll rather than equals, because the missing count and power keys also add infos.
        assertTrue(read.infos().containsAll(List.of("general.mode = \"slow\" is written as \"Slow\"",
                "boot.shape = \"fork\" is written as \"FORK\"")), read.infos()::toString);
        // The repaired tree carries the listed spelling, so the next read of the saved file gives
        // no info.
        assertEquals("Slow", read.json().getAsJsonObject("general").get("mode").getAsString());
        assertEquals("FORK", read.json().getAsJsonObject("boot").get("shape").getAsString());
    }

    @Test
    void writtenJsonHasCommentsFirstAndReadsBackClean() {
        // Defaults for every key, used as a file that should need no repairs.
        ConfigValues defaults = ConfigValues.defaults(SPEC);
        JsonObject written = ConfigReader.toJson(defaults, true);
        // The file comment comes before the sections, and sections follow spec order.
        assertEquals(List.of("_comment", "general", "boot"), List.copyOf(written.keySet()));
        // Each section comment starts with the section's own text, then one line per key with its
        // default and either its range or its allowed values.
        assertEquals(lines("General.", "count: How many bolts. Default 8, range 1 to 5000.",
                        "power: Bolt power. Default 1.0, range 0.0 to 10.0.", "mode: Speed. Default Fast, allowed: Fast, Slow."),
                written.getAsJsonObject("general").get("_comment"));
        assertEquals(8, written.getAsJsonObject("general").get("count").getAsInt());

        ConfigReader.Result back = ConfigReader.read(SPEC, written, false);
        assertEquals(List.of(), back.infos());
        assertEquals(List.of(), back.warnings());
        // Equal trees mean read kept the _comment arrays and changed nothing.
        assertEquals(written, back.json());

        JsonObject plain = ConfigReader.toJson(defaults, false);
        // With false, no _comment entry is written at either level.
        assertFalse(plain.has("_comment") || plain.getAsJsonObject("general").has("_comment"));
    }

    /**
     * Builds the expected comment array, one string element per line.
     */
    private static JsonArray lines(String... lines) {
        JsonArray array = new JsonArray();
        for (String line : lines) array.add(line);
        return array;
    }

    @Test
    void keyCommentJoinsTheRangeToAFinishedLastLineWithin120Chars() {
        // Comment lines after the first get a two-space indent, and the default is appended to the
        // last line because that line ends with a full stop.
        assertEquals(List.of("flag: One.", "  Two. Default true."), ConfigReader.keyComment(flag("One.", "Two.")));
        // Without a closing full stop, the default goes on its own indented line.
        assertEquals(List.of("flag: No stop", "  Default true."), ConfigReader.keyComment(flag("No stop")));
        // "flag: " + 100 chars + " Default true." is exactly 120 characters.
        String fits = "x".repeat(99) + ".";
        assertEquals(List.of("flag: " + fits + " Default true."), ConfigReader.keyComment(flag(fits)));
        assertEquals(List.of("flag: x" + fits, "  Default true."), ConfigReader.keyComment(flag("x" + fits)));
    }

    private static ConfigKey.Bool flag(String... comment) {
        // A Bool in section boot named flag with default true; the comment lines are passed
        // straight through.
        return new ConfigKey.Bool(ConfigKey.Type.SERVER, "boot", "flag", true, comment);
    }
}
