/*
 * Contract for a step's outcome: one mutable integer result.
 */
package com.selvivia.mathhammerk

interface StepResult {
    var result: Int
}
