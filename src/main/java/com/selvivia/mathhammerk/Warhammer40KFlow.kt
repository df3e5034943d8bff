package com.selvivia.mathhammerk

import kotlin.math.abs
import kotlin.math.max

class Warhammer40KFlow(parameters: Warhammer40KFlowParams) : Flow {

    override var steps: List<Step>

    /**
     * Full outcome breakdown for the most recent simulation run.
     * Populated by the damage step. Read it right after a `run()` call.
     */
    var detailedResult: Warhammer40KResult? = null
        private set

    /** Critical hits rolled at the hit step of the most recent run (0 for auto-hits). */
    var criticalHitsCount: Int = 0
        private set

    /** Auto-wound hits produced by Lethal Hits, carried into the wound step. */
    private var pendingLethalAutoWounds: Int = 0

    /** Mortal wounds produced by Devastating Wounds, resolved after saves. */
    private var pendingMortalWounds: Int = 0

    companion object {
        private fun strengthVsToughness(strength: Int, toughness: Int): Int =
            when {
                // The checks run in this order, so twice-or-more is tested before "exceeds". For
                // example, S8 vs T4 gives 2, S5 vs T8 gives 5, and S4 vs T8 gives 6.
                strength >= toughness * 2 -> 2   // S is twice T or more
                strength > toughness -> 3        // S exceeds T
                strength == toughness -> 4       // S equals T
                strength * 2 <= toughness -> 6   // S is half T or less
                else -> 5                        // S is below T (but above half T)
            }
    }

    override fun run(): Int {
        // The hit step ignores this starting value. Each later step receives the count produced by
        // the step before it.
        var previousResult: StepResult = GenericStepResult(0)
        for (step in steps) {
            previousResult = step.process(step, previousResult)
        }
        return previousResult.result
    }

