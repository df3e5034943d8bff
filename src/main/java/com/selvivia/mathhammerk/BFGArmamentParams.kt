package com.selvivia.mathhammerk

/** Armament of the shooting squadron. */
sealed class BFGArmamentParams {
    /** Direct-fire broadside battery. */
    data class Battery(val firepower: Int, val bombardmentCannon: Boolean = false) : BFGArmamentParams()

    /** Lance. */
    data class Lance(val strength: Int) : BFGArmamentParams()

    /** Ship-launched torpedoes. */
    data class Torpedoes(val strength: Int) : BFGArmamentParams()

    /** Bomber squadrons. */
    data class Bombers(val squadrons: Int) : BFGArmamentParams()

    /** Torpedoes and bombers count as ordnance. */
    val isOrdnance: Boolean get() = this is Torpedoes || this is Bombers
}
