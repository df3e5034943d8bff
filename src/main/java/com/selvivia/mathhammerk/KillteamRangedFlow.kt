/*
 * Builds a three-step ranged pipeline. To-hit rolls split hits into regular and critical, the save
 * step rolls the defender's defence dice and cancels hits, and the damage step totals what is
 * left. Each later step requires the previous step's KillTeamStepResult and throws otherwise, so
 * the steps must run in listed order. Special rules are parsed once and shared by the step
 * closures.
 */
package com.selvivia.mathhammerk

import kotlin.math.max
import kotlin.math.min

data class KillteamRangedFlow(val parameters: KillteamRangedFlowParams) : KillteamFlow() {

    override lateinit var steps: List<Step>

    init {
        val specialRules = KillteamFlow.specialRules(parameters.specialRules)

        val toHitStep = Step("To Hit", parameters.ballisticSkill, process = { step, _ ->
            val successes = Mathhammer.successes(parameters.attacks, step.needing)

            if (specialRules.balanced && parameters.attacks > successes.totalSuccesses) {
                // Works the same way as the melee Balanced rule: one extra die is rolled when any
                // attack missed.
                val balancedSuccess = Mathhammer.successes(1, step.needing)
                successes.totalSuccesses += balancedSuccess.totalSuccesses
                successes.successLessThanSix += balancedSuccess.successLessThanSix
                successes.sixes += balancedSuccess.sixes
            }

            KillTeamStepResult(successes.successLessThanSix, criticalsResults = successes.sixes)
        })

        // AP removes that many defence dice, never below zero. Critical saves cancel critical hits
        // first, then pairs of regular saves cancel remaining criticals, then leftover regular
        // and critical saves cancel regular hits, one each.
        val saveStep = Step("Save vs Defence ${parameters.defenderDefence} & Save ${parameters.defenderSave}+", parameters.defenderSave, process = { step, previousResult ->
            if (previousResult !is KillTeamStepResult) {
                throw Exception()
            }

            var defenderDefencePool = parameters.defenderDefence
            defenderDefencePool = max(0, defenderDefencePool - specialRules.AP)

            val saveSuccesses = Mathhammer.successes(defenderDefencePool, step.needing)
            var criticalSavePool = saveSuccesses.sixes
            var regularSavePool = saveSuccesses.successLessThanSix

            val criticalSavesToApplyToCriticalHits = min(criticalSavePool, previousResult.criticalsResults)
            criticalSavePool -= criticalSavesToApplyToCriticalHits
            var unsavedCriticalHitPool = previousResult.criticalsResults - criticalSavesToApplyToCriticalHits
            var unsavedRegularHitPool = previousResult.result

            // two regular saves can block one critical hit
            if (regularSavePool >= 2 && unsavedCriticalHitPool > 0) {
                // This reads the full regular save count, which still equals regularSavePool here
                // because only critical saves have been spent. For example, 5 regular saves
                // against 3 unsaved crits block 2 crits and leave 1 regular save.
                val numberOfCritsCanSave = saveSuccesses.successLessThanSix / 2
                val critsSaved = min(unsavedCriticalHitPool, numberOfCritsCanSave)
                unsavedCriticalHitPool -= critsSaved
                regularSavePool -= critsSaved * 2
            }

            unsavedRegularHitPool -= regularSavePool + criticalSavePool

            KillTeamStepResult(max(0, unsavedRegularHitPool), criticalsResults = unsavedCriticalHitPool)
        })

        // Converts the surviving hits into a single damage number; the 0 passed as needing is not
        // read by this step.
        val damageStep = Step("Damage", 0, process = { step, previousResult ->
            if (previousResult !is KillTeamStepResult) {
                throw Exception()
            }

            var damage = 0

            for (i in 0 until previousResult.criticalsResults) {
                // Each surviving critical adds the critical half of the damage string and each
                // regular hit adds the regular half. For example, "3/4" with 1 critical and 2
                // regular hits gives 4 + 3 + 3 = 10.
                damage += KillteamFlow.damage(parameters.damage, true)
            }

            for (i in 0 until previousResult.result) {
                damage += KillteamFlow.damage(parameters.damage, false)
            }

            GenericStepResult(damage)
        })

        // The save step consumes the to-hit result, and the damage step consumes the save result.
        steps = listOf(toHitStep, saveStep, damageStep)
    }
}
