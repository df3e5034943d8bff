/*
 * Carries the attack count, hit and damage targets, and special-rules text.
 */
package com.selvivia.mathhammerk

data class AeronauticaImperialisFlowParams(
    var attacks: Int,
    var toHit: Int,
    var toDamage: Int,
    var specialRules: String
): FlowParams
