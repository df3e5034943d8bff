/*
 * Holds one outcome as damage dealt, models killed and critical hits.
 */
package com.selvivia.mathhammerk

data class AgeOfSigmarResult(
    val damage: Int,
    val modelsKilled: Int,
    val criticalHits: Int
)
