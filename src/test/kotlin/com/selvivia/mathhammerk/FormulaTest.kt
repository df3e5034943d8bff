package com.selvivia.mathhammerk

import kotlin.test.Test
import kotlin.test.assertEquals

class FormulaTest {
    private fun rolls(formula: String) = (1..2000).map { Mathhammer.formula(formula) }.toSet()

    @Test
    fun formulaRollsLiteralsDiceAndSums() {
        assertEquals(3, Mathhammer.formula("3"))
        assertEquals((1..6).toSet(), rolls("D6"))
        assertEquals((3..9).toSet(), rolls("3d3"))
        assertEquals((3..8).toSet(), rolls("d6+2"))
        assertEquals(0, Mathhammer.formula(""))
    }
}
