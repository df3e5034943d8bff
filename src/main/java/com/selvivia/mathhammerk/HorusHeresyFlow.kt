/*
 * Simulates one attack sequence by chaining four steps: hit rolls, wound rolls, armour saves, then
 * damage rolls. The init block builds each Step with a target number and a process lambda. run
 * feeds each step the StepResult returned by the one before, so the order of the steps list is the
 * order of resolution. The hit step ignores its input and starts from the parameters, while later
 * steps use dice.result as their count of dice. Lookup tables in the companion object turn
 * ballistic skill, and strength against toughness, into target rolls.
 */
package com.selvivia.mathhammerk

import kotlin.math.abs

class HorusHeresyFlow(parameters: HorusHeresyFlowParams) : Flow {
    override var steps: List<Step>

    init {
        // toInt throws NumberFormatException unless the string is a plain integer, so a value such
        // as "4+" fails while the flow is being built.
        val ballisticSkill = parameters.ballisticSkill.toInt()
        //region To Hit
        val toHitStep = Step(
            name = "To Hit",
            needing = ballisticSkill,
            process = { step, _ ->
                var totalAttacks = 0
                for (i in 1..parameters.attackers) {
                    // Each attacker rolls the attacks formula on its own, so the total is a sum of
                    // separate results rather than one roll multiplied by the number of attackers.
                    val numberOfAttacks = Mathhammer.formula(parameters.attacks)
                    totalAttacks += numberOfAttacks
                }

                val needing = ballisticSkillRolls(step.needing)
                val successes = Mathhammer.successes(totalAttacks, needing.first)
                val fails = totalAttacks - successes.totalSuccesses
                // Re-roll either the ones or every failed hit, adding the new successes
                when (parameters.rerollHitsRollsOf) {
                    // Only the dice counted in successes.ones are rolled again. Their new
                    // successes are added to the tallies, and their new ones replace the old
                    // count.
                    1 -> {
                        val additionalSuccesses = Mathhammer.successes(successes.ones, needing.first)
                        successes.ones = additionalSuccesses.ones
                        successes.fours += additionalSuccesses.fours
                        successes.fives += additionalSuccesses.fives
                        successes.sixes += additionalSuccesses.sixes
                        successes.successLessThanSix += additionalSuccesses.successLessThanSix
                        successes.totalSuccesses += additionalSuccesses.totalSuccesses
                    }
                    6 -> {
                        // Every failed hit is rolled again, using the fails counted before any
                        // reroll.
                        val additionalSuccesses = Mathhammer.successes(fails, needing.first)
                        successes.ones = additionalSuccesses.ones
                        successes.fours += additionalSuccesses.fours
                        successes.fives += additionalSuccesses.fives
                        successes.sixes += additionalSuccesses.sixes
                        successes.successLessThanSix += additionalSuccesses.successLessThanSix
                        successes.totalSuccesses += additionalSuccesses.totalSuccesses
                    }
                    else -> {
                        // Values below 1, such as 0, fall through with no reroll, while values
                        // from 2 to 5 stop the simulation with an exception.
                        if (parameters.rerollHitsRollsOf > 1) {
                            throw Exception("Re-rolling hit rolls of 2-5 exclusively is not yet supported.")
                        }
                    }
                }
                GenericStepResult(successes.totalSuccesses)
            }
        )
        //endregion

        //region To Wound
        val toWoundStep = Step (
            name = "To Wound",
            needing = strengthVsToughness(parameters.strength, parameters.defenderToughness) ?: Int.MAX_VALUE,
            process = { step, dice ->
                val successes = Mathhammer.successes(dice.result, step.needing)
                GenericStepResult(successes.totalSuccesses)
            }
        )
        //endregion

        //region Saves
        val saveStep = Step (
                name = "Save vs ${parameters.defenderSave}+",
                needing = parameters.defenderSave,
                process = { step, dice ->
                    val AP = abs(parameters.armourPenetration)
                    val needing = step.needing
                    // Test to see if the armour is unsaveable; AP 0 stands for no AP
                    if (AP in 1..needing) {
                        // No save allowed, so every wound from the previous step goes through
                        GenericStepResult(dice.result)
                    }
                    else {
                        // Saves are rolled against the save value itself, and only the failures
                        // pass on as wounds. For example, a 3+ save against an AP of 4 is still
                        // rolled, because 4 is outside 1..3.
                        val successes = Mathhammer.successes(dice.result, needing)
                        val failed = dice.result - successes.totalSuccesses
                        GenericStepResult(failed)
                    }
                }
        )
        //endregion

        //region Inflict Damage
        val damageStep = Step(
                name = "Damage",
                needing = 0,
                process = { _, dice ->
                    var damage = 0
                    for (i in 0 until dice.result) {
                        // The damage formula is rolled once for each unsaved wound; with zero
                        // wounds the loop does not run and the total is 0.
                        val d = Mathhammer.formula(parameters.damage)
                        damage += d
                    }
                    GenericStepResult(damage)
                }
        )
        //endregion

        steps = listOf(toHitStep, toWoundStep, saveStep, damageStep)
    }

    override fun run(): Int {
        // The hit step is the only one that receives this zero result, and it ignores it.
        var previousResult: StepResult = GenericStepResult(0)
        for (step in this.steps) {
            // Each step's output becomes the next step's dice, so the final result is the total
            // damage.
            previousResult = step.process(step, previousResult)
        }
        return previousResult.result
    }

    companion object {

        // Roll needed to wound; row = strength 1-10, column = toughness 1-10.
        // null means the target cannot be wounded.
        private fun strengthVsToughness(strength: Int, toughness: Int): Int? {
            // The indexes are strength minus 1 and toughness minus 1, so values outside 1 to 10
            // throw ArrayIndexOutOfBoundsException. For example, strength 4 against toughness 5
            // reads table[3][4], which is 5.
            val table: Array<Array<Int?>> = arrayOf(
                    arrayOf(4, 5, 6, 6, null, null, null, null, null, null),
                    arrayOf(3, 4, 5, 6, 6, null, null, null, null, null),
                    arrayOf(2, 3, 4, 5, 6, 6, null, null, null, null),
                    arrayOf(2, 2, 3, 4, 5, 6, 6, null, null, null),
                    arrayOf(2, 2, 2, 3, 4, 5, 6, 6, null, null),
                    arrayOf(2, 2, 2, 2, 3, 4, 5, 6, 6, null),
                    arrayOf(2, 2, 2, 2, 2, 3, 4, 5, 6, 6),
                    arrayOf(2, 2, 2, 2, 2, 2, 3, 4, 5, 6),
                    arrayOf(2, 2, 2, 2, 2, 2, 2, 3, 4, 5),
                    arrayOf(2, 2, 2, 2, 2, 2, 2, 2, 3, 4)
            )
            return table[strength - 1][toughness - 1]
        }

        // Ballistic skill 1-10 mapped to the roll needed to hit (first) and,
        // for skills above 5, a second value (otherwise null).
        private fun ballisticSkillRolls(ballisticSkill: Int): Pair<Int, Int?> {
            val table: Array<Pair<Int, Int?>> = arrayOf(
                    Pair(6, null),
                    Pair(5, null),
                    Pair(4, null),
                    Pair(3, null),
                    Pair(2, null),
                    Pair(2, 6),
                    Pair(2, 5),
                    Pair(2, 4),
                    Pair(2, 3),
                    Pair(2, 2)
            )
            // Skill 4 reads table[3] and gets Pair(3, null); a skill outside 1 to 10 throws
            // ArrayIndexOutOfBoundsException.
            return table[ballisticSkill - 1]
        }
    }
}
