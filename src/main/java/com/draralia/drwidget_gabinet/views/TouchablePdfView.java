package com.draralia.drwidget_gabinet.views;

import android.content.Context;
import android.util.AttributeSet;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * The PDF view of the signing screens. The taps come through the configurator's onTap, and the
 * screens turn them into page positions with the current offsets and zoom.
 */
public class TouchablePdfView extends PDFView {

    public TouchablePdfView(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
