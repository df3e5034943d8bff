package com.selvivia.mathhammerk

import com.selvivia.mathhammerk.BFGArmamentParams.Battery
import com.selvivia.mathhammerk.BFGArmamentParams.Bombers
import com.selvivia.mathhammerk.BFGArmamentParams.Lance
import com.selvivia.mathhammerk.BFGArmamentParams.Torpedoes
import com.selvivia.mathhammerk.BFGHullState.CRIPPLED
import com.selvivia.mathhammerk.BFGHullState.DESTROYED
import com.selvivia.mathhammerk.BFGHullState.UNHARMED
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class BattlefleetGothicTest {
    /** A capital ship closing at 20cm: gunnery column A. */
    private val target = BFGTargetParams(BFGTargetClass.CAPITAL_SHIP, BFGTargetAspect.CLOSING, armour = 5, shields = 0, hits = 10)

    private fun params(armament: BFGArmamentParams, target: BFGTargetParams = this.target, lockOn: Boolean = false) =
        BattlefleetGothicFlowParams(listOf(armament), BFGShooterParams(20, lockOn = lockOn), target)

    private fun resolve(params: BattlefleetGothicFlowParams, d6: () -> Int): BFGDetailedResult =
        BattlefleetGothicFlow(params, d6).also { it.run() }.detailedResult!!

    /** Resolves one attack on the given dice, which must all be rolled. */
    private fun resolve(params: BattlefleetGothicFlowParams, vararg rolls: Int): BFGDetailedResult {
        val dice = ArrayDeque(rolls.toList())
        return resolve(params) { dice.removeFirst() }.also { assertTrue(dice.isEmpty(), "unrolled dice $dice") }
    }

    @Test
    fun averageSuccessesAndDetailedCountEveryRun() {
        // Firepower 6 at column A rolls 5 dice, all hitting armour 1; one shield leaves 4 damage
        // on 8 hits, plus any criticals.
        val battery = params(Battery(6), target.copy(armour = 1, shields = 1, hits = 8))
        val damage = Mathhammer().averageSuccesses(1000, battery)
        assertEquals(1000, damage.values.sum())
        assertTrue(damage.keys.all { it >= 4 })

        val detailed = Mathhammer().averageSuccessesDetailedBFG(1000, battery)
        assertEquals(1000, detailed.damageResults.values.sum())
        assertTrue(detailed.hullStateResults.keys.all { it >= CRIPPLED.ordinal })
    }

    @Test
    fun batteriesShieldsAndCriticals() {
        // 5 dice of 6 all hit, 2 shields stop 2, and each of the 3 left is critical: 2D6 of 12
        // adds a further D6 of 6.
        val battery = params(Battery(6), target.copy(shields = 2, hits = 30))
        assertEquals(BFGDetailedResult(5, 3, 3, 21, CRIPPLED), resolve(battery) { 6 })
        // Any critical destroys an escort.
        val escort = params(Lance(1), target.copy(targetClass = BFGTargetClass.ESCORT))
        assertEquals(BFGDetailedResult(1, 1, 1, 1, DESTROYED), resolve(escort, 6, 6, 1, 1))
    }

    @Test
    fun lockOnRerollsAMissAndBracingSavesOn4() {
        assertEquals(BFGDetailedResult(0, 0, 0, 0, UNHARMED), resolve(params(Lance(1)), 1))
        assertEquals(BFGDetailedResult(1, 1, 0, 1, UNHARMED), resolve(params(Lance(1), lockOn = true), 1, 6, 1))
        val braced = params(Lance(3), target.copy(braced = true))
        assertEquals(BFGDetailedResult(3, 0, 0, 0, UNHARMED), resolve(braced) { 4 })
    }

    @Test
    fun ordnanceAgainstTurrets() {
        // Turrets roll 4 and 3, cutting strength 4 to 3; torpedoes hit armour 4 on 4, 4 (not 1)
        // and ignore the shields.
        val torpedoes = params(Torpedoes(4), target.copy(armour = 4, shields = 2, turrets = 2, hits = 4))
        assertEquals(BFGDetailedResult(2, 2, 0, 2, CRIPPLED), resolve(torpedoes, 4, 3, 4, 4, 1, 1, 1))
        // The turret shoots down one squadron; the other rolls 4 less 1 turret = 3 attacks on
        // lowest armour 3.
        val bombers = params(Bombers(2), target.copy(turrets = 1, lowestArmour = 3))
        assertEquals(BFGDetailedResult(2, 2, 0, 2, UNHARMED), resolve(bombers, 4, 4, 3, 2, 6, 1, 1))
    }

    @Test
    fun gunneryTableColumnsShiftsAndLargeSalvoes() {
        assertEquals(GunneryColumn.A, GunneryTable.baseColumn(BFGTargetAspect.ABEAM, BFGTargetClass.DEFENCE))
        assertEquals(GunneryColumn.E, GunneryTable.baseColumn(BFGTargetAspect.CLOSING, BFGTargetClass.ORDNANCE))
        assertEquals(GunneryColumn.D, GunneryTable.baseColumn(BFGTargetAspect.ABEAM, BFGTargetClass.ESCORT))
        assertEquals(-1, GunneryTable.shift(15, false))
        assertEquals(2, GunneryTable.shift(31, true))
        assertEquals(GunneryColumn.E, GunneryTable.column(BFGTargetAspect.ABEAM, BFGTargetClass.ESCORT, 40, true))
        assertEquals(GunneryColumn.A, GunneryTable.column(GunneryColumn.A, -1))
        assertEquals(23, GunneryTable.dice(25, GunneryColumn.A))
    }
}
