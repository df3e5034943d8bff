/*
 * Mutable inputs for a Warcry flow; damage is read as normal/critical text.
 */
package com.selvivia.mathhammerk

data class WarcryFlowParams(
    var attacks: Int,
    var attackerStrength: Int,
    var defenderToughness: Int,
    var damage: String,
    var specialRules: String,
) : FlowParams
