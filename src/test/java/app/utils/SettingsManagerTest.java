/*
 * Checks that SettingsManager.fetchSettings copies the server's settings into the
 * app_settings_prefs store, and that it leaves that store alone when the server is down. Each test
 * starts from reset server settings, and fetch bridges the Kotlin suspend call into blocking Java.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import com.evremex.xsi.stub.StandInServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    private StandInServer server;
    private SettingsManager manager;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = StandInServer.shared();
        // The server is one shared instance, so reset drops any settings an earlier test added.
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        manager = new SettingsManager(context);
        prefs = context.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE);
    }

    private boolean fetch() throws InterruptedException {
        // runBlocking supplies the Continuation that the suspend function needs when called from
        // Java, and it waits for the Boolean result.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> manager.fetchSettings(continuation));
    }

    @Test
    public void fetchedSettingsLandInAppSettingsPrefs() throws Exception {
        server.settings().addProperty("minDeposit", "250");
        server.settings().addProperty("maxBid", "5000");
        server.settings().addProperty("withdrawOpenTime", "10:00");

        assertTrue(fetch());

        // The server sends "250" as a string, yet it is stored as an int under min_deposit. 200 is
        // below it, so the deposit check further down fails.
        assertEquals(250, prefs.getInt("min_deposit", 0));
        assertEquals(5000, manager.maxBid());
        assertEquals("10:00 - 23:59", manager.getWithdrawTime());
        assertFalse(manager.checkDepositAmount(200).isValid());
    }

    @Test
    public void unreachableServerAnswersFalseAndKeepsStoredSettings() throws Exception {
        prefs.edit().putInt("min_deposit", 300).putString("withdraw_open_time", "08:00").commit();
        server.stop();
        try {
            assertFalse(fetch());
        } finally {
            // Calling shared() again in finally brings the server back for later tests, even if
            // the assertion fails.
            StandInServer.shared();
        }
        assertEquals(300, prefs.getInt("min_deposit", 0));
        assertEquals("08:00", prefs.getString("withdraw_open_time", null));
    }
}
