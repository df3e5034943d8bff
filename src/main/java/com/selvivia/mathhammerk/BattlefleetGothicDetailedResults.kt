/*
 * Groups three Int-to-Int maps into one value, with data-class equality, copy and destructuring.
 */
package com.selvivia.mathhammerk

data class BattlefleetGothicDetailedResults (
        val damageResults: Map<Int, Int>,
        val criticalHitsResults: Map<Int, Int>,
        val hullStateResults: Map<Int, Int>)
