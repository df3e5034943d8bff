/*
 * Reports the running JVM version, read from the java.version system property.
 */
package com.selvivia.mathhammerk

class Platform {
    val platform: String = "JVM ${System.getProperty("java.version")}"
}
