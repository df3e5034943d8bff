/*
 * Drives dice simulations for several games. The formula function turns dice strings such as 2d6
 * or d3+1 into a rolled total, and the internal rollPool and successes helpers roll d6 pools. The
 * instance methods pick a flow from the concrete FlowParams type and run it many times.
 * averageSuccesses counts how many runs produced each integer result, while the detailed variants
 * read the flow's detailedResult after every run and build one frequency map per statistic. Each
 * flow is created once and the same instance is run for every iteration.
 */
package com.selvivia.mathhammerk

class Mathhammer {
    companion object {
        /**
         * Shared by every call; only the range is stored, and draws come from
         * kotlin.random.Random.
         */
        private val d3Distribution = GKRandomDistribution(1, 3)
        /**
         * Same object that rollPool and successes use directly.
         */
        private val d6Distribution = GKRandomDistribution.d6

        /**
         * Resolves a formula string to an Int. A plain integer, including a negative one, is
         * returned as is, and six fixed dice names in any letter case are rolled. A string
         * containing a plus is split, and each part is resolved recursively and summed. Example:
         * "d3+2" splits into "d3" and "2", giving 1..3 plus 2, so 3..5. Unknown names such as "d8"
         * or "4d6", and text with surrounding spaces, fall through to 0 rather than throwing.
         * Empty parts count as 0, so "1+" gives 1.
         */
        @Throws(Exception::class)
        fun formula(formulaString: String) : Int {
            val value = formulaString.toIntOrNull()
            if(value != null) {
                return value
            }

            if(formulaString.lowercase() == "d3") {
                return d3Distribution.nextInt()
            } else if(formulaString.lowercase() == "d6") {
                return d6Distribution.nextInt()
            } else if(formulaString.lowercase() == "2d3") {
                return d3Distribution.nextInt() +
                        d3Distribution.nextInt()
            } else if(formulaString.lowercase() == "3d3") {
                return d3Distribution.nextInt() +
                        d3Distribution.nextInt() +
                        d3Distribution.nextInt()
            } else if(formulaString.lowercase() == "2d6") {
                return d6Distribution.nextInt() +
                        d6Distribution.nextInt()
            } else if(formulaString.lowercase() == "3d6") {
                return d6Distribution.nextInt() +
                        d6Distribution.nextInt() +
                        d6Distribution.nextInt()
            }

            // Reached only when the whole string is neither an integer nor a fixed dice name; a
            // string without a plus gives one component and skips the sum.
            val components = formulaString.split("+")
            if(components.size >= 2) {
                var value = 0
                components.forEach {
                    value += formula(it)
                }

                return value
            }

            return 0
        }

        /**
         * One d6 roll from the shared distribution, for callers outside this class.
         */
        internal fun d6Roll() : Int {
            return d6Distribution.nextInt()
        }

        /**
         * Rolls diceCount d6 and counts successes and crits, with at most one reroll per die.
         * Example with needing 4, crit 6 and reroll ONES: a 1 is rerolled, and a rerolled 6 then
         * counts as both a success and a crit, while a rerolled 3 fails. A zero or negative
         * diceCount returns 0 and 0.
         */
        internal fun rollPool(
            diceCount      : Int,
            needing        : Int,
            critThreshold  : Int = 6,
            reroll         : RerollMode = RerollMode.NONE
        ) : PoolResult {
            var successes  = 0
            var crits      = 0
            val dice       = GKRandomDistribution.d6

            for(x in 0 until diceCount) {
                // A var because a reroll replaces it, and the replacement is final whatever it
                // shows.
                var roll   = dice.nextInt()

                // A natural 1 always fails; otherwise a roll fails when below both needing and the crit threshold
                val rollIsFail = (roll == 1) || (roll < needing && roll < critThreshold)

                // ALL rerolls any failing die, ONES rerolls only natural 1s, and NONE keeps the
                // first roll. When critThreshold is below needing, ALL leaves crits alone. For
                // example, with needing 5 and crit 4, a 4 is not a fail, so it is kept and counted
                // as a crit and a success.
                when {
                    reroll == RerollMode.ALL && rollIsFail -> roll = dice.nextInt()
                    reroll == RerollMode.ONES && roll == 1 -> roll = dice.nextInt()
                }

                // Crits ignore needing, so with critThreshold 5 and needing 6 a 5 counts as both.
                // A threshold of 7 or more gives no crits, and a threshold of 1 still excludes
                // natural 1s.
                val isCrit    = (roll != 1) && (roll >= critThreshold)
                // Critical hit auto-succeeds; natural 1 auto-fails
                val isSuccess = (roll != 1) && (isCrit || roll >= needing)

                if(isSuccess) successes++
                if(isCrit) crits++
            }

            return PoolResult(successes, crits)
        }

        /**
         * Rolls diceCount d6 into a SuccessesResult, counting total successes plus separate
         * tallies for faces 1, 4, 5 and 6. Twos and threes get no tally of their own. With needing
         * at 1 or below, every die succeeds unless naturalOnesAlwaysFail is set.
         */
        internal fun successes(
            diceCount : Int,
            needing : Int,
            naturalOnesAlwaysFail : Boolean = false) : SuccessesResult {
            // A new result on each call, whose var fields are incremented in place below.
            val result              = SuccessesResult(0, 0, 0, 0, 0, 0)
            val randomDistribution  = GKRandomDistribution.d6

            for (x in 0 until diceCount) {
                val roll = randomDistribution.nextInt()

                // Example with needing 4 and rolls 4, 6, 1: totalSuccesses 2, successLessThanSix
                // 1, ones 1, fours 1, sixes 1.
                // With naturalOnesAlwaysFail a 1 is no success, though it is still tallied in ones.
                if (roll >= needing && !(naturalOnesAlwaysFail && roll == 1)) {
                    result.totalSuccesses++

                    if (roll < 6) result.successLessThanSix++
                }

                when (roll) {
                    1 -> result.ones++
                    4 -> result.fours++
                    5 -> result.fives++
                    6 -> result.sixes++
                }
            }

            return result
        }
    }

