package com.draralia.drwidget_gabinet;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The e-prescription jobs (J36-J40) from the launcher, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    private MainActivity activity;

    @Before
    public void logIn() throws Exception {
        AppHost.start();
        activity = AppHost.launch().get();
        AppHost.logIn(activity, "lekarz", "test1234");
    }

    /** The row at position of a list as the list shows it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The custom view of the dialog on screen. */
    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void recipeOrdersAreListedRejectedAndTurnedIntoVisits() {
        activity.findViewById(R.id.ordersBM).performClick();
        AppHost.waitForTasks();
        assertEquals(R.id.recipesOrdersFragment, AppHost.currentDestination(activity));
        ListView list = activity.findViewById(R.id.recipeList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, activity.getNavigation().getOrCreateBadge(R.id.ordersBM).getNumber());
        View first = row(list, 0);
        assertEquals("Kaczmarek Stanisław", text(first, R.id.patientName));
        assertEquals("Polpril\nBisocard", text(first, R.id.selectedDrugs));

        first.findViewById(R.id.seeDetails).performClick();
        AppHost.waitForTasks();
        assertEquals(R.id.recipeOrderDetailsFragment, AppHost.currentDestination(activity));
        activity.findViewById(R.id.rejectRecipeOrder).performClick();
        View reject = dialog();
        reject.findViewById(R.id.acceptButton).performClick();
        assertEquals(activity.getString(R.string.writeRemovePowod), ShadowToast.getTextOfLatestToast());
        ((EditText) reject.findViewById(R.id.dialogText)).setText("Proszę zgłosić się na wizytę.");
        reject.findViewById(R.id.acceptButton).performClick();
        AppHost.waitForTasks();
        View done = dialog();
        assertEquals(activity.getString(R.string.rejectNoteSuccessfull), text(done, R.id.dialogText));
        done.findViewById(R.id.acceptButton).performClick();
        AppHost.waitForTasks();

        assertEquals(R.id.recipesOrdersFragment, AppHost.currentDestination(activity));
        list = activity.findViewById(R.id.recipeList);
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.seeDetails).performClick();
        AppHost.waitForTasks();
        activity.findViewById(R.id.createVisit).performClick();
        AppHost.waitForTasks();
        assertEquals(R.id.addVisitFragment, AppHost.currentDestination(activity));
        Globals globals = (Globals) activity.getApplication();
        assertEquals("Wiśniewska", globals.getPatientToAddVisit().getSurname());
        assertEquals(activity.getString(R.string.eRecipeVisitNote), globals.getNoteForNewVisit());
    }
}
