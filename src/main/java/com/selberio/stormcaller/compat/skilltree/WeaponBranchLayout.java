/*
 * Reads a weapon_branch.json description with parse, then place finds cells for its root, mod_1
 * and mod_2 nodes in an existing skill tab. place first infers the honeycomb grid from the node
 * coordinates: row step dy, half column step dx and a base node. It then derives an outward
 * direction and a target point from the roots of the reference groups and their connected
 * neighbours. It scans grid cells around the base and tries each pair of adjacent neighbour cells.
 * It keeps the triangle that points outward enough, stays far enough from all nodes and lies
 * closest to the target, and every failure surfaces as ClassBranchLayout.NoPlace.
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

/**
 * Finds a free place on the honeycomb grid of a skill tab for the three nodes of the weapon
 * branch, near the configured reference groups and pointing in their outward direction.
 */
final class WeaponBranchLayout {

	private WeaponBranchLayout() {}

	/** Parsed content of weapon_branch.json. */
	record Settings(List<String> near, double maxAngle, double freeFactor,
			Map<String, String> nodes, List<String[]> normal, List<String[]> exclusive,
			JsonObject definitions) {}

	/** Chosen positions of root, mod_1 and mod_2 and a description of the placement. */
	record Placement(Map<String, int[]> positions, String description) {}

	/** A skill node with its definition id and position. */
	private record Node(String id, String definition, double x, double y) {}

