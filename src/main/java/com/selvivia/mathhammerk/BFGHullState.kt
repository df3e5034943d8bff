package com.selvivia.mathhammerk

/** How a Battlefleet Gothic fight left the target's hull. */
enum class BFGHullState {
    /**
     * Declared from least to most damage, so ordinal and compareTo rank severity.
     */
    UNHARMED,
    CRIPPLED,
    DESTROYED
}
