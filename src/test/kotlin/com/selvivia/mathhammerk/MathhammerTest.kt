/*
 * Checks the shared helpers on Mathhammer. It covers formula parsing of literals, dice and sums,
 * and the mapping from hit and wound rule types to reroll values, judged by the 40K flow's mean
 * damage. It also checks the JVM platform name and that tryOptional returns null when its block
 * throws.
 */
package com.selvivia.mathhammerk

import com.selvivia.mathhammer.types.HitRuleType
import com.selvivia.mathhammer.types.WoundRuleType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class MathhammerTest {
    /**
     * Collects 2000 rolls into a set, so a range check passes only when every value turns up,
     * which for these small ranges is near certain.
     */
    private fun rolls(formula: String) = (1..2000).map { Mathhammer.formula(formula) }.toSet()

    @Test
    fun formulaRollsLiteralsDiceAndSums() {
        assertEquals(3, Mathhammer.formula("3"))
        assertEquals((1..6).toSet(), rolls("D6"))
        assertEquals((3..9).toSet(), rolls("3d3"))
        assertEquals((3..8).toSet(), rolls("d6+2"))
        assertEquals(0, Mathhammer.formula(""))
    }

    @Test
    fun rerollRuleTypesDriveTheFlowsRerolls() {
        // 60 attacks hitting only on 6s, each hit a Lethal auto-wound that no save stops, so the
        // damage counts the hits.
        val hits = Warhammer40KTest.base.copy(autoHits = false, toHit = 6, lethalHits = true)
        // 60 auto-hits wounding only on 6s.
        val wounds = Warhammer40KTest.base.copy(strength = 4, defenderToughness = 8)
        // Expected means: 11/36 is 1/6 plus 5/6 × 1/6 when every miss is rerolled, 7/36 is 1/6
        // plus 1/6 × 1/6 when only 1s are, and 10 is 60/6 with no reroll at all.
        listOf(
            hits.copy(rerollHitsRollsOf = HitRuleType.REROLL_ALL.rerollValue()) to 60 * 11 / 36.0,
            hits.copy(rerollHitsRollsOf = HitRuleType.REROLL_1S.rerollValue()) to 60 * 7 / 36.0,
            hits.copy(rerollHitsRollsOf = HitRuleType.AUTO_HIT.rerollValue()) to 10.0,
            wounds.copy(rerollWoundRollsOf = WoundRuleType.REROLL_ALL.rerollValue()) to 60 * 11 / 36.0,
            wounds.copy(rerollWoundRollsOf = WoundRuleType.REROLL_1S.rerollValue()) to 60 * 7 / 36.0,
            wounds.copy(rerollWoundRollsOf = WoundRuleType.MW_ON_WOUND_ROLLS_OF_6.rerollValue()) to 10.0,
        ).forEach { (params, expected) -> assertMean(expected, Mathhammer().averageSuccesses(2000, params), 0.8) }
    }

    @Test
    fun platformNamesTheJvmAndTryOptionalSwallowsErrors() {
        assertTrue(Platform().platform.startsWith("JVM "))
        assertEquals(2, tryOptional { 2 })
        assertNull(tryOptional { error("no") })
    }
}
