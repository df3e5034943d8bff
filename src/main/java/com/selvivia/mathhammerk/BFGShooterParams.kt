package com.selvivia.mathhammerk

/**
 * The shared parameters of the shooting squadron.
 *
 * @param rangeCm firing range in centimetres.
 * @param throughBlastMarkers the shot passes through blast markers.
 * @param lockOn the shooter is on Lock On orders.
 * @param halfEffect the weapons fire at half effect.
 */
data class BFGShooterParams(
    val rangeCm: Int,
    val throughBlastMarkers: Boolean = false,
    val lockOn: Boolean = false,
    val halfEffect: Boolean = false
)