    /**
     * Counts from rollPool. Every crit is also counted as a success, so crits never exceed
     * successes.
     */
    data class PoolResult(val successes: Int, val crits: Int)

    /**
     * Reroll policy for rollPool; no die is rerolled twice.
     */
    enum class RerollMode { NONE, ONES, ALL }

    /**
     * Mutable tallies filled by successes. A six adds to totalSuccesses when needing is 6 or less,
     * but never to successLessThanSix.
     */
    data class SuccessesResult(
        var totalSuccesses       : Int,
        var successLessThanSix   : Int,
        var ones                 : Int,
        var fours                : Int,
        var fives                : Int,
        var sixes                : Int
    )

    /**
     * Dispatches on the concrete FlowParams type to the matching overload, which builds the flow
     * and returns a map from run result to the number of runs that gave it. Example: three runs
     * returning 2, 0 and 2 give {2=2, 0=1}. The values sum to runs, and zero or negative runs give
     * an empty map.
     */
    fun averageSuccesses(
        runs   : Int,
        params : FlowParams,
    ) : Map<Int, Int> {
        /**
         * Battlefleet Gothic params get their flow built inline. Any unmatched type is cast to
         * WarhammerAgeOfSigmarFlowParams, which throws ClassCastException when the params are of
         * another type.
         */
        return when(params) {
            is AeronauticaImperialisFlowParams ->
                averageSuccesses(runs, params)
            is KillteamMeleeFlowParams ->
                averageSuccesses(runs, params)
            is KillteamRangedFlowParams ->
                averageSuccesses(runs, params)
            is Warhammer40KFlowParams ->
                averageSuccesses(runs, params)
            is WarcryFlowParams ->
                averageSuccesses(runs, params)
            is HorusHeresyFlowParams ->
                averageSuccesses(runs, params)
            is WarhammerAgeOfSigmar4eFlowParams ->
                averageSuccesses(runs, params)
            is BattlefleetGothicFlowParams ->
                averageSuccesses(runs, BattlefleetGothicFlow(params))
            else ->
                averageSuccesses(runs, params as WarhammerAgeOfSigmarFlowParams)
        }
    }

