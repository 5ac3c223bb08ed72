/*
 * Shows a scaled splash image on a gradient background while the base splash activity runs, then
 * forwards to the main screen.
 */
package com.draralia.drwidget_gabinet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.draralia.drwidget_gabinet.activities.MainActivity;

/**
 * The splash screen. On success, createOnSuccesIntent() sends the user on to MainActivity, with
 * the extras of a shortcut or assistant intent.
 */
public class Splash extends AbstractSplashActivity {

    @Override
    protected Intent createOnSuccesIntent() {
        // putExtras copies every extra of the launching intent onto the new one, so data from the
        // shortcut or assistant reaches MainActivity.
        return new Intent(this, MainActivity.class).putExtras(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first. The setContentView call below then replaces whatever content
        // view was set before it.
        super.onCreate(savedInstanceState);
        ImageView backgroundImage = new ImageView(this);
        backgroundImage.setImageResource(R.drawable.splash);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backgroundImage.setBackground(ContextCompat.getDrawable(this, R.drawable.square_dark_blue_gradient));

        setContentView(backgroundImage);
    }

    @Override
    protected Integer getContentView() {
        // Layout id handed to the base splash class.
        return R.layout.splash;
    }

}
