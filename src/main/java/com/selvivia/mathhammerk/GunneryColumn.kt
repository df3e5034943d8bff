package com.selvivia.mathhammerk

// Gunnery table columns. A is easiest to hit, E hardest.
enum class GunneryColumn {
	/**
	 * Ordinals index the gunnery rows and shifts move along them, so reordering changes every
	 * lookup.
	 */
	A, B, C, D, E;
}
