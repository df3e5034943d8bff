/*
 * Lists the hit-roll rules, each with a display description and a reroll value.
 */
package com.selvivia.mathhammer.types

enum class HitRuleType {
    NONE,
    REROLL_1S,
    REROLL_ALL,
    AUTO_HIT;

    fun description(): String {
        return when (this) {
            NONE -> "Doesn't reroll hits"
            REROLL_1S -> "Re-rolls hit rolls of 1"
            REROLL_ALL -> "Re-rolls all failed hit rolls"
            AUTO_HIT -> "Auto hits"
        }
    }

    /**
     * Gives 1 for REROLL_1S, 6 for REROLL_ALL and -1 for every other rule, including AUTO_HIT.
     */
    fun rerollValue(): Int {
        return when (this) {
            REROLL_1S -> 1
            REROLL_ALL -> 6
            else -> -1
        }
    }
}
