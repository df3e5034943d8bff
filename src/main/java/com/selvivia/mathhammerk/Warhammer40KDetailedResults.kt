/*
 * Bundles four integer-to-integer maps for damage, models killed, critical hits and unallocated
 * damage.
 */
package com.selvivia.mathhammerk

data class Warhammer40KDetailedResults(
    val damageResults: Map<Int, Int>,
    val modelsKilledResults: Map<Int, Int>,
    val criticalHitsResults: Map<Int, Int>,
    val unallocatedDamageResults: Map<Int, Int>
)
