/*
 * Computes where a new skill-tree branch goes on a radial layout of existing branches, with
 * settings, forms, skills and connections all read as Gson JSON. parse builds the Settings and its
 * forms, chooseForm picks the form whose root radius fits the current roots, and then respace or
 * gap returns a Placement or throws NoPlace. respace rotates every existing branch onto evenly
 * spaced slots, leaving one slot free, and pushes everything outward until the distance limits
 * hold. gap leaves existing nodes in place and searches the angular gaps at growing radii.
 * Branches are the connected components of the connection graph, and spacing is measured point to
 * point and point to segment.
 */
package com.selberio.stormcaller.compat.skilltree;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ClassBranchLayout {
    private ClassBranchLayout() {}

    /** No placement found. */
    static final class NoPlace extends Exception {
        NoPlace(String message) { super(message); }
    }

    /**
     * minNode and minLine are the smallest distances allowed between branches; maxShift and
     * shiftStep drive the respace search, gapMaxRootRadius and gapStep the gap search; parse
     * guarantees both steps are at least 1 and that forms is not empty.
     */
    record Settings(double minNode, double minLine, int maxShift, int shiftStep,
                    double radiusTolerance, double angleTolerance,
                    int gapMaxRootRadius, int gapStep, List<Form> forms) {}

    /** One of the forms offered for the new branch, with its fixed look. */
    record Form(String name, double rootRadius, String after, String before,
                Map<String, double[]> nodes,
                List<String[]> normal, List<String[]> exclusive) {}

    /**
     * ours holds the new branch's rounded positions keyed by form node name; moved holds the
     * rounded new positions of existing nodes keyed by skill id, and is empty for a gap placement.
     */
    record Placement(Map<String, int[]> ours, Map<String, int[]> moved, String description) {}

    private record Node(String id, String definition, double x, double y, boolean root) {}

    /**
     * Required keys are read without checks, so a missing one throws from the Gson accessors or as
     * a null dereference.
     */
    static Settings parse(JsonObject json) {
        var respace = json.getAsJsonObject("respace");
        var gap = json.getAsJsonObject("gap");
        var forms = new ArrayList<Form>();
        for (var e : json.getAsJsonArray("forms")) {
            var f = e.getAsJsonObject();
            var nodes = new LinkedHashMap<String, double[]>();
            for (var n : f.getAsJsonObject("nodes").entrySet()) {
                var a = n.getValue().getAsJsonArray();
                // Each node is [radial offset beyond the root radius, sideways offset], the pair
                // that place turns into coordinates.
                nodes.put(n.getKey(), new double[] { a.get(0).getAsDouble(), a.get(1).getAsDouble() });
            }
            if (!nodes.containsKey("root"))
                throw new IllegalArgumentException("form " + f.get("name").getAsString() + " has no node 'root'");
            // The links object is required, but pairs accepts a null array, so either of its
            // "normal" and "exclusive" lists may be left out.
            var links = f.getAsJsonObject("links");
            // place is optional; an absent "after" or "before" stays null, and insertIndex then
            // matches no root on that side.
            var place = f.getAsJsonObject("place");
            forms.add(new Form(
                f.get("name").getAsString(),
                f.get("root_radius").getAsDouble(),
                place != null && place.has("after") ? place.get("after").getAsString() : null,
                place != null && place.has("before") ? place.get("before").getAsString() : null,
                nodes,
                pairs(links.getAsJsonArray("normal"), nodes),
                pairs(links.getAsJsonArray("exclusive"), nodes)));
        }
        if (forms.isEmpty()) throw new IllegalArgumentException("no forms");
        return new Settings(
            json.get("min_node_distance").getAsDouble(),
            json.get("min_line_distance").getAsDouble(),
            respace.get("max_shift").getAsInt(),
            Math.max(1, respace.get("shift_step").getAsInt()),
            respace.get("radius_tolerance").getAsDouble(),
            respace.get("angle_tolerance").getAsDouble(),
            gap.get("max_root_radius").getAsInt(),
            Math.max(1, gap.get("step").getAsInt()),
            forms);
    }

    /**
     * Rejecting links to unknown node names here is what lets ourLines look up both ends without a
     * null check.
     */
    private static List<String[]> pairs(JsonArray array, Map<String, double[]> nodes) {
        var out = new ArrayList<String[]>();
        if (array == null) return out; // a form may come without exclusive links
        for (var e : array) {
            var p = e.getAsJsonArray();
            var a = p.get(0).getAsString();
            var b = p.get(1).getAsString();
            if (!nodes.containsKey(a) || !nodes.containsKey(b))
                throw new IllegalArgumentException("link to an unknown node: " + a + " - " + b);
            out.add(new String[] { a, b });
        }
        return out;
    }

    /** The form whose root radius best matches the current circle. */
    static Form chooseForm(Settings settings, JsonObject skills) {
        // With no roots the average is 0 and the smallest root radius wins. The strict comparison
        // keeps the earlier form on a tie. Example: an average of 200 with forms at 150 and 260
        // gives distances of 50 and 60, so 150 is chosen.
        var roots = nodes(skills).stream().filter(Node::root).toList();
        double radius = roots.stream().mapToDouble(r -> Math.hypot(r.x, r.y)).average().orElse(0.0);
        var best = settings.forms().get(0);
        for (var f : settings.forms())
            if (Math.abs(f.rootRadius() - radius) < Math.abs(best.rootRadius() - radius)) best = f;
        return best;
    }

    /** Respace: on a uniform circle each existing branch is rotated to a new slot and moved out until ours fits. */
    static Placement respace(JsonObject skills, JsonObject connections, Settings settings, Form form) throws NoPlace {
        var all = nodes(skills);
        var roots = new ArrayList<>(all.stream().filter(Node::root).toList());
        // At least two roots are needed for the spacing check and for neighbours on both sides of
        // the new slot.
        if (roots.size() < 2) throw new NoPlace("fewer than two roots");
        // Sorted by polar angle in [0, 360), so index order is cyclic order around the origin.
        roots.sort((a, b) -> Double.compare(angle(a), angle(b)));

        // Sanity checks: the circle must really be uniform. The radius is the roots' average distance to the origin.
        double radius = roots.stream().mapToDouble(r -> Math.hypot(r.x, r.y)).average().orElseThrow();
        // Only the root farthest from the average radius needs testing; if it is within tolerance,
        // all the others are too.
        Node off = roots.stream()
            .max((a, b) -> Double.compare(Math.abs(Math.hypot(a.x, a.y) - radius),
                                          Math.abs(Math.hypot(b.x, b.y) - radius))).orElseThrow();
        if (Math.abs(Math.hypot(off.x, off.y) - radius) > settings.radiusTolerance())
            throw new NoPlace("root " + off.definition + " is not on the circle (radius "
                + fmt(Math.hypot(off.x, off.y)) + ", the others about " + fmt(radius) + ")");
        double expected = 360.0 / roots.size();
        for (int i = 0; i < roots.size(); i++) {
            // The modulo index wraps from the last root to the first, and norm360 makes that wrap
            // step positive. With four roots every step must be near 90.
            double step = norm360(angle(roots.get((i + 1) % roots.size())) - angle(roots.get(i)));
            if (Math.abs(step - expected) > settings.angleTolerance())
                throw new NoPlace("angle between " + roots.get(i).definition + " and "
                    + roots.get((i + 1) % roots.size()).definition + " is " + fmt(step) + " instead of "
                    + fmt(expected) + " deg");
        }

        var branchOf = branches(skills, connections);
        var members = new HashMap<Integer, List<Node>>();
        for (var n : all) members.computeIfAbsent(branchOf.get(n.id), k -> new ArrayList<>()).add(n);
        // Every branch must have exactly one root, or it is ambiguous what corresponds to it.
        var branchOfRoot = new HashMap<String, List<Node>>();
        for (var branch : members.values()) {
            var rs = branch.stream().filter(Node::root).toList();
            if (rs.size() != 1)
                throw new NoPlace(rs.isEmpty() ? "nodes without a root (" + branch.get(0).id + ")"
                    : "two roots in one branch (" + rs.get(0).definition + ", " + rs.get(1).definition + ")");
            branchOfRoot.put(rs.get(0).id, branch);
        }
        var foreignPairs = linePairs(skills, connections);

        // The existing branches keep their cyclic order and skip exactly the slot of our branch.
        int insert = insertIndex(roots, form);
        // One slot more than there are roots. Five roots give six slots of 60 degrees.
        int count = roots.size() + 1;
        double step = 2 * Math.PI / count;
        var index = new int[roots.size()];
        double sin = 0.0, cos = 0.0;
        for (int i = 0; i < roots.size(); i++) {
            // The free slot is skipped: with insert 2 and five roots, the roots take slots 0, 1,
            // 3, 4 and 5.
            index[i] = i < insert ? i : i + 1;
            // delta is how far a root must turn to reach its slot. Summing sines and cosines takes
            // the circular mean, so deltas of 359 and 1 degrees average to 0 rather than 180, and
            // the combined rotation stays small.
            double delta = Math.toRadians(angle(roots.get(i))) - index[i] * step;
            sin += Math.sin(delta);
            cos += Math.cos(delta);
        }
        double offset = Math.atan2(sin, cos);    // mean angle - spacing stays uniform
        double ourAngle = offset + insert * step;

        // The shift grows from 0 until it passes maxShift, and the first fit is returned, so the
        // smallest working shift wins.
        for (int shift = 0; shift <= settings.maxShift(); shift += settings.shiftStep()) {
            var branchPoints = new ArrayList<double[][]>();
            var branchLines = new ArrayList<List<double[]>>();
            var moved = new HashMap<String, double[]>();
            for (int i = 0; i < roots.size(); i++) {
                var root = roots.get(i);
                double newAngle = offset + index[i] * step;
                // The whole branch is rotated about the origin by the same turn as its root, which
                // keeps its shape, and is then pushed out along its new spoke by shift.
                double turn = newAngle - Math.toRadians(angle(root));
                double ox = shift * Math.cos(newAngle), oy = shift * Math.sin(newAngle);
                var branch = branchOfRoot.get(root.id);
                var pts = new double[branch.size()][];
                for (int k = 0; k < branch.size(); k++) {
                    var n = branch.get(k);
                    pts[k] = new double[] {
                        n.x * Math.cos(turn) - n.y * Math.sin(turn) + ox,
                        n.x * Math.sin(turn) + n.y * Math.cos(turn) + oy };
                    moved.put(n.id, pts[k]);
                }
                branchPoints.add(pts);
            }
            for (int i = 0; i < roots.size(); i++) branchLines.add(new ArrayList<>());
            var rootIndex = new HashMap<String, Integer>();
            for (int i = 0; i < roots.size(); i++)
                for (var n : branchOfRoot.get(roots.get(i).id)) rootIndex.put(n.id, i);
            // Both ends of a connection lie in the same component, so each line is filed under the
            // branch of its first end, and only other branches are checked against it.
            for (var pair : foreignPairs) {
                var a = moved.get(pair[0]); var b = moved.get(pair[1]);
                var bi = rootIndex.get(pair[0]);
                if (a != null && b != null && bi != null)
                    branchLines.get(bi).add(new double[] { a[0], a[1], b[0], b[1] });
            }
            // The new root sits at the mean circle radius plus the same shift, so it moves out
            // together with the others.
            var ours = place(form, ourAngle, radius + shift);
            branchPoints.add(toPoints(ours));
            branchLines.add(ourLines(form, ours));
            var min = minBetween(branchPoints, branchLines, settings);
            if (min[0] >= settings.minNode() && min[1] >= settings.minLine()) {
                var rounded = new HashMap<String, int[]>();
                moved.forEach((id, p) -> rounded.put(id, new int[] { (int) Math.round(p[0]), (int) Math.round(p[1]) }));
                // These are the roots on either side of the free slot; insert equal to the root
                // count wraps to the last and first roots.
                String before = roots.get((insert - 1 + roots.size()) % roots.size()).definition;
                String after = roots.get(insert % roots.size()).definition;
                return new Placement(ours, rounded, String.format(
                    "layout respace (form %s): %d branches every %s deg, moved out %d px, between %s and %s, closest branches %s px",
                    form.name(), count, fmt(360.0 / count), shift, before, after, fmt(min[0])));
            }
        }
        throw new NoPlace("not enough room up to max_shift " + settings.maxShift() + " px");
    }

    /** Between which neighbours we would be inserted, following the form. */
    private static int insertIndex(List<Node> roots, Form form) {
        int after = -1; int before = -1;
        for (int i = 0; i < roots.size(); i++) {
            if (roots.get(i).definition.equals(form.after())) after = i;
            if (roots.get(i).definition.equals(form.before())) before = i;
        }
        if (after >= 0 && (before < 0 || (after + 1) % roots.size() == before)) return after + 1;
        if (before >= 0) return before; // our branch is put directly in front of `before`
        if (after >= 0) return after + 1;
        // If neither neighbour is found, the branch goes between the last and the first root.
        return roots.size();
    }

    /** Gap: fixed form, only the free gaps and the radius variable. */
    static Placement gap(JsonObject skills, JsonObject connections, Settings settings, Form form) throws NoPlace {
        var all = nodes(skills);
        var roots = new ArrayList<>(all.stream().filter(Node::root).toList());
        if (roots.size() < 2) throw new NoPlace("fewer than two roots");
        roots.sort((a, b) -> Double.compare(angle(a), angle(b)));

        // The radius starts at the innermost root.
        double minRadius = roots.stream().mapToDouble(r -> Math.hypot(r.x, r.y)).min().orElseThrow();
        var lines = lines(skills, connections);

        // The gap the form asks for is tried first, then the others from widest to narrowest.
        int insert = insertIndex(roots, form);
        var gaps = new ArrayList<double[]>(); // {mid-angle, width, is-own-gap, index}
        for (int i = 0; i < roots.size(); i++) {
            double from = angle(roots.get(i));
            double width = norm360(angle(roots.get((i + 1) % roots.size())) - from);
            // Gap i runs from root i to root i + 1 in angle order; the mid-angle is stored in
            // radians for place. It is the form's own gap when it ends at the insert slot; insert
            // % size maps the wrapping slot to the gap from the last root to the first. With
            // insert 2, gap 1 is the own gap.
            gaps.add(new double[] { Math.toRadians(from + width / 2), width, (i + 1) % roots.size() == insert % roots.size() ? 1.0 : 0.0, i });
        }
        // The own gap comes first, then the others by descending width in degrees.
        gaps.sort((a, b) -> a[2] != b[2] ? Double.compare(b[2], a[2]) : Double.compare(b[1], a[1]));

        for (var g : gaps) {
            for (int r0 = (int) Math.round(minRadius); r0 <= settings.gapMaxRootRadius(); r0 += settings.gapStep()) {
                var ours = place(form, g[0], r0);
                double minNode = Double.MAX_VALUE, minLine = Double.MAX_VALUE;
                // Only the new nodes are measured, against every existing node and every existing
                // line, at their unchanged positions.
                for (var p : ours.values()) {
                    for (var n : all) minNode = Math.min(minNode, Math.hypot(p[0] - n.x, p[1] - n.y));
                    for (var l : lines) minLine = Math.min(minLine, segment(p[0], p[1], l));
                }
                if (minNode >= settings.minNode() && minLine >= settings.minLine()) {
                    int i = (int) g[3];
                    return new Placement(ours, Map.of(), String.format(
                        "layout gap (form %s): between %s and %s, root radius %d, closest foreign node %s px",
                        form.name(), roots.get(i).definition, roots.get((i + 1) % roots.size()).definition,
                        r0, fmt(minNode)));
                }
            }
        }
        throw new NoPlace("no gap with room up to root radius " + settings.gapMaxRootRadius());
    }

    /** Put the form's nodes along the spoke at `angle`, shifted out by `rootRadius`. */
    private static Map<String, int[]> place(Form form, double angle, double rootRadius) {
        // The radial offset runs along the spoke and the sideways offset across it. Example: at
        // angle 90 degrees, root radius 100 and node {20, -10} give r = 120, x = 0 - (-10) = 10
        // and y = 120. The LinkedHashMap keeps the form's node order.
        var out = new LinkedHashMap<String, int[]>();
        double c = Math.cos(angle), s = Math.sin(angle);
        for (var e : form.nodes().entrySet()) {
            double r = rootRadius + e.getValue()[0];
            double side = e.getValue()[1];
            out.put(e.getKey(), new int[] {
                (int) Math.round(r * c - side * s),
                (int) Math.round(r * s + side * c) });
        }
        return out;
    }

    private static double[][] toPoints(Map<String, int[]> ours) {
        var pts = new double[ours.size()][];
        int i = 0;
        for (var p : ours.values()) pts[i++] = new double[] { p[0], p[1] };
        return pts;
    }

    private static List<double[]> ourLines(Form form, Map<String, int[]> ours) {
        var out = new ArrayList<double[]>();
        // Normal and exclusive links both count as lines for spacing.
        for (var group : List.of(form.normal(), form.exclusive()))
            for (var p : group) {
                var a = ours.get(p[0]); var b = ours.get(p[1]);
                out.add(new double[] { a[0], a[1], b[0], b[1] });
            }
        return out;
    }

    /** Minimal distances between the branches: minimum node-node distance and minimum
     *  distance between node and line of different branches. */
    private static double[] minBetween(List<double[][]> points, List<List<double[]>> lines, Settings settings) {
        // points and lines share branch indices; with respace the new branch is the last entry.
        // Distances inside one branch are never measured.
        int n = points.size();
        // Bounding box per branch - pairs that cannot reach each other are skipped.
        var box = new double[n][];
        for (int i = 0; i < n; i++) {
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (var p : points.get(i)) {
                minX = Math.min(minX, p[0]); minY = Math.min(minY, p[1]);
                maxX = Math.max(maxX, p[0]); maxY = Math.max(maxY, p[1]);
            }
            box[i] = new double[] { minX, minY, maxX, maxY };
        }
        // Every line of a branch ends at that branch's own nodes, so the boxes also contain all
        // its lines. Boxes farther apart than reach cannot hold a closer pair, so skipping them
        // cannot hide a violation. Example: limits of 40 and 30 give a reach of 120.
        double reach = Math.max(settings.minNode(), settings.minLine()) * 3;
        double minNode = Double.MAX_VALUE, minLine = Double.MAX_VALUE;
        for (int i = 0; i < n; i++)
            for (int j = i + 1; j < n; j++) {
                if (box[i][0] - reach > box[j][2] || box[j][0] - reach > box[i][2]
                    || box[i][1] - reach > box[j][3] || box[j][1] - reach > box[i][3]) continue;
                for (var a : points.get(i)) {
                    for (var b : points.get(j)) minNode = Math.min(minNode, Math.hypot(a[0] - b[0], a[1] - b[1]));
                    for (var l : lines.get(j)) minLine = Math.min(minLine, segment(a[0], a[1], l));
                }
                // Lines are checked both ways: i's nodes against j's lines above, and j's nodes
                // against i's lines here.
                for (var b : points.get(j))
                    for (var l : lines.get(i)) minLine = Math.min(minLine, segment(b[0], b[1], l));
            }
        // If every pair was skipped, both values stay at Double.MAX_VALUE and pass any limit.
        return new double[] { minNode, minLine };
    }

    /**
     * Each skill needs x and y; definition falls back to "?" and root to false.
     */
    private static List<Node> nodes(JsonObject skills) {
        var out = new ArrayList<Node>();
        for (var e : skills.entrySet()) {
            var o = e.getValue().getAsJsonObject();
            out.add(new Node(e.getKey(), o.has("definition") ? o.get("definition").getAsString() : "?",
                o.get("x").getAsDouble(), o.get("y").getAsDouble(),
                o.has("root") && o.get("root").getAsBoolean()));
        }
        return out;
    }

    private static List<String[]> linePairs(JsonObject skills, JsonObject connections) {
        var out = new ArrayList<String[]>();
        // Direction is ignored, and links whose ends are not both skills are dropped.
        for (String group : new String[] { "normal", "exclusive" }) {
            if (!connections.has(group) || !connections.get(group).isJsonObject()) continue;
            var g = connections.getAsJsonObject(group);
            for (String kind : new String[] { "bidirectional", "unidirectional" }) {
                if (!g.has(kind)) continue;
                for (var e : g.getAsJsonArray(kind)) {
                    var p = e.getAsJsonArray();
                    var a = p.get(0).getAsString(); var b = p.get(1).getAsString();
                    if (skills.has(a) && skills.has(b)) out.add(new String[] { a, b });
                }
            }
        }
        return out;
    }

    private static List<double[]> lines(JsonObject skills, JsonObject connections) {
        var out = new ArrayList<double[]>();
        for (var p : linePairs(skills, connections)) {
            var a = skills.getAsJsonObject(p[0]); var b = skills.getAsJsonObject(p[1]);
            out.add(new double[] { a.get("x").getAsDouble(), a.get("y").getAsDouble(),
                b.get("x").getAsDouble(), b.get("y").getAsDouble() });
        }
        return out;
    }

    /** Branches as connected components of the line graph. */
    private static Map<String, Integer> branches(JsonObject skills, JsonObject connections) {
        // Union-find: every skill starts as its own parent, and each link merges the sets of its
        // ends.
        var parent = new HashMap<String, String>();
        for (var id : skills.keySet()) parent.put(id, id);
        for (var p : linePairs(skills, connections)) {
            var a = find(parent, p[0]); var b = find(parent, p[1]);
            if (!a.equals(b)) parent.put(a, b);
        }
        var number = new HashMap<String, Integer>();
        var out = new HashMap<String, Integer>();
        // number.size() is read before the new key is stored, so components are numbered 0, 1, 2
        // and on in keySet order.
        for (var id : skills.keySet()) out.put(id, number.computeIfAbsent(find(parent, id), k -> number.size()));
        return out;
    }

    private static String find(Map<String, String> parent, String id) {
        // The first loop walks up to the set's root. The second points every node on that path
        // straight at the root, which shortens later lookups.
        String r = id;
        while (!parent.get(r).equals(r)) r = parent.get(r);
        String c = id;
        while (!parent.get(c).equals(r)) { var next = parent.get(c); parent.put(c, r); c = next; }
        return r;
    }

    private static double angle(Node n) { return norm360(Math.toDegrees(Math.atan2(n.y, n.x))); }

    private static double norm360(double deg) {
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30 and is shifted to 330.
        double d = deg % 360.0;
        return d < 0 ? d + 360.0 : d;
    }

    private static double segment(double px, double py, double[] l) {
        double dx = l[2] - l[0], dy = l[3] - l[1];
        double len = dx * dx + dy * dy;
        // t is the projection of the point onto the segment, clamped to [0, 1]; a zero-length
        // segment uses its start. Example: point (15, 0) against (0,0)-(10,0) clamps t to 1,
        // giving distance 5.
        double t = len == 0 ? 0 : Math.max(0.0, Math.min(1.0, ((px - l[0]) * dx + (py - l[1]) * dy) / len));
        return Math.hypot(px - l[0] - t * dx, py - l[1] - t * dy);
    }

    /**
     * Locale.ROOT keeps the decimal point a dot whatever the default locale is.
     */
    private static String fmt(double v) { return String.format(Locale.ROOT, "%.1f", v); }
}
