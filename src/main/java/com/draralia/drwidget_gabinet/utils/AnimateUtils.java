package com.draralia.drwidget_gabinet.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;

/**
 * Animations that show or hide a view: the caller sets the duration and starts them on the view,
 * and the view's visibility follows the animation.
 */
public class AnimateUtils {

    /**
     * Loads anim; the view becomes VISIBLE when the animation starts.
     */
    public static Animation createShowViewAnimation(Context context, final View view, @AnimRes int anim) {
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        animation.setAnimationListener(new VisibilityListener(view, View.VISIBLE, true));
        return animation;
    }

    /**
     * Loads anim; the view becomes GONE when the animation ends.
     */
    public static Animation createHideViewAnimation(Context context, final View view, @AnimRes int anim) {
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        animation.setAnimationListener(new VisibilityListener(view, View.GONE, false));
        return animation;
    }

    private static class VisibilityListener implements Animation.AnimationListener {
        private final View view;
        private final int visibility;
        private final boolean onStart;

        VisibilityListener(View view, int visibility, boolean onStart) {
            this.view = view;
            this.visibility = visibility;
            this.onStart = onStart;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (onStart) {
                view.setVisibility(visibility);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!onStart) {
                view.setVisibility(visibility);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
