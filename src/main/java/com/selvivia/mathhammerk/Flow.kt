/*
 * Contract for an ordered list of steps whose run returns one integer.
 */
package com.selvivia.mathhammerk

interface Flow {
	var steps: List<Step>
	fun run(): Int
}
