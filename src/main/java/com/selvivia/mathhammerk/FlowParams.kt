/*
 * Marker type with no members; Mathhammer dispatches on its concrete class.
 */
package com.selvivia.mathhammerk

interface FlowParams