    /**
     * Runs one BattlefleetGothicFlow runs times and, after each run, tallies total damage,
     * critical hits and hull state, each into its own frequency map. A run whose detailedResult is
     * null adds to none of the maps, so the map totals can fall below runs.
     */
    fun averageSuccessesDetailedBFG(runs: Int, params: BattlefleetGothicFlowParams): BattlefleetGothicDetailedResults {
        val flow = BattlefleetGothicFlow(params)
        val damageResults = mutableMapOf<Int, Int>()
        val critResults = mutableMapOf<Int, Int>()
        val hullResults = mutableMapOf<Int, Int>()

        for (i in 0 until runs) {
            flow.run()
            // Read right after each run, so each tally pairs with the run just made.
            val result = flow.detailedResult
            if (result != null) {
                val d = result.totalDamage
                damageResults[d] = (damageResults[d] ?: 0) + 1

                val c = result.criticalHits
                critResults[c] = (critResults[c] ?: 0) + 1

                // Hull state is keyed by its enum ordinal, so reordering that enum changes what
                // each key means.
                val h = result.hullState.ordinal
                hullResults[h] = (hullResults[h] ?: 0) + 1
            }
        }
        
        return BattlefleetGothicDetailedResults(damageResults, critResults, hullResults)
    }

    /**
     * Each of these private overloads builds its game's flow once and hands it to the generic
     * tally at the end of this class.
     */
    private fun averageSuccesses(
        runs            : Int,
        params          : AeronauticaImperialisFlowParams
    ) : Map<Int, Int> {
        val flow = AeronauticaImperialisFlow(params)
        return averageSuccesses(runs, flow)
    }

    private fun averageSuccesses(
        runs            : Int,
        params          : KillteamMeleeFlowParams
    ) : Map<Int, Int> {
        val flow = KillteamMeleeFlow(params)
        return averageSuccesses(runs, flow)
    }

    private fun averageSuccesses(
        runs            : Int,
        params          : KillteamRangedFlowParams
    ) : Map<Int, Int> {
        val flow = KillteamRangedFlow(params)
        return averageSuccesses(runs, flow)
    }

    private fun averageSuccesses(
        runs            : Int,
        params          : WarhammerAgeOfSigmarFlowParams
    ) : Map<Int, Int> {
        val flow = WarhammerAgeOfSigmarFlow(params)
        return averageSuccesses(runs, flow)
    }

    private fun averageSuccesses(
        runs            : Int,
        params          : WarhammerAgeOfSigmar4eFlowParams
    ) : Map<Int, Int> {
        val flow = WarhammerAgeOfSigmar4eFlow(params)
        return averageSuccesses(runs, flow)
    }

    /**
     * Chooses the 4e tally by runtime type. All other params are cast to
     * WarhammerAgeOfSigmarFlowParams, which throws if the cast fails.
     */
    fun averageSuccessesDetailedAoS(runs: Int, params: FlowParams): AgeOfSigmarDetailedResults {
        if (params is WarhammerAgeOfSigmar4eFlowParams) {
            return averageSuccessesDetailed(runs, params)
        }
        return averageSuccessesDetailed(runs, params as WarhammerAgeOfSigmarFlowParams)
    }

    /**
     * Public entry point for the 40K detailed tally; it delegates to the private overload.
     */
    fun averageSuccessesDetailed40K(runs: Int, params: Warhammer40KFlowParams): Warhammer40KDetailedResults {
        return averageSuccessesDetailed(runs, params)
    }

    /**
     * Same tally pattern as the Battlefleet Gothic version, but over damage, models killed and
     * critical hits, skipping null detailed results.
     */
    private fun averageSuccessesDetailed(
        runs            : Int,
        params          : WarhammerAgeOfSigmarFlowParams
    ) : AgeOfSigmarDetailedResults {
        val flow = WarhammerAgeOfSigmarFlow(params)
        val damageResults = mutableMapOf<Int, Int>()
        val killResults = mutableMapOf<Int, Int>()
        val critResults = mutableMapOf<Int, Int>()
        
        for (i in 0 until runs) {
            flow.run()
            val result = flow.detailedResult
            if (result != null) {
                val d = result.damage
                damageResults[d] = (damageResults[d] ?: 0) + 1
                
                val k = result.modelsKilled
                killResults[k] = (killResults[k] ?: 0) + 1
                
                val c = result.criticalHits
                critResults[c] = (critResults[c] ?: 0) + 1
            }
        }
        
        return AgeOfSigmarDetailedResults(damageResults, killResults, critResults)
    }

