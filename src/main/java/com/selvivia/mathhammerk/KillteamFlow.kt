/*
 * Parses the shared inputs of the Kill Team flows. It turns a free-text rules string into a
 * SpecialRules value and picks the regular or critical number from a "regular/critical" damage
 * string.
 */
package com.selvivia.mathhammerk

abstract class KillteamFlow : GenericFlow() {

    companion object {

        fun specialRules(specialRulesString: String) : SpecialRules {
            val result = SpecialRules(0, false)
            if (specialRulesString.contains("AP1")) {
                result.AP = 1
            } else if (specialRulesString.contains("AP2")) {
                result.AP = 2
            }

            if (specialRulesString.contains("balanced")) {
                result.balanced = true
            }
            return result
        }

        // damageString has the form "regular/critical"
        fun damage(damageString: String, isCritical: Boolean) : Int {
            val damageComponents = damageString.split("/")

            if (damageComponents.size != 2) {
                // Any string without exactly one slash, such as "3" or "3/4/5", gives zero damage.
                return 0
            }

            // A part that is not a whole number, as in "3/x", makes toInt throw
            // NumberFormatException.
            val regularDamage = damageComponents[0].toInt()
            val criticalDamage = damageComponents[1].toInt()

            if (isCritical) {
                return criticalDamage
            } else {
                return regularDamage
            }
        }
    }

}