    init {
        val hitStep = Step("To Hit", parameters.toHit) { step, _ ->
            // Rapid Fire adds its flat attack value while inside half range.
            val rapidFireBonus = if (parameters.withinHalfRange) parameters.rapidFire else 0

            // Blast adds one attack for every full group of five defending models.
            val blastBonus = if (parameters.blast) parameters.defenderModelCount / 5 else 0

            // Total attacks across all attackers, each rolling its own Attacks value.
            val totalAttacks = (1..parameters.attackers).fold(0) { attacksAcc, _ ->
                val baseAttacks = Mathhammer.formula(parameters.attacks)
                // The Rapid Fire and Blast bonuses are added once per attacker. For example, 2
                // attackers with 2 attacks each, Rapid Fire 1 and Blast against 10 models make 2 ×
                // (2 + 1 + 2) = 10 attacks.
                attacksAcc + baseAttacks + rapidFireBonus + blastBonus
            }

            val hits: Int
            // How many rolls were critical. Carried forward for Sustained Hits
            // and Lethal Hits.
            val crits: Int

            if (parameters.autoHits) {
                // Torrent: every attack hits automatically — no roll, no criticals.
                hits = totalAttacks
                crits = 0
            } else {
                // Re-rolls only apply to an actual hit roll, never auto-hits.
                val reroll = when (parameters.rerollHitsRollsOf) {
                    // A value of 1 re-rolls only ones, 6 re-rolls all failures, and any other
                    // value disables re-rolls.
                    1 -> Mathhammer.RerollMode.ONES
                    6 -> Mathhammer.RerollMode.ALL
                    else -> Mathhammer.RerollMode.NONE
                }

                // Hit modifiers: Heavy (+1 if the attacker remained stationary)
                // and Cover (-1 when cover reduces the hit roll).
                // These are combined but clamped to -1/+1 (they cannot stack),
                // and the final Ballistic Skill is clamped to 2+/6+.
                val heavyBonus = if (parameters.heavy && parameters.attackerStationary) 1 else 0
                val coverPenalty = if (parameters.coverReducesHitRoll && parameters.defenderCover > 0) 1 else 0
                val phaseHitModifier = (heavyBonus - coverPenalty).coerceIn(-1, 1)
                // A lower number is an easier roll, so the modifier is subtracted. For example,
                // needing 3 with Heavy while stationary and no cover gives 3 - 1 = 2.
                val effectiveBS = (step.needing - phaseHitModifier).coerceIn(2, 6)

                val attacksPool = Mathhammer.rollPool(totalAttacks, effectiveBS, 6, reroll)
                hits = attacksPool.successes   // hits rolled (includes the crits)
                crits = attacksPool.crits      // critical hits
            }

            // This is written on every run, before the damage step copies it into detailedResult.
            criticalHitsCount = crits

            // Sustained Hits X: each critical hit scores X extra hits.
            val sustainedBonusHits = parameters.sustainedHits * crits

            // Lethal Hits: each critical hit auto-wounds (skips the wound roll) and
            // those auto-wounds still get a SAVE. Regular hits + sustained extras
            // continue to the wound roll as normal.
            val woundsRollPool: Int
            if (parameters.lethalHits) {
                pendingLethalAutoWounds = crits
                // The rolled hits already include the crits, so subtracting them keeps the Lethal
                // auto-wounds from being counted twice. For example, 5 hits with 2 crits and
                // Sustained Hits 1 give a pool of 3 + 2 = 5, with 2 auto-wounds added after the
                // wound roll.
                woundsRollPool = (hits - crits) + sustainedBonusHits
            } else {
                // This is reset on every run so a value from an earlier run never carries into
                // this one.
                pendingLethalAutoWounds = 0
                woundsRollPool = hits + sustainedBonusHits
            }

            GenericStepResult(woundsRollPool)
        }

        val toWoundStep = Step(
            "To Wound",
            strengthVsToughness(parameters.strength, parameters.defenderToughness)
        ) { step, dice ->
            val reroll = when (parameters.rerollWoundRollsOf) {
                1 -> Mathhammer.RerollMode.ONES
                6 -> Mathhammer.RerollMode.ALL
                else -> Mathhammer.RerollMode.NONE
            }

            // Anti-[keyword] X: wound rolls at or above this threshold count as
            // critical. Defaults to 6 and is clamped to 2..6.
            val critWoundAt = (parameters.antiWoundThreshold ?: 6).coerceIn(2, 6)

            // Roll the wound pool against the strength-vs-toughness requirement.
            val woundRoll = Mathhammer.rollPool(dice.result, step.needing, critWoundAt, reroll)

            // Devastating Wounds: critical wounds skip saves as mortal wounds.
            val normalWounds: Int
            if (parameters.devastatingWounds) {
                pendingMortalWounds = woundRoll.crits
                normalWounds = woundRoll.successes - woundRoll.crits
            } else {
                // This is reset on every run so the damage step never repeats an earlier run's
                // mortal wounds.
                pendingMortalWounds = 0
                normalWounds = woundRoll.successes
            }

            // Lethal Hits auto-wounds join the normal wounds and still need saves.
            GenericStepResult(normalWounds + pendingLethalAutoWounds)
        }

        val saveStep = Step("Save vs ${parameters.defenderSave}+", parameters.defenderSave) { step, dice ->
            // Armour Penetration is applied by its magnitude, reduced by the
            // defender's AP reduction, never below 0.
            val effectiveAP = max(0, abs(parameters.armourPenetration) - (parameters.defenderReducesAPBy ?: 0))

            // Defender cover improves the modified save by the cover value,
            // unless cover is applied as a hit-roll penalty instead.
            val coverBonus = if (!parameters.coverReducesHitRoll) parameters.defenderCover else 0
            // abs lets AP be given as -2 or 2. For example, a 3+ save against AP -2, with AP
            // reduced by 1 and cover 1, gives 3 + 1 - 1 = 3.
            val modifiedSave = step.needing + effectiveAP - coverBonus

            // The defender may take the better of the modified Save or Invulnerable.
            val invulnerableSave = parameters.defenderInvulnerableSave
            // The invulnerable save replaces the modified save only when it is strictly lower,
            // which means better.
            val saveRequirement = if (invulnerableSave != null && invulnerableSave < modifiedSave) {
                invulnerableSave
            } else {
                modifiedSave
            }

            val savesPool = Mathhammer.successes(dice.result, saveRequirement, true)

            // The number of unsuccessful saves equals the pool minus the successful saves.
            GenericStepResult(dice.result - savesPool.totalSuccesses)   // unsuccessful saves
        }

        val damageStep = Step("Damage", 0) { _, dice ->

            var totalDamage = 0
            var kills = 0
            var overkill = 0

            // Feel No Pain: roll a D6 per damage point; the point is kept only
            // when the roll is below the Feel No Pain value.
            fun afterFeelNoPain(rawDamage: Int): Int {
                // A null value means no Feel No Pain. With a value of 5, rolls of 1–4 keep the
                // damage point.
                val feelNoPain = parameters.feelNoPain ?: return rawDamage

                var kept = 0
                repeat(rawDamage) {
                    if (Mathhammer.d6Roll() < feelNoPain) kept++
                }

                return kept
            }

            fun resolveWound() {
                // Damage is rolled per wound, not once up front.
                var d = Mathhammer.formula(parameters.damage)

                // Melta X: adds +X to the Damage characteristic while the target
                // is within half range.
                if (parameters.withinHalfRange && parameters.melta > 0) {
                    d += parameters.melta
                }

                // Damage reduction: lowers the Damage, but never below 1.
                parameters.defenderReducesDamageBy?.let { reduction ->
                    d = max(1, d - reduction)
                }

                d = afterFeelNoPain(d)

                // A wound whose damage meets the defender's health kills one model;
                // any damage beyond that health is wasted.
                totalDamage += d
                // Kills are judged per wound. Damage from separate wounds is never added together
                // on one model.
                if (d >= parameters.defenderHealth) {
                    kills++
                    overkill += d - parameters.defenderHealth
                }
            }

            // Wounds that failed their saves.
            repeat(dice.result) { resolveWound() }

            // Mortal wounds (Devastating Wounds) skip the save and go straight to
            // damage.
            repeat(pendingMortalWounds) { resolveWound() }

            detailedResult = Warhammer40KResult(totalDamage, kills, criticalHitsCount, overkill)

            GenericStepResult(totalDamage)
        }

        // The order is required. The hit step sets pendingLethalAutoWounds for the wound step, and
        // the wound step sets pendingMortalWounds for the damage step.
        steps = listOf(hitStep, toWoundStep, saveStep, damageStep)
    }
}
