/*
 * Subclasses supply the layout and the next screen. onCreate posts one delayed task on the main
 * looper and onDestroy removes it, so the next activity starts at most once and never from a
 * destroyed splash.
 */
package com.weldanor.utils.user_interface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A splash screen: it shows getContentView() for a moment, then starts createOnSuccesIntent()
 * and closes.
 */
public abstract class AbstractSplashActivity extends Activity {

    /**
     * One second, in milliseconds, between onCreate and the start of the next screen.
     */
    private static final long SPLASH_TIME_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = () -> {
        // A finish() from elsewhere, such as the back key, can close the splash before the delay
        // ends, and then the next screen is not started.
        if (!isFinishing()) {
            startActivity(createOnSuccesIntent());
            finish();
        }
    };

    protected abstract Intent createOnSuccesIntent();

    /**
     * The layout to show, or null for none.
     */
    protected abstract Integer getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer contentView = getContentView();
        if (contentView != null) {
            setContentView(contentView);
        }
        handler.postDelayed(next, SPLASH_TIME_MS);
    }

    @Override
    protected void onDestroy() {
        // Without this, the handler would keep the activity and still run the task after it is
        // gone.
        handler.removeCallbacks(next);
        super.onDestroy();
    }
}
