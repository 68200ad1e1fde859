/*
 * Runs Robolectric tests of the splash screen's routing and app update flow against StandInServer.
 * The class also holds the static helpers text, row, waitFor and nextStarted that the other UI
 * tests import. waitFor polls a condition while advancing the main looper, so background requests
 * and posted UI work can finish before assertions. Update tests raise appVersionCode in the server
 * settings, drive the recorded DownloadManager request to success or failure by hand, and check
 * where the splash goes next.
 */
package com.evremex.xsi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.PrefManager;

import com.evremex.xsi.stub.StandInServer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    @After
    public void noUpdate() {
        StandInServer.shared().reset();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Binds row i of a recycler's adapter into a fresh holder and returns its view. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static View row(RecyclerView rv, int i) {
        // The holder is never added to the recycler, so this reads what binding sets, even for
        // rows that are not on screen.
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds. Each round sleeps so background threads
        // can run, then runs main-looper work due in that time. It returns quietly when time runs
        // out, leaving the caller's assertions to fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    static String nextStarted(android.app.Activity a) throws InterruptedException {
        // peek leaves the intent in place during the wait, and get then consumes it; null is
        // returned if nothing started within the wait.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void freshStartShowsVersionThenLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version 1.0", splash.tvVersion.getText().toString());
        // With no stored user, the splash goes to login.
        assertEquals(LoginActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void storedUserGoesHome() throws Exception {
        new PrefManager(RuntimeEnvironment.getApplication()).saveUser(1, "Ravi Kumar", "9876543210", "5000");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextStarted(splash));
    }

    private DownloadManager.Request offeredUpdate(SplashActivity splash) throws InterruptedException {
        // A download id other than -1 means the update download has been enqueued; the update
        // dialog must be showing and the request must point at the apk.
        waitFor(() -> splash.updateManager.getDownloadId() != -1L);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        DownloadManager dm = (DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(splash.updateManager.getDownloadId());
        assertTrue(shadowOf(request).getUri().toString().endsWith("/app.apk"));
        return request;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        StandInServer.shared().settings().addProperty("appVersionCode", 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DownloadManager.Request request = offeredUpdate(splash);
        // Reporting all 1000 bytes with a success status lets the splash start the package
        // installer and dismiss the dialog.
        shadowOf(request).setTotalSize(1000);
        shadowOf(request).setBytesSoFar(1000);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadShowsErrorAndGoesOn() throws Exception {
        StandInServer.shared().settings().addProperty("appVersionCode", 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A failed download does not stop the app: the splash shows an error toast and still goes
        // to login.
        shadowOf(offeredUpdate(splash)).setStatus(DownloadManager.STATUS_FAILED);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash));
        assertEquals("Download failed. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
