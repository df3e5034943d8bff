package com.selvivia.mathhammerk

/**
 * The target class of the shot, together with its hull stats.
 *
 * @param turrets the target's turret value.
 * @param lowestArmour the target's lowest armour value; defaults to [armour].
 * @param braced the target is braced for impact.
 * @param crippled the target is crippled.
 * @param shieldsDown the target's [shields] are down.
 */
data class BFGTargetParams(
    val targetClass: BFGTargetClass,
    val aspect: BFGTargetAspect,
    val armour: Int,
    val shields: Int,
    val hits: Int,
    val turrets: Int = 0,
    val lowestArmour: Int = armour,
    val braced: Boolean = false,
    val crippled: Boolean = false,
    val shieldsDown: Boolean = false
)
