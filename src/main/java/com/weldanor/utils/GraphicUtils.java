/*
 * Small view helpers: converting dp to pixels with the system display metrics, and recolouring a
 * view's background while keeping its drawable.
 */
package com.weldanor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public class GraphicUtils {

    public static float dpToPx(float dp) {
        // Uses Resources.getSystem(), the whole device's metrics, not those of a Context; at
        // density 2.0, 8 dp gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dpToPxInt(float dp) {
        // Rounds to the nearest pixel: 1.5 dp at density 1.5 is 2.25, which gives 2.
        return Math.round(dpToPx(dp));
    }

    /**
     * Fills the view's background, keeping its shape, with the colour resource.
     */
    public static void changeDrawableBackgroundColor(View view, int colorRes, Context context) {
        int color = ContextCompat.getColor(context, colorRes);
        Drawable background = view.getBackground();
        // A view without a background gets a plain colour fill.
        if (background == null) {
            view.setBackgroundColor(color);
            return;
        }
        // mutate, so views sharing the drawable keep their colour
        background = background.mutate();
        // A GradientDrawable keeps its shape and corner radii and only its fill changes. A
        // ColorDrawable gets the new colour, and any other drawable is tinted with it.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(color);
        } else {
            background.setTint(color);
        }
        view.setBackground(background);
    }
}
