/*
 * A ProgressDialog showing a spinner layout with a message and a cancel button. setMessage caches
 * its text so it can be called before the dialog is created, and onCreate then copies it into the
 * view; on tablets the window is fixed at 400 by 400 dp.
 */
package com.draralia.drwidget_gabinet.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet.R;

public class DoctorProgressSpinnerDialog extends ProgressDialog {

    private TextView textView;
    private String text;
    private Button cancel;

    public DoctorProgressSpinnerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner_loader);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        if (getWindow() != null && Utils.isTablet(getContext())) {
            getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
        textView = findViewById(R.id.getting_patients_data_spinner);
        // Applies any message set before creation; if setMessage was never called the cached text
        // is still null.
        textView.setText(text);
        cancel = findViewById(R.id.cancelButton);
    }

    /**
     * Null until onCreate has run, so attach listeners only after showing the dialog.
     */
    public Button getCancel() {
        return cancel;
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        // A null message throws here before anything is cached.
        text = message.toString();
        if (textView != null) {
            textView.setText(text);
        }
    }

}
