/*
 * Launches the app under Robolectric from the package manager's launch intent and lets the main
 * looper settle. It then draws each screen's decor view into a bitmap and writes that bitmap as a
 * PNG. If MainActivity started another activity, as a first run does, the test takes that intent
 * from the shadow and builds the settings screen from it. Native graphics mode makes drawing
 * produce real pixels.
 */
package com.allevel.stopcigarette;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): Robolectric is the host, so this launches the app there as the launcher
 * would, follows the settings screen that a first run opens, and saves a PNG of each screen under
 * target/screens. Left out of the test run; run it with its own mvn command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(main, "main");

        Intent next = shadowOf(main).getNextStartedActivity();
        // This is null when MainActivity started nothing, and then only the main screen is saved.
        if (next != null) {
            Activity settings = Robolectric.buildActivity(SmokingParamActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            save(settings, "settings");
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + ": " + file.getAbsolutePath());
    }
}