	/**
	 * Builds Settings from the place, nodes, links and definitions objects; nodes keeps file
	 * order, and root, mod_1 and mod_2 must all be keys of nodes or an IllegalArgumentException is
	 * thrown.
	 */
	static Settings parse(JsonObject json) {
		JsonObject place = json.getAsJsonObject("place");
		List<String> near = new ArrayList<>();
		for (JsonElement e : place.getAsJsonArray("near"))
			near.add(e.getAsString());
		Map<String, String> nodes = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("nodes").entrySet())
			nodes.put(e.getKey(), e.getValue().getAsString());
		for (String required : List.of("root", "mod_1", "mod_2"))
			if (!nodes.containsKey(required))
				throw new IllegalArgumentException("weapon_branch.json: node '" + required + "' missing");
		JsonObject links = json.getAsJsonObject("links");
		return new Settings(near, place.get("max_angle").getAsDouble(), place.get("free_factor").getAsDouble(),
				nodes, pairs(links.getAsJsonArray("normal"), nodes), pairs(links.getAsJsonArray("exclusive"), nodes),
				json.getAsJsonObject("definitions"));
	}

	/**
	 * Turns each link array into a name pair from its first two elements and rejects any pair with
	 * an end that is not a key of nodes.
	 */
	private static List<String[]> pairs(JsonArray array, Map<String, String> nodes) {
		List<String[]> result = new ArrayList<>();
		for (JsonElement e : array) {
			JsonArray p = e.getAsJsonArray();
			String a = p.get(0).getAsString();
			String b = p.get(1).getAsString();
			if (!nodes.containsKey(a) || !nodes.containsKey(b))
				throw new IllegalArgumentException("weapon_branch.json: link to an unknown node: " + a + " - " + b);
			result.add(new String[] {a, b});
		}
		return result;
	}

	/**
	 * Places the three nodes.
	 *
	 * @param skills      the tab's "skills" object
	 * @param connections the tab's "connections" object (bidirectional/unidirectional)
	 * @throws ClassBranchLayout.NoPlace when no place is found
	 */
	static Placement place(JsonObject skills, JsonObject connections, Settings settings) throws ClassBranchLayout.NoPlace {
		List<Node> all = new ArrayList<>();
		Map<String, Node> byId = new HashMap<>();
		for (Map.Entry<String, JsonElement> e : skills.entrySet()) {
			JsonObject o = e.getValue().getAsJsonObject();
			// Nodes without a definition get "?" so they still count for grid detection and free
			// space but never match a reference group.
			Node n = new Node(e.getKey(), o.has("definition") ? o.get("definition").getAsString() : "?",
					o.get("x").getAsDouble(), o.get("y").getAsDouble());
			all.add(n);
			byId.put(n.id, n);
		}
		// Tabs with fewer than six nodes are rejected before any grid detection.
		if (all.size() < 6)
			throw new ClassBranchLayout.NoPlace("weapon tab has fewer than 6 nodes");
		double dy = rowStep(all);
		double dx = halfStep(all, dy);
		// A zero step means mode found no value above 0.5, for example when all nodes share one
		// row, so no lattice can be built.
		if (dy <= 0.0 || dx <= 0.0)
			throw new ClassBranchLayout.NoPlace("no honeycomb grid found");
		// Every candidate cell below is an offset from this base node.
		Node base = gridBase(all, dx, dy);

		// Neighbours of each node in both directions, from all connection groups and kinds.
		Map<String, List<String>> neighbours = new HashMap<>();
		for (String group : new String[] {"normal", "exclusive"}) {
			if (!connections.has(group) || !connections.get(group).isJsonObject()) continue;
			for (String kind : new String[] {"bidirectional", "unidirectional"}) {
				JsonObject g = connections.getAsJsonObject(group);
				if (!g.has(kind)) continue;
				for (JsonElement e : g.getAsJsonArray(kind)) {
					JsonArray p = e.getAsJsonArray();
					// Each pair is stored in both directions, so a root finds its mods whether it
					// is the first or second element; ids missing from skills are dropped later
					// through byId.
					neighbours.computeIfAbsent(p.get(0).getAsString(), k -> new ArrayList<>()).add(p.get(1).getAsString());
					neighbours.computeIfAbsent(p.get(1).getAsString(), k -> new ArrayList<>()).add(p.get(0).getAsString());
				}
			}
		}

		// Outward direction = sum of the unit vectors from each reference root to the centre of its
		// neighbours; target = average of the points two thirds of the way from root to that centre.
		double ox = 0.0, oy = 0.0, tx = 0.0, ty = 0.0;
		int found = 0;
		List<String> foundNames = new ArrayList<>();
		for (String definition : settings.near()) {
			// Only the first node with this definition whose entry has root set to true is used; a
			// group with no such root, or a root without neighbours, is skipped.
			Node root = all.stream().filter(n -> n.definition.equals(definition)
					&& skills.getAsJsonObject(n.id).has("root") && skills.getAsJsonObject(n.id).get("root").getAsBoolean())
					.findFirst().orElse(null);
			if (root == null) continue;
			List<Node> mods = neighbours.getOrDefault(root.id, List.of()).stream()
					.map(byId::get).filter(node -> node != null).toList();
			if (mods.isEmpty()) continue;
			double mx = mods.stream().mapToDouble(n -> n.x).average().orElseThrow();
			double my = mods.stream().mapToDouble(n -> n.y).average().orElseThrow();
			double len = Math.hypot(mx - root.x, my - root.y);
			// A centre on the root itself points nowhere and adds no direction.
			if (len > 0) {
				ox += (mx - root.x) / len;
				oy += (my - root.y) / len;
			}
			// Example: root (0, 0) with mods at (30, 0) and (0, 30) gives centre (15, 15), unit
			// direction (0.707, 0.707) and target contribution (10, 10).
			tx += (root.x + 2 * mx) / 3.0;
			ty += (root.y + 2 * my) / 3.0;
			found++;
			foundNames.add(definition);
		}
		if (found == 0)
			throw new ClassBranchLayout.NoPlace("none of the reference groups " + settings.near() + " found");
		double ol = Math.hypot(ox, oy);
		ox /= ol;
		oy /= ol;
		// The target is averaged only over groups that had a root with at least one mod.
		tx /= found;
		ty /= found;

		// The six neighbour cells in order around a cell.
		int[][] around = {{2, 0}, {1, 1}, {-1, 1}, {-2, 0}, {-1, -1}, {1, -1}};
		// A max_angle of 60 gives cosMax 0.5, so the pair's midpoint may deviate up to 60 degrees
		// from the outward direction.
		double cosMax = Math.cos(Math.toRadians(settings.maxAngle()));
		// Example: dx 15 and free_factor 0.9 require 27 px, that is 0.9 of the same-row cell
		// distance, between every new cell and every existing node.
		double minFree = 2.0 * dx * settings.freeFactor();
		double best = Double.MAX_VALUE;
		double[][] bestCells = null;
		double bestFree = 0.0;
		// The search reaches four cells beyond the tab's larger extent in cell units; x span 300
		// with dx 15 and y span 200 with dy 26 give 4 + ceil(max(20, 7.7)) = 24.
		int range = 4 + (int) Math.ceil(Math.max(span(all, true) / dx, span(all, false) / dy));
		for (int i = -range; i <= range; i++) for (int j = -range; j <= range; j++) {
			// Cells exist only where i + j is even, matching staggered rows where neighbours in
			// one row are 2 * dx apart.
			if (((i + j) & 1) != 0) continue;
			double rx = base.x + i * dx, ry = base.y + j * dy;
			for (int k = 0; k < 6; k++) {
				double ax = rx + around[k][0] * dx, ay = ry + around[k][1] * dy;
				// a and b are consecutive entries of around, so r, a and b are three mutually
				// adjacent cells.
				double bx = rx + around[(k + 1) % 6][0] * dx, by = ry + around[(k + 1) % 6][1] * dy;
				// Skip pairs whose centre points too far away from the outward direction.
				if ((((ax + bx) / 2 - rx) * ox + ((ay + by) / 2 - ry) * oy)
						/ Math.hypot((ax + bx) / 2 - rx, (ay + by) / 2 - ry) < cosMax) continue;
				// free becomes the smallest distance from any of the three cells to any existing
				// node.
				double free = Double.MAX_VALUE;
				for (Node n : all)
					free = Math.min(free, Math.min(Math.hypot(rx - n.x, ry - n.y),
							Math.min(Math.hypot(ax - n.x, ay - n.y), Math.hypot(bx - n.x, by - n.y))));
				if (free < minFree) continue;
				double score = Math.hypot((rx + ax + bx) / 3 - tx, (ry + ay + by) / 3 - ty);
				// A candidate must beat the best score by more than 1e-6, so on near ties the
				// first one in scan order wins; the negated test also rejects a NaN score.
				if (!(score < best - 1e-6)) continue;
				best = score;
				bestFree = free;
				// Order the two mods by their side of the outward direction.
				boolean aLeft = cross(ox, oy, ax - rx, ay - ry) < cross(ox, oy, bx - rx, by - ry);
				bestCells = aLeft ? new double[][] {{rx, ry}, {ax, ay}, {bx, by}}
						: new double[][] {{rx, ry}, {bx, by}, {ax, ay}};
			}
		}
		if (bestCells == null)
			throw new ClassBranchLayout.NoPlace("no free group of three cells pointing like " + foundNames);

		Map<String, int[]> out = new LinkedHashMap<>();
		String[] keys = {"root", "mod_1", "mod_2"};
		for (int i = 0; i < 3; i++)
			out.put(keys[i], new int[] {(int) Math.round(bestCells[i][0]), (int) Math.round(bestCells[i][1])});
		// best is the centroid's distance to the target and bestFree the nearest-node distance of
		// the chosen triangle.
		return new Placement(out, String.format(Locale.ROOT,
				"grid %.1f x %.1f, near %s, fixed node at (%d, %d), %.0f px from them, closest foreign node %.1f px",
				2 * dx, dy, String.join(" and ", foundNames),
				out.get("root")[0], out.get("root")[1], best, bestFree));
	}

	/**
	 * Z component of the 2D cross product of o and v; its sign tells which side of o the vector v
	 * lies on.
	 */
	private static double cross(double ox, double oy, double vx, double vy) {
		return ox * vy - oy * vx;
	}

	// ---- grid detection ----

	private static double rowStep(List<Node> all) {
		// Y values are rounded to halves before taking distinct rows, and dy is the most common
		// gap between neighbouring rows.
		List<Double> ys = all.stream().map(n -> Math.round(n.y * 2) / 2.0).distinct().sorted().toList();
		return mode(ys.size() < 2 ? List.of() : diffs(ys));
	}

	/**
	 * Differences of consecutive values of the sorted list.
	 */
	private static List<Double> diffs(List<Double> sorted) {
		List<Double> out = new ArrayList<>();
		for (int i = 1; i < sorted.size(); i++) out.add(sorted.get(i) - sorted.get(i - 1));
		return out;
	}

	/**
	 * Collects, for each node, the nearest horizontal offset to a node about one row away (row gap
	 * within 0.5 of dy). Offsets of 0.5 or less are dropped and the rest rounded to two decimals,
	 * and their mode is the half step dx.
	 */
	private static double halfStep(List<Node> all, double dy) {
		List<Double> steps = new ArrayList<>();
		for (Node a : all) {
			double min = Double.MAX_VALUE;
			for (Node b : all)
				if (Math.abs(Math.abs(a.y - b.y) - dy) < 0.5) min = Math.min(min, Math.abs(a.x - b.x));
			if (min < Double.MAX_VALUE && min > 0.5) steps.add(Math.round(min * 100) / 100.0);
		}
		return mode(steps);
	}

	/**
	 * Most frequent value above 0.5; equal counts go to the smaller value, so [15, 15, 30, 30, 60]
	 * gives 15, and empty input gives 0.0, which the callers treat as no grid.
	 */
	private static double mode(List<Double> values) {
		Map<Double, Integer> count = new HashMap<>();
		for (double v : values) if (v > 0.5) count.merge(v, 1, Integer::sum);
		return count.entrySet().stream()
				.max((a, b) -> a.getValue().equals(b.getValue())
						? Double.compare(b.getKey(), a.getKey())
						: Integer.compare(a.getValue(), b.getValue()))
				.map(Map.Entry::getKey).orElse(0.0);
	}

	/**
	 * Picks the node with the most nodes, itself included, on its own lattice: offset within 0.05
	 * of whole i and j steps with i + j even; the first node in skills order wins ties.
	 */
	private static Node gridBase(List<Node> all, double dx, double dy) {
		Node best = all.get(0);
		int bestCount = -1;
		for (Node a : all) {
			int count = 0;
			for (Node b : all) {
				double i = (b.x - a.x) / dx;
				double j = (b.y - a.y) / dy;
				if (Math.abs(i - Math.round(i)) < 0.05 && Math.abs(j - Math.round(j)) < 0.05
						&& ((Math.round(i) + Math.round(j)) & 1) == 0) count++;
			}
			if (count > bestCount) {
				bestCount = count;
				best = a;
			}
		}
		return best;
	}

	/**
	 * Extent of node coordinates along x or y, used only to size the search range.
	 */
	private static double span(List<Node> all, boolean x) {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (Node n : all) {
			double v = x ? n.x : n.y;
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return max - min;
	}
}
