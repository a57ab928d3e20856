/*
 * Robolectric tests of the school notice screen, which switches between pages for school info,
 * homework, class life and resources, each filling its lists from a stub server through Volley.
 * Unread counts live in static UnreadNum fields that both this screen and the home screen read for
 * their badges, so tests set them before opening and tearDown zeroes them. Lists fill
 * asynchronously, so the helpers wait for a shown list whose rows carry a given view id rather
 * than reading an adapter at once. Other tests cover marking items read, downloading resources
 * into the FileDaoImpl store, rebuilding pages and rotating the phone.
 */
package com.solvilor.schoolnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.TestSupport;
import com.solvilor.greenw.student.ui.HomeActivity;
import com.solvilor.schoolnotice.activity.SchoolNoticeActivity;
import com.solvilor.schoolnotice.activity.ShowContentActivity;
import com.solvilor.schoolnotice.db.FileDaoImpl;
import com.solvilor.schoolnotice.fragment.MainContentFragment;
import com.solvilor.schoolnotice.fragment.SchoolInfoFragment;
import com.solvilor.schoolnotice.fragment.SchoolJobFragment;
import com.solvilor.schoolnotice.fragment.SchoolLessonFragment;
import com.solvilor.schoolnotice.fragment.SchoolResourceFragment;
import com.solvilor.schoolnotice.model.SchoolInfo;
import com.solvilor.schoolnotice.model.SchoolJob;
import com.solvilor.schoolnotice.model.SchoolResource;
import com.solvilor.schoolnotice.model.StuShow;
import com.solvilor.schoolnotice.util.UnreadNum;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolNoticeTest {
    private StubServer stub;
    private HomeActivity home;
    /**
     * Set by open or by the hosted test; the tab and list helpers always work on whatever screen
     * it holds.
     */
    private FragmentActivity notice;

    @Before
    public void setUp() throws Exception {
        // UTC keeps the dates formatted from server times fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Gives every run the same device id, which the check that the server keeps an item read
        // for this device relies on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stu01");
        stub = TestSupport.stub(new File("stubs/data/files"));
        // The home screen is built too so its own new-message badge can be checked against the
        // counters.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
        // The counters are static and outlive a test, so they go back to 0 for the next one.
        UnreadNum.UNREAD_NUM_SCHOOL_NOTICE = 0;
        UnreadNum.UNREAD_NUM_JOB = 0;
        UnreadNum.UNREAD_NUM_STUDENT_SHOW = 0;
        UnreadNum.UNREAD_NUM_CLASS_NEWS = 0;
    }

    /**
     * Builds the notice screen, keeps it in the notice field for the other helpers and idles the
     * main looper so posted page work has run; the controller is returned for lifecycle and
     * configuration changes.
     */
    private ActivityController<SchoolNoticeActivity> open() {
        ActivityController<SchoolNoticeActivity> controller = Robolectric.buildActivity(SchoolNoticeActivity.class).setup();
        notice = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void tab(int id) {
        // Clicks a navigation button, then idles the main looper so the page switch is finished
        // before the caller looks.
        notice.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown list whose first row has the given id, once it has rows. */
    private ListView list(int rowId) throws InterruptedException {
        // A one-element array because the lambda cannot assign a local; waitUntil polls until find
        // sees the list with rows.
        ListView[] found = new ListView[1];
        TestSupport.waitUntil(() -> (found[0] = find(notice.getWindow().getDecorView(), rowId)) != null);
        return found[0];
    }

    private static ListView find(View view, int rowId) {
        // Depth-first search for a shown ListView with a laid-out child containing rowId; hidden
        // lists are skipped so a page behind another is never picked, and only laid-out children
        // count, not adapter items. The first match in tree order wins, and null means none yet.
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(rowId) != null) {
                    return list;
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((android.view.ViewGroup) view).getChildAt(i), rowId);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Volley's network dispatcher threads now running. */
    private static long dispatchers() {
        // Equal counts before and after a refresh mean the refresh started no extra dispatcher
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void navigationSwitchesPagesAndKeepsTheBadges() {
        // Set before opening, so the new screen shows a job badge and no school info badge.
        UnreadNum.UNREAD_NUM_JOB = 2;
        open();
        assertEquals(View.VISIBLE, notice.findViewById(R.id.msg_new_job_txt).getVisibility());
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.msg_new_school_info_txt).getVisibility());
        // initNewFlag recomputes the home badge from the same counters, so it shows while a job is
        // unread.
        home.initNewFlag();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_msg_new).getVisibility());

        tab(R.id.rbtn_fram_main_cotent_navigation_homework);
        assertEquals("作业通知", ((TextView) notice.findViewById(R.id.fram_main_text)).getText().toString());
        assertTrue(SchoolJobFragment.getInstance().isVisible());
        UnreadNum.UNREAD_NUM_JOB = 0;
        // With the counter back at 0, refreshUI rereads it and hides both the job badge and the
        // unread-job label.
        MainContentFragment.getInstance().refreshUI("10");
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.msg_new_job_txt).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.tv_job_notice).getVisibility());

        notice.findViewById(R.id.btn_back).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void schoolInfoListsEachTypeAndMarksAnItemRead() throws Exception {
        UnreadNum.UNREAD_NUM_SCHOOL_NOTICE = 1;
        open();
        assertEquals(View.VISIBLE, notice.findViewById(R.id.msg_new_school_notice_txt).getVisibility());
        // Waits for the school info list; its row at position 1 is checked, with the date shown as
        // month and day.
        ListView list = list(R.id.si_text_one_head);
        assertEquals("开学典礼通知", text(list.getChildAt(1), R.id.si_text_one_head));
        assertEquals("01月01日", text(list.getChildAt(1), R.id.si_text_one_time));

        SchoolInfo clicked = (SchoolInfo) list.getAdapter().getItem(1);
        // Clicking opens the content page with the item's address, drops the counter from 1 to 0
        // and hides the badge on both this screen and home.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent content = shadowOf(notice).getNextStartedActivity();
        assertEquals(ShowContentActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("http://www.schoolapp.example/content/101.html", content.getStringExtra("url"));
        assertEquals(0, UnreadNum.UNREAD_NUM_SCHOOL_NOTICE);
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.msg_new_school_notice_txt).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.txt_msg_new).getVisibility());

        // the server keeps it read for this device
        Thread.sleep(300);
        ((com.solvilor.schoolnotice.fragment.SchoolInfoFragment) notice.getSupportFragmentManager().getFragments().get(1))
                .refreshUI(1);
        // A different object at position 1 shows the list was replaced by fresh server data, which
        // must come back marked read.
        TestSupport.waitUntil(() -> list.getAdapter().getItem(1) != clicked);
        assertTrue(((SchoolInfo) list.getAdapter().getItem(1)).isRead());

        // The first type button switches the list, which must reload with that type's items.
        notice.findViewById(R.id.si_rbtn_1).performClick();
        TestSupport.waitUntil(() -> "运动会报名".equals(((SchoolInfo) list.getAdapter().getItem(1)).getTitle()));
    }

    @Test
    public void homeworkIsListedBySubject() throws Exception {
        UnreadNum.UNREAD_NUM_JOB = 1;
        open();
        tab(R.id.rbtn_fram_main_cotent_navigation_homework);
        // Homework rows carry a read button, which picks out the homework list.
        ListView list = list(R.id.read_btn);
        SchoolJob job = (SchoolJob) list.getAdapter().getItem(1);
        assertEquals("背诵课文第三课", job.getTitle());
        assertEquals("最晚提交时间2027-01-05", job.getTime());
        assertFalse(job.isRead());
        // Clicking opens the content page titled with the subject, marks the job read and brings
        // the counter and the unread label to 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("语文", shadowOf(notice).getNextStartedActivity().getStringExtra("title"));
        assertTrue(job.isRead());
        assertEquals(0, UnreadNum.UNREAD_NUM_JOB);
        assertEquals("未读作业 0", ((TextView) notice.findViewById(R.id.tv_job_notice)).getText().toString());

        // a refresh starts no new request threads
        long threads = dispatchers();
        MainContentFragment.getInstance().refreshUI("10");
        assertEquals(threads, dispatchers());
    }

    @Test
    public void studentShowAndClassNewsReadTheServersSeconds() throws Exception {
        UnreadNum.UNREAD_NUM_STUDENT_SHOW = 1;
        open();
        tab(R.id.rbtn_fram_main_cotent_navigation_class);
        // Student-show rows carry st_text_head; the list holds three rows.
        ListView shows = list(R.id.st_text_head);
        assertEquals(3, shows.getCount());
        View praised = shows.getChildAt(1);
        // Server seconds are shown as a full date; only row 1 shows the left image, row 2 keeps it
        // invisible.
        assertEquals("2026年01月03日", text(praised, R.id.st_text_time));
        assertEquals(View.VISIBLE, praised.findViewById(R.id.st_image_left).getVisibility());
        assertEquals(View.INVISIBLE, shows.getChildAt(2).findViewById(R.id.st_image_left).getVisibility());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.msg_new_student_show_txt).getVisibility());
        // Clicking marks the item read and hides the student-show badge.
        shows.performItemClick(praised, 1, 0);
        assertEquals("学生表现", shadowOf(notice).getNextStartedActivity().getStringExtra("title"));
        assertTrue(((StuShow) shows.getAdapter().getItem(1)).isRead());
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.msg_new_student_show_txt).getVisibility());

        // The right button switches to class news, whose rows use the same head id as the school
        // info rows.
        notice.findViewById(R.id.st_rbtn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView news = list(R.id.si_text_one_head);
        assertEquals("班级春游", text(news.getChildAt(1), R.id.si_text_one_head));
        assertEquals("01月05日", text(news.getChildAt(1), R.id.si_text_one_time));

        // Two refreshes in a row must still start no new dispatcher threads.
        long threads = dispatchers();
        MainContentFragment.getInstance().refreshUI("5");
        MainContentFragment.getInstance().refreshUI("6");
        assertEquals(threads, dispatchers());
    }

    @Test
    public void pagesComeBackWhenTheirViewOrTheSystemRecreatesThem() throws Exception {
        // hosted alone: the school notice screen itself is not re-created (MainContentFragment)
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        notice = host.get();
        FragmentManager manager = notice.getSupportFragmentManager();
        Fragment lesson = new SchoolLessonFragment();
        manager.beginTransaction().add(android.R.id.content, lesson).add(android.R.id.content, new SchoolJobFragment())
                .add(android.R.id.content, new SchoolResourceFragment()).commitNow();
        // The lesson page's rows carry st_text_head.
        assertNotNull(list(R.id.st_text_head));
        // Detaching and attaching destroys and rebuilds the lesson page's view, and its list must
        // fill again.
        manager.beginTransaction().detach(lesson).commitNow();
        manager.beginTransaction().attach(lesson).commitNow();
        assertNotNull(list(R.id.st_text_head));

        // Recreating the host rebuilds the fragments from saved state; the homework and resource
        // lists must both load again.
        host.recreate();
        notice = host.get();
        assertEquals("背诵课文第三课", ((SchoolJob) list(R.id.read_btn).getAdapter().getItem(1)).getTitle());
        assertNotNull(list(R.id.btn_download));
    }

    @Test
    public void resourcesAreDownloadedKeptAndOpened() throws Exception {
        // A resource stored before opening, with type 5 and a pdf path, stands for an earlier
        // download.
        SchoolResource earlier = new SchoolResource();
        earlier.setId("0");
        earlier.setName("上学期提纲");
        earlier.setPath("/sdcard/old.pdf");
        earlier.setType(5);
        new FileDaoImpl(RuntimeEnvironment.getApplication()).addFile(earlier);
        open();
        tab(R.id.rbtn_fram_main_cotent_navigation_resoure);
        // the local page lists what was stored before
        notice.findViewById(R.id.sr_rbtn_right).performClick();
        ListView local = list(R.id.txt_time);
        // The local page shows exactly the one stored row.
        assertEquals(1, local.getCount());
        notice.findViewById(R.id.sr_rbtn_left).performClick();
        ListView online = list(R.id.btn_download);
        // The first online item points at review.txt on the stub.
        SchoolResource resource = (SchoolResource) online.getAdapter().getItem(0);
        assertEquals("http://downloads.example/plat/review.txt", resource.getUrl());
        online.getChildAt(0).findViewById(R.id.btn_download).performClick();

        // The download counts as done when the store holds two entries; the new one, at index 1,
        // must be complete and hold the stub file's text.
        TestSupport.waitUntil(() -> new FileDaoImpl(notice).getFiles().size() == 2);
        List<SchoolResource> files = new FileDaoImpl(notice).getFiles();
        assertTrue(files.get(1).isComplete());
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/files/review.txt").toPath()), "UTF-8"),
                new String(Files.readAllBytes(new File(files.get(1).getPath()).toPath()), "UTF-8"));

        // and what was just downloaded
        notice.findViewById(R.id.sr_rbtn_right).performClick();
        // Waits for both the adapter count and the laid-out rows, so the clicks below hit real
        // rows.
        TestSupport.waitUntil(() -> local.getCount() == 2 && local.getChildCount() == 2);
        local.getChildAt(0).performClick();
        assertEquals("application/pdf", shadowOf(notice).getNextStartedActivity().getType());
        local.getChildAt(1).performClick();
        Intent open = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
    }

    @Test
    public void leavingTheResourcePageDuringADownloadKeepsTheFile() throws Exception {
        ActivityController<SchoolNoticeActivity> controller = open();
        tab(R.id.rbtn_fram_main_cotent_navigation_resoure);
        list(R.id.btn_download).getChildAt(0).findViewById(R.id.btn_download).performClick();
        // The download is started, then the screen goes through pause, stop and destroy at once.
        controller.pause().stop().destroy();

        // The download goes on without the screen: its finishing toast appears and the store holds
        // one entry whose file exists.
        TestSupport.waitUntil(() -> "期末复习提纲 下载完成".equals(ShadowToast.getTextOfLatestToast()));
        List<SchoolResource> files = new FileDaoImpl(RuntimeEnvironment.getApplication()).getFiles();
        assertEquals(1, files.size());
        assertTrue(new File(files.get(0).getPath()).isFile());
    }

    @Test
    public void turningThePhoneKeepsTheSchoolNoticeScreen() throws Exception {
        ActivityController<SchoolNoticeActivity> controller = open();
        // Visits every page so each fragment has been added before returning to school info.
        tab(R.id.rbtn_fram_main_cotent_navigation_homework);
        tab(R.id.rbtn_fram_main_cotent_navigation_resoure);
        tab(R.id.rbtn_fram_main_cotent_navigation_information);
        // A landscape configuration with width and height swapped from the current one.
        Configuration turned = new Configuration(notice.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = notice.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        shadowOf(Looper.getMainLooper()).idle();

        // The same activity instance means the screen took the change without being rebuilt.
        assertSame(notice, controller.get());
        // Exactly one school info fragment, so the change added no duplicate page, and its list is
        // still shown.
        assertEquals(1, notice.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SchoolInfoFragment).count());
        assertNotNull(list(R.id.si_text_one_head));
    }
}
