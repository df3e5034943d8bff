/*
 * Holds the inputs of a Killteam ranged attack calculation as immutable values.
 */
package com.selvivia.mathhammerk

data class KillteamRangedFlowParams(
    val attacks: Int,
    val ballisticSkill: Int,
    val damage: String,
    val specialRules: String,
    val defenderDefence: Int,
    val defenderSave: Int
) : FlowParams
