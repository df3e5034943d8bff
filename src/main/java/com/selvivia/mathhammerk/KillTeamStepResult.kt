/*
 * Carries a step's result together with critical counts for the attacker and the defender.
 */
package com.selvivia.mathhammerk

data class KillTeamStepResult (
        override var result: Int,
        var defenderResult: Int = 0,
        var criticalsResults: Int,
        var defenderCriticalResults: Int = 0
) : StepResult
