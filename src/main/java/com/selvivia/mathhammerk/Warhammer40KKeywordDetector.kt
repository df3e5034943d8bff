package com.selvivia.mathhammerk

/**
 * Parses a 40k weapon's freeform keywords string (e.g. "SUSTAINED HITS 2, LETHAL HITS, TORRENT")
 * and maps each recognised ability onto the corresponding core stat-flow parameter.
 */
object Warhammer40KKeywordDetector {

    // Abilities that have no core-flow model (they affect positioning, end-of-phase steps, the save,
    // mortals, or the following turn) — recognised and deliberately not flagged as "unknown".
    private val NON_DAMAGE_KEYWORDS = setOf(
        "pistol", "psychic", "hazardous", "assault", "lance", "precision", "indirect fire",
        "one shot", "extra attacks", "conversion"
    )

    /**
     * Patterns are searched anywhere in the token, not matched whole; "sustained hits d3" has no
     * digit count and falls through to unknown.
     */
    private val SUSTAINED = Regex("""sustained hits\s+(\d+)""")
    /**
     * Captures one digit before "+", e.g. "anti-infantry 4+" gives antiWoundThreshold 4.
     */
    private val ANTI = Regex("""anti-\S+\s+(\d)\+""")
    private val RAPID_FIRE = Regex("""rapid fire\s+(\d+)""")
    private val MELTA = Regex("""melta\s+(\d+)""")

    /**
     * A repeated keyword is applied again, so the last occurrence of a numbered keyword wins.
     */
    fun parse(keywords: String?): DetectedWeaponKeywords {
        // Null or blank input yields the default result without splitting.
        if (keywords.isNullOrBlank()) return DetectedWeaponKeywords()
        var kw = DetectedWeaponKeywords()
        val unknown = mutableListOf<String>()
        // Empty tokens and a lone "-" placeholder are skipped rather than reported as unknown.
        keywords.split(",").map { it.trim() }.filter { it.isNotEmpty() && it != "-" }.forEach { token ->
            val t = token.lowercase()
            // First matching branch wins: exact names are checked before the numbered patterns.
            when {
                t == "lethal hits" -> kw = kw.copy(lethalHits = true)
                t == "devastating wounds" -> kw = kw.copy(devastatingWounds = true)
                t == "torrent" -> kw = kw.copy(torrent = true)
                t == "twin-linked" || t == "twin linked" -> kw = kw.copy(twinLinked = true)
                t == "ignores cover" -> kw = kw.copy(ignoresCover = true)
                t == "blast" -> kw = kw.copy(blast = true)
                t == "heavy" -> kw = kw.copy(heavy = true)
                SUSTAINED.find(t) != null ->
                    kw = kw.copy(sustainedHits = SUSTAINED.find(t)!!.groupValues[1].toInt())
                ANTI.find(t) != null ->
                    kw = kw.copy(antiWoundThreshold = ANTI.find(t)!!.groupValues[1].toInt())
                RAPID_FIRE.find(t) != null ->
                    kw = kw.copy(rapidFire = RAPID_FIRE.find(t)!!.groupValues[1].toInt())
                MELTA.find(t) != null ->
                    kw = kw.copy(melta = MELTA.find(t)!!.groupValues[1].toInt())
                t in NON_DAMAGE_KEYWORDS -> { /* recognised, no core-flow mapping */ }
                else -> unknown.add(token.trim())
            }
        }
        // Unknown tokens keep their original casing for display.
        return kw.copy(unrecognized = unknown)
    }

    /** Folds detected keywords into the current profile stats, overriding the equivalent core flags. */
    fun applyTo(params: Warhammer40KFlowParams, kw: DetectedWeaponKeywords): Warhammer40KFlowParams =
        params.copy(
            autoHits = params.autoHits || kw.torrent,
            rerollWoundRollsOf = if (kw.twinLinked) 6 else params.rerollWoundRollsOf,
            defenderCover = if (kw.ignoresCover) 0 else params.defenderCover,
            sustainedHits = kw.sustainedHits,
            lethalHits = kw.lethalHits,
            devastatingWounds = kw.devastatingWounds,
            antiWoundThreshold = kw.antiWoundThreshold,
            rapidFire = kw.rapidFire,
            melta = kw.melta,
            blast = kw.blast,
            heavy = kw.heavy
        )
}
