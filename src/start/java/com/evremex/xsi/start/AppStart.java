/*
 * Boots the app under Robolectric and follows its first screens. start runs a timed loop that
 * keeps advancing the main looper and opens, through launch, whatever the front activity starts
 * next. printTexts then walks the final view tree, and the window is drawn to a PNG. NATIVE
 * graphics mode is what lets that drawing produce real pixels.
 */
package com.evremex.xsi.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evremex.xsi.stub.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a device would: the stand-in server in this JVM (unless -Dapi.base.url is
 * given), then the manifest's launcher activity and each activity it opens, for a few seconds.
 * Prints the activity in front with its visible texts and saves its window to target/start.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        if (System.getProperty("api.base.url") == null) StandInServer.shared();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = launch(intent);
        // The run length comes from the start.seconds property and defaults to 5. For example,
        // -Dstart.seconds=10 sets a deadline 10000 ms ahead.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            // The real sleep gives background threads time to answer. Idling the looper then runs
            // the main-thread work they posted.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(front).getNextStartedActivity();
            // Only the current front activity is polled, so an intent started by an earlier,
            // replaced screen is not followed. Intents without a component are skipped.
            if (next != null && next.getComponent() != null) front = launch(next);
        }
        View root = front.getWindow().getDecorView();
        System.out.println("Front activity: " + front.getClass().getName());
        printTexts(root);
        // createBitmap rejects a zero width or height, so this relies on setup() having laid out
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named component is not an Activity. setup()
        // drives the activity through create, start and resume until it is visible.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view) {
        // Returning here prunes the whole subtree, because children of a hidden view are not shown
        // either.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets instead, so blank input fields still
            // appear in the output. A missing hint prints as [null].
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? "[" + text.getHint() + "]" : text.getText();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
