/*
 * Holds the inputs for one attack: the attacker's profile, the defender's stats, an optional ward
 * and a health that defaults to 1.
 */
package com.selvivia.mathhammerk

data class WarhammerAgeOfSigmar4eFlowParams(
    val numberOfModels: Int,
    val attacks: String,
    val toHit: Int,
    val rerollHitsRollsOf: Int,
    val autoHits: Boolean,
    val toWound: Int,
    val rend: Int,
    val damage: String,
    val defenderSave: Int,
    val defenderCover: Int,
    val defenderWard: Int?,
    val defenderHealth: Int = 1
): FlowParams
