package com.selvivia.mathhammerk

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails

class OtherGamesTest {
    private fun distribution(params: FlowParams) = Mathhammer().averageSuccesses(2000, params)

    @Test
    fun aeronauticaExtraDamageFourPlusWins() {
        val sureHits = AeronauticaImperialisFlowParams(3, 1, 1, "")
        assertEquals(mapOf(3 to 2000), distribution(sureHits))
        // Each of the three damage dice adds one more on a 4+, not only on a 6.
        assertMean(4.5, distribution(sureHits.copy(specialRules = "Extra Damage (4+), Extra Damage (6+)")), 0.15)
        assertEquals(
            AeronauticaImperialisFlow.Companion.SpecialRules(false, true, false),
            AeronauticaImperialisFlow.specialRules("extra damage (5+) extra damage (6+)")
        )
    }

    @Test
    fun warcryRollFromStrengthAndCriticalDamage() {
        assertEquals(listOf(3, 4, 5), listOf(5, 4, 3).map { WarcryFlow.strengthVsToughness(it, 4) })
        // One attack hitting on 3+: 2 damage on a 3-5, 4 on a 6.
        val results = distribution(WarcryFlowParams(1, 5, 4, "2/4", ""))
        assertEquals(setOf(0, 2, 4), results.keys)
        assertMean(5 / 3.0, results, 0.2)
        assertFails { distribution(WarcryFlowParams(1, 5, 4, "2", "")) }
    }

    /** 200 attacks hitting on 3+ and wounding on 4+, with AP 2 denying the 3+ save. */
    private val heresy = HorusHeresyFlowParams("100", 2, "4", 0, 4, 2, "1", 4, 3, 0)

    @Test
    fun horusHeresyWoundTableSavesAndRerolls() {
        assertMean(200 * 4 / 6.0 / 2, distribution(heresy), 2.0)
        assertEquals(mapOf(0 to 2000), distribution(heresy.copy(strength = 1, defenderToughness = 5)))
        // AP 4 allows the 3+ save.
        assertMean(200 * 4 / 6.0 / 2 / 3, distribution(heresy.copy(armourPenetration = 4)), 1.0)
        // AP 0 is no AP, so the 3+ save is taken.
        assertMean(200 * 4 / 6.0 / 2 / 3, distribution(heresy.copy(armourPenetration = 0)), 1.0)
        // Hitting on 4+: rerolled 1s raise the chance to 7/12, rerolled misses to 3/4.
        val onFours = heresy.copy(ballisticSkill = "3")
        assertMean(200 * 7 / 12.0 / 2, distribution(onFours.copy(rerollHitsRollsOf = 1)), 2.0)
        assertMean(200 * 3 / 4.0 / 2, distribution(onFours.copy(rerollHitsRollsOf = 6)), 2.0)
        assertFails { distribution(onFours.copy(rerollHitsRollsOf = 3)) }
    }

    /** 2 models with 3 auto-hits each, wounding on 1+ for 2 damage, against no save and health 5. */
    private val sigmar = WarhammerAgeOfSigmarFlowParams(2, "3", 4, 0, true, 1, 0, "2", 7, 0, null, 5)
    private val sigmar4e = WarhammerAgeOfSigmar4eFlowParams(2, "3", 4, 0, true, 1, 0, "2", 7, 0, null, 5)
    private val sureKills = AgeOfSigmarDetailedResults(mapOf(12 to 2000), mapOf(2 to 2000), mapOf(0 to 2000))

    @Test
    fun ageOfSigmarDamageAndKillsByHealth() {
        assertEquals(mapOf(12 to 2000), distribution(sigmar))
        assertEquals(sureKills, Mathhammer().averageSuccessesDetailedAoS(2000, sigmar))
        // Misses rerolled on 4+ are critical on a 6 too: 6/6 + 3/6 critical hits a run.
        assertMean(1.5, Mathhammer().averageSuccessesDetailedAoS(2000, sigmar.copy(autoHits = false, rerollHitsRollsOf = 6)).criticalHitsResults, 0.2)
    }

    @Test
    fun ageOfSigmarRendCoverAndWard() {
        // Rend 6 makes a 1+ save a 7+.
        assertEquals(mapOf(12 to 2000), distribution(sigmar.copy(defenderSave = 1, rend = -6)))
        // Cover 1 turns a 2+ save into a 1+.
        assertEquals(mapOf(0 to 2000), distribution(sigmar.copy(defenderSave = 2, defenderCover = 1)))
        assertEquals(mapOf(0 to 2000), distribution(sigmar.copy(defenderWard = 1)))
    }

    @Test
    fun ageOfSigmar4eDamageAndKillsByHealth() {
        assertEquals(mapOf(12 to 2000), distribution(sigmar4e))
        assertEquals(sureKills, Mathhammer().averageSuccessesDetailedAoS(2000, sigmar4e))
        assertMean(1.5, Mathhammer().averageSuccessesDetailedAoS(2000, sigmar4e.copy(autoHits = false, rerollHitsRollsOf = 6)).criticalHitsResults, 0.2)
    }
}
