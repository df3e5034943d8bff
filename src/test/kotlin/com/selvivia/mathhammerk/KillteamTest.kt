package com.selvivia.mathhammerk

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class KillteamTest {
    private fun melee(attacks: Int, weaponSkill: Int, damage: String, specialRules: String = "", defenderAttacks: Int = 0) =
        Mathhammer().averageSuccesses(3000, KillteamMeleeFlowParams(attacks, weaponSkill, damage, specialRules, defenderAttacks, 1))

    private fun ranged(attacks: Int, damage: String, specialRules: String, defence: Int, save: Int) =
        Mathhammer().averageSuccesses(3000, KillteamRangedFlowParams(attacks, 1, damage, specialRules, defence, save))

    @Test
    fun meleeStrikesAndParries() {
        // A sure hit strikes for 3, or 5 when it is a critical 6.
        assertEquals(setOf(3, 5), melee(1, 1, "3/5").keys)
        // The first strike always lands; a parry takes the second hit unless both attacker dice
        // are critical and no defender die is.
        val parried = melee(2, 1, "1/1", defenderAttacks = 2)
        assertTrue(parried.keys.all { it in 1..2 } && parried.getValue(1) > 2700, "$parried")
    }

    @Test
    fun balancedRollsOneMoreDieAfterAMiss() {
        assertEquals(11 / 36.0, melee(1, 6, "1/1", "balanced").mean(), 0.05)
    }

    @Test
    fun damageNeedsExactlyOneSlash() {
        assertEquals(2, KillteamFlow.damage("2/4", false))
        assertEquals(4, KillteamFlow.damage("2/4", true))
        assertEquals(0, KillteamFlow.damage("3", true))
    }

    @Test
    fun rangedApRemovesDefenceDiceAndTwoNormalSavesStopACritical() {
        // One sure hit against two sure saves: a critical hit falls to a critical save or to two
        // normal saves.
        assertEquals(mapOf(0 to 3000), ranged(1, "1/1", "", 2, 1))
        // AP1 leaves one die, which cannot stop a critical hit unless it is a 6.
        assertEquals(setOf(0, 1), ranged(1, "1/1", "AP1", 2, 1).keys)
        assertEquals(mapOf(1 to 3000), ranged(1, "1/1", "AP2", 2, 1))
    }

    @Test
    fun leftoverCriticalSavesEachDiscardANormalHit() {
        // Six sure hits against three defence dice that save only on 6s: every critical save
        // discards one hit, so the mean damage is 6 - 3/6.
        val results = Mathhammer().averageSuccesses(20_000, KillteamRangedFlowParams(6, 1, "1/1", "", 3, 6))
        assertMean(5.5, results, 0.05)
    }
}
