/*
 * Shows two custom AlertDialogs inflated from view bindings: an info dialog with a title, message
 * and accept button, and a year picker that moves a MaterialCalendarView to the chosen year. In
 * both, the window size and transparent background are set only after show(). The layout's own
 * background is then what appears.
 */
package com.draralia.drwidget_gabinet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.DialogSingleNumberPickerBinding;
import com.draralia.drwidget_gabinet.databinding.InfoDialogBinding;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class DialogUtil {

    public static void showDoctorDialog(Activity activity, boolean cancelable, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        InfoDialogBinding infoBinding = InfoDialogBinding.inflate(activity.getLayoutInflater());
        builder.setView(infoBinding.getRoot());
        infoBinding.dialogTitle.setText(title);
        // An empty title hides the title view entirely instead of leaving a blank gap.
        if(title.isEmpty()){
            infoBinding.dialogTitle.setVisibility(View.GONE);
        }
        infoBinding.dialogText.setText(message);
        final AlertDialog infoDialog = builder.create();
        infoBinding.acceptButton.setOnClickListener(view -> {
            infoDialog.dismiss();
        });
        // This flag controls only cancelling by touching outside. The dialog can still be
        // cancelled with the back button.
        infoDialog.setCanceledOnTouchOutside(cancelable);
        infoDialog.show();
        // On tablets the window is fixed at 400 by 400 dp, while other devices keep the default
        // size. The window can be null, hence the checks.
        if(infoDialog.getWindow() != null && Utils.isTablet(activity)) infoDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400F), GraphicUtils.dpToPxInt(400F));
        if(infoDialog.getWindow() != null) infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void showYearDialog(Activity activity, MaterialCalendarView materialCalendarView) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        DialogSingleNumberPickerBinding dialogBinding = DialogSingleNumberPickerBinding.inflate(activity.getLayoutInflater());
        alertDialog.setView(dialogBinding.getRoot());
        final AlertDialog pickerDialog = alertDialog.create();

        // The picker covers years 1970 to 3000 and starts at the year the calendar is currently
        // showing.
        dialogBinding.npNumber.setMinValue(1970);
        dialogBinding.npNumber.setMaxValue(3000);
        dialogBinding.npNumber.setValue(materialCalendarView.getCurrentDate().getYear());
        dialogBinding.bConfirm.setOnClickListener(v -> {
            CalendarDay currentDate = materialCalendarView.getCurrentDate();
            // Only the year changes; the month and day of the current date are kept. The calendar
            // jumps to the same month in the picked year.
            materialCalendarView.setCurrentDate(CalendarDay.from(dialogBinding.npNumber.getValue(),currentDate.getMonth(),currentDate.getDay()));
            pickerDialog.dismiss();
        });
        dialogBinding.tvLabel.setText(activity.getString(R.string.year));

        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.show();
        // The picker window is 200 by 400 dp on every device.
        if(pickerDialog.getWindow() != null)pickerDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(200F), GraphicUtils.dpToPxInt(400F));
        if(pickerDialog.getWindow() != null)pickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
