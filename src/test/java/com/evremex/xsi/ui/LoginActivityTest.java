/*
 * Walks the login screen through its stages under Robolectric against the shared StandInServer.
 * The mobile is submitted first, and the server's answer moves STAGE to 2 (password) for a known
 * account or 3 (sign-up) for a new one. The same action button then submits whichever stage is
 * showing. Success saves the user in PrefManager and starts HomeActivity, while bad input and
 * server refusals end in toasts. This class never resets the server, so an account signed up here
 * stays on the shared server.
 */
package com.evremex.xsi.ui;

import static com.evremex.xsi.ui.SplashActivityTest.nextStarted;
import static com.evremex.xsi.ui.SplashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.utils.PrefManager;

import com.evremex.xsi.R;
import com.evremex.xsi.stub.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @BeforeClass
    public static void server() {
        // Obtains the shared server once, before any screen sends its number lookup.
        StandInServer.shared();
    }

    private LoginActivity atStage(String mobile, int stage) throws InterruptedException {
        // Each call builds a fresh screen, so tests can hold several screens at different stages.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etMobile.setText(mobile);
        login.btnAction.performClick();
        // The number lookup is asynchronous, so the test polls STAGE; the assert that follows
        // reports any other stage.
        waitFor(() -> login.STAGE == stage);
        assertEquals(stage, login.STAGE);
        return login;
    }

    @Test
    public void knownNumberLogsInWithPassword() throws Exception {
        LoginActivity login = atStage("9876543210", 2);
        assertEquals(View.VISIBLE, login.passwordSection.getVisibility());
        login.etPassword.setText("1234");
        login.btnAction.performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(login));
        PrefManager prefs = new PrefManager(login);
        // A login is recorded as the is_logged_in flag and the user's name in the shared
        // preferences.
        assertTrue(prefs.prefs.getBoolean("is_logged_in", false));
        assertEquals("Ravi Kumar", prefs.prefs.getString("user_name", null));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = atStage("9876543210", 2);
        login.etPassword.setText("0000");
        login.btnAction.performClick();
        // A re-enabled button marks the end of the request, and the toast that follows carries the
        // server's message. No screen starts and the login flag stays false.
        waitFor(() -> login.btnAction.isEnabled());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new PrefManager(login).prefs.getBoolean("is_logged_in", false));
    }

    @Test
    public void emptyOrShortFieldsShowTheirMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Validation runs before any request, so each toast is already there when the click
        // returns: first for an empty field, then for five digits, then for a short password.
        login.btnAction.performClick();
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        login.etMobile.setText("98765");
        login.btnAction.performClick();
        assertEquals("Please enter a valid 10-digit mobile number", ShadowToast.getTextOfLatestToast());
        // A second screen is reached at stage 2, because the password length check applies only
        // there.
        LoginActivity known = atStage("9876543210", 2);
        known.etPassword.setText("12");
        known.btnAction.performClick();
        assertEquals("Password must be at least 4 characters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newNumberSignsUpAndGoesHome() throws Exception {
        LoginActivity login = atStage("9111100001", 3);
        assertEquals(View.VISIBLE, login.signupSection.getVisibility());
        login.etName.setText("Asha Devi");
        // A two-digit PIN is refused locally before any sign-up is sent.
        login.etPin.setText("12");
        login.btnAction.performClick();
        assertEquals("PIN must be at least 4 digits", ShadowToast.getTextOfLatestToast());
        login.etPin.setText("4321");
        login.btnAction.performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(login));
        assertEquals("9111100001", new PrefManager(login).prefs.getString("user_mobile", null));
        // The account now exists on the server: the number goes to the password stage.
        atStage("9111100001", 2);
    }

    @Test
    public void forgotPasswordOpensWhatsAppSupport() throws Exception {
        LoginActivity login = atStage("9876543210", 2);
        // The support number loads apart from the stage lookup, so it is awaited before the tap.
        // The chat link includes the entered mobile in its prefilled text.
        waitFor(() -> !login.whatsappNumber.isEmpty());
        login.findViewById(R.id.tvForgotPassword).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent chat = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("https://wa.me/919000012345?text="));
        assertTrue(chat.getDataString().contains("9876543210"));
    }

    @Test
    public void exitDialogStaysOrLeaves() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Back shows the exit dialog instead of finishing the activity.
        login.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnExitStay).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExitLeave).performClick();
        assertTrue(login.isFinishing());
    }
}
