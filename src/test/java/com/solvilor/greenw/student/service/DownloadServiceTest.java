/*
 * Drives DownloadService against a stub server that serves a 300,000-byte random file as game.apk,
 * covering a full download, pause and restart, cancel, and network loss. Control goes through
 * broadcasts carrying the url and flag 1, which are sent on the application and delivered by
 * idling the main looper. The shared static threadcache maps urls to MyThread downloads and is
 * cleared after each test, so the next test never finds a leftover entry. pausedDownload registers
 * a thread and pauses it before starting it.
 */
package com.solvilor.greenw.student.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.solvilor.greenw.student.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The request reaches the stub because the stub is set as the proxy. The file lands as
     * game.apk in the service's downloads folder, as downloaded() expects.
     */
    private static final String URL = "http://downloads.example/plat/game.apk";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer stub;
    private byte[] apk;
    private ServiceController<DownloadService> controller;
    private DownloadService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The fixed seed makes the served bytes the same on every run, so any mismatch in the
        // saved file can be reproduced.
        apk = new byte[300000];
        new Random(7).nextBytes(apk);
        Files.write(folder.getRoot().toPath().resolve("game.apk"), apk);
        stub = TestSupport.stub(folder.getRoot());
        controller = Robolectric.buildService(DownloadService.class).create();
        service = controller.get();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        stub.stop();
        DownloadService.threadcache.clear();
    }

    private File downloaded() {
        return new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action).putExtra("flag", 1).putExtra("url", URL));
        // Idling delivers the broadcast to receivers registered on the main looper before send
        // returns, so the service has reacted by the time the test checks its state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A download of URL, held paused before it starts. */
    private DownloadService.MyThread pausedDownload() {
        DownloadService.MyThread thread = service.new MyThread(URL, 1);
        DownloadService.threadcache.put(URL, thread);
        // The pause is sent before start, so the thread begins paused.
        // pauseHoldsTheDownloadUntilRestart depends on this to find the thread still alive after
        // 300 ms.
        send(DownloadService.ACTION_PAUSE);
        thread.start();
        return thread;
    }

    @Test
    public void downloadsTheFileAndOffersItForInstall() throws Exception {
        controller.withIntent(new Intent().putExtra("url", URL)).startCommand(0, 1);
        assertEquals(1, service.getNotifyflag());
        // The install activity is started only when the download has ended, so its appearance is
        // the signal to check the cache and the saved bytes.
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(DownloadService.threadcache.containsKey(URL));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void pauseHoldsTheDownloadUntilRestart() throws Exception {
        DownloadService.MyThread thread = pausedDownload();
        Thread.sleep(300);
        assertTrue(thread.isAlive());
        assertTrue(DownloadService.threadcache.containsKey(URL));
        send(DownloadService.ACTION_RESTART);
        // Allows up to 10 seconds for the resumed download to finish. If the thread is still alive
        // after that, the next assertion fails instead of the test hanging.
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void cancelStopsTheDownloadAndForgetsIt() throws Exception {
        DownloadService.MyThread thread = pausedDownload();
        send(DownloadService.ACTION_CANCEL);
        assertFalse(DownloadService.threadcache.containsKey(URL));
        thread.join(10000);
        assertFalse(thread.isAlive());
        // Cancel leaves no file in the downloads folder and starts no install activity.
        assertFalse(downloaded().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        // a pause for the forgotten url is ignored
        send(DownloadService.ACTION_PAUSE);
    }

    @Test
    public void networkLossStopsEveryDownload() throws Exception {
        DownloadService.MyThread thread = pausedDownload();
        // Setting a nonzero flag first shows that the network-loss handling resets it to 0.
        service.setNotifyflag(3);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast below makes the service stop every
        // download and empty the cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        send("android.net.conn.CONNECTIVITY_CHANGE");
        assertEquals(0, service.getNotifyflag());
        assertEquals("网络异常，下载服务停止！", ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadService.threadcache.isEmpty());
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertFalse(downloaded().exists());
    }
}
