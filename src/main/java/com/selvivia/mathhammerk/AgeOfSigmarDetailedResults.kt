/*
 * Groups three integer-keyed maps for damage, models killed and critical hits.
 */
package com.selvivia.mathhammerk

data class AgeOfSigmarDetailedResults(
    val damageResults: Map<Int, Int>,
    val modelsKilledResults: Map<Int, Int>,
    val criticalHitsResults: Map<Int, Int>
)
