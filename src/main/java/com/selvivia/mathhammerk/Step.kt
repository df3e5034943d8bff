/*
 * Named step whose process maps the step and an incoming result to a new result.
 */
package com.selvivia.mathhammerk

class Step(
    var name: String,
    var needing: Int = 0,
    var process: (Step, StepResult) -> StepResult,
)
