package com.solvilor.greenw.student.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.drap.util.ScrollLayout;
import com.vc.eye.ui.BootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsAndOpensEyeProtection() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ScrollLayout pages = home.findViewById(R.id.scrolllay);
        assertNotNull(pages);
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(BootActivity.class.getName(), next.getComponent().getClassName());
    }
}
