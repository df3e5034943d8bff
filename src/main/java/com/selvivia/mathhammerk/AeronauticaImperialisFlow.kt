/*
 * Builds a two-step flow in which the to-hit step passes the attack count and hit target to
 * Mathhammer.successes. The damage step passes the previous step's result and the damage target to
 * the same call, then adds bonus damage. The special rules are parsed from free text once, before
 * either step is built. The steps list is assigned at the end of init, so it is set by the time
 * construction finishes.
 */
package com.selvivia.mathhammerk

class AeronauticaImperialisFlow(parameters: AeronauticaImperialisFlowParams): GenericFlow() {
    override lateinit var steps: List<Step>

    init {
        val specialRules = specialRules(parameters.specialRules)

        val toHitStep = Step("To Hit", parameters.toHit) { step, _ ->
            val successes = Mathhammer.successes(parameters.attacks, parameters.toHit)
            GenericStepResult(successes.totalSuccesses)
        }

        val damageStep = Step("Damage", parameters.toDamage) { step, previousResult  ->
            val successes = Mathhammer.successes(previousResult.result, parameters.toDamage)

            var potentialDamage = successes.totalSuccesses
            // Only the first matching flag applies. For example, under extra damage (5+), 3
            // successes that include one five and one six give 3 + 2 = 5.
            if (specialRules.extraDamageOn4) {
                potentialDamage += successes.fours + successes.fives + successes.sixes
            } else if (specialRules.extraDamageOn5) {
                potentialDamage += successes.fives + successes.sixes
            } else if (specialRules.extraDamageOn6) {
                potentialDamage += successes.sixes
            }

            GenericStepResult(potentialDamage)
        }

        this.steps = listOf(toHitStep, damageStep)
    }

    companion object {
        data class SpecialRules(
            var extraDamageOn4: Boolean,
            var extraDamageOn5: Boolean,
            var extraDamageOn6: Boolean
        )

        /**
         * Matches each rule as a case-insensitive substring. The 4+ check runs on its own, and the
         * 6+ flag is set only when 5+ is absent.
         */
        fun specialRules(specialRulesString: String): SpecialRules {
            val result = SpecialRules(false, false,false)

            val lowerRules = specialRulesString.lowercase()

            if (lowerRules.contains("extra damage (4+)")) {
                result.extraDamageOn4 = true
            }

            if (lowerRules.contains("extra damage (5+)")) {
                result.extraDamageOn5 = true
            } else {
                if (lowerRules.contains("extra damage (6+)")) {
                    result.extraDamageOn6 = true
                }
            }

            return result
        }
    }
}
