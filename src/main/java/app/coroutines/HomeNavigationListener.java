/*
 * Click listener for three home screen buttons chosen by kind: kind 0 opens AddFundsActivity with
 * from_home set, kind 1 opens the support Telegram link, and any other kind opens
 * NotificationsActivity.
 */
package app.coroutines;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.evremex.xsi.ui.AddFundsActivity;
import com.evremex.xsi.ui.HomeActivity;
import com.evremex.xsi.ui.NotificationsActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HomeNavigationListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final int kind;

    public HomeNavigationListener(HomeActivity homeActivity, int kind) {
        this.kind = kind;
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        HomeActivity homeActivity = this.activity;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                Intent intent = new Intent(homeActivity, AddFundsActivity.class);
                intent.putExtra("from_home", true);
                homeActivity.startActivity(intent);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // The message starts as the not-available text and is switched to the failure text
                // just before the attempt, so whichever step fails leaves the matching toast.
                String message = "Telegram support not available";
                if (!StringsKt.isBlank(homeActivity.telegramUsername)) {
                    message = "Could not open Telegram";
                    try {
                        // Full links are opened as given, plain usernames go through t.me
                        String url = StringsKt.startsWith(homeActivity.telegramUsername, "http", false) ? homeActivity.telegramUsername : "https://t.me/" + homeActivity.telegramUsername;
                        Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // startActivity throws when no app can open the link; the exception is
                        // swallowed and the failure toast below is shown instead.
                        homeActivity.startActivity(telegramIntent);
                        return;
                    } catch (Exception unused) {
                    }
                }
                Toast.makeText(homeActivity, message, Toast.LENGTH_SHORT).show();
                return;
            default:
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                homeActivity.startActivity(new Intent(homeActivity, NotificationsActivity.class));
                return;
        }
    }
}
