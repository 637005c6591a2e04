/*
 * Runs the app as one Robolectric test: starting from MainActivity, it follows each started intent
 * to its activity and then records the last screen reached. Whatever happens, it closes the device
 * host and stops the server at the end.
 */
package com.oblarel.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command of the phone app (see README): the API server stand-in, then the app's launcher
 * activity under Robolectric, following the activities it starts. Writes the screen's visible texts
 * and a PNG to target/phone-app/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class PhoneAppRunner {

    @Test
    public void run() throws Exception {
        // Started before the try, so the finally block can always stop it.
        ApiServer server = DeviceHost.start();
        try {
            Activity activity = DeviceHost.show(MainActivity.class, null);
            DeviceHost.run(2000);
            // getNextStartedActivity removes the intent it returns, so each pass moves to the
            // newest activity, and the loop ends at the first one that starts nothing. asSubclass
            // throws ClassCastException if the named class is not an Activity.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                activity = DeviceHost.show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                DeviceHost.run(2000);
            }

            File dir = new File("target/phone-app");
            dir.mkdirs();
            View root = activity.getWindow().getDecorView();
            try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
                out.println(activity.getClass().getName());
                texts(root, out);
            }
            // Sized to the decor view's laid-out size; drawing into it gives real pixels because
            // the class runs in native graphics mode.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Screen written to " + dir.getAbsolutePath());
        } finally {
            DeviceHost.close();
            server.stop();
        }
    }

    // Walks the tree depth-first in child order and prints each TextView's text, including
    // subclasses such as buttons. A view that is not shown, by itself or through an ancestor, is
    // skipped along with its whole subtree.
    private static void texts(View view, PrintWriter out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
