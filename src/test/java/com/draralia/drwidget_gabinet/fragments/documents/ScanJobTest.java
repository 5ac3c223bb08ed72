/*
 * Drives the document-scanning flow under Robolectric. Each test starts the backend with AppHost,
 * launches MainActivity and logs in, then clicks through screens by view id.
 * AppHost.waitForTasks() follows each step so queued work finishes before the next assertion.
 * Camera frames are fed by reading the camera fragment's private camera field and invoking its
 * shadow's preview callback with an NV21 card from testCard. The helpers read the current
 * navigation fragment, the bitmap shown in photo_view, the distinct grey levels of a bitmap and
 * the texts of the first documents row.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.draralia.backend.Backend;
import com.draralia.drwidget_gabinet.AppHost;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.utils.VariableNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A photo from the camera through the scan editor to the documents list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    @Test
    public void photoFromTheCameraGoesThroughTheEditorIntoTheDocuments() throws Exception {
        // The backend is kept so the stored document can be read back at the end.
        Backend backend = AppHost.start();
        MainActivity activity = AppHost.launch().get();
        AppHost.logIn(activity, "lekarz", "test1234");
        // the device: a back camera turned like a phone's, and the user's consent to use it
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Orientation 90 makes the 640x480 landscape frame come out upright, 480 wide by 640 high,
        // which the width < height check below expects.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Granted before the camera button is clicked, so the camera screen opens with the
        // permission already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        activity.findViewById(R.id.documentsMenu).performClick();
        AppHost.waitForTasks();
        activity.findViewById(R.id.addDocBut).performClick();
        activity.findViewById(R.id.aparat_button).performClick();
        AppHost.waitForTasks();
        assertEquals("cameraFragment", AppHost.currentScreen(activity));
        activity.findViewById(R.id.buttonCapture).performClick();
        // The fragment's private camera field is read only after the capture click, and the frame
        // sent to its preview callback completes that capture.
        Camera camera = ReflectionHelpers.getField(currentFragment(activity), "camera");
        shadowOf(camera).invokePreviewCallback(testCard(640, 480));
        AppHost.waitForTasks();

        assertEquals("scanEditShapeFragment", AppHost.currentScreen(activity));
        activity.findViewById(R.id.okShapeButton).performClick();
        AppHost.waitForTasks();
        assertEquals("scanEditAppearanceFragment", AppHost.currentScreen(activity));
        // Robolectric's legacy graphics keep a picture's size through a turn but not its pixels,
        // so the pixels of the effects are checked on an upright picture below
        Bitmap photo = shown(activity);
        assertTrue(photo.getWidth() < photo.getHeight()); // the frame turned upright
        Spinner effects = activity.findViewById(R.id.spinner_effects);
        // Selecting an effect renders again asynchronously, hence the wait before the bitmaps are
        // compared.
        effects.setSelection(3);
        AppHost.waitForTasks();
        assertNotSame(photo, shown(activity)); // rendered again with the Gaussian threshold
        assertEquals(photo.getWidth(), shown(activity).getWidth());
        // The turn is checked by size only: a quarter turn swaps the sides, so the 480-wide
        // picture becomes 640 wide. The effect choice must survive the turn.
        activity.findViewById(R.id.buttonRotate).performClick();
        assertEquals(3, effects.getSelectedItemPosition());
        assertEquals(photo.getHeight(), shown(activity).getWidth());
        activity.findViewById(R.id.okSaveButton).performClick();
        AppHost.waitForTasks();

        assertEquals("imagePreviewFragment", AppHost.currentScreen(activity));
        activity.findViewById(R.id.accept_button).performClick();
        // The accept button opens a dialog whose dialogText field takes the document's note.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.dialogText)).setText("Skan skierowania");
        dialog.findViewById(R.id.acceptButton).performClick();
        AppHost.waitForTasks();

        assertEquals(activity.getString(R.string.saveSuccessDoc), ShadowToast.getTextOfLatestToast());
        assertEquals("documentsDoctorFragment", AppHost.currentScreen(activity));
        ListView list = activity.findViewById(R.id.listViewDocuments);
        assertTrue(text(list), text(list).contains("Skan skierowania"));
        // Backend's table method is reached by reflection. The last row of documents is taken as
        // the one just sent, which holds while new rows are appended at the end.
        Method table = Backend.class.getDeclaredMethod("table", String.class);
        table.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> documents = (List<Map<String, Object>>) table.invoke(backend, "documents");
        Map<String, Object> sent = documents.get(documents.size() - 1);
        assertEquals("Skan skierowania", sent.get("note"));
        assertEquals("image/jpeg", sent.get("content_type"));
        // The stored JPEG must decode 640 wide, the photo's height, rather than the raw frame's
        // 480.
        byte[] bytes = (byte[]) sent.get("bytes");
        assertEquals(photo.getHeight(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth()); // the turned scan
    }

    /** A capture still waiting for its frame when the app is left takes the reopened camera's. */
    @Test
    public void captureWaitingWhenTheAppIsLeftTakesAFrameOnReturn() throws Exception {
        AppHost.start();
        ActivityController<MainActivity> app = AppHost.launch();
        MainActivity activity = app.get();
        AppHost.logIn(activity, "lekarz", "test1234");
        // A default CameraInfo, with orientation 0, is enough here since only the screen reached
        // is checked.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.documentsMenu).performClick();
        AppHost.waitForTasks();
        activity.findViewById(R.id.addDocBut).performClick();
        activity.findViewById(R.id.aparat_button).performClick();
        AppHost.waitForTasks();
        activity.findViewById(R.id.buttonCapture).performClick();
        // The whole leave-and-return cycle runs after the capture click, so the wait for a frame
        // spans the camera being reopened.
        app.pause().stop().restart().start().resume();
        AppHost.waitForTasks();
        // Read after resume, so this is the reopened camera; its frame must finish the capture
        // started before leaving.
        Camera camera = ReflectionHelpers.getField(currentFragment(activity), "camera");
        shadowOf(camera).invokePreviewCallback(testCard(640, 480));
        AppHost.waitForTasks();
        assertEquals("scanEditShapeFragment", AppHost.currentScreen(activity));
    }

    /**
     * The editor on an upright photo (legacy graphics keep its pixels): the appearance step shows
     * the page's own grey levels, and the Gaussian threshold leaves black and white only.
     */
    @Test
    public void editorThresholdsAnUprightPhoto() throws Exception {
        AppHost.start();
        MainActivity activity = AppHost.launch().get();
        AppHost.logIn(activity, "lekarz", "test1234");
        byte[] card = testCard(640, 480);
        int[] pixels = new int[640 * 480];
        for (int i = 0; i < pixels.length; i++) {
            // Builds a grey picture from the card's luma plane, the first 640*480 bytes.
            // Multiplying a byte by 0x010101 copies it into red, green and blue, so 40 becomes
            // 0xff282828.
            pixels[i] = 0xff000000 | (card[i] & 0xff) * 0x010101;
        }
        File file = new File(activity.getCacheDir(), "strona.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the three grey levels 40, 90 and 230 reach the editor unchanged.
            Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.documentsMenu).performClick();
        AppHost.waitForTasks();
        Bundle args = new Bundle();
        args.putString(VariableNames.PATIENT_PHOTO, file.getAbsolutePath());
        // Navigating straight to the shape editor with the file path under PATIENT_PHOTO skips the
        // camera, so no turn is applied to the picture.
        NavHostFragment.findNavController(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .navigate(R.id.navScanEditShape, args);
        AppHost.waitForTasks();
        activity.findViewById(R.id.okShapeButton).performClick();
        AppHost.waitForTasks();

        assertEquals("scanEditAppearanceFragment", AppHost.currentScreen(activity));
        assertEquals(Arrays.asList(40, 90, 230), levels(shown(activity))); // text, desk, paper
        ((Spinner) activity.findViewById(R.id.spinner_effects)).setSelection(3);
        AppHost.waitForTasks();
        assertEquals(Arrays.asList(0, 255), levels(shown(activity))); // black and white only
    }

    /**
     * Gives the fragment of the current navigation destination: the primary navigation fragment of
     * the nav host's child manager.
     */
    private static Fragment currentFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Assumes photo_view holds a BitmapDrawable. The bitmap is compared by identity above, so a
     * new render shows up as a different object.
     */
    private static Bitmap shown(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
    }

    /** The distinct grey levels of a picture, in order. */
    private static List<Integer> levels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Keeps only the low byte, the blue channel, which equals the grey level when all channels
        // are equal, then sorts the distinct values ascending.
        return Arrays.stream(pixels).map(p -> p & 0xff).distinct().sorted().boxed().collect(Collectors.toList());
    }

    private static String text(ListView list) {
        StringBuilder texts = new StringBuilder();
        // Only row 0 is read, bound fresh with no convert view, and only its direct TextView
        // children, each followed by a space.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                texts.append(((TextView) row.getChildAt(i)).getText()).append(' ');
            }
        }
        return texts.toString();
    }

    /**
     * A preview frame in NV21: a white page with dark lines of text on a grey desk.
     */
    private static byte[] testCard(int width, int height) {
        // NV21 is a full-size luma plane followed by half as many chroma bytes: 640x480 gives
        // 307200 + 153600 = 460800. Filling with 128 leaves the chroma neutral, so only luma is
        // drawn.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For 640x480 the page spans x 129..511 and y 61..419. Text lines are the rows
                // with y % 24 < 6, such as 72..77, within x 161..479. Luma is 40 on text, 230 on
                // paper and 90 on the desk.
                boolean page = x > width / 5 && x < width * 4 / 5 && y > height / 8 && y < height * 7 / 8;
                boolean line = page && y % 24 < 6 && x > width / 4 && x < width * 3 / 4;
                frame[y * width + x] = (byte) (line ? 40 : page ? 230 : 90);
            }
        }
        return frame;
    }
}
