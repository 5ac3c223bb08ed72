/*
 * Robolectric tests for the one- and two-answer dialog helpers, built on a bare Activity with the
 * library's own layouts and view ids. They check that the texts land in the views named by the
 * given ids and that a click on the single button reaches the listener and dismisses the dialog.
 * They also check that the two-answer dialog hides an empty title and that its no button, given a
 * null listener, only dismisses.
 */
package com.weldanor.utils.user_interface.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldanor.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// library code: it needs no app state
@Config(application = Application.class)
public class FragmentDialogUtilTest {

    /**
     * JUnit makes a new instance per test method, so each test gets a fresh Activity driven
     * through its lifecycle by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void infoDialogShowsTheTextsAndCallsBackOnTheButton() {
        List<View> clicks = new ArrayList<>();
        // clicks::add records each clicked view, so the list size shows how often the listener
        // ran.
        AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                "Uwaga", R.id.dialog_title, "Brak połączenia", R.id.dialogText, "OK", R.id.acceptButton,
                clicks::add, true, R.layout.info_dialog);

        assertTrue(dialog.isShowing());
        assertEquals("Uwaga", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Brak połączenia", ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
        TextView button = dialog.findViewById(R.id.acceptButton);
        assertEquals("OK", button.getText().toString());

        button.performClick();
        // Idling the main looper runs whatever the click posted, such as the dismissal, before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void yesNoDialogHidesAnEmptyTitleAndItsNoButtonWithoutListenerOnlyCloses() {
        List<View> yes = new ArrayList<>();
        AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(activity,
                "", R.id.dialog_title, "Usunąć?", R.id.dialogText, "Tak", R.id.acceptButton, yes::add,
                "Nie", R.id.noButton, null, true, R.layout.yes_no_info, true);

        // The title passed was "", and the expectation is that the title view is GONE rather than
        // shown empty.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
        TextView no = dialog.findViewById(R.id.noButton);
        assertEquals("Nie", no.getText().toString());

        no.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The no click must not reach the yes listener.
        assertTrue(yes.isEmpty());
    }
}
