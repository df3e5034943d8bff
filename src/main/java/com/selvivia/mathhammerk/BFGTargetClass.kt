package com.selvivia.mathhammerk

/** The target classes a shot can face. */
enum class BFGTargetClass {
    /**
     * BFGTargetParams gives targetClass no default; each target must name one explicitly.
     */
    CAPITAL_SHIP, ESCORT, DEFENCE, ORDNANCE
}
