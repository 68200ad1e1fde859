/*
 * Fetches a JSON array of name objects, formats each one, and on the main thread replaces the
 * activity's names list before calling updateNameList. URL.readText blocks the calling thread, so
 * the caller must run this off the main thread. If anything throws, a fixed list of twenty names
 * is appended instead, without clearing what the list already holds.
 */
package app.coroutines

import com.evremex.xsi.ui.WithdrawFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.net.URL
import kotlin.random.Random

suspend fun fetchRandomNames(activity: WithdrawFundsActivity) {
    try {
        val url = URL("https://random-indian-name-generator.vercel.app/api/random_names/30")
        val response = url.readText()
        val jsonArray = JSONArray(response)
        val names = mutableListOf<String>()

        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.getJSONObject(i)
            val first = obj.optString("firstName", "")
            val last = obj.optString("lastName", "")
            // Entries without a first name are skipped. A missing last name leaves only the first
            // name once the trailing space is trimmed.
            if (first.isNotEmpty()) {
                // Randomly shorten the last name to its initial
                val name = if (Random.nextBoolean() && last.isNotEmpty()) {
                    "$first ${last.take(1)}."
                } else {
                    "$first $last".trim()
                }
                names.add(name)
            }
        }

        withContext(Dispatchers.Main) {
            activity.names.clear()
            activity.names.addAll(names)
            activity.updateNameList()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.names.addAll(listOf(
                "Rahul S.", "Priya Patel", "Amit K.", "Sneha Gupta", "Vikram Singh",
                "Anjali V.", "Rajesh Y.", "Pooja Joshi", "Suresh R.", "Kavita M.",
                "Deepak Nair", "Meera D.", "Rohit Sharma", "Neha G.", "Arjun P.",
                "Divya Kapoor", "Karan M.", "Ritu Singh", "Manish T.", "Swati Jain"
            ))
            activity.updateNameList()
        }
    }
}
