/*
 * Runs the block and yields its value, or null on any Throwable.
 */
package com.selvivia.mathhammerk

inline fun <T> tryOptional(expression: () -> T): T? = try {
    expression()
} catch (ex: Throwable) {
    null
}