    /**
     * Identical tally built on the 4e flow, returning the same result type as the earlier edition.
     */
    private fun averageSuccessesDetailed(
        runs            : Int,
        params          : WarhammerAgeOfSigmar4eFlowParams
    ) : AgeOfSigmarDetailedResults {
        val flow = WarhammerAgeOfSigmar4eFlow(params)
        val damageResults = mutableMapOf<Int, Int>()
        val killResults = mutableMapOf<Int, Int>()
        val critResults = mutableMapOf<Int, Int>()
        
        for (i in 0 until runs) {
            flow.run()
            val result = flow.detailedResult
            if (result != null) {
                val d = result.damage
                damageResults[d] = (damageResults[d] ?: 0) + 1
                
                val k = result.modelsKilled
                killResults[k] = (killResults[k] ?: 0) + 1
                
                val c = result.criticalHits
                critResults[c] = (critResults[c] ?: 0) + 1
            }
        }
        
        return AgeOfSigmarDetailedResults(damageResults, killResults, critResults)
    }

    private fun averageSuccesses(
        runs            : Int,
        params          : Warhammer40KFlowParams
    ) : Map<Int, Int> {
        val flow = Warhammer40KFlow(params)
        return averageSuccesses(runs, flow)
    }

    /**
     * Adds a fourth map over unallocatedDamage to the three AoS-style tallies. For example, two
     * runs that each leave 3 damage unallocated give wastedResults[3] = 2.
     */
    private fun averageSuccessesDetailed(
        runs            : Int,
        params          : Warhammer40KFlowParams
    ) : Warhammer40KDetailedResults {
        val flow = Warhammer40KFlow(params)
        val damageResults = mutableMapOf<Int, Int>()
        val killResults = mutableMapOf<Int, Int>()
        val critResults = mutableMapOf<Int, Int>()
        // Filled from unallocatedDamage below.
        val wastedResults = mutableMapOf<Int, Int>()

        for (i in 0 until runs) {
            flow.run()
            val result = flow.detailedResult
            if (result != null) {
                val d = result.damage
                damageResults[d] = (damageResults[d] ?: 0) + 1

                val k = result.modelsKilled
                killResults[k] = (killResults[k] ?: 0) + 1

                val c = result.criticalHits
                critResults[c] = (critResults[c] ?: 0) + 1

                val w = result.unallocatedDamage
                wastedResults[w] = (wastedResults[w] ?: 0) + 1
            }
        }

        return Warhammer40KDetailedResults(damageResults, killResults, critResults, wastedResults)
    }

    private fun averageSuccesses(
        runs            : Int,
        params          : WarcryFlowParams
    ) : Map<Int, Int> {
        val flow = WarcryFlow(params)
        return averageSuccesses(runs, flow)
    }

    private fun averageSuccesses(
        runs            : Int,
        params          : HorusHeresyFlowParams
    ) : Map<Int, Int> {
        val flow = HorusHeresyFlow(params)
        return averageSuccesses(runs, flow)
    }

    // Counts how often each run result occurs
    private fun averageSuccesses(
        runs            : Int,
        flow            : Flow
    ) : Map<Int, Int> {
        val results = mutableMapOf<Int, Int>()

        // The single flow instance is run once per iteration, and only its returned Int is kept.
        for(i in 0 until runs) {
            val result = flow.run()

            // The first occurrence stores 1 and later ones add to it, so the !! below always finds
            // the key that was just checked.
            if(!results.containsKey(result)) {
                results[result] = 1
            } else {
                results[result] = results[result]!! + 1
            }
        }

        return results
    }
}
