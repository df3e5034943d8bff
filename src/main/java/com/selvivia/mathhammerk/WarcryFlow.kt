/*
 * Builds one To Hit step whose needed roll comes from strength against toughness and whose process
 * turns successes into damage, ignoring the incoming result.
 */
package com.selvivia.mathhammerk

class WarcryFlow(parameters: WarcryFlowParams) : GenericFlow() {

    override var steps: List<Step> = listOf<Step>(
        Step("To Hit", strengthVsToughness(parameters.attackerStrength, parameters.defenderToughness))
        { step: Step, _: StepResult  ->
            val successes = Mathhammer.successes(parameters.attacks, step.needing)
            // damage is written as "normal/critical"
            val damages = parameters
                            .damage
                            .split("/", "\\")
            // Both parts must parse as integers, or toInt or damages[1] throws.
            val normalDamageValue = damages[0].toInt()
            val criticalDamageValue = damages[1].toInt()
            // With "3/4", two non-six successes and one six give 3*2 + 4*1 = 10.
            val damage = (normalDamageValue * successes.successLessThanSix) + (criticalDamageValue * successes.sixes)
            GenericStepResult(damage)
        }
    )

    companion object {
        // Example: strength 4 against toughness 5 needs a 5.
        fun strengthVsToughness(strength: Int, toughness: Int) = when {
            strength > toughness -> 3
            strength == toughness -> 4
            else -> 5
        }
    }
}
