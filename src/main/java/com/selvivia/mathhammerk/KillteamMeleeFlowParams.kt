/*
 * Holds the attacker's and defender's melee inputs, with damage written as "regular/critical".
 */
package com.selvivia.mathhammerk

data class KillteamMeleeFlowParams(
    val attacks: Int,
    val weaponSkill: Int,
    val damage: String,
    val specialRules: String,
    val defenderAttacks: Int,
    val defenderWeaponSkill: Int
) : FlowParams
