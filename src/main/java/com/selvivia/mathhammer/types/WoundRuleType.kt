/*
 * Lists the wound-roll rules, each with a display description and a reroll value.
 */
package com.selvivia.mathhammer.types

enum class WoundRuleType {
    NONE,
    REROLL_1S,
    REROLL_ALL,
    /**
     * The three mortal-wound entries differ only in the roll threshold named in their
     * descriptions.
     */
    MW_ON_WOUND_ROLLS_OF_4,
    MW_ON_WOUND_ROLLS_OF_5,
    MW_ON_WOUND_ROLLS_OF_6;

    fun description(): String {
        return when (this) {
            NONE -> "Doesn't reroll wounds"
            REROLL_1S -> "Re-rolls wound rolls of 1"
            REROLL_ALL -> "Re-rolls all failed wound rolls"
            MW_ON_WOUND_ROLLS_OF_4 -> "Mortal wounds on 4+"
            MW_ON_WOUND_ROLLS_OF_5 -> "Mortal wounds on 5+"
            MW_ON_WOUND_ROLLS_OF_6 -> "Mortal wounds on 6+"
        }
    }

    /**
     * Gives 1 for REROLL_1S, 6 for REROLL_ALL and -1 for NONE and all three mortal-wound rules.
     */
    fun rerollValue(): Int {
        return when (this) {
            REROLL_1S -> 1
            REROLL_ALL -> 6
            else -> -1
        }
    }

}
