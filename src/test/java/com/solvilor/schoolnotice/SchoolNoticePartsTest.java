/*
 * Robolectric tests of the school notice building blocks on their own: the content page, the image
 * loader with its memory and soft-reference caches, the pull-to-refresh list, the time and
 * read-flag helpers and the toast helper. The image test runs against a stub server serving the
 * stub files. The cache test works on the same singletons the loader uses, so it ends with the
 * caches cleared but still usable.
 */
package com.solvilor.schoolnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.TestSupport;
import com.solvilor.schoolnotice.activity.ShowContentActivity;
import com.solvilor.schoolnotice.loadimage.WormImageCache;
import com.solvilor.schoolnotice.loadimage.WormImageLoader;
import com.solvilor.schoolnotice.loadimage.WormSoftReferenceCache;
import com.solvilor.schoolnotice.util.ComonUtil;
import com.solvilor.schoolnotice.util.JobSharedUtil;
import com.solvilor.schoolnotice.util.TimeUtil;
import com.solvilor.schoolnotice.widget.PullListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolNoticePartsTest {

    @Test
    public void contentPageShowsTheTitleAndThePage() {
        // The page takes its title and address from the intent extras; back must finish it.
        Intent intent = new Intent().putExtra("title", "班级新闻").putExtra("url", "http://www.schoolapp.example/content/601.html");
        ShowContentActivity page = Robolectric.buildActivity(ShowContentActivity.class, intent).setup().get();
        assertEquals("班级新闻", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("http://www.schoolapp.example/content/601.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Returns the resource id the shown drawable was created from, or 0 when the view shows
     * nothing.
     */
    private static int shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void imageLoaderShowsTheImageOrTheFailedPicture() throws Exception {
        StubServer stub = TestSupport.stub(new File("stubs/data/files"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            WormImageLoader loader = new WormImageLoader(context);
            ImageView image = new ImageView(context);
            // The loader reads the address from the view's tag; the placeholder appears at once
            // and is later replaced by the downloaded image, 64 pixels wide in the stub.
            image.setTag("http://www.schoolapp.example/img/notice.png?size=full");
            loader.loadImage(image);
            assertEquals(R.drawable.load_img, shown(image));
            TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);

            ImageView missing = new ImageView(context);
            missing.setTag("http://www.schoolapp.example/img/missing.png");
            // An address the stub cannot serve must end with the failed picture in place of the
            // placeholder.
            loader.loadImage(missing);
            TestSupport.waitUntil(() -> shown(missing) == R.drawable.failed_img);
        } finally {
            stub.stop();
        }
    }

    @Test
    public void softCacheHandsABitmapBackToMemoryOnce() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The bitmap goes only into the soft-reference cache; reading it through the memory cache
        // moves it into memory and removes it from the soft cache, so the second memory read still
        // returns it.
        WormSoftReferenceCache.getInstance().putBitmap("k", bitmap);
        assertSame(bitmap, WormImageCache.getInstance().getBitmap("k"));
        assertNull(WormSoftReferenceCache.getInstance().getBitmap("k"));
        assertSame(bitmap, WormImageCache.getInstance().getBitmap("k"));
        // An unknown key gives null from the memory cache.
        assertNull(WormImageCache.getInstance().getBitmap("absent"));
        // clearing empties the caches, which the loader goes on using
        WormImageLoader.clear();
        assertNull(WormImageCache.getInstance().getBitmap("k"));
        WormImageCache.getInstance().putBitmap("k", bitmap);
        assertSame(bitmap, WormImageCache.getInstance().getBitmap("k"));
    }

    @Test
    public void pullListRefreshesOnAPullDownAndLoadsAtTheBottom() {
        Context context = RuntimeEnvironment.getApplication();
        PullListView list = new PullListView(context, null);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
        // Measured and laid out at 480 by 800 so the touches and scroll checks work on a real
        // size.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<Boolean> refreshes = new ArrayList<>();
        // The listener records the flag it is called with: true for a pull-down refresh, false for
        // a bottom load.
        list.setonRefreshListener(refreshes::add);
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down at y 10 and up at 40 is a 30-pixel pull, too short to refresh; the next pull, from
        // 10 to 200, is 190 pixels and refreshes once.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 40, 0));
        assertEquals(List.of(), refreshes);
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200, 0));
        assertEquals(List.of(true), refreshes);
        // one refresh at a time, until the page says it is complete
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of(true), refreshes);
        list.onRefreshComplete();
        // After onRefreshComplete the same idle scroll asks for a bottom load, recorded as false.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of(true, false), refreshes);
    }

    @Test
    public void timesComeInSecondsFromTheServerAndMillisecondsElsewhere() {
        // UTC makes both conversions give the same date: getTimeFromPHP reads 1767571200 as
        // seconds, and timeFormat reads the same digits with three zeros added as milliseconds.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("2026-01-05", TimeUtil.getTimeFromPHP("1767571200", "yyyy-MM-dd"));
        assertEquals("2026-01-05", TimeUtil.timeFormat("1767571200000", "yyyy-MM-dd"));
        // Only the length is checked because the current time changes; the pattern yields 14
        // digits.
        assertEquals(14, TimeUtil.getNowTime("yyyyMMddHHmmss").length());
    }

    @Test
    public void jobReadFlagsAndToasts() {
        Context context = RuntimeEnvironment.getApplication();
        // Read flags are kept per id, so marking "11" leaves "21" unread.
        assertFalse(JobSharedUtil.getJobRead(context, "11"));
        JobSharedUtil.setJobRead(context, "11");
        assertTrue(JobSharedUtil.getJobRead(context, "11"));
        assertFalse(JobSharedUtil.getJobRead(context, "21"));
        ComonUtil.showLongToast(context, "已下载");
        assertEquals("已下载", ShadowToast.getTextOfLatestToast());
    }
}
