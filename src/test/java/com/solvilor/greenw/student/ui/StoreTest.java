/*
 * Robolectric tests of the student app store: the home screen opens a tabbed shop whose four tabs
 * each list the catalogue rows of one group. Each row shows an install button that starts
 * DownloadService with the app's address, or an uninstall button that opens the system delete
 * screen, depending on its installed flag. Rows come from the shipped catalogue plus any the test
 * inserts into the vcapp table first. Network state, a package-added broadcast and a stub file
 * server are set up where a test needs them; the last two tests check the web page screen and the
 * widget layout alone.
 */
package com.solvilor.greenw.student.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.TestSupport;
import com.solvilor.greenw.student.db.MyDbAdapter;
import com.solvilor.greenw.student.receiver.AppReceiver;
import com.solvilor.greenw.student.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Inserts one catalogue row straight into the vcapp table; group picks the tab that lists it
     * and installed 1 marks it installed, while size and uninstall flag are fixed. Call it before
     * the tab is built so the list includes the row.
     */
    private static void storeApp(String name, String packageName, int group, int installed) {
        MyDbAdapter db = new MyDbAdapter(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("appname", name);
        row.put("appsize", "2.1M");
        row.put("packagename", packageName);
        row.put("installflag", installed);
        row.put("uninstallflag", 0);
        row.put("appgroup", group);
        db.open().insert("vcapp", null, row);
        db.close();
    }

    /**
     * Asks the adapter for a fresh row with nothing to recycle, so the row shows the adapter's
     * current data without the list being laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.wenjianming)).getText().toString());
        }
        return names;
    }

    /**
     * Builds one tab's activity by itself, outside the tab host, and returns its list.
     */
    private static ListView tab(Class<? extends ListActivity> group) {
        return Robolectric.buildActivity(group).setup().get().getListView();
    }

    @Test
    public void freshStoreListsTheShippedCatalogueByGroupAndDownloadsFromIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_study_source).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The home screen can start other activities before the shop, so started intents are taken
        // until the ShoppingActivity one turns up.
        while (!ShoppingActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(home).getNextStartedActivity();
        }
        ShoppingActivity shop = Robolectric.buildActivity(ShoppingActivity.class, open).setup().get();
        TabHost tabs = shop.getTabHost();
        assertEquals("xuexi", tabs.getCurrentTabTag());
        // Tabs are switched by index; the first is tagged "xuexi" and index 3 "youxi".
        tabs.setCurrentTab(3);
        assertEquals("youxi", tabs.getCurrentTabTag());
        // each tab's list, as the tab host starts it
        assertEquals(List.of("Calculator", "Calendar", "Notepad"), names(tab(ShopBaseActivity.class)));
        assertEquals(List.of("Dict", "MathDrill", "Pinyin"), names(tab(ShopStudyActivity.class)));
        assertEquals(List.of("Music", "Painter", "Stories"), names(tab(ShopXiuXianActivity.class)));
        ListView games = tab(ShopGameActivity.class);
        assertEquals(List.of("Chess", "Sudoku", "Puzzle"), names(games));

        // 安装 downloads the app's file from the stub
        StubServer stub = TestSupport.stub(new File("stubs/data/files"));
        try {
            // Clears earlier starts so the wait below only sees an activity started after the
            // download.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // Row 1 of the games tab is Sudoku, so its install button must ask for Sudoku.apk.
            row(games, 1).findViewById(R.id.view_Edit_Btn1).performClick();
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("http://downloads.example/plat/Sudoku.apk", download.getStringExtra("url"));
            // The service is built and started by hand with the captured intent, with no flags and
            // start id 1.
            DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
            // The test takes the next started activity as the sign the download is saved, then
            // compares the bytes with the stub's copy.
            TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/Sudoku.apk").toPath()), Files.readAllBytes(
                    new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Sudoku.apk").toPath()));
        } finally {
            stub.stop();
            // threadcache is static, so it is cleared for later tests even when an assertion
            // fails.
            DownloadService.threadcache.clear();
        }
    }

    @Test
    public void groupListDownloadsOrUninstallsItsApps() {
        storeApp("Notes", "com.example.notes", 1, 1);
        ShopBaseActivity base = Robolectric.buildActivity(ShopBaseActivity.class).setup().get();
        ListView list = base.getListView();
        // The base tab's three shipped rows plus the inserted Notes make four, with Notes last at
        // position 3.
        assertEquals(4, list.getAdapter().getCount());

        View notInstalled = row(list, 0);
        assertEquals("Calculator", ((TextView) notInstalled.findViewById(R.id.wenjianming)).getText().toString());
        assertEquals(View.GONE, notInstalled.findViewById(R.id.view_Edit_Btn2).getVisibility());
        notInstalled.findViewById(R.id.view_Edit_Btn1).performClick();
        Intent download = shadowOf(base).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://downloads.example/plat/Calculator.apk", download.getStringExtra("url"));

        View installed = row(list, 3);
        // The installed row hides install, and its uninstall button opens the delete screen for
        // its own package.
        assertEquals(View.GONE, installed.findViewById(R.id.view_Edit_Btn1).getVisibility());
        installed.findViewById(R.id.view_Edit_Btn2).performClick();
        Intent delete = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), delete.getData());

        // Wi-Fi and mobile are both reported disconnected, so the same install click must start no
        // service and only show the network toast.
        ConnectivityManager cm = (ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        row(list, 0).findViewById(R.id.view_Edit_Btn1).performClick();
        assertNull(shadowOf(base).getNextStartedService());
        assertEquals("网络异常，请检查你的网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyListRefreshesWhenItsAppIsInstalled() {
        ShopStudyActivity study = Robolectric.buildActivity(ShopStudyActivity.class).setup().get();
        ListView list = study.getListView();
        // Row 0 of the study tab is Dict, not yet installed, so its install button shows.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.view_Edit_Btn1).getVisibility());

        TestSupport.installLauncherApp("com.example.dict", "Dict");
        shadowOf(study.getPackageManager()).setApplicationIcon("com.example.dict",
                new BitmapDrawable(study.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The receiver is called directly with the package-added broadcast; the open list must
        // update at once, hiding both buttons on Dict while MathDrill in row 1 keeps its install
        // button.
        new AppReceiver().onReceive(study, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.dict")));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.view_Edit_Btn1).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.view_Edit_Btn2).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.view_Edit_Btn1).getVisibility());
    }

    @Test
    public void webPageLoadsItsAddressAndFillsTheDeviceId() {
        // The device id holds a quote to check escaping in the script: 86'00 must appear as
        // 86\'00.
        Intent intent = new Intent().putExtra("url", "http://www.schoolapp.example/").putExtra("title", "掌中英语")
                .putExtra("imei", "86'00");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("掌中英语", web.getTitle().toString());
        // The web view is the first child of the content frame, so the activity uses it as its
        // whole content.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.schoolapp.example/", shadowOf(view).getLastLoadedUrl());
        // A progress report is what makes the page run the script that fills the DeviceID field.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 10);
        assertEquals("javascript:document.getElementById('DeviceID').value='86\\'00'", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void widgetLayoutPlacesAChildAtItsSize() {
        WidgetLayout widget = new WidgetLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        // Places the child at x 10, y 20 with width 120 and height 80; after an exact 480 by 800
        // measure and layout it must have exactly that size.
        widget.addInScreen(child, 10, 20, 120, 80);
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 480, 800);
        assertEquals(120, child.getWidth());
        assertEquals(80, child.getHeight());
        // The child has no long-click handling, so the long click reports false.
        assertEquals(false, child.performLongClick());
    }
}
