/*
 * Drives the eye-care menu and settings screens under Robolectric and checks what each tap
 * launches, stores or shows. Tests build real activities with setup(), click views by id, then
 * read results through shadows: the next started activity or service, the latest dialog or toast,
 * and the preferences file named by Constants.SPNAME. The helpers prefs, started and answer are
 * shared by every test, and answer always acts on the most recently shown dialog, so it must
 * follow the tap that opens one. A custom ActivityManager shadow lets one test choose which
 * services look running.
 */
package com.vc.eye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.TestSupport;
import com.solvilor.greenw.student.service.DownloadService;
import com.solvilor.greenw.student.ui.HomeActivity;
import com.solvilor.greenw.student.ui.WebViewActivity;
import com.vc.eye.service.ProtectService;
import com.vc.eye.ui.AboutUsActivity;
import com.vc.eye.ui.AdviceActivity;
import com.vc.eye.ui.EyeExercisesActivity;
import com.vc.eye.ui.MainActivity;
import com.vc.eye.ui.MoreAppsActivity;
import com.vc.eye.ui.ProtectActivity;
import com.vc.eye.ui.SelectProtectBgActivity;
import com.vc.eye.ui.SettingsActivity;
import com.vc.eye.util.Constants;
import com.vc.eye.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test method gets a fresh Robolectric application, so preferences written in one test do not
 * reach the next; static fields such as RunningServices.running do outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeMenuTest {

    /**
     * Opens the same preferences file the app uses, so a test can seed values before a screen
     * reads them or check what a screen saved.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
    }

    /**
     * Pops the next queued activity launch and returns its class name, or null when nothing was
     * launched; because the queue is consumed, calling it right after each tap pairs every launch
     * with its own tap.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Types into the shown CustomDialog and presses its positive button. */
    private static void answer(String password, String confirm) {
        // Whether a failed attempt keeps the dialog open or a new one appears, the next call
        // reaches whichever dialog was shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwdEt)).setText(password);
        // A null confirm leaves the second field untouched, for dialogs that only ask for the
        // current password.
        if (confirm != null) {
            ((EditText) dialog.findViewById(R.id.pwdConfirm)).setText(confirm);
        }
        dialog.findViewById(R.id.positiveBtn).performClick();
    }

    @Test
    public void menuOpensEachScreenAndSettingsBehindThePassword() {
        // With no password stored yet, the settings tap launches SettingsActivity directly, with
        // no dialog in between.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started(menu));
        menu.findViewById(R.id.experience).performClick();
        // The experience launch is read in full rather than through started, because the test also
        // needs its IS_EXPERIENCE extra to be true.
        Intent experience = shadowOf(menu).getNextStartedActivity();
        assertEquals(ProtectActivity.class.getName(), experience.getComponent().getClassName());
        assertTrue(experience.getBooleanExtra(Constants.IS_EXPERIENCE, false));
        menu.findViewById(R.id.advice).performClick();
        assertEquals(AdviceActivity.class.getName(), started(menu));
        menu.findViewById(R.id.eyeExercises).performClick();
        assertEquals(EyeExercisesActivity.class.getName(), started(menu));
        menu.findViewById(R.id.moreApps).performClick();
        assertEquals(MoreAppsActivity.class.getName(), started(menu));
        menu.findViewById(R.id.aboutUs).performClick();
        assertEquals(AboutUsActivity.class.getName(), started(menu));

        // Seeding a password makes the next settings tap show the password dialog instead of
        // launching; commit writes synchronously, so the click handler already sees it.
        prefs().edit().putString(Constants.SP_KEY_PASSWORD, "123456").commit();
        menu.findViewById(R.id.settings).performClick();
        // A wrong password shows the error toast and launches nothing, so started returns null.
        answer("654321", null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(started(menu));
        // A new attempt needs a new tap, and the correct password then opens settings.
        menu.findViewById(R.id.settings).performClick();
        answer("123456", null);
        assertEquals(SettingsActivity.class.getName(), started(menu));
    }

    /** Running services as the phone hands them over (an ArrayList, which the app's code expects). */
    @Implements(ActivityManager.class)
    public static class RunningServices extends ShadowActivityManager {
        /**
         * Static so the test can fill it before the shadowed ActivityManager exists; it also
         * survives between tests, which is why the test using it clears it first.
         */
        static List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();

        @Implementation
        @Override
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            // Returns a copy on every call so the app cannot change the list the test fills.
            return new ArrayList<>(running);
        }
    }

    @Test
    @Config(shadows = RunningServices.class)
    public void closingTheMenuStartsTheServiceOnlyWhenItIsNotRunning() {
        // Cleared first because the static list may still hold an entry added by an earlier run of
        // this test.
        RunningServices.running.clear();
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroying the menu while no ProtectService is listed as running makes it start that
        // service on the application.
        controller.destroy();
        assertEquals(ProtectService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Listing a RunningServiceInfo whose component is ProtectService makes the service look
        // alive, so the second destroy must start nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, ProtectService.class);
        RunningServices.running.add(running);
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void homeKeyLeavesTheMenuAndArmsTheReminder() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A close-system-dialogs broadcast with reason homekey stands for a home press; idling the
        // main looper delivers it to the menu's receiver.
        menu.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
        boolean armed = false;
        // Every broadcast sent so far is recorded, so the loop accepts ACTION_START_PROTECT
        // anywhere in the list rather than relying on order.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            armed |= Constants.ACTION_START_PROTECT.equals(sent.getAction());
        }
        assertTrue(armed);
    }

    @Test
    public void settingsSaveTimesTypeAndActivity() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // On fresh preferences the rest-time field starts at 20.
        assertEquals("20", ((EditText) settings.findViewById(R.id.restTimeEt)).getText().toString());
        settings.findViewById(R.id.isActiveCheckBox).performClick();
        // The active box is written as soon as it is toggled, before any save; reading with a
        // default of true proves false was really stored.
        assertFalse(prefs().getBoolean(Constants.SP_KEY_IS_ACTIVE, true));
        // a cleared time saves nothing and keeps the screen open
        ((EditText) settings.findViewById(R.id.restTimeEt)).setText("");
        settings.findViewById(R.id.saveBtn).performClick();
        assertEquals("请填写时间", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        ((EditText) settings.findViewById(R.id.restTimeEt)).setText("30");
        ((EditText) settings.findViewById(R.id.protectTimeEt)).setText("40");
        ((RadioGroup) settings.findViewById(R.id.radioGroup)).check(R.id.radioBtn2);
        // A valid save stores both times as ints taken from the text fields (30 and 40) and the
        // checked radioBtn2 as type 2, then finishes the screen.
        settings.findViewById(R.id.saveBtn).performClick();
        assertEquals(30, prefs().getInt(Constants.SP_KEY_REST_INTERVAL, 0));
        assertEquals(40, prefs().getInt(Constants.SP_KEY_PROTECT_TIME, 0));
        assertEquals(2, prefs().getInt(Constants.SP_KEY_PROTECT_TYPE, 0));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void musicIsStoredOnlyWhenATrackIsPicked() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Choosing the music option opens a list dialog of tracks.
        settings.findViewById(R.id.radioBtn1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling with the negative button puts the radio group back on radioBtn0, so the music
        // type is not kept.
        dialog.findViewById(R.id.negativeBtn).performClick();
        assertEquals(R.id.radioBtn0, ((RadioGroup) settings.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());

        settings.findViewById(R.id.radioBtn1).performClick();
        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(6, tracks.getAdapter().getCount());
        // Clicking position 3 stores that position itself as the track index, together with
        // protect type 1, and leaves the music option checked.
        tracks.performItemClick(null, 3, 3);
        assertEquals(1, prefs().getInt(Constants.SP_KEY_PROTECT_TYPE, 0));
        assertEquals(3, prefs().getInt(Constants.SP_KEY_PROTECT_MUSIC, 0));
        assertEquals(R.id.radioBtn1, ((RadioGroup) settings.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void passwordIsSetClosedAndChangedByTheRules() {
        // The set, change and clear flows run in order, each relying on the password the step
        // before stored.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView open = settings.findViewById(R.id.pwdOpen);
        // With no password stored, the open control shows the label it has while the password is
        // off.
        assertEquals("开启密码", open.getText().toString());
        open.performClick();
        // Empty fields are rejected before any length check.
        answer("", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Lengths 5 and 17 both get the same length toast, bracketing the accepted range of 6 to
        // 16 characters.
        answer("12345", "12345");
        assertEquals("密码长度应为6-16位", ShadowToast.getTextOfLatestToast());
        answer("12345678901234567", "12345678901234567");
        assertEquals("密码长度应为6-16位", ShadowToast.getTextOfLatestToast());
        // Six valid characters that differ from the confirmation are refused, and the empty stored
        // value shows nothing was written.
        answer("123456", "123457");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString(Constants.SP_KEY_PASSWORD, ""));
        // Matching input is saved and the same control switches to the label it shows while a
        // password is set.
        answer("123456", "123456");
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", prefs().getString(Constants.SP_KEY_PASSWORD, ""));
        assertEquals("关闭密码", open.getText().toString());

        // Changing the password first asks for the current one; a wrong one gets the error toast.
        settings.findViewById(R.id.pwdEdit).performClick();
        answer("000000", null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Once the current password is accepted, a second dialog asks for the new one with
        // confirmation; the seven-character 6543210 fits 6 to 16 and replaces the old value.
        answer("123456", null);
        answer("6543210", "6543210");
        assertEquals("6543210", prefs().getString(Constants.SP_KEY_PASSWORD, ""));

        // With a password set the open control now clears it, but only after the current password;
        // the outdated 123456 is refused and the stored value stays.
        open.performClick();
        answer("123456", null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("6543210", prefs().getString(Constants.SP_KEY_PASSWORD, ""));
        open.performClick();
        // The right password clears the stored value to empty and the label goes back to its
        // password-off form.
        answer("6543210", null);
        assertEquals("", prefs().getString(Constants.SP_KEY_PASSWORD, ""));
        assertEquals("开启密码", open.getText().toString());
    }

    @Test
    public void backgroundIsPickedWithWrapAroundAndStored() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The background entry starts the picker for a result; the captured intent launches the
        // picker here and later routes its result back.
        settings.findViewById(R.id.bgEdit).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        SelectProtectBgActivity picker = Robolectric.buildActivity(SelectProtectBgActivity.class, pick).setup().get();
        TextView position = picker.findViewById(R.id.tv_current_select_protect_bg);
        // Positions are shown one-based out of four, starting at the first on fresh preferences.
        assertEquals("1/4", position.getText().toString());
        // Stepping back from the first wraps to the last, and three steps forward from 4/4 go to
        // 1/4, 2/4, then 3/4.
        picker.click(picker.findViewById(R.id.btn_pre_select_protect_bg));
        assertEquals("4/4", position.getText().toString());
        picker.click(picker.findViewById(R.id.btn_next_select_protect_bg));
        picker.click(picker.findViewById(R.id.btn_next_select_protect_bg));
        picker.click(picker.findViewById(R.id.btn_next_select_protect_bg));
        assertEquals("3/4", position.getText().toString());
        // Submitting sets the submit result code; receiveResult then hands that code and data to
        // the settings screen as if the picker had returned.
        picker.click(picker.findViewById(R.id.btn_submit_select_protect_bg));
        assertEquals(Constants.RESULT_CODE_SUBMIT_SET_PROTECT_BACKGROUND, shadowOf(picker).getResultCode());
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The stored 2 is the zero-based index of the third entry, and the settings screen shows
        // that entry's name.
        assertEquals(2, prefs().getInt(Constants.SP_KEY_PROTECT_BG, 0));
        assertEquals("背景三", ((TextView) settings.findViewById(R.id.bgSelectNameTv)).getText().toString());

        // Opened without an intent, a new picker starts at the stored index, so it shows 3/4; back
        // then reports the cancel result code.
        SelectProtectBgActivity cancelled = Robolectric.buildActivity(SelectProtectBgActivity.class).setup().get();
        assertEquals("3/4", ((TextView) cancelled.findViewById(R.id.tv_current_select_protect_bg)).getText().toString());
        cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Constants.RESULT_CODE_CANCEL_SET_PROTECT_BACKGROUND, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void customDialogShowsTheControlsOfItsType() {
        // The menu activity only serves as a context for showing the dialogs.
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The plain password type hides the confirmation field, while the change-password type
        // shows it.
        CustomDialog pwd = new CustomDialog(context, CustomDialog.TYPE_PWD);
        pwd.show();
        assertEquals(View.GONE, pwd.getPwdConfirmEt().getVisibility());
        CustomDialog change = new CustomDialog(context, CustomDialog.TYPE_CHPWD);
        change.show();
        assertEquals(View.VISIBLE, change.getPwdConfirmEt().getVisibility());
        // The list type shows its list and hides the positive button, so a choice is made by
        // tapping an item.
        CustomDialog list = new CustomDialog(context, CustomDialog.TYPE_LIST);
        list.show();
        list.setTitle("选择音乐");
        assertEquals(View.VISIBLE, list.getListView().getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.positiveBtn).getVisibility());
        // The back key dismisses the list dialog.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(list.isShowing());
    }

    @Test
    public void adviceAndAboutCloseOnBack() {
        // Both screens share the back_imageButton id, and tapping it finishes the activity.
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        advice.findViewById(R.id.back_imageButton).performClick();
        assertTrue(advice.isFinishing());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.back_imageButton).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void moreAppsOpenHomeTheWebAndTheOnlineLessonPrompt() {
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        GridView grid = more.findViewById(R.id.gridview);
        // The grid holds three entries, each with a different kind of target.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(HomeActivity.class.getName(), started(more));
        // The second entry opens WebViewActivity with the page address passed in the url extra.
        grid.performItemClick(null, 1, 1);
        Intent web = shadowOf(more).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.etyyy.com/", web.getStringExtra("url"));

        // Without the target app installed, the third entry shows an alert instead of launching,
        // and its confirm button starts DownloadService with an apk url.
        grid.performItemClick(null, 2, 2);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("友情提示", ((TextView) prompt.getWindow().findViewById(R.id.texttitle)).getText().toString());
        prompt.getWindow().findViewById(R.id.confirmcall).performClick();
        Intent download = shadowOf(more).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("url").endsWith(".apk"));

        // Once TestSupport registers a launcher app under that package, the same entry launches
        // the app's loading activity directly.
        TestSupport.installLauncherApp("com.weike", "Weike");
        grid.performItemClick(null, 2, 2);
        assertEquals("com.weike.views.loading.UILoadingActivity", started(more));
    }
}
