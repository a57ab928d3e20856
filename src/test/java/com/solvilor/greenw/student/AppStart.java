/*
 * Starts the app's HomeActivity under Robolectric, with the stub server answering its requests. It
 * lays the window out at a fixed 480 by 800 pixels, prints the text of every visible text view and
 * saves a PNG of the screen to target/home.png. Three launcher apps are installed before the
 * activity starts, so the home screen has apps to pick up on its first start. The stub server's
 * port is printed next to the image path.
 */
package com.solvilor.greenw.student;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilor.greenw.student.ui.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start: HomeActivity under Robolectric (standing in for the phone) with the stub
 * server running on stubs/data. It prints what the screen shows and saves target/home.png.
 * Surefire leaves it out of the test run; `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer stub = TestSupport.stub(new File("stubs/data/files"));
        // the phone's own launcher apps, which the home screen takes in on its first start
        for (String[] app : new String[][] { { "com.android.calculator2", "Calculator" },
                { "com.android.deskclock", "Clock" }, { "com.android.camera", "Camera" } }) {
            TestSupport.installLauncherApp(app[0], app[1]);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // Measuring and laying out by hand with EXACTLY specs fixes the frame at 480 by 800, so
        // the printed text and the drawn image do not depend on the default display size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("=== the home screen shows ===");
        print(root);
        // The bitmap matches the laid-out frame. With native graphics mode, draw renders real
        // pixels into it, which compress writes as a lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved " + png.getAbsolutePath() + " (stub server on port " + stub.port() + ") ===");
        stub.stop();
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so only text a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text print no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
