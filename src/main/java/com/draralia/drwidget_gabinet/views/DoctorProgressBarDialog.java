/*
 * A ProgressDialog that inflates its own layout with a message, a current/max counter, a progress
 * bar and a cancel button callers can wire up. The setters may run before or after onCreate:
 * before it the view fields are null, so setMessage only caches the text and setMax/setProgress
 * only reach the superclass, and onCreate later applies the cached text and the superclass max.
 * The counter row is hidden in onCreate and becomes visible only when setMax runs afterwards.
 */
package com.draralia.drwidget_gabinet.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet.R;

public class DoctorProgressBarDialog extends ProgressDialog {

    private TextView textView;
    private TextView progress;
    private TextView maxField;
    private ProgressBar progressBar;
    private String text;
    private View progressLayout;
    private Button cancel;

    public DoctorProgressBarDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_bar_loader);
        progressBar = findViewById(R.id.progress);
        textView = findViewById(R.id.getting_patients_data);
        progress = findViewById(R.id.progress_start);
        if (progress != null) {
            // The counter always starts at "0", even if setProgress ran before the dialog was
            // created.
            progress.setText(String.valueOf(0));
        }
        maxField = findViewById(R.id.progress_max);
        // getMax keeps a max set before creation; 0 means none was set, so the bar keeps its
        // layout default, and the bar is updated only when the max field exists.
        if (getMax() != 0 && maxField != null) {
            maxField.setText(String.valueOf(getMax()));
            progressBar.setMax(getMax());
        }
        textView.setText(text);
        progressLayout = findViewById(R.id.progressLayout);
        if (getWindow() != null) {
            // A transparent background leaves only the inflated layout visible, without the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        if (getWindow() != null && Utils.isTablet(getContext())) {
            // On tablets the window is fixed at 400 by 400 dp, converted to pixels.
            getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
        // Runs after the max was applied, so even a max set earlier leaves the row hidden until
        // setMax is called again.
        progressLayout.setVisibility(View.INVISIBLE);
        cancel = findViewById(R.id.cancelButton);
    }

    /**
     * Null until onCreate has run, so listeners can be attached only after the dialog is shown.
     */
    public Button getCancel() {
        return cancel;
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        // The text is cached so onCreate can apply it later; a null message throws here.
        text = message.toString();
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        if (progress != null) {
            progress.setText(String.valueOf(value));
        }
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    @Override
    public void setMax(int max) {
        // Showing the row only works once the layout exists; before creation only the max values
        // are stored.
        super.setMax(max);
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (maxField != null) {
            maxField.setText(String.valueOf(max));
        }
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }
}
