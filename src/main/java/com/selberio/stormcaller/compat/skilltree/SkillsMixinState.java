package com.selberio.stormcaller.compat.skilltree;

import java.util.Set;

/** Reads the system-property flags that mark the skills mixin hooks as applied. */
public final class SkillsMixinState {

	public static final String APPLIED = "stormcaller.skills.mixin.applied.";

	private static final Set<String> HOOKS = Set.of("ConfigReaderMixin", "PackConfigReaderAccessor", "SkillsModMixin");

	private SkillsMixinState() {}

	/** True when all three hooks have been applied. */
	public static boolean hooksReady() {
		// A missing property, or any value other than "true" ignoring case, counts as not applied,
		// e.g. stormcaller.skills.mixin.applied.SkillsModMixin.
		return HOOKS.stream().allMatch(h -> Boolean.getBoolean(APPLIED + h));
	}
}
