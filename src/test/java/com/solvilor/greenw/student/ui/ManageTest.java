/*
 * Robolectric tests for the parent-side screens. They cover ManageActivity's entries gated by
 * account type, the exit-to-child and uninstall flows, per-app uninstall permission, the parent
 * login, lock times, allowed sites, and allowed numbers picked from the SIM contacts. The helpers
 * write state that the activities read: usertype in the "user" preferences and the UpData row of
 * the config table. Tests write it before building the activity. SimProvider, registered under the
 * icc authority, serves contact rows from a static cursor that simContacts fills. setLogin is
 * package-visible because HomeActivityTest also uses it.
 */
package com.solvilor.greenw.student.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.db.MyDbAdapter;
import com.solvilor.greenw.student.db.ScheduleDAO;
import com.solvilor.greenw.student.db.ScheduleVO;
import com.solvilor.greenw.student.service.MyAdmin;
import com.solvilor.greenw.student.util.Stastic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

    /**
     * Returns the class name of the next started activity, or null when none was started. Each
     * call consumes one intent.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Clicks the positive button, then idles the looper so the work the click posts runs before
     * the test asserts.
     */
    private static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * commit writes synchronously, so the value is stored before the next activity is built.
     */
    private static void setUserType(int type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putInt("usertype", type).commit();
    }

    /**
     * Stores the number as the value of the UpData config row. AccountActivity shows it, and
     * M_AppActivity needs it to stay open.
     */
    static void setLogin(String number) {
        MyDbAdapter db = new MyDbAdapter(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("name", "UpData");
        values.put("value", number);
        db.open().replace("config", null, values);
        db.close();
    }

    @Test
    public void expiredTrialKeepsTheGatedEntriesClosed() {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        for (int id : new int[] { R.id.manage_app, R.id.manage_bro_set, R.id.manage_lock_time, R.id.manage_number }) {
            manage.ManageOnClick(manage.findViewById(id));
            assertNull(started(manage));
            assertEquals("体验时间已到期，请在家长端激活", ShadowToast.getTextOfLatestToast());
        }
        manage.ManageOnClick(manage.findViewById(R.id.manage_account));
        assertEquals(AccountActivity.class.getName(), started(manage));
        manage.ManageOnClick(manage.findViewById(R.id.manage_eye));
        assertEquals(com.vc.eye.ui.MainActivity.class.getName(), started(manage));
        manage.ManageOnClick(manage.findViewById(R.id.manage_setting));
        assertEquals(SettingActivity.class.getName(), started(manage));
    }

    @Test
    public void activatedAccountOpensTheManagementScreens() {
        setUserType(1);
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        manage.ManageOnClick(manage.findViewById(R.id.manage_app));
        assertEquals(M_AppActivity.class.getName(), started(manage));
        manage.ManageOnClick(manage.findViewById(R.id.manage_bro_set));
        assertEquals(M_BrowserActivity.class.getName(), started(manage));
        manage.ManageOnClick(manage.findViewById(R.id.manage_lock_time));
        assertEquals(M_ListLockActivity.class.getName(), started(manage));
        manage.ManageOnClick(manage.findViewById(R.id.manage_number));
        assertEquals(M_ListNumActivity.class.getName(), started(manage));
        // In the activated case, back does not just close the screen; it starts HomeActivity.
        manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), started(manage));
    }

    @Test
    public void exitShowsTheGuideOnceThenLeavesChildMode() {
        Stastic.Permission = 1;
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        manage.ManageOnClick(manage.findViewById(R.id.manage_exit));
        View guide = manage.findViewById(R.id.img_first_tochild);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, Stastic.Permission);
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(manage).getNextStartedActivity().getAction());
        assertTrue(manage.isFinishing());

        ManageActivity again = Robolectric.buildActivity(ManageActivity.class).setup().get();
        // reset drops the earlier dialog, so getLatestAlertDialog can only return one shown by
        // this click.
        ShadowAlertDialog.reset();
        again.ManageOnClick(again.findViewById(R.id.manage_exit));
        // A new instance keeps the guide hidden and shows the dialog at once, so having seen the
        // guide is remembered beyond the first activity.
        assertEquals(View.GONE, again.findViewById(R.id.img_first_tochild).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void uninstallDropsDeviceAdminAndAsksToDeleteThisApp() {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        ComponentName admin = new ComponentName(manage, MyAdmin.class);
        DevicePolicyManager dpm = (DevicePolicyManager) manage.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        manage.ManageOnClick(manage.findViewById(R.id.manage_uninstall));
        assertFalse(dpm.isAdminActive(admin));
        Intent delete = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:" + manage.getPackageName()), delete.getData());
    }

    @Test
    public void appManagementNeedsTheParentsLogin() {
        M_AppActivity apps = Robolectric.buildActivity(M_AppActivity.class).setup().get();
        assertEquals(AccountActivity.class.getName(), started(apps));
        assertTrue(apps.isFinishing());
    }

    @Test
    public void appManagementSwitchesTheUninstallPermission() {
        setLogin("13800000000");
        ScheduleDAO dao = new ScheduleDAO(RuntimeEnvironment.getApplication(), 16);
        dao.save(new ScheduleVO(1, 1, "Calculator", null, "com.example.calc", "", 1, 1, 0, "2.0.1-release", 3));
        M_AppActivity apps = Robolectric.buildActivity(M_AppActivity.class).setup().get();
        assertFalse(apps.isFinishing());
        View guide = apps.findViewById(R.id.img_first_app);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        ListView list = apps.findViewById(R.id.listapp);
        // getView is called each time to bind a new row. The old row keeps its old button
        // visibility and is not rebound.
        View row = list.getAdapter().getView(0, null, list);
        // The version 2.0.1-release is shown shortened, as 2.0.1-r.
        assertEquals("2.0.1-r", ((TextView) row.findViewById(R.id.wenjiandaxiao)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_Edit_Btn5).getVisibility());
        // view_Edit_Btn5 sets uninstallFlag to 1, and a row bound afterwards hides that button.
        // view_Edit_Btn sets the flag back to 0.
        row.findViewById(R.id.view_Edit_Btn5).performClick();
        assertEquals(1, dao.swichData1().get(0).getUninstallFlag());
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.view_Edit_Btn5).getVisibility());
        row.findViewById(R.id.view_Edit_Btn).performClick();
        assertEquals(0, dao.swichData1().get(0).getUninstallFlag());
    }

    @Test
    public void accountShowsAndSetsTheParentsLogin() {
        setLogin("13800000000");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView shown = account.findViewById(R.id.account_tv);
        assertEquals("13800000000", shown.getText().toString());
        // An empty entry only shows a toast and keeps the stored login.
        account.findViewById(R.id.button_ok).performClick();
        assertEquals("请输入家长登录号", ShadowToast.getTextOfLatestToast());
        ((EditText) account.findViewById(R.id.txt_parentnum)).setText("13900000000");
        account.findViewById(R.id.button_ok).performClick();
        assertEquals("13900000000", shown.getText().toString());
        MyDbAdapter db = new MyDbAdapter(account);
        assertEquals("13900000000", db.ListValue(db.open(), "UpData"));
        db.close();
    }

    @Test
    public void lockTimesAreAddedAndDeleted() {
        M_ListLockActivity lock = Robolectric.buildActivity(M_ListLockActivity.class).setup().get();
        lock.findViewById(R.id.add_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker start = dialog.findViewById(R.id.StarttimePicker1);
        TimePicker stop = dialog.findViewById(R.id.StoptimePicker2);
        // Picking 8:00 and 21:30 gives a row with zero-padded times, 08:00 and 21:30.
        start.setCurrentHour(8);
        start.setCurrentMinute(0);
        stop.setCurrentHour(21);
        stop.setCurrentMinute(30);
        positive(dialog);
        ListView list = lock.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("08:00", ((TextView) row.findViewById(R.id.l_item_txt1)).getText().toString());
        assertEquals("21:30", ((TextView) row.findViewById(R.id.l_item_txt2)).getText().toString());

        // Tapping a row asks to delete it, and confirming empties the list.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void allowedSitesNeedAnAddress() {
        M_BrowserActivity sites = Robolectric.buildActivity(M_BrowserActivity.class).setup().get();
        ListView list = sites.findViewById(R.id.listView);
        sites.findViewById(R.id.add_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.add_name)).setText("百科");
        // A name without an address saves nothing.
        positive(dialog);
        assertEquals(0, list.getAdapter().getCount());

        sites.findViewById(R.id.add_btn).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.add_name)).setText("百科");
        ((EditText) dialog.findViewById(R.id.add_url)).setText("http://baike.example/");
        positive(dialog);
        assertEquals(1, list.getAdapter().getCount());
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertEquals("http://baike.example/", row.getString(row.getColumnIndex("url")));
    }

    /** The SIM's contacts (content://icc/adn) on the stand-in phone. */
    public static class SimProvider extends ContentProvider {
        /**
         * The field is static so the provider instance Robolectric creates sees the rows set by
         * simContacts. query ignores its arguments and always returns this same cursor.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each call builds a new two-column cursor (name, number) and registers a SimProvider under
     * the icc authority, so icc content URIs resolve to it. With no arguments the SIM has no
     * contacts.
     */
    private static void simContacts(String[]... contacts) {
        SimProvider.rows = new MatrixCursor(new String[] { "name", "number" });
        for (String[] contact : contacts) {
            SimProvider.rows.addRow(contact);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = "icc";
        Robolectric.buildContentProvider(SimProvider.class).create(info);
    }

    @Test
    public void allowedNumbersAreImportedFromTheSim() {
        // Three SIM rows are given, but the one with a null number is left out, so the list shows
        // two. Clicking position 1 therefore picks the third row given. Its number comes back in
        // the Num extra with RESULT_OK.
        simContacts(new String[] { "妈妈", "13800000001" }, new String[] { "没有号码", null },
                new String[] { "爸爸", "13800000002" });
        M_ListNumActivity numbers = Robolectric.buildActivity(M_ListNumActivity.class).setup().get();
        numbers.findViewById(R.id.add_btn).performClick();
        Intent pick = shadowOf(numbers).getNextStartedActivityForResult().intent;
        assertEquals(SimNumActivity.class.getName(), pick.getComponent().getClassName());

        SimNumActivity sim = Robolectric.buildActivity(SimNumActivity.class, pick).setup().get();
        ListView simList = sim.findViewById(R.id.listnum);
        assertEquals(2, simList.getAdapter().getCount());
        simList.performItemClick(null, 1, 1);
        assertTrue(sim.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sim).getResultCode());
        Intent picked = shadowOf(sim).getResultIntent();
        assertEquals("13800000002", picked.getStringExtra("Num"));

        // Feeding that result to the numbers screen adds one allowed number, saved under the
        // contact's name.
        shadowOf(numbers).receiveResult(pick, Activity.RESULT_OK, picked);
        ListView list = numbers.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertEquals("爸爸", row.getString(row.getColumnIndex("name")));
    }

    @Test
    public void emptySimClosesTheImport() {
        simContacts();
        SimNumActivity sim = Robolectric.buildActivity(SimNumActivity.class).setup().get();
        assertTrue(sim.isFinishing());
        assertEquals("SIM无联系人", ShadowToast.getTextOfLatestToast());
    }
}
