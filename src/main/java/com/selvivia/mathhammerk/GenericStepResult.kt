package com.selvivia.mathhammerk

/**
 * The plain result of a step: a single settable count.
 */
data class GenericStepResult (
        override var result: Int
) : StepResult
