/*
 * Shows the installed version next to the newest version on the server and starts a download when
 * a newer one exists. onCreate shows a progress dialog and starts UpDateThread, which fetches the
 * version details off the main thread, stores them in fields and posts a message. MyHandler
 * receives that message on the main thread, closes the dialog and calls SetText, which fills the
 * labels and decides whether the update button appears. The button passes the download to
 * DownloadService.
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.service.DownloadService;
import com.solvilor.greenw.student.util.CheckUpdate;
import com.solvilor.greenw.student.util.CommonUtil;
import com.solvilor.greenw.student.util.DialogUtil;
import com.solvilor.greenw.student.util.Stastic;

import java.lang.ref.WeakReference;

/**
 * 版本升级
 */
public class UpDateActivity extends Activity {

    private ImageButton Update_Btn = null;
    private MyHandler handler;
    private ProgressDialog pd;
    /**
     * These placeholders stay on screen when no update details arrive, because SetText runs for
     * both the success and the failure message.
     */
    private String VerName = "暂无", VerData = "暂无", VerSize = "暂无";
    private String VerMemo = "暂无";
    private String ver_nec = "";

    private TextView NowVerNameTv;
    private TextView VerNameTv;
    private TextView DataTv;
    private TextView SizeTv;
    private TextView MemoTv;
    private TextView RenRenTongTv;

    /**
     * Stays 0 if the check returns nothing or the code is not a number, so in that case any
     * installed version counts as up to date.
     */
    private int VerCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The handler is created on the main thread, so its messages are handled there, where the
        // views may be changed.
        handler = new MyHandler(UpDateActivity.this);
        setContentView(R.layout.activity_update);
        init();
        try {
            if (pd == null) {
                pd = new ProgressDialog(UpDateActivity.this);
            }
            pd.setTitle("请稍等...");
            pd.setMessage("正在获取升级文件信息");
            pd.setCancelable(true);
            pd.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        new UpDateThread().start();
    }

    /**
     * Example: with installed version 5 and server code 6, the screen shows the server's version
     * name and the update button; with 6 or 7 installed, it shows the latest-version text and
     * hides the button. When an update exists and ver_nec is "1" in any case, Stastic.Ver_nec is
     * set to false.
     */
    private void SetText() {

        if (Stastic.localVersion >= VerCode) {
            VerNameTv.setText("已经是最新版本");
            Update_Btn.setVisibility(View.GONE);
        } else {
            Update_Btn.setVisibility(View.VISIBLE);
            VerNameTv.setText(this.VerName);
            if ("1".equalsIgnoreCase(ver_nec)) {
                Stastic.Ver_nec = false;
            }
        }
        NowVerNameTv.setText(Stastic.localVersionName);
        DataTv.setText(VerData);
        SizeTv.setText(VerSize);
        MemoTv.setText(VerMemo);
        RenRenTongTv.setText(Stastic.localVersionName);
    }

    /**
     * Codes read by MyHandler: 0 after a successful check, 1 when the check returned nothing.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    public class UpDateThread extends Thread {

        @Override
        public void run() {
            // Positions in the result: 0 is the version code, 1 the name, 2 the date, 3 the size,
            // 4 the notes and 6 the flag read by SetText. All fields are written before sendMsg,
            // so they are already set when the handler runs.
            String[] Result = CheckUpdate.CheckUp();
            if (Result.length > 0) {
                String VerCode1 = Result[0];
                try {
                    VerCode = Integer.parseInt(VerCode1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VerName = Result[1];
                VerData = Result[2];
                VerSize = Result[3];
                VerMemo = Result[4];
                ver_nec = Result[6];
                sendMsg(0);
            } else {
                sendMsg(1);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int key = event.getKeyCode();
        if (key == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void init() {
        Update_Btn = (ImageButton) findViewById(R.id.UpDate_Btn);
        // Stays hidden until SetText finds a newer version.
        Update_Btn.setVisibility(View.GONE);

        NowVerNameTv = (TextView) findViewById(R.id.NowVerNameTv);
        VerNameTv = (TextView) findViewById(R.id.VerNameTv);
        DataTv = (TextView) findViewById(R.id.DataTv);
        SizeTv = (TextView) findViewById(R.id.SizeTv);
        MemoTv = (TextView) findViewById(R.id.MemoTv);
        RenRenTongTv = (TextView) findViewById(R.id.renrentongID);

        Update_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the service first when its cache does not exist yet.
                if (DownloadService.threadcache == null) {
                    Intent intent = new Intent(UpDateActivity.this, DownloadService.class);
                    startService(intent);
                }
                boolean netflag = DialogUtil.isNetworkAvailable(getApplicationContext());
                // Stops when there is no network or when the cache already holds the package
                // address; only the no-network case shows a message.
                if (!netflag | DownloadService.threadcache.containsKey("http://downloads.example/plat/app_stu.apk")) {
                    if (!netflag) {
                        CommonUtil.Toast_SHORT(getApplicationContext(), "网络异常，请检查你的网络");
                    }
                    return;
                }

                Intent intent = new Intent(UpDateActivity.this, DownloadService.class);
                // The url extra tells the service which file to fetch.
                intent.putExtra("url", "http://downloads.example/plat/app_stu.apk");
                startService(intent);

            }
        });
    }

    static class MyHandler extends Handler {

        /**
         * The weak reference lets a closed activity be collected while a message is still queued;
         * once the activity is gone, its messages are dropped.
         */
        private WeakReference<UpDateActivity> mActivity;

        public MyHandler(UpDateActivity activity) {
            mActivity = new WeakReference<UpDateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final UpDateActivity activity = mActivity.get();
            if (activity == null)
                return;

            super.handleMessage(msg);
            // Both results refresh the screen the same way; any other code only closes the dialog.
            switch (msg.what) {
                case 0:
                    if (activity.pd != null) {
                        activity.pd.dismiss();
                    }
                    activity.SetText();
                    break;
                case 1:
                    if (activity.pd != null) {
                        activity.pd.dismiss();
                    }
                    activity.SetText();
                    break;
                default:
                    if (activity.pd != null) {
                        activity.pd.dismiss();
                    }
                    break;
            }
        }
    }
}
