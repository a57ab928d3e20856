/*
 * Shared helpers for the Robolectric tests. stub starts a StubServer with the shipped school.json
 * data and the given file folder and sets it as the proxy. waitUntil pumps the main looper while
 * background threads run. installLauncherApp registers a package with one launcher activity in
 * Robolectric's package manager. Every caller of stub must stop the returned server itself.
 */
package com.solvilor.greenw.student;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.StubServer;

/** Helpers the tests share: the stub server, waiting for background work, launcher apps. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The stub server on the shipped data file and the given download folder, set as the proxy. */
    public static StubServer stub(File files) throws Exception {
        // Passes port 0, the usual request for any free port; AppStart reads the port actually
        // used back with port().
        return new StubServer(0, new File("stubs/data/school.json"), files).start().useAsProxy();
    }

    /** Runs the main looper until the condition holds (background threads and network included). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Fifteen seconds of wall time in total. Each pass advances the looper by 20 ms and sleeps
        // 20 ms before the next check.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // the main looper's clock moves on too, for work posted with a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives background threads real time to work, because idleFor only moves the
            // looper's own clock.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Installs a package with one launcher activity on the stand-in phone. */
    public static void installLauncherApp(String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.versionCode = 3;
        info.applicationInfo = app;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addOrUpdateActivity(activity);
        // The MAIN action with the LAUNCHER category is what makes the activity show up in
        // launcher queries on the package manager.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }
}
