package com.selvivia.mathhammerk

/** From which aspect the squadron is being shot at. */
enum class BFGTargetAspect {
    /**
     * BFGTargetParams gives aspect no default, so every target needs one of these.
     */
    CLOSING, MOVING_AWAY, ABEAM
}
