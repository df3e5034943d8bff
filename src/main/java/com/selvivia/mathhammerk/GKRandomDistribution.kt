/*
 * Uniform random integers over the inclusive range min..max; d6 covers 1 to 6.
 */
package com.selvivia.mathhammerk

import kotlin.random.Random

open class GKRandomDistribution(lowestValue: Int, highestValue: Int) {
	
	object d6: GKRandomDistribution(1, 6)
	
	val min: Int = lowestValue
	val max: Int = highestValue
	
	fun nextInt(): Int =
		Random.nextInt(max - min + 1) + min
}
