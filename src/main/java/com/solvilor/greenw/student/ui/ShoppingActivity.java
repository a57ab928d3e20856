/*
 * Builds a four-tab app-store screen in which each tab hosts its own category activity, passed to
 * the TabHost as an Intent for that tab's content. onCreate must hide the title before
 * setContentView, then adds the tabs in a fixed order, and the tab it selects at the end depends
 * on that order. The back key closes the screen directly.
 */
package com.solvilor.greenw.student.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;

import com.solvilor.greenw.student.R;

/**
 * app商店
 */
public class ShoppingActivity extends TabActivity {

    private TabHost tabHost;
    /**
     * Reused for every tab; each spec is handed to addTab before the next one overwrites this
     * field.
     */
    private TabHost.TabSpec spec;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before the content view is set, so this call has
        // to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.shopping);
        Resources res = getResources();
        tabHost = getTabHost();

        intent = new Intent().setClass(this, ShopBaseActivity.class);
        spec = tabHost.newTabSpec("jichu").setIndicator("基础应用",
                res.getDrawable(R.drawable.shopjichu)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ShopStudyActivity.class);
        spec = tabHost.newTabSpec("xuexi").setIndicator("学习应用",
                res.getDrawable(R.drawable.shopxuexi)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ShopXiuXianActivity.class);
        spec = tabHost.newTabSpec("xiuxian").setIndicator("休闲应用",
                res.getDrawable(R.drawable.shopxiuxian)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ShopGameActivity.class);
        spec = tabHost.newTabSpec("youxi").setIndicator("游戏应用",
                res.getDrawable(R.drawable.shopyouxi)).setContent(intent);
        tabHost.addTab(spec);

        // Tab indices count from zero in the order the tabs were added, so 1 opens the second tab,
        // ShopStudyActivity, rather than the first.
        tabHost.setCurrentTab(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int key = event.getKeyCode();
        // Back finishes the tab host itself and reports the key as handled, so the default key
        // handling never runs for it.
        if (key == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
