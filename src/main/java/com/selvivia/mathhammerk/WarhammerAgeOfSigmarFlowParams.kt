/*
 * Holds the attack inputs and defender stats as one immutable FlowParams value; only defenderWard
 * may be null, and defenderHealth defaults to 1.
 */
package com.selvivia.mathhammerk

/**
 * Being a data class, instances with equal field values compare equal, and copy can change a
 * single field.
 */
data class WarhammerAgeOfSigmarFlowParams(
        val numberOfModels : Int,
        val attacks : String,
        val toHit : Int,
        val rerollHitsRollsOf : Int,
        val autoHits : Boolean,
        val toWound : Int,
        val rend : Int,
        val damage : String,
        val defenderSave : Int,
        val defenderCover : Int,
        val defenderWard : Int?,
        val defenderHealth : Int = 1
) : FlowParams
