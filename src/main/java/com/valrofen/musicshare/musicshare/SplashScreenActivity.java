/*
 * Shows the splash layout for two seconds by posting a delayed message to a Handler whose callback
 * finishes the activity. The back key is swallowed, so only the timer ends the screen.
 */
package com.valrofen.musicshare.musicshare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Closes itself after DELAY_TIME milliseconds; the static field lets other code reach this
 * instance until it is destroyed.
 */
public class SplashScreenActivity extends Activity {
    private static final int DELAY_TIME = 2000;
    public static Activity splashScreenActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        splashScreenActivity = this;
        initialize();
    }

    private void initialize() {
        // Created on the main thread, so handleMessage runs there; the message's content is
        // ignored and any message finishes the activity.
        Handler hd = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                SplashScreenActivity.this.finish();
            }
        };
        hd.sendEmptyMessageDelayed(0, DELAY_TIME);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes back; every other key falls through to default handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it never points at a destroyed activity.
        splashScreenActivity = null;
    }
}
