/*
 * Loads display names from a remote generator into the activity's fakeNames list and falls back to
 * a fixed list on any failure. The blocking read runs in the caller's context, and the list update
 * runs on the main dispatcher.
 */
package app.coroutines

import com.evremex.xsi.ui.AddFundsActivity
import java.net.URL
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun fetchRandomNames(activity: AddFundsActivity) {
    try {
        val url = URL("https://random-indian-name-generator.vercel.app/api/random_names/30")
        val response = url.readText()

        val jsonArray = JSONArray(response)
        val names = mutableListOf<String>()

        for (i in 0 until jsonArray.length()) {
            val obj: JSONObject = jsonArray.getJSONObject(i)
            val firstName = obj.optString("firstName", "")
            val lastName = obj.optString("lastName", "")

            if (firstName.isNotEmpty()) {
                // When a last name exists, a coin flip shortens it to its initial, so "A Bc" may
                // become "A B.". Trimming drops the trailing space when the last name is empty.
                val name = if (Random.nextBoolean() && lastName.isNotEmpty()) {
                    "$firstName ${lastName.first()}."
                } else {
                    "$firstName $lastName".trim()
                }
                names.add(name)
            }
        }

        withContext(Dispatchers.Main) {
            activity.fakeNames.clear()
            activity.fakeNames.addAll(names)
            activity.dismissNotifications()
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            // This path appends without clearing first, so any earlier entries stay in the list.
            activity.fakeNames.addAll(listOf(
                "Rahul S.", "Priya Patel", "Amit K.", "Sneha Gupta", "Vikram Singh",
                "Anjali V.", "Rajesh Y.", "Pooja Joshi", "Suresh R.", "Kavita M.",
                "Deepak Nair", "Meera D.", "Rohit Sharma", "Neha G.", "Arjun P.",
                "Divya Kapoor", "Karan M.", "Ritu Singh", "Manish T.", "Swati Jain"
            ))
            activity.dismissNotifications()
        }
    }
}
