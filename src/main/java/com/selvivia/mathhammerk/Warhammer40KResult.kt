/*
 * Holds the outcome of one 40k attack simulation as four integer counts.
 */
package com.selvivia.mathhammerk

data class Warhammer40KResult(
    val damage: Int,
    val modelsKilled: Int,
    val criticalHits: Int,
    val unallocatedDamage: Int
)
