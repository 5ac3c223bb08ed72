package com.draralia.drwidget_gabinet.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the day's VisitTilesView drawable, which fills the whole view, so touch coordinates are
 * drawing coordinates. The screen's touch listener handles the taps; a tap also counts as a click.
 */
public class TouchableImageView extends AppCompatImageView {

    public TouchableImageView(Context context) {
        super(context);
    }

    public TouchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
