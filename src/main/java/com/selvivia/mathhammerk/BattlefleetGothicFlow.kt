package com.selvivia.mathhammerk

/**
 * Battlefleet Gothic attack flow. Resolves one attack against the selected
 * target as a sequence of steps.
 */
class BattlefleetGothicFlow(
    private val params: BattlefleetGothicFlowParams,
    private val d6: () -> Int = { GKRandomDistribution.d6.nextInt() },
) : GenericFlow() {

    override var steps: List<Step>

    /** Detailed result of the last resolution. */
    var detailedResult: BFGDetailedResult? = null

    private class Hit(val critOn: Int)

    private var pendingHits: MutableList<Hit> = mutableListOf()
    private var hitsScored = 0

    init {
        val t = params.target
        val s = params.shooter

        val column = GunneryTable.column(t.aspect, t.targetClass, s.rangeCm, s.throughBlastMarkers)
        // Bombardment Cannons always use closing-column dice, regardless of
        // how the rest of this shooter's batteries are resolving.
        val closingColumn =
            GunneryTable.column(BFGTargetAspect.CLOSING, t.targetClass, s.rangeCm, s.throughBlastMarkers)

        // Step 1 (GUNNERY): Batteries take their dice from the gunnery table,
        // lances roll one die per point of strength, ordnance adds none here.
        val gunneryStep = Step("Gunnery dice") { _, _ ->
            pendingHits = mutableListOf()
            // The to-hit step recomputes these dice itself, so this result only reports the count.
            params.armaments.sumOf { a ->
                when (a) {
                    is BFGArmamentParams.Battery -> GunneryTable.dice(
                        halved(a.firepower, s.halfEffect),
                        if (a.bombardmentCannon) closingColumn else column,
                    )
                    is BFGArmamentParams.Lance -> halved(a.strength, s.halfEffect)
                    is BFGArmamentParams.Torpedoes, is BFGArmamentParams.Bombers -> 0
                }
            }.let { GenericStepResult(it) }
        }

        // Step 2 (TO HIT): Batteries first, then lances, each die rolled
        // individually. Batteries hit on the target's Armour, lances on 4+.
        // Bombardment Cannon hits cause criticals on 4+, all others on 6.
        val toHitStep = Step("To hit", t.armour) { _, _ ->
            val others = params.armaments
                .filterNot(BFGArmamentParams::isOrdnance)
                .sortedBy { if (it is BFGArmamentParams.Lance) 1 else 0 }

            others.forEach { a ->
                val (remaining, hitsNeeded, critOn) = when (a) {
                    is BFGArmamentParams.Lance -> Triple(halved(a.strength, s.halfEffect), 4, 6)
                    is BFGArmamentParams.Battery -> Triple(
                        GunneryTable.dice(
                            halved(a.firepower, s.halfEffect),
                            if (a.bombardmentCannon) closingColumn else column,
                        ),
                        t.armour,
                        if (a.bombardmentCannon) 4 else 6,
                    )
                    else -> Triple(0, 7, 6) // Unreachable given the filter above.
                }
                repeat(remaining) {
                    var roll = d6()
                    // A miss is rerolled once under Lock On and the second roll stands.
                    if (roll < hitsNeeded && s.lockOn) roll = d6() // Lock On
                    if (roll >= hitsNeeded) pendingHits.add(Hit(critOn = critOn))
                }
            }
            GenericStepResult(pendingHits.size)
        }

        // Step 3 (SHIELDS): strip up to Shields / ceil(Shields/2) hits.
        val shieldStep = Step("Shields") { _, prev ->
            hitsScored = prev.result
            val shieldValue = when {
                t.shieldsDown -> 0
                // Crippled shields round up, e.g. 3 shields become 2.
                t.crippled -> (t.shields + 1) / 2
                else -> t.shields
            }
            // Hits are stripped from the front of the list, and the to-hit step adds battery hits
            // before lance hits, so shields absorb battery hits (including Bombardment Cannon
            // ones) first.
            repeat(minOf(shieldValue, pendingHits.size)) { pendingHits.removeAt(0) }
            GenericStepResult(pendingHits.size)
        }

        // Step 4 (ORDNANCE TO HIT): Torpedoes hit on Armour; for each salvo
        // the target's turrets roll one die each and cancel one point of
        // strength on a 4+. Turrets fire at bombers only when no torpedoes
        // were launched. Each surviving bomber squadron makes D6 minus
        // turrets attacks, each hitting on Lowest Armour.
        val ordnanceStep = Step("Ordnance") { _, _ ->
            val torpedoes = params.armaments.filterIsInstance<BFGArmamentParams.Torpedoes>()
            val bombers = params.armaments.filterIsInstance<BFGArmamentParams.Bombers>()
            // True whenever any salvo exists, so bombers then skip the squadron-loss roll but
            // still lose turrets from their attack dice.
            val turretsShootTorpedoes = torpedoes.isNotEmpty()

            torpedoes.forEach { salvo ->
                var strength = halved(salvo.strength, s.halfEffect)
                if (turretsShootTorpedoes) {
                    repeat(t.turrets) { if (d6() >= 4) strength-- }
                }
                repeat(maxOf(0, strength)) {
                    if (d6() >= t.armour) {
                        pendingHits.add(Hit(critOn = 6))
                        hitsScored += 1
                    }
                }
            }

            if (bombers.isNotEmpty()) {
                var squadrons = bombers.sumOf { halved(it.squadrons, s.halfEffect) }
                if (!turretsShootTorpedoes) {
                    repeat(t.turrets) { if (d6() >= 4) squadrons-- }
                }
                repeat(maxOf(0, squadrons)) {
                    // Attacks are the die minus turrets, floored at zero, e.g. a roll of 5 against
                    // 2 turrets gives 3 attacks.
                    val effectiveRoll = maxOf(0, d6() - t.turrets)
                    repeat(effectiveRoll) {
                        if (d6() >= t.lowestArmour) {
                            pendingHits.add(Hit(critOn = 6))
                            hitsScored += 1
                        }
                    }
                }
            }

            GenericStepResult(pendingHits.size)
        }

        // Step 5 (BRACE FOR IMPACT): one die per hit, each hit is saved on
        // a 4+, before any of this resolution's damage is taken.
        val braceStep = Step("Brace For Impact!") { _, _ ->
            if (t.braced) {
                // Keeps only hits whose die is under 4, so each hit is saved on a 4+ and every hit
                // costs one d6 roll.
                pendingHits = pendingHits.filter { d6() < 4 }.toMutableList()
            }
            GenericStepResult(pendingHits.size)
        }

        // Step 6 (HULL DAMAGE): each remaining hit rolls independently
        // against its own critOn (4 for Bombardment Cannons, 6 otherwise).
        // Resolve ALL of them before applying damage.
        val hullStep = Step("Hull damage") { _, prev ->
            val rawDamage = prev.result
            var criticalCount = 0
            var critExtra = 0
            pendingHits.forEach { hit ->
                if (d6() >= hit.critOn) {
                    criticalCount += 1
                    critExtra += criticalExtraDamage(d6() + d6())
                }
            }
            val totalDamage = rawDamage + critExtra
            // Any critical destroys an escort, whatever the total damage.
            val catastrophe = t.targetClass == BFGTargetClass.ESCORT && criticalCount > 0
            val hullState = when {
                catastrophe || totalDamage >= t.hits -> BFGHullState.DESTROYED
                // Crippled once damage reaches half the hits, e.g. 3 damage on a 6-hit target.
                totalDamage * 2 >= t.hits && totalDamage > 0 -> BFGHullState.CRIPPLED
                else -> BFGHullState.UNHARMED
            }
            // Overwritten on each resolution.
            detailedResult = BFGDetailedResult(
                hitsScored,
                rawDamage,
                criticalCount,
                totalDamage,
                hullState,
            )
            GenericStepResult(totalDamage)
        }

        // Order matters: shields and hull damage read the previous step's result, and all steps
        // share pendingHits.
        steps = listOf(gunneryStep, toHitStep, shieldStep, ordnanceStep, braceStep, hullStep)
    }

    // Rounds up, e.g. 5 becomes 3 and 1 stays 1.
    private fun halved(value: Int, half: Boolean) = if (half) (value + 1) / 2 else value

    /** Extra hull damage caused by a critical hit, looked up by a 2D6 roll. */
    private fun criticalExtraDamage(secondRoll2d6: Int): Int = when (secondRoll2d6) {
        6 -> 1
        8 -> 1
        // Half a die rounded up, e.g. a 5 gives 3.
        11 -> (d6() + 1) / 2
        12 -> d6()
        else -> 0
    }
}
