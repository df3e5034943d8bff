/*
 * Holds the inputs HorusHeresyFlow reads: the attacker's dice formulas and stats, plus the
 * defender's toughness and save.
 */
package com.selvivia.mathhammerk

data class HorusHeresyFlowParams(
        var attacks: String,
        var attackers: Int,
        var ballisticSkill: String,
        var rerollHitsRollsOf: Int,
        var strength: Int,
        var armourPenetration: Int,
        var damage: String,
        // Defender
        val defenderToughness: Int,
        val defenderSave: Int,
        val defenderCover: Int
) : FlowParams
