package com.ly.example;

import android.app.Activity;

import com.ly.core.SdkManager;

/**
 * The game's main activity. Its engine runs here; the permission answers go on to the SDK.
 */
public class GameActivity extends Activity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkManager.getInstance().getPluginManager().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
