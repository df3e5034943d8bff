package com.selvivia.mathhammerk

/**
 * Parameters needed for the regular sequence of steps
 * that make up resolving an attack. 40K adds modifiers
 * for AP reduction and damage reduction, invulnerable
 * saves, and weapon traits that are applied at
 * specific steps. Weapon traits that a weapon does
 * not have keep their default values.
 */
data class Warhammer40KFlowParams(
        var attacks: String,
        var attackers: Int,

        var toHit: Int,
        var rerollHitsRollsOf: Int,
        var autoHits: Boolean,

        var rerollWoundRollsOf: Int,
        var strength: Int,
        var armourPenetration: Int,

        var damage: String,

        val defenderToughness: Int,
        val defenderSave: Int,
        val defenderCover: Int,

        // Null means not in effect
        val defenderReducesAPBy: Int?,
        val defenderReducesDamageBy: Int?,
        val defenderInvulnerableSave: Int?,
        val defenderHealth: Int = 1,

        // Weapon traits
        val sustainedHits: Int = 0,
        val lethalHits: Boolean = false,
        val devastatingWounds: Boolean = false,
        val antiWoundThreshold: Int? = null,
        val feelNoPain: Int? = null,
        val rapidFire: Int = 0,
        val melta: Int = 0,
        val withinHalfRange: Boolean = false,
        val blast: Boolean = false,

        // Used for blast
        val defenderModelCount: Int = 1,

        // Heavy weapons become inaccurate if the firer makes
        // any type of movement.
        val heavy: Boolean = false,

        val attackerStationary: Boolean = false,
        val coverReducesHitRoll: Boolean = false,
        ) : FlowParams
