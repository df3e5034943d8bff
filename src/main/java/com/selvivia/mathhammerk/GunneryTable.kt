package com.selvivia.mathhammerk

// Gunnery table: base column from target aspect x class, a range and blast
// marker shift, then the firepower -> dice lookup. Firepower above 20 sums rows.
object GunneryTable {

	// Highest firepower with its own row; anything above is resolved by summing
	// rows (see [dice]).
	const val MAX_TABLE_FIREPOWER: Int = 20

	// Dice per firepower row, columns A..E, rows 1..20.
	private val rows: Array<IntArray> = arrayOf(
		intArrayOf(1, 1, 1, 0, 0),   //  1
		intArrayOf(2, 1, 1, 1, 0),   //  2
		intArrayOf(3, 2, 2, 1, 1),   //  3
		intArrayOf(4, 3, 2, 1, 1),   //  4
		intArrayOf(5, 4, 3, 2, 1),   //  5
		intArrayOf(5, 4, 3, 2, 1),   //  6
		intArrayOf(6, 5, 4, 2, 1),   //  7
		intArrayOf(7, 6, 4, 3, 2),   //  8
		intArrayOf(8, 6, 5, 3, 2),   //  9
		intArrayOf(9, 7, 5, 4, 2),   // 10
		intArrayOf(10, 8, 6, 4, 2),  // 11
		intArrayOf(11, 8, 6, 4, 2),  // 12
		intArrayOf(12, 9, 7, 5, 3),  // 13
		intArrayOf(13, 10, 7, 5, 3), // 14
		intArrayOf(14, 11, 8, 5, 3), // 15
		intArrayOf(14, 11, 8, 6, 3), // 16
		intArrayOf(15, 12, 9, 6, 3), // 17
		intArrayOf(16, 13, 9, 6, 4), // 18
		intArrayOf(17, 13, 10, 7, 4),// 19
		intArrayOf(18, 14, 10, 7, 4) // 20
	)

	// Base column from the target's aspect x class.
	fun baseColumn(aspect: BFGTargetAspect, targetClass: BFGTargetClass): GunneryColumn =
		when (targetClass) {
			// Defences: always column A regardless of aspect.
			BFGTargetClass.DEFENCE -> GunneryColumn.A
			// Ordnance: always column E.
			BFGTargetClass.ORDNANCE -> GunneryColumn.E
			BFGTargetClass.CAPITAL_SHIP -> when (aspect) {
				BFGTargetAspect.CLOSING -> GunneryColumn.A
				BFGTargetAspect.MOVING_AWAY -> GunneryColumn.B
				BFGTargetAspect.ABEAM -> GunneryColumn.C
			}
			BFGTargetClass.ESCORT -> when (aspect) {
				BFGTargetAspect.CLOSING -> GunneryColumn.B
				BFGTargetAspect.MOVING_AWAY -> GunneryColumn.C
				BFGTargetAspect.ABEAM -> GunneryColumn.D
			}
		}

	// Net column shift: 15cm or closer moves one column easier (-1), beyond
	// 30cm one column harder (+1), and firing through blast markers one more
	// column harder (+1).
	fun shift(rangeCm: Int, throughBlastMarkers: Boolean): Int {
		var shift = 0
		// Ranges 16 to 30 leave the column unchanged; the two range checks never both apply.
		if (rangeCm <= 15) shift -= 1
		if (rangeCm > 30) shift += 1
		if (throughBlastMarkers) shift += 1
		return shift
	}

	// Apply the shift, clamped to the valid column range A..E.
	fun column(base: GunneryColumn, shift: Int): GunneryColumn {
		// Clamped, so D with a shift of +2 stays at E, and A with -1 stays at A.
		val index = (base.ordinal + shift).coerceIn(0, GunneryColumn.entries.size - 1)
		return GunneryColumn.entries[index]
	}

	fun column(
		aspect: BFGTargetAspect,
		targetClass: BFGTargetClass,
		rangeCm: Int,
		throughBlastMarkers: Boolean = false
	): GunneryColumn =
		column(baseColumn(aspect, targetClass), shift(rangeCm, throughBlastMarkers))

	// Dice to roll for a salvo. Firepower above the table is split into chunks
	// of MAX_TABLE_FIREPOWER, each read at the same column, and the dice summed.
	fun dice(firepower: Int, column: GunneryColumn): Int {
		// Zero or negative firepower yields no dice, which also ends the recursion for large
		// salvoes.
		if (firepower <= 0) return 0
		if (firepower > MAX_TABLE_FIREPOWER) {
			// Firepower 25 at column A gives 18 dice for the first 20 plus 5 for the remaining 5,
			// so 23 in all.
			return dice(MAX_TABLE_FIREPOWER, column) + dice(firepower - MAX_TABLE_FIREPOWER, column)
		}
		// Row index is firepower - 1 and the column ordinal picks A..E, so the enum order must
		// match the row order.
		return rows[firepower - 1][column.ordinal]
	}
}
