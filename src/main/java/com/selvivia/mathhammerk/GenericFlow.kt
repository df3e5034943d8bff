/*
 * Runs steps in list order, feeding each result into the next from a zero seed, so no steps
 * returns 0.
 */
package com.selvivia.mathhammerk

abstract class GenericFlow: Flow {
	abstract override var steps: List<Step>
	
	override fun run(): Int {
		
		var previousStepResult: StepResult = GenericStepResult(0)
		
		steps.forEach { previousStepResult = it.process(it, previousStepResult) }
		
		return previousStepResult.result
	}
}
