package com.selvivia.mathhammerk

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class Warhammer40KTest {
    @Test
    fun naturalOnesFailWhenAsked() {
        val saves = Mathhammer.successes(600, 1, naturalOnesAlwaysFail = true)
        assertTrue(saves.ones > 0)
        assertEquals(600 - saves.ones, saves.totalSuccesses)
        assertEquals(600, Mathhammer.successes(600, 1).totalSuccesses)
    }
}
