package com.selvivia.mathhammerk

import kotlin.test.assertEquals

/** The mean result of a distribution returned by Mathhammer. */
fun Map<Int, Int>.mean(): Double = entries.sumOf { it.key.toDouble() * it.value } / values.sum()

fun assertMean(expected: Double, distribution: Map<Int, Int>, margin: Double) =
    assertEquals(expected, distribution.mean(), margin)
