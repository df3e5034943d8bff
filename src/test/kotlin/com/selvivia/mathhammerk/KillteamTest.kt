package com.selvivia.mathhammerk

import kotlin.test.Test

class KillteamTest {
    private fun ranged(attacks: Int, ballisticSkill: Int, damage: String, specialRules: String, defence: Int, save: Int) =
        KillteamRangedFlowParams(attacks, ballisticSkill, damage, specialRules, defence, save)

    @Test
    fun leftoverCriticalSavesEachDiscardANormalHit() {
        // Six sure hits against three defence dice that save only on 6s: every critical save
        // discards one hit, so the mean damage is 6 - 3/6.
        val results = Mathhammer().averageSuccesses(20_000, ranged(6, 1, "1/1", "", 3, 6))
        assertMean(5.5, results, 0.05)
    }
}
