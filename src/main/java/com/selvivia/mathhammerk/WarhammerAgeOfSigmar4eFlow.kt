/*
 * Simulates one Age of Sigmar attack sequence as a chain of dice steps, where each step turns the
 * previous step's count into the next. The chain rolls attacks per model, then hit, wound, save
 * and damage. run hands each step's GenericStepResult to the next step, in the order set in init.
 * The hit step stores criticalHitsCount, which the damage step later reads when it fills
 * detailedResult, so those two steps must keep that relative order.
 */
package com.selvivia.mathhammerk

import kotlin.math.abs
import kotlin.math.max

/**
 * Every step closure captures the constructor parameters, so a flow instance stays tied to the
 * parameter set it was built with.
 */
class WarhammerAgeOfSigmar4eFlow(parameters: WarhammerAgeOfSigmar4eFlowParams) :
    Flow {

    override var steps: List<Step> = listOf()

    /**
     * Ignores its input and adds one Mathhammer.formula roll of parameters.attacks per model; with
     * zero models the pool is 0.
     */
    val numberOfAttacksStep = Step(
        name = "Number of Attacks",
        process = { _, _ ->

            var numberOfAttacksPool = 0
            for (i in 0 until parameters.numberOfModels) {
                numberOfAttacksPool += Mathhammer.formula(parameters.attacks)
            }

            return@Step GenericStepResult(numberOfAttacksPool)
        }
    )

    /**
     * Written only by the hit step and read by the damage step later in the same run.
     */
    var criticalHitsCount = 0
        private set
    /**
     * Stays null until the damage step has run at least once.
     */
    var detailedResult: AgeOfSigmarResult? = null
        private set
    val toHitStep = Step(
        name = "To Hit",
        needing = parameters.toHit,
        process = { step, dice ->
            var successes = Mathhammer.successes(dice.result, step.needing)

            // Auto hits: every attack hits
            if (parameters.autoHits) {
                successes = Mathhammer.SuccessesResult(dice.result, 0,0,0,0,0)
            }

            // Re roll all 1's
            else if (parameters.rerollHitsRollsOf == 1) {
                // Rolls again only the dice counted as ones; the ones count is replaced by the
                // reroll's ones rather than added to.
                val additionalSuccesses = Mathhammer.successes(successes.ones, step.needing)
                successes.ones = additionalSuccesses.ones
                successes.fours += additionalSuccesses.fours
                successes.fives += additionalSuccesses.fives
                successes.sixes += additionalSuccesses.sixes
                successes.successLessThanSix += additionalSuccesses.successLessThanSix
                successes.totalSuccesses += additionalSuccesses.totalSuccesses
            }

            // Re roll all failed hits
            else if (parameters.rerollHitsRollsOf == 6) {
                // Sixes from this reroll count toward criticalHitsCount too.
                val numberOfFails = dice.result - successes.totalSuccesses
                // For example, 10 attacks with 6 successes rerolls 4 dice.
                val additionalSuccesses = Mathhammer.successes(numberOfFails, step.needing)

                successes.sixes += additionalSuccesses.sixes
                successes.successLessThanSix += additionalSuccesses.successLessThanSix
                successes.totalSuccesses += additionalSuccesses.totalSuccesses
            }

            // Re roll all 2-5's (not implemented yet)
            else if (parameters.rerollHitsRollsOf > 1) {
                // Any other value above 1 aborts the run; values below 1 fall through with no
                // reroll.
                throw Exception("Re-rolling hit rolls of 2-5 exclusively is not yet supported.")
            }

            // Count critical hits.
            criticalHitsCount = successes.sixes

            return@Step GenericStepResult(successes.totalSuccesses)
        }
    )

    val toWoundStep = Step(
        name = "To Wound",
        needing = parameters.toWound,
        process = { step, dice ->
            val successes = Mathhammer.successes(dice.result, step.needing)
            return@Step GenericStepResult(successes.totalSuccesses)
        }
    )

    /**
     * The target is save minus cover plus the absolute rend, so a 4+ save with cover 1 and rend -1
     * still needs 4; the step passes on the unsaved count, clamped at zero.
     */
    val saveStep = Step(
        name = "Save vs ${parameters.defenderSave}+ with Cover (${parameters.defenderCover})",
        needing = parameters.defenderSave,
        process = { _, dice ->

            val absoluteRend = abs(parameters.rend)
            // Apply Rend to Save
            val defenderSaveTarget = (parameters.defenderSave - parameters.defenderCover) + absoluteRend
            val successes = Mathhammer.successes(dice.result, defenderSaveTarget)

            // Compute final saves.
            val finalSaves = successes.totalSuccesses
            val damageToApply = dice.result - finalSaves
            return@Step GenericStepResult(max(0, damageToApply))
        }
    )

    /**
     * Models killed uses integer division, so 7 damage against health 3 kills 2 and the leftover
     * point is dropped.
     */
    val damageStep = Step(
        name = "Damage",
        process = { _, dice ->
            // Roll for damage.
            var damage = 0
            for (i in 0 until dice.result) {
                // Each unsaved wound rolls the damage formula separately.
                damage += Mathhammer.formula(parameters.damage)
            }

            // Apply the defender's ward save.
            if (parameters.defenderWard != null) {
                // Rolls one ward die per point of damage and removes one point for each success.
                val wardSuccesses = Mathhammer
                    .successes(damage, parameters.defenderWard)
                    .totalSuccesses
                damage -= wardSuccesses
            }

            // Compute the number of models killed.
            val killed = damage / parameters.defenderHealth
            detailedResult = AgeOfSigmarResult(damage, killed, criticalHitsCount)

            return@Step GenericStepResult(damage)
        }
    )

    init {
        // Order matters: each step consumes the count produced by the one before it.
        steps = listOf(
            numberOfAttacksStep,
            toHitStep,
            toWoundStep,
            saveStep,
            damageStep
        )
    }

    override fun run(): Int {
        // The seed of 0 goes unused because the attacks step does not read its input.
        var previousResult: StepResult = GenericStepResult(0)
        for (step in steps) {
            previousResult = step.process(step, previousResult)
        }
        // This is the damage step's total after ward saves.
        return previousResult.result
    }
}
