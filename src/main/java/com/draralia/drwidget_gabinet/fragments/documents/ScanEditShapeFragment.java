/*
 * Lets the user mark the document on a camera photo whose path comes in the arguments. The four
 * corner points are kept in photo pixels in cornersX and cornersY, and an overlay image view shows
 * them as a green quadrilateral over the photo. Each touch is mapped back through the photo view's
 * image matrix and moves the nearest corner, and the outline is also redrawn on every layout
 * change of the overlay. Moving on copies the incoming arguments, adds both corner arrays and
 * opens the appearance step.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ScanEditShapeFragmentBinding;
import com.draralia.drwidget_gabinet.utils.VariableNames;

/**
 * The scan editor's first step (navScanEditShape): the photo from the camera with the document's
 * four corners (top left, top right, bottom right, bottom left), which a touch moves, the nearest
 * one to the touched point; "rearrange" puts them back on the photo's corners. OK goes on to the
 * appearance (navScanEditAppearance) with the corners.
 */
public class ScanEditShapeFragment extends BaseFragment {
    /**
     * Argument keys for the corner arrays, read back by ScanEditAppearanceFragment.
     */
    public static final String CORNERS_X = "corners_x";
    public static final String CORNERS_Y = "corners_y";
    private ScanEditShapeFragmentBinding binding;
    private Bitmap photo;
    /**
     * Indexes 0 to 3 run top left, top right, bottom right, bottom left, the order the next step's
     * perspective transform expects. The values are photo pixels, kept inside the photo.
     */
    private final int[] cornersX = new int[4];
    private final int[] cornersY = new int[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "SKAN KSZTALT";
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // the host's OpenCV (the editor's filters need its native library)
        nu.pattern.OpenCV.loadLocally();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ScanEditShapeFragmentBinding.inflate(inflater, container, false);
        photo = BitmapFactory.decodeFile(requireArguments().getString(VariableNames.PATIENT_PHOTO));
        binding.photoView.setImageBitmap(photo);
        // Corners start on the photo's edges. If the overlay has no size yet, the drawing inside
        // returns at once, and the layout listener below draws the outline once the overlay has a
        // size.
        rearrangeCorners();
        // The image matrix depends on the views' size, so the outline is redrawn whenever the
        // overlay is laid out again.
        binding.canvasFrame.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> drawCorners());
        binding.canvasFrame.setOnTouchListener((View v, MotionEvent event) -> {
            moveCorner(event.getX(), event.getY());
            // Consuming every event keeps the gesture coming to this listener, so a drag moves the
            // corner along with the finger.
            return true;
        });
        binding.rearangeCornersButton.setOnClickListener(v -> rearrangeCorners());
        binding.okShapeButton.setOnClickListener(v -> editAppearance());
        binding.buttonBack.setOnClickListener(v -> NavHostFragment.findNavController(this).popBackStack());
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigateActivity navigateActivity = (NavigateActivity) getActivity();
        if (navigateActivity != null) {
            navigateActivity.showNavigationAsArrow(true);
            navigateActivity.changeLogoToText(getString(R.string.title_shape_edit).toUpperCase(), View.GONE, Gravity.END, R.color.colorDialogPrimary);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.crop_size_navigation, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Customize goes on like the OK button. The shape item names this screen and is consumed
        // with no action.
        if (item.getItemId() == R.id.nav_customize) {
            editAppearance();
            return true;
        }
        return item.getItemId() == R.id.nav_format_shape || super.onOptionsItemSelected(item);
    }

    private void rearrangeCorners() {
        // For a 4000 by 3000 photo the corners become (0, 0), (3999, 0), (3999, 2999) and (0,
        // 2999).
        cornersX[0] = cornersX[3] = cornersY[0] = cornersY[1] = 0;
        cornersX[1] = cornersX[2] = photo.getWidth() - 1;
        cornersY[2] = cornersY[3] = photo.getHeight() - 1;
        drawCorners();
    }

    /**
     * The touched point, in the photo's pixels, becomes the nearest corner.
     */
    private void moveCorner(float x, float y) {
        float[] point = {x, y};
        Matrix toPhoto = new Matrix();
        // The image matrix maps photo pixels to view coordinates, and its inverse maps the touch
        // back. The touch comes from canvasFrame but is mapped with photoView's matrix, so both
        // views must cover the same area.
        binding.photoView.getImageMatrix().invert(toPhoto);
        toPhoto.mapPoints(point);
        int nearest = 0;
        for (int i = 1; i < 4; i++) {
            // Only a strictly shorter distance wins, so on a tie the lower index takes the touch.
            if (Math.hypot(point[0] - cornersX[i], point[1] - cornersY[i]) < Math.hypot(point[0] - cornersX[nearest], point[1] - cornersY[nearest])) {
                nearest = i;
            }
        }
        // The rounded point is clamped into the photo: a touch mapped to x = -12.4 puts the corner
        // at 0, and one past the right edge puts it at width - 1.
        cornersX[nearest] = Math.max(0, Math.min(photo.getWidth() - 1, Math.round(point[0])));
        cornersY[nearest] = Math.max(0, Math.min(photo.getHeight() - 1, Math.round(point[1])));
        drawCorners();
    }

    /**
     * Draws the document's outline over the photo, where the photo view shows it.
     */
    private void drawCorners() {
        // Before the overlay is laid out its size is zero, and a bitmap of zero size cannot be
        // created.
        if (binding.canvasFrame.getWidth() == 0 || binding.canvasFrame.getHeight() == 0) {
            return;
        }
        float[] points = new float[8];
        for (int i = 0; i < 4; i++) {
            points[2 * i] = cornersX[i];
            points[2 * i + 1] = cornersY[i];
        }
        // Here the corners go the other way, from photo pixels to view coordinates.
        binding.photoView.getImageMatrix().mapPoints(points);
        // A new transparent bitmap the overlay's size replaces the old drawing on each call.
        Bitmap frame = Bitmap.createBitmap(binding.canvasFrame.getWidth(), binding.canvasFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(6);
        Canvas canvas = new Canvas(frame);
        for (int i = 0; i < 4; i++) {
            // The modulo closes the outline: for i = 3 the line runs from bottom left back to top
            // left. Each corner is marked by a circle with a radius of 20 view pixels.
            canvas.drawLine(points[2 * i], points[2 * i + 1], points[(2 * i + 2) % 8], points[(2 * i + 3) % 8], paint);
            canvas.drawCircle(points[2 * i], points[2 * i + 1], 20, paint);
        }
        binding.canvasFrame.setImageBitmap(frame);
    }

    private void editAppearance() {
        // Copying the arguments keeps the photo path and the documents screen's other arguments
        // for the next steps.
        Bundle args = new Bundle(requireArguments());
        args.putIntArray(CORNERS_X, cornersX);
        args.putIntArray(CORNERS_Y, cornersY);
        NavHostFragment.findNavController(this).navigate(R.id.navScanEditAppearance, args);
    }
}
