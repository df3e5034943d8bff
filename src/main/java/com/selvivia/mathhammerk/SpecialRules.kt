/*
 * Mutable holder pairing an AP number with a balanced flag.
 */
package com.selvivia.mathhammerk

data class SpecialRules(var AP: Int, var balanced: Boolean)
