/*
 * Bundles a list of armaments with one shooter and one target.
 */
package com.selvivia.mathhammerk

data class BattlefleetGothicFlowParams(
	val armaments: List<BFGArmamentParams>,
	val shooter: BFGShooterParams,
	val target: BFGTargetParams
): FlowParams
