/*
 * Holds weapon keyword values whose defaults mean absent: zero counts, false flags, a null anti
 * threshold and an empty unrecognized list.
 */
package com.selvivia.mathhammerk

data class DetectedWeaponKeywords(
	val sustainedHits: Int = 0,
	val lethalHits: Boolean = false,
	val devastatingWounds: Boolean = false,
	val antiWoundThreshold: Int? = null,
	val torrent: Boolean = false,
	val twinLinked: Boolean = false,
	val ignoresCover: Boolean = false,
	val heavy: Boolean = false,
	val rapidFire: Int = 0,
	val melta: Int = 0,
	val blast: Boolean = false,
	val unrecognized: List<String> = emptyList()
)
