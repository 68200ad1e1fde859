/*
 * Holds a second market-name key and a two-state slot status, apart from GameResultMapper's. Here
 * the key keeps only letters and digits, so "Kalyan Night!" gives "kalyannight", and there is no
 * close-only middle state. A blank close time falls back to the open time, and an unparsable time
 * leaves the slot open.
 */
package core

import com.evremex.xsi.network.Game
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object StringUtils {

    /**
     * Unlike GameResultMapper's list, H:mm also accepts one-digit 24-hour times such as "9:05".
     */
    private val timeFormats = listOf("h:mm a", "hh:mm a", "H:mm", "HH:mm:ss")
        .map { DateTimeFormatter.ofPattern(it, Locale.ENGLISH) }

    /** The key under which a game and its results meet: lower case, letters and digits only. */
    fun normalizeGameName(name: String): String =
        name.lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }

    /**
     * A slot is closed once its result is declared or its closing time (the close time, else the
     * open time) has passed today.
     */
    fun slotStatus(game: Game, resultDeclared: Boolean, closeDeclared: Boolean): SlotStatus {
        if (resultDeclared || closeDeclared) return SlotStatus.Closed
        val closesAt = parseTime(game.closeTime.ifBlank { game.openTime }) ?: return SlotStatus.Open
        return if (LocalTime.now().isBefore(closesAt)) SlotStatus.Open else SlotStatus.Closed
    }

    private fun parseTime(text: String): LocalTime? {
        val value = text.trim().uppercase(Locale.ENGLISH)
        for (format in timeFormats) {
            try { return LocalTime.parse(value, format) } catch (_: Exception) {}
        }
        return null
    }
}
