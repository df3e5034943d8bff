/*
 * Builds a two-step melee pipeline. The to-hit step rolls both the attacker's and the defender's
 * dice, and a second step trades those dice blow for blow into a damage total. The second step
 * needs the first step's KillTeamStepResult, which carries regular and critical successes for both
 * sides, and throws on anything else. The special rules are parsed once and shared by both step
 * closures.
 */
package com.selvivia.mathhammerk

data class KillteamMeleeFlow(val parameters: KillteamMeleeFlowParams) : KillteamFlow() {

    override lateinit var steps: List<Step>

    init {
        val specialRules = KillteamFlow.specialRules(parameters.specialRules)

        val toHitStep = Step("To Hit", parameters.weaponSkill, process = { step, _ ->
            val successes = Mathhammer.successes(parameters.attacks, step.needing)
            val defenderSuccesses = Mathhammer.successes(parameters.defenderAttacks, parameters.defenderWeaponSkill)

            if (specialRules.balanced && parameters.attacks > successes.totalSuccesses) {
                // Balanced: if at least one attack missed, one more die is rolled and its
                // successes are added to the pools. For example, 4 attacks with 2 hits get one
                // extra roll.
                val balancedSuccess = Mathhammer.successes(1, step.needing)
                successes.totalSuccesses += balancedSuccess.totalSuccesses
                successes.successLessThanSix += balancedSuccess.successLessThanSix
                successes.sixes += balancedSuccess.sixes
            }

            KillTeamStepResult(successes.successLessThanSix, defenderSuccesses.successLessThanSix, successes.sixes, defenderSuccesses.sixes)
        })

        // This step's process never reads step.needing, so the 0 has no effect on it.
        val applyDiceStep = Step("Apply Dice", 0, process = { step, previousResult ->
            if (previousResult !is KillTeamStepResult) {
                throw Exception()
            }


            var regularHitPool = previousResult.result
            var criticalHitPool = previousResult.criticalsResults
            var defenderRegularHitPool = previousResult.defenderResult
            var defenderCriticalHitPool = previousResult.defenderCriticalResults

            var dealtDamagePool = 0

            // each round the attacker strikes with one die, then the defender parries with one die
            while (regularHitPool > 0 || criticalHitPool > 0 || defenderRegularHitPool > 0 || defenderCriticalHitPool > 0) {

                // The attacker strikes with a critical die before a regular one, and each strike
                // adds the matching half of the damage string.
                if (criticalHitPool > 0) {
                    dealtDamagePool += KillteamFlow.damage(parameters.damage, true)
                    criticalHitPool -= 1
                } else if (regularHitPool > 0) {
                    dealtDamagePool += KillteamFlow.damage(parameters.damage, false)
                    regularHitPool -= 1
                }

                if (defenderCriticalHitPool > 0) {
                    // A defender's critical parry cancels an attacker critical first and otherwise
                    // a regular hit, and it is spent even if nothing is left to cancel.
                    if (criticalHitPool > 0) {
                        criticalHitPool -= 1
                    } else if (regularHitPool > 0) {
                        regularHitPool -= 1
                    }
                    defenderCriticalHitPool -= 1
                } else if (defenderRegularHitPool > 0) {
                    // A regular parry only ever removes a regular attacker die.
                    regularHitPool -= 1
                    defenderRegularHitPool -= 1
                }

            }

            GenericStepResult(dealtDamagePool)
        })

        // The order matters because the apply step reads the to-hit step's result as its previous
        // result.
        steps = listOf(toHitStep, applyDiceStep)
    }
}
