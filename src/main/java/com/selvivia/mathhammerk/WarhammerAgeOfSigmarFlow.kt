/*
 * Simulates one attack sequence as five chained steps: attacks are generated per model, then
 * resolved through hit, wound, save and damage rolls. run() feeds each step's count into the next
 * step as its dice, so the list order in init is the order of resolution. The hit step records
 * critical hits in shared state that the damage step reads later, and the damage step stores the
 * final breakdown in detailedResult.
 */
package com.selvivia.mathhammerk

class WarhammerAgeOfSigmarFlow(parameters: WarhammerAgeOfSigmarFlowParams)
    : Flow {
    override var steps: List<Step>

    val numberOfAttacksStep = Step(
        "Number of Attacks"
    ) { _, _ ->
            var numberOfAttacksPool = 0
            (0..<parameters.numberOfModels).forEach {
                numberOfAttacksPool += Mathhammer.formula(parameters.attacks)
            }
            GenericStepResult(numberOfAttacksPool)
        }

    val toHitStep = Step(
        "To Hit",
        parameters.toHit,
        { step, dice ->
            var successes = Mathhammer.successes(dice.result, step.needing)

            if (parameters.autoHits) {
                // Auto-hits turn every incoming die into a success with no sixes recorded, so
                // criticalHitsCount ends at 0.
                successes = Mathhammer.SuccessesResult(dice.result, 0, 0, 0, 0, 0)
            } else if (parameters.rerollHitsRollsOf == 1) {
                // Only the ones are rerolled; the new results are merged into the first roll's
                // counters, and the ones left after the reroll replace the old count.
                val additionalSuccesses = Mathhammer.successes(successes.ones, step.needing)
                successes.ones = additionalSuccesses.ones
                successes.fours += additionalSuccesses.fours
                successes.fives += additionalSuccesses.fives
                successes.sixes += additionalSuccesses.sixes
                successes.successLessThanSix += additionalSuccesses.successLessThanSix
                successes.totalSuccesses += additionalSuccesses.totalSuccesses
            } else if (parameters.rerollHitsRollsOf == 6) {
                // Rerolled sixes are added to sixes, so they count toward criticalHitsCount.
                var fails = dice.result - successes.totalSuccesses
                val additionalSuccesses = Mathhammer.successes(fails, step.needing)
                successes.sixes += additionalSuccesses.sixes
                successes.successLessThanSix += additionalSuccesses.successLessThanSix
                successes.totalSuccesses += additionalSuccesses.totalSuccesses
            } else if (parameters.rerollHitsRollsOf > 1) {
                // Values from 2 to 5 stop the flow here; a value of 0 or less means no reroll.
                throw Exception("Re-rolling hit rolls of 2-5 exclusively is not yet supported.")
            }

            criticalHitsCount = successes.sixes // Set it here so it can be used later in the damage step

            return@Step GenericStepResult(successes.totalSuccesses)
        })

    val toWoundStep = Step(
        "To Wound",
        parameters.toWound,
        { step, dice ->
            val successes = Mathhammer.successes(dice.result, step.needing)
            return@Step GenericStepResult(successes.totalSuccesses)
        })

    val saveStep = Step(
        "Save vs ${parameters.defenderSave}+ with Cover (${parameters.defenderCover})",
        parameters.defenderSave,
        { _ , dice ->
            val absoluteRend = kotlin.math.abs(parameters.rend)
            // Cover lowers the needed roll and rend raises it by its magnitude: save 4, cover 1
            // and rend -2 give a 5+ target.
            val defenderSaveWithCover = parameters.defenderSave - parameters.defenderCover
            val successes = Mathhammer.successes(dice.result, defenderSaveWithCover + absoluteRend)
            val failed = dice.result - successes.totalSuccesses
            return@Step GenericStepResult(Math.max(0, failed))
        }
    )

    val damageStep = Step(
        "Damage",
        0,
        { _, dice ->
            var damage = 0
            (0..<dice.result).forEach {
                damage += Mathhammer.formula(parameters.damage)
            }

            if (parameters.defenderWard != null) {
                // Each point of damage gets its own ward roll, and every success removes one
                // point.
                val wardedDamage = Mathhammer.successes(damage, parameters.defenderWard).totalSuccesses
                damage -= wardedDamage
            }

            // Integer division drops partial kills, so 7 damage against health 3 kills 2;
            // defenderHealth must be non-zero.
            val modelsKilled = damage / parameters.defenderHealth

            this.detailedResult = AgeOfSigmarResult(damage, modelsKilled, this.criticalHitsCount)

            return@Step GenericStepResult(damage)
        })

    var detailedResult: AgeOfSigmarResult? = null
        private set

    var criticalHitsCount: Int = 0
        private set

    init {
        steps = listOf(
            numberOfAttacksStep,
            toHitStep,
            toWoundStep,
            saveStep,
            damageStep
        )
    }

    override fun run(): Int {
        var previousResult: StepResult = GenericStepResult(0)
        steps.forEach {
            // Each step receives itself and the prior result, whose count it reads as its number
            // of dice.
            previousResult = it.process(it, previousResult)
        }
        return previousResult.result
    }
}
