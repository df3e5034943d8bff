package com.selvivia.mathhammerk

/** Damage breakdown of a Battlefleet Gothic attack and the resulting state of the target's hull. */
data class BFGDetailedResult(
    val hits: Int,
    val hullDamage: Int,
    val criticalHits: Int,
    val totalDamage: Int,
    val hullState: BFGHullState
)
