/*
 * Gives the key that pairs result names with market names. It also derives a market's SessionState
 * from the clock, its two times and whether each result is declared. Both times pass through
 * parseTime, which tries four patterns in turn.
 */
package common

import app.coroutines.SessionState
import com.evremex.xsi.network.Game
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Matches results to their market and tells which sessions of a market still take bids.
 */
object GameResultMapper {

    /**
     * Tried in order with the first match winning; "9:30 PM" fails hh:mm a, which needs two hour
     * digits, and matches h:mm a.
     */
    private val timeFormats = listOf("hh:mm a", "h:mm a", "HH:mm", "HH:mm:ss")
        .map { DateTimeFormatter.ofPattern(it, Locale.ENGLISH) }

    /** "  Kalyan  Night " and "KALYAN NIGHT" give the same key. */
    @JvmStatic
    fun marketKey(name: String): String =
        name.trim().replace(Regex("\\s+"), " ").uppercase(Locale.ROOT)

    /**
     * By the time of day: closed once the close time has passed or the close result is declared;
     * close session only once the open time has passed or the open result is declared. A time that
     * does not parse leaves its session open.
     */
    @JvmStatic
    fun sessionStateOf(game: Game, openDeclared: Boolean, closeDeclared: Boolean): SessionState {
        val now = LocalTime.now()
        val open = parseTime(game.openTime)
        val close = parseTime(game.closeTime)
        return when {
            // Close is tested first, so after the close time the state is Closed even when the
            // open result is undeclared.
            closeDeclared || (close != null && !now.isBefore(close)) -> SessionState.Closed
            openDeclared || (open != null && !now.isBefore(open)) -> SessionState.CloseSessionOnly
            else -> SessionState.Open
        }
    }

    private fun parseTime(time: String): LocalTime? {
        // Uppercasing lets "9:30 pm" match the AM/PM text, which these formatters compare
        // case-sensitively.
        val cleaned = time.trim().uppercase(Locale.ENGLISH)
        for (format in timeFormats) {
            try {
                return LocalTime.parse(cleaned, format)
            } catch (_: Exception) {
            }
        }
        return null
    }
}
