/*
 * Robolectric tests that drive the launcher home screen with real touch events and check both the
 * page views and the rows ScheduleDAO saves for each page. start installs launcher apps, builds
 * HomeActivity and drains the main looper, and it must run before any helper that reads home.
 * touch, longPress, slide and drag turn window coordinates into a single gesture stream that the
 * DragGridView pages and the ScrollLayout receive as they would on a device. packagesOnScreen
 * reads the saved order back by screen number, so the assertions test what was stored and not only
 * what is drawn. Some tests also set the static Stastic flags directly before calling the
 * receivers and hint activities.
 */
package com.solvilor.greenw.student.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.TestSupport;
import com.solvilor.greenw.student.db.MyDbAdapter;
import com.solvilor.greenw.student.db.ScheduleDAO;
import com.solvilor.greenw.student.db.ScheduleVO;
import com.solvilor.greenw.student.drap.util.DragGridView;
import com.solvilor.greenw.student.drap.util.ScrollLayout;
import com.solvilor.greenw.student.receiver.AppReceiver;
import com.solvilor.greenw.student.receiver.HomeReceiver;
import com.solvilor.greenw.student.util.Stastic;
import com.vc.eye.ui.BootActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode is used here. The gesture tests take their touch points from the laid-out
 * positions and sizes of the icons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
    /**
     * The controller is kept so that a test can later pause, resume, restart or recreate the same
     * HomeActivity instance.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * Installs apps named with a two-digit index (i = 5 gives com.example.app05 labelled App5), so
     * names keep a fixed width. Idling afterwards runs any work the activity posted during
     * creation, before a test asserts anything.
     */
    private HomeActivity start(int apps) {
        for (int i = 0; i < apps; i++) {
            TestSupport.installLauncherApp(String.format("com.example.app%02d", i), "App" + i);
        }
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Scans every saved row and keeps those on the given screen, in the order swichData1 returns
     * them. Screen numbers start at 1, so page(0) holds screen 1. The tests compare this order
     * exactly.
     */
    private List<String> packagesOnScreen(int screen) {
        List<String> names = new ArrayList<>();
        for (ScheduleVO vo : new ScheduleDAO(home, 16).swichData1()) {
            if (vo.getScreen() == screen) {
                names.add(vo.getPackageName());
            }
        }
        return names;
    }

    /**
     * Each child of the ScrollLayout is one page. Index 0 is the first page, whose rows carry
     * screen 1.
     */
    private DragGridView<?> page(int index) {
        return (DragGridView<?>) ((ScrollLayout) home.findViewById(R.id.scrolllay)).getChildAt(index);
    }

    /**
     * downTime and eventTime are both the current uptime, and metaState is 0. Each call starts a
     * new timestamp, even for the moves of a gesture.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A touch at a point of the window, handed to the screen's root as the phone does. */
    private void touch(int action, int[] at) {
        // Dispatching at the decor view sends the event through the whole hierarchy. The grid and
        // the pager then decide for themselves who handles it.
        home.getWindow().getDecorView().dispatchTouchEvent(event(action, at[0], at[1]));
        // Advancing the clock by 20 ms runs handler messages the gesture posted before the next
        // event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Window position plus half the size, using integer division. For example, a view at (40, 100)
     * that is 80 by 60 gives (80, 130).
     */
    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
    }

    /** Holds a finger on an icon of the first page until the long press picks it up. */
    private int[] longPress(int index) {
        int[] at = centre(page(0).getChildAt(index));
        touch(MotionEvent.ACTION_DOWN, at);
        // The clock is moved past the long-press timeout, with 200 ms to spare, while no move is
        // sent. The finger therefore never leaves the touch slop and the long click fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        return at;
    }

    /** Slides the finger in steps, over whatever lies between the two points. */
    private void slide(int[] from, int[] to) {
        // Step i lands at from + (to - from) * i / 6. Multiplying before dividing makes the sixth
        // step land exactly on to. For example, x from 0 to 120 gives 20, 40, 60, 80, 100, 120.
        for (int i = 1; i <= 6; i++) {
            touch(MotionEvent.ACTION_MOVE, new int[] { from[0] + (to[0] - from[0]) * i / 6, from[1] + (to[1] - from[1]) * i / 6 });
        }
    }

    /** Presses an icon, slides it over the icon of index over, then on to a point, and lifts the finger there. */
    private void drag(int index, int over, int[] to) {
        int[] from = longPress(index);
        int[] passed = centre(page(0).getChildAt(over));
        // Passing over another icon first makes the grid react to a hovered slot before the finger
        // goes on to its destination.
        slide(from, passed);
        slide(passed, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    /**
     * A point 10 px right of and 2 px below the top-left corner of homelayout. The drop tests use
     * it as the delete area.
     */
    private int[] deleteArea() {
        int[] at = new int[2];
        home.findViewById(R.id.homelayout).getLocationInWindow(at);
        return new int[] { at[0] + 10, at[1] + 2 };
    }

    @Test
    public void homeScreenShowsInstalledAppsAndOpensOneOnTap() {
        start(3);
        Intent boot = shadowOf(home).getNextStartedActivity();
        assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
        assertEquals(1, Stastic.Permission);

        DragGridView<?> grid = page(0);
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping position 1 launches the second installed app, com.example.app01.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("com.example.app01", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        home.findViewById(R.id.btn_parent_mode).performClick();
        assertEquals(ManageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newAppGoesToTheLastPageWhileItHasRoomElseToANewPage() {
        Context context = RuntimeEnvironment.getApplication();
        ScheduleDAO dao = new ScheduleDAO(context, 16);
        assertEquals(1, dao.addScreenNumber());
        assertEquals(1, dao.locationApp());
        for (int i = 0; i < 16; i++) {
            dao.save(new ScheduleVO(dao.addScreenNumber(), dao.locationApp(), "a" + i, null, "p" + i, "", 1, 1, 0, "1", 1));
        }
        assertEquals(2, dao.addScreenNumber());
        assertEquals(1, dao.locationApp());
        dao.save(new ScheduleVO(dao.addScreenNumber(), dao.locationApp(), "x", null, "x", "", 1, 1, 0, "1", 1));
        assertEquals(2, dao.addScreenNumber());
        assertEquals(2, dao.locationApp());
        dao.deleteApp("x");
        assertEquals(2, dao.addScreenNumber());
        assertEquals(1, dao.locationApp());
    }

    @Test
    public void dragReordersThePageAndSavesTheOrder() {
        start(5);
        // Drags app00 over app01 and drops it where app02 sits. app00 is inserted at the drop slot
        // and the two icons it passed shift left, giving 01, 02, 00, 03, 04.
        drag(0, 1, centre(page(0).getChildAt(2)));

        assertEquals(List.of("com.example.app01", "com.example.app02", "com.example.app00", "com.example.app03",
                "com.example.app04"), packagesOnScreen(1));
        // The icon that was hidden while it was dragged must be shown again after the drop.
        assertEquals(View.VISIBLE, page(0).getChildAt(2).getVisibility());
    }

    @Test
    public void dragToTheRightEdgeMovesTheAppToTheNextPage() {
        // 18 apps fill page 1 with 16 and leave app16 and app17 on page 2.
        start(18);
        assertEquals(16, packagesOnScreen(1).size());
        ScrollLayout pages = home.findViewById(R.id.scrolllay);
        int[] edge = centre(page(0).getChildAt(1));
        // The drop point is moved to 5 px inside the right edge of the pager.
        edge[0] = pages.getWidth() - 5;
        drag(0, 1, edge);

        // app00 and app16 trade pages. app00 takes the first slot of page 2, ahead of app17, and
        // page 1 stays at 16 apps.
        assertEquals(List.of("com.example.app00", "com.example.app17"), packagesOnScreen(2));
        assertEquals(16, packagesOnScreen(1).size());
        assertFalse(packagesOnScreen(1).contains("com.example.app00"));
        assertTrue(packagesOnScreen(1).contains("com.example.app16"));
    }

    @Test
    public void dropOnTheDeleteAreaUninstallsOnlyAnAppTheParentAllows() {
        start(5);
        // Takes the BootActivity intent first, so that the next intent read is the one the drop
        // produces.
        shadowOf(home).getNextStartedActivity();
        drag(3, 2, deleteArea());
        // Dropping app03 on the delete area asks the system to uninstall that package and hides
        // the delete image again.
        Intent delete = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.app03"), delete.getData());
        assertEquals(View.GONE, home.findViewById(R.id.image_delete).getVisibility());

        // 取消 in the uninstall dialog: the app is back on its page
        controller.pause().resume();
        // Pausing and resuming plays the return from the uninstall dialog when nothing was
        // removed. Every icon on the page must be visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, page(0).getChildAt(i).getVisibility());
        }

        // the parent forbids uninstalling app01 in the management screen, then hands the phone back
        ManageTest.setLogin("13900000000");
        controller.pause().stop();
        M_AppActivity apps = Robolectric.buildActivity(M_AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ListView list = apps.findViewById(R.id.listapp);
        // The list rows follow the saved order, so app01's index in packagesOnScreen(1) picks its
        // row. In ManageTest, view_Edit_Btn5 sets uninstallFlag to 1.
        list.getChildAt(packagesOnScreen(1).indexOf("com.example.app01")).findViewById(R.id.view_Edit_Btn5).performClick();
        apps.findViewById(R.id.back_imageButton).performClick();
        // The home screen comes back through restart, start and resume, as when the management
        // screen is left with its back button.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        List<String> before = packagesOnScreen(1);
        // The indices are looked up again in the saved order, not assumed. The drag passes over
        // app00 and drops app01 on the delete area. Because app01 is now flagged, no uninstall
        // intent is started and its row stays.
        drag(before.indexOf("com.example.app01"), before.indexOf("com.example.app00"), deleteArea());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(packagesOnScreen(1).contains("com.example.app01"));
    }

    @Test
    public void aLongPressReleasedWithoutMovingHidesTheDeleteArea() {
        start(2);
        // A long press alone shows the delete image, before any move.
        int[] at = longPress(0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.image_delete).getVisibility());
        touch(MotionEvent.ACTION_UP, at);
        assertEquals(View.GONE, home.findViewById(R.id.image_delete).getVisibility());
        assertEquals(View.VISIBLE, page(0).getChildAt(0).getVisibility());
    }

    @Test
    public void eyeProtectionStartsOnceWhenTheScreenIsCreatedAgain() {
        // Starts with no apps installed, then recreates the activity. The shared start queue must
        // hold exactly one BootActivity across both creations and nothing after it.
        start(0);
        controller.recreate();
        assertEquals(BootActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void appReceiverAddsAndRemovesInstalledApps() {
        start(1);
        // Writes a vcapp row for the package with appgroup 2 before it is installed. installFlag
        // reads this row later.
        MyDbAdapter db = new MyDbAdapter(home);
        ContentValues shopRow = new ContentValues();
        shopRow.put("appname", "New");
        shopRow.put("packagename", "com.example.added");
        shopRow.put("appgroup", 2);
        db.open().insert("vcapp", null, shopRow);
        db.close();
        TestSupport.installLauncherApp("com.example.added", "New");
        // Gives the new app an 8 by 8 bitmap icon, the BitmapDrawable case.
        shadowOf(home.getPackageManager()).setApplicationIcon("com.example.added",
                new BitmapDrawable(home.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        // PACKAGE_ADDED appends the app after app00 on screen 1, grows the first page to two icons
        // and sets installflag to "1".
        new AppReceiver().onReceive(home, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("com.example.app00", "com.example.added"), packagesOnScreen(1));
        assertEquals(2, page(0).getAdapter().getCount());
        assertEquals("1", installFlag(db));

        // PACKAGE_REMOVED deletes the app's page row and grid icon. The vcapp row stays, with
        // installflag set to "0".
        new AppReceiver().onReceive(home, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.added")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("com.example.app00"), packagesOnScreen(1));
        assertEquals(1, page(0).getAdapter().getCount());
        assertEquals("0", installFlag(db));

        // an icon that is not a bitmap (adaptive, vector) still gives the app its place
        TestSupport.installLauncherApp("com.example.vector", "Vector");
        // A ColorDrawable icon covers the case where the app icon is not a BitmapDrawable.
        shadowOf(home.getPackageManager()).setApplicationIcon("com.example.vector", new ColorDrawable(Color.BLUE));
        new AppReceiver().onReceive(home, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.vector")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("com.example.app00", "com.example.vector"), packagesOnScreen(1));
    }

    /**
     * Opens and closes the adapter on each call and reads only com.example.added. The result of
     * moveToFirst is not checked, so the vcapp row must already exist.
     */
    private static String installFlag(MyDbAdapter db) {
        android.database.Cursor c = db.open().rawQuery("select installflag from vcapp where packagename = ?", new String[] { "com.example.added" });
        c.moveToFirst();
        String flag = c.getString(0);
        c.close();
        db.close();
        return flag;
    }

    @Test
    public void homeKeyGuardShowsTheHintsWhileAnotherLauncherIsDefault() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.other.launcher";
        other.activityInfo.name = "com.other.launcher.Home";
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(homeIntent, other);
        Stastic.launcherStatus = 0;

        Stastic.Permission = 0;
        new HomeReceiver().onReceive(context, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Stastic.Permission = 1;
        new HomeReceiver().onReceive(context, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent hint = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HintActivity.class.getName(), hint.getComponent().getClassName());
        new HomeReceiver().onReceive(context, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent spec = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HintSpecActivity.class.getName(), spec.getComponent().getClassName());
        assertEquals("com.other.launcher", spec.getStringExtra("curDefLauncherName"));

        HintSpecActivity hintSpec = Robolectric.buildActivity(HintSpecActivity.class, spec).setup().get();
        // With a launcher named, OK opens that package's app details settings and finishes the
        // hint.
        hintSpec.findViewById(R.id.ok).performClick();
        Intent details = shadowOf(hintSpec).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.other.launcher"), details.getData());
        assertTrue(hintSpec.isFinishing());

        HintSpecActivity noDefault = Robolectric.buildActivity(HintSpecActivity.class,
                new Intent().putExtra("curDefLauncherName", "null")).setup().get();
        noDefault.findViewById(R.id.ok).performClick();
        assertTrue(shadowOf(noDefault).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void hintOpensTheHomeChooser() {
        HintActivity hint = Robolectric.buildActivity(HintActivity.class).setup().get();
        hint.findViewById(R.id.ok).performClick();
        Intent chooser = shadowOf(hint).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // The HOME intent has no component, so the system shows its chooser and does not open a
        // fixed launcher.
        assertFalse(chooser.getComponent() != null);
    }
}
