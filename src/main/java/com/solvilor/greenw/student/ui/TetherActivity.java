/*
 * Turns on a Wi-Fi hotspot using a network name and password typed by the user. openTether checks
 * the password length and then calls setWifiApEnabled. That method builds a WPA-PSK configuration
 * from the two text fields and reaches WifiManager's hotspot switch through reflection.
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solvilor.greenw.student.R;

import java.lang.reflect.Method;

public class TetherActivity extends Activity {
    private EditText ssidTxt;
    private EditText pwdTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tether);

        ssidTxt = (EditText)findViewById(R.id.txt_ssid);
        pwdTxt = (EditText)findViewById(R.id.txt_pwd);

    }

    /**
     * Takes a View so it fits the click-handler signature. WPA-PSK passphrases need at least 8
     * characters, so shorter input, e.g. 7 characters, only shows a message and leaves the hotspot
     * untouched.
     */
    public void openTether(View view){
        if (pwdTxt.getText().toString().length()>=8){
            setWifiApEnabled(true);
        }else {
            Toast.makeText(this,"密码至少8位",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the hotspot method's own result, or false when the method cannot be found or its
     * call throws. Passing false still builds the configuration from the current fields but does
     * not turn Wi-Fi back on.
     */
    public boolean setWifiApEnabled(boolean enabled) {


        WifiManager wifimanager=(WifiManager)this.getSystemService(WIFI_SERVICE);

        if (enabled) {
            //wifi和热点不能同时打开，所以打开热点的时候需要关闭wifi
            wifimanager.setWifiEnabled(false);
        }
        try {
            //热点的配置类
            WifiConfiguration apConfig = new WifiConfiguration();
            //配置热点的名称
            apConfig.SSID = ssidTxt.getText().toString();
            //配置热点的密码
            apConfig.preSharedKey=pwdTxt.getText().toString();
            //配置热点的加密类型
            apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            // The method is looked up by name and parameter types at run time, so it must take
            // exactly a WifiConfiguration and a boolean.
            Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wifimanager, apConfig, enabled);
        } catch (Exception e) {
            return false;
        }
    }

}
