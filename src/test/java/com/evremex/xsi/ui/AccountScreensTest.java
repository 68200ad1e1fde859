/*
 * Drives the signup, language, profile and password screens through their real click handlers. It
 * checks both the toasts they show and what StandInServer ends up holding. The server starts once
 * for the class and is reset after every test. waitFor and nextStarted come from
 * SplashActivityTest and cover asynchronous replies and the next started activity.
 */
package com.evremex.xsi.ui;

import static com.evremex.xsi.ui.SplashActivityTest.nextStarted;
import static com.evremex.xsi.ui.SplashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.locale.LocaleHelper;
import app.utils.PrefManager;

import androidx.recyclerview.widget.RecyclerView;

import com.evremex.xsi.R;
import com.google.gson.JsonObject;
import com.evremex.xsi.stub.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    @After
    public void seed() {
        // Resetting after each test keeps the accounts, names and passwords changed here from
        // reaching the next test.
        StandInServer.shared().reset();
    }

    @Test
    public void signupScreenCreatesAccountAndLoginGoesBack() throws Exception {
        SignupActivity back = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The login link both opens LoginActivity and finishes the signup screen.
        back.tvLogin.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(back));
        assertTrue(back.isFinishing());

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        signup.etName.setText("Mohan Lal");
        signup.etMobile.setText("9111100002");
        // A two-digit PIN is refused locally, with a toast. 5555 then passes the four-digit
        // minimum.
        signup.etPin.setText("12");
        signup.btnSignup.performClick();
        assertEquals("PIN must be at least 4 digits", ShadowToast.getTextOfLatestToast());
        signup.etPin.setText("5555");
        signup.btnSignup.performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(signup));
        // The server record is looked up by mobile number. Signup also sets the logged-in flag in
        // PrefManager's preferences.
        assertEquals("Mohan Lal", StandInServer.shared().user("9111100002").get("name").getAsString());
        assertTrue(new PrefManager(signup).prefs.getBoolean("is_logged_in", false));
    }

    @Test
    public void chosenLanguageAppliesToTheScreensThatFollow() throws Exception {
        LanguageSelectActivity select = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        // Idling runs the pending layout, so row 1 has a view holder to click.
        ShadowLooper.idleMainLooper();
        RecyclerView rows = select.findViewById(R.id.langRecycler);
        // Position 1 is the row that saves the language code hi, as the check below confirms.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        select.findViewById(R.id.btnSaveLanguage).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(select));
        assertEquals("hi", LocaleHelper.getLanguage(select));
        // A LoginActivity created after saving already shows the Hindi string, so the choice takes
        // effect without a restart.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("आगे बढ़ें", login.btnAction.getText().toString());
    }

    @Test
    public void profileShowsServerDataAndSavesNameAndEmail() throws Exception {
        // saveUser stores a logged-in user whose mobile number selects the server record that the
        // profile loads.
        new PrefManager(RuntimeEnvironment.getApplication()).saveUser(1, "Ravi Kumar", "9876543210", "5000");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The email only appears once the server reply arrives, so this wait guards every
        // assertion that follows.
        waitFor(() -> profile.etProfileEmail.getText().length() > 0);
        assertEquals("Ravi Kumar", profile.tvProfileName.getText().toString());
        assertEquals("ravi@example.com", profile.etProfileEmail.getText().toString());
        assertEquals("2024-01-15", profile.tvJoinedDate.getText().toString());
        profile.etProfileName.setText("Ravi K");
        profile.etProfileEmail.setText("not-an-email");
        profile.btnSaveProfile.performClick();
        assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
        profile.etProfileEmail.setText("ravi.k@example.com");
        profile.btnSaveProfile.performClick();
        waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ravi K", profile.tvProfileName.getText().toString());
        JsonObject held = StandInServer.shared().user("9876543210");
        assertEquals("Ravi K", held.get("name").getAsString());
        assertEquals("ravi.k@example.com", held.get("email").getAsString());
    }

    @Test
    public void changePasswordChangesItOnTheServer() throws Exception {
        new PrefManager(RuntimeEnvironment.getApplication()).saveUser(1, "Ravi Kumar", "9876543210", "5000");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // 1234 has to match the password the server holds for this user, or the final change would
        // not succeed.
        change.currentPasswordInput.setText("1234");
        change.newPasswordInput.setText("7777");
        change.confirmPasswordInput.setText("7778");
        change.changeButton.performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // With 77 and 7778, both rules fail and the length message is the one shown, so the length
        // check runs before the match check.
        change.newPasswordInput.setText("77");
        change.changeButton.performClick();
        assertEquals("New password must be at least 4 characters", ShadowToast.getTextOfLatestToast());
        change.newPasswordInput.setText("7777");
        change.confirmPasswordInput.setText("7777");
        change.changeButton.performClick();
        // Waiting for the screen to finish covers the round trip before the toast and the server
        // record are checked.
        waitFor(change::isFinishing);
        assertEquals("Password changed successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("7777", StandInServer.shared().user("9876543210").get("password").getAsString());
    }
}
