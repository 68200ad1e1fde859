/*
 * Maps each drawer item id to an action on HomeActivity. Most items open a page through
 * navigateTo, while logout ends the session and share and videos hand off to other apps. Three
 * items open WhatsApp. The handler returns true for every id, unmatched ones included, so the view
 * treats each pick as handled.
 */
package navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import com.evremex.xsi.R;
import com.evremex.xsi.ui.ChangePasswordActivity;
import com.evremex.xsi.ui.ChartsListActivity;
import com.evremex.xsi.ui.GameRatesActivity;
import com.evremex.xsi.ui.HomeActivity;
import com.evremex.xsi.ui.LanguageSelectActivity;
import com.evremex.xsi.ui.LoginActivity;
import com.evremex.xsi.ui.NoticeBoardActivity;
import com.evremex.xsi.ui.NotificationsActivity;
import com.evremex.xsi.ui.PassbookActivity;
import com.evremex.xsi.ui.ProfileActivity;
import com.evremex.xsi.ui.WalletActivity;
import com.google.android.material.navigation.NavigationView;

/**
 * The home drawer: the same entries as the pages' drawer (BasePageActivity.navigateTo), with the
 * home screen's share link and WhatsApp contact. The drawer closes after every pick.
 */
public final class NavigationItemHandler implements NavigationView.OnNavigationItemSelectedListener {
    public final int kind;
    public final HomeActivity activity;

    public NavigationItemHandler(int kind, HomeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        HomeActivity home = this.activity;
        int id = item.getItemId();
        home.drawerLayout.closeDrawers();
        if (id == R.id.nav_funds) {
            home.navigateTo(WalletActivity.class);
        } else if (id == R.id.nav_passbook) {
            home.navigateTo(PassbookActivity.class);
        } else if (id == R.id.nav_change_mpin) {
            home.navigateTo(ChangePasswordActivity.class);
        } else if (id == R.id.nav_language) {
            home.navigateTo(LanguageSelectActivity.class);
        } else if (id == R.id.nav_charts) {
            home.navigateTo(ChartsListActivity.class);
        } else if (id == R.id.nav_game_rate) {
            home.navigateTo(GameRatesActivity.class);
        } else if (id == R.id.nav_notice) {
            home.navigateTo(NoticeBoardActivity.class);
        } else if (id == R.id.nav_notification) {
            home.navigateTo(NotificationsActivity.class);
        } else if (id == R.id.nav_settings) {
            home.navigateTo(ProfileActivity.class);
        } else if (id == R.id.nav_logout) {
            // Clears every key in this preferences file, then starts login with NEW_TASK and
            // CLEAR_TASK so the back stack is emptied and back cannot return to home.
            home.getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE).edit().clear().apply();
            Intent intent = new Intent(home, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            home.startActivity(intent);
            home.finish();
        } else if (id == R.id.nav_share) {
            // A blank or whitespace-only link gets a toast instead of an empty share.
            if (home.getShareLink().trim().isEmpty()) {
                Toast.makeText(home, "Share link not available", Toast.LENGTH_SHORT).show();
            } else {
                String appName = home.getString(R.string.app_name);
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, appName);
                send.putExtra(Intent.EXTRA_TEXT, "Hey! Join " + appName + " and start winning today! Download now: " + home.getShareLink());
                // The chooser asks which app to share with on every use, with the app name as the
                // subject.
                home.startActivity(Intent.createChooser(send, "Share via"));
            }
        } else if (id == R.id.nav_videos) {
            String url = home.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE).getString("website", "");
            url = url == null ? "" : url.trim();
            if (!url.isEmpty() && !url.startsWith("http")) url = "https://" + url;
            if (url.isEmpty()) url = "https://www.youtube.com";
            // With no app able to open the URL, startActivity throws ActivityNotFoundException,
            // which ends here as a toast.
            try {
                home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Toast.makeText(home, "Could not open videos", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_how_to_play || id == R.id.nav_users_idea || id == R.id.nav_whatsapp_group) {
            home.openWhatsApp();
        }
        return true;
    }
}
