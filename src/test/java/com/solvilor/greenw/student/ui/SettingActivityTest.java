/*
 * Robolectric tests drive the student settings screen and the screens it opens, checking what each
 * preference starts and what each screen writes to system settings. Preference clicks go through
 * one helper that idles the main looper and takes the next started activity, so every assertion
 * sees only the intent its own click produced. The update checks share the static version fields
 * in Stastic, which are set before the update screen is built, and a stub server that serves
 * whatever folder the test fills.
 */
package com.solvilor.greenw.student.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.TestSupport;
import com.solvilor.greenw.student.service.DownloadService;
import com.solvilor.greenw.student.util.Stastic;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * A new empty folder per test; the failing update check serves it with nothing copied in, so
     * there is no version.json to fetch.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Looks up the preference by key, clicks it against the preference screen, then runs pending
     * main-looper work so any started activity or toast is recorded; returns null when the click
     * started nothing. getNextStartedActivity removes the intent it returns, so calls in a row
     * never see an earlier click's intent.
     */
    @SuppressWarnings("deprecation")
    private static Intent click(SettingActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        preference.performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsOpenTheSystemScreensAndTheAppsOwn() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, click(settings, "WLAN").getAction());
        assertEquals(Settings.ACTION_SOUND_SETTINGS, click(settings, "SOUND").getAction());
        assertEquals(AppManageActivity.class.getName(), click(settings, "APPLICATIONS").getComponent().getClassName());
        assertEquals(UpDateActivity.class.getName(), click(settings, "UPDATA").getComponent().getClassName());
        assertEquals(TetherActivity.class.getName(), click(settings, "TETHER").getComponent().getClassName());
        // MYHOT starts no activity, so the helper returns null and the screen answers only with
        // the toast checked next.
        assertEquals(null, click(settings, "MYHOT"));
        assertEquals("研发中，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtonePickedBecomesTheDefault() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent picker = click(settings, "RING");
        assertEquals("android.intent.action.RINGTONE_PICKER", picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Hands the picked tone back as if the picker finished with RESULT_OK; the activity must
        // then store it as the default ringtone, read back below through RingtoneManager.
        shadowOf(settings).receiveResult(picker, SettingActivity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone, RingtoneManager.getActualDefaultRingtoneUri(settings, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void brightnessDialogSetsAndCancelRestores() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Brightness and manual mode are written before the dialog opens, because the slider's
        // starting position is taken from them.
        Settings.System.putInt(settings.getContentResolver(), "screen_brightness", 150);
        Settings.System.putInt(settings.getContentResolver(), "screen_brightness_mode",
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        click(settings, "AUTOLIGHT");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.noSensorTv).getVisibility());
        // the slider starts where the brightness is, above the minimum of 30
        assertEquals(120, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(20);
        // The slider is offset by the minimum: progress 20 plus 30 writes 50, and the write
        // happens as the slider moves, before any button is pressed.
        assertEquals(50, Settings.System.getInt(settings.getContentResolver(), "screen_brightness", 0));
        // Cancel must put back the value from when the dialog opened, 150, not the 50 written
        // while sliding.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, Settings.System.getInt(settings.getContentResolver(), "screen_brightness", 0));
    }

    @Test
    public void appManagerOpensTheDetailsOfTheTappedApp() {
        // Installs a launcher app so the app manager has a known entry; its row position is not
        // fixed, so the loop scans the adapter items by package name.
        TestSupport.installLauncherApp("com.example.calc", "Calculator");
        AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.appListView);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("com.example.calc".equals(((android.content.pm.ApplicationInfo) list.getAdapter().getItem(i)).packageName)) {
                position = i;
            }
        }
        // The click passes no view and uses the position as id; the screen must open the system
        // details page for that row's package.
        list.performItemClick(null, position, position);
        Intent details = shadowOf(manage).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.example.calc"), details.getData());
    }

    @Test
    public void hotspotNeedsAnEightCharacterPassword() {
        TetherActivity tether = Robolectric.buildActivity(TetherActivity.class).setup().get();
        WifiManager wifi = (WifiManager) tether.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ((EditText) tether.findViewById(R.id.txt_pwd)).setText("1234567");
        // A seven-character password is rejected with a toast and Wi-Fi stays on; the
        // eight-character one below is accepted and Wi-Fi ends up off.
        tether.openTether(null);
        assertEquals("密码至少8位", ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.isWifiEnabled());
        ((EditText) tether.findViewById(R.id.txt_pwd)).setText("12345678");
        tether.openTether(null);
        assertFalse(wifi.isWifiEnabled());
    }

    /**
     * Starts a stub on the given folder, builds the update screen and waits until the new-version
     * label has any text, which happens both when a newer version is found and when the check
     * fails. The stub is stopped in finally even if the wait throws.
     */
    private UpDateActivity update(File files) throws Exception {
        StubServer stub = TestSupport.stub(files);
        try {
            UpDateActivity update = Robolectric.buildActivity(UpDateActivity.class).setup().get();
            TestSupport.waitUntil(() -> ((android.widget.TextView) update.findViewById(R.id.VerNameTv)).length() > 0);
            return update;
        } finally {
            stub.stop();
        }
    }

    @Test
    public void updateCheckOffersANewerVersionForDownload() throws Exception {
        // These fields are static, so each update test sets them before building the screen; here
        // the installed version is 1, named "1.0".
        Stastic.localVersion = 1;
        Stastic.localVersionName = "1.0";
        // Copies the stub's version.json into the served folder, so the check finds "1.1", newer
        // than the installed 1.
        Files.copy(new File("stubs/data/files/version.json").toPath(), folder.getRoot().toPath().resolve("version.json"));
        UpDateActivity update = update(folder.getRoot());
        assertEquals("1.1", ((android.widget.TextView) update.findViewById(R.id.VerNameTv)).getText().toString());
        assertEquals("1.0", ((android.widget.TextView) update.findViewById(R.id.NowVerNameTv)).getText().toString());
        View button = update.findViewById(R.id.UpDate_Btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The download button starts DownloadService, with the apk address in its "url" extra,
        // rather than an activity.
        Intent download = shadowOf(update).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://downloads.example/plat/app_stu.apk", download.getStringExtra("url"));
    }

    @Test
    public void failedUpdateCheckKeepsTheInstalledVersion() throws Exception {
        Stastic.localVersion = 1;
        // No version file is served, so the label falls back to the already-latest message and the
        // download button is gone.
        UpDateActivity update = update(folder.getRoot());
        assertEquals("已经是最新版本", ((android.widget.TextView) update.findViewById(R.id.VerNameTv)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.UpDate_Btn).getVisibility());
    }
}
