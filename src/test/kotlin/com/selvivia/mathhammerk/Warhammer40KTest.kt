/*
 * Runs Warhammer40KFlow through Mathhammer's distributions and through repeated single runs. It
 * checks wound-roll thresholds, critical-hit keywords, saves, damage reduction, Feel No Pain and
 * model kills. Most tests copy the shared base profile, change one or two fields, and compare the
 * mean over 2000 runs with a worked value within a small margin. The keyword detector is tested
 * both on parsing and on applying parsed keywords to a profile.
 */
package com.selvivia.mathhammerk

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class Warhammer40KTest {
    /**
     * base is also used by MathhammerTest, so changing it moves the expected means in both files.
     */
    companion object {
        /** 60 auto-hits at S8 against T4 (wounds on 2+), with no save (7+). */
        val base = Warhammer40KFlowParams(
            attacks = "60", attackers = 1, toHit = 4, rerollHitsRollsOf = 0, autoHits = true,
            rerollWoundRollsOf = 0, strength = 8, armourPenetration = 0, damage = "1",
            defenderToughness = 4, defenderSave = 7, defenderCover = 0,
            defenderReducesAPBy = null, defenderReducesDamageBy = null, defenderInvulnerableSave = null
        )

        /**
         * One flow is run 300 times and detailedResult is read after each run, so each entry holds
         * that run's result.
         */
        fun results(params: Warhammer40KFlowParams): List<Warhammer40KResult> {
            val flow = Warhammer40KFlow(params)
            return List(300) { flow.run(); flow.detailedResult!! }
        }
    }

    private fun mean(params: Warhammer40KFlowParams) = Mathhammer().averageSuccesses(2000, params).mean()

    @Test
    fun averageSuccessesAndDetailedCountEveryRun() {
        // 60 hits wounding on 2+ give 60 × 5/6 = 50.
        assertEquals(50.0, mean(base), 1.0)

        // Damage 2 against health 2 makes every wound kill one model with nothing wasted, so kills
        // are damage halved; auto-hits roll no criticals.
        val detailed = Mathhammer().averageSuccessesDetailed40K(1000, base.copy(damage = "2", defenderHealth = 2))
        assertEquals(1000, detailed.damageResults.values.sum())
        assertEquals(detailed.damageResults.mapKeys { it.key / 2 }, detailed.modelsKilledResults)
        assertEquals(mapOf(0 to 1000), detailed.criticalHitsResults)
        assertEquals(mapOf(0 to 1000), detailed.unallocatedDamageResults)
    }

    @Test
    fun naturalOnesFailWhenAsked() {
        // Rolling 600 dice needing 1+ succeeds on every die unless natural 1s are made to fail.
        val saves = Mathhammer.successes(600, 1, naturalOnesAlwaysFail = true)
        assertTrue(saves.ones > 0)
        assertEquals(600 - saves.ones, saves.totalSuccesses)
        assertEquals(600, Mathhammer.successes(600, 1).totalSuccesses)
    }

    @Test
    fun strengthAgainstToughnessSetsTheWoundRoll() {
        // Each entry maps strength to toughness to the wound chance in sixths: double toughness or
        // more wounds on 2+, greater on 3+, equal on 4+, lower on 5+, half or less on 6+.
        mapOf(8 to 4 to 5, 5 to 4 to 4, 4 to 4 to 3, 4 to 5 to 2, 4 to 8 to 1).forEach { (st, sixths) ->
            val params = base.copy(strength = st.first, defenderToughness = st.second)
            assertEquals(60.0 * sixths / 6, mean(params), 1.0, "S${st.first} T${st.second}")
        }
    }

    @Test
    fun lethalAndSustainedHitsComeFromCriticalHits() {
        // Hits land only on 6s, and S1 against T10 wounds only on 6s.
        val onSixes = base.copy(autoHits = false, toHit = 6, strength = 1, defenderToughness = 10)
        // Every hit on a 6 is critical and Lethal auto-wounds it, so damage equals critical hits.
        results(onSixes.copy(lethalHits = true)).forEach { assertEquals(it.criticalHits, it.damage) }
        // Sustained Hits 2 turns each of the 10 hits into 3 wound rolls, wounding on 2+.
        assertEquals(25.0, mean(onSixes.copy(sustainedHits = 2, strength = 8, defenderToughness = 4)), 1.0)
    }

    @Test
    fun devastatingWoundsSkipSavesOnAntiCriticals() {
        // Wounds only on 6s, but Anti 4+ makes 4s and 5s critical; Devastating Wounds skips the 2+ save.
        val params = base.copy(attacks = "30", strength = 1, defenderToughness = 10, defenderSave = 2,
            antiWoundThreshold = 4, devastatingWounds = true)
        // 30 wound rolls succeeding on 4 to 6 give 30 × 3/6 = 15.
        assertEquals(15.0, mean(params), 0.5)
    }

    @Test
    fun invulnerableSaveAndApReduction() {
        // AP -5 turns the 2+ save into 7+, so nothing is saved; an invulnerable 4+ then halves the
        // damage.
        val pierced = base.copy(defenderSave = 2, armourPenetration = -5)
        assertEquals(50.0, mean(pierced), 1.0)
        assertEquals(25.0, mean(pierced.copy(defenderInvulnerableSave = 4)), 1.0)
        // AP reduced to 0 leaves the 2+ save, which fails only on a 1.
        assertEquals(50.0 / 6, mean(pierced.copy(defenderReducesAPBy = 5)), 0.5)
    }

    @Test
    fun damageReductionFeelNoPainKillsAndWastedDamage() {
        // Damage 3 against health 2 kills one model per wound and wastes 1, while reduction by 1
        // leaves exactly 2 with none wasted.
        results(base.copy(damage = "3", defenderHealth = 2)).forEach {
            assertEquals(3 * it.modelsKilled, it.damage)
            assertEquals(it.modelsKilled, it.unallocatedDamage)
        }
        results(base.copy(damage = "3", defenderHealth = 2, defenderReducesDamageBy = 1)).forEach {
            assertEquals(2 * it.modelsKilled, it.damage)
            assertEquals(0, it.unallocatedDamage)
        }
        // Reduction never takes a wound below 1 damage.
        assertEquals(50.0, mean(base.copy(defenderReducesDamageBy = 3)), 1.0)
        // Feel No Pain 5+ keeps two damage points in three.
        assertEquals(100.0 / 3, mean(base.copy(feelNoPain = 5)), 1.0)
    }

    @Test
    fun keywordsParseAndApply() {
        assertEquals(
            DetectedWeaponKeywords(sustainedHits = 2, lethalHits = true, antiWoundThreshold = 4, unrecognized = listOf("Flamey")),
            Warhammer40KKeywordDetector.parse("SUSTAINED HITS 2, Lethal Hits, anti-infantry 4+, Pistol, Flamey, -, ")
        )
        assertEquals(DetectedWeaponKeywords(), Warhammer40KKeywordDetector.parse("  "))

        val kw = Warhammer40KKeywordDetector.parse("torrent, twin-linked, ignores cover, melta 2")
        // Expected: torrent sets autoHits, twin-linked sets wound rerolls to 6, ignores cover
        // removes the cover, and melta 2 sets melta.
        val applied = Warhammer40KKeywordDetector.applyTo(base.copy(autoHits = false, defenderCover = 1), kw)
        assertEquals(base.copy(rerollWoundRollsOf = 6, melta = 2), applied)
    }
}
