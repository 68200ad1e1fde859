package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user's details, kept in the janta999_prefs file. */
public class PrefManager {

    public final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE);
    }

    /** Stores the account returned by the login and marks the user as logged in. */
    public void saveUser(int userId, String name, String mobile, String balance) {
        prefs.edit()
                .putInt("user_id", userId)
                .putString("user_name", name)
                .putString("user_mobile", mobile)
                .putString("user_balance", balance)
                .putBoolean("is_logged_in", true)
                .apply();
    }

    public String getName() {
        return prefs.getString("user_name", null);
    }

    public String getMobile() {
        return prefs.getString("user_mobile", null);
    }
}
