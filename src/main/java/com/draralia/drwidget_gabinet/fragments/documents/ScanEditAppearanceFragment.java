/*
 * Turns the camera photo into the finished scan. The photo path and the four corners picked in
 * ScanEditShapeFragment arrive in the arguments. render() warps the quadrilateral they bound onto
 * an upright rectangle with OpenCV, applies the chosen effect and the rotation, and shows the
 * result. Every spinner choice and every press of the rotate button reruns render() from the
 * untouched photo, so effects and rotations never pile up. save() writes the last result as a JPEG
 * and passes it, with all incoming arguments, to the image preview.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ScanEditAppearanceFragmentBinding;
import com.draralia.drwidget_gabinet.utils.EffectiveMagician;
import com.draralia.drwidget_gabinet.utils.ExcelentRotator;
import com.draralia.drwidget_gabinet.utils.FocusAreaSpecialist;
import com.draralia.drwidget_gabinet.utils.GallerySaveExpert;
import com.draralia.drwidget_gabinet.utils.VariableNames;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.File;

/**
 * The scan editor's second step (navScanEditAppearance): the document cut out along its corners
 * and straightened to the chosen proportions (R.array.sizes), with the chosen effect
 * (R.array.effects) and turned by the rotate button. Save puts it in the gallery and opens it in
 * the image preview (navImagePreview), which sends it.
 */
public class ScanEditAppearanceFragment extends BaseFragment {
    /**
     * Height to width of the page for each of R.array.sizes; 0 keeps the corners' own.
     */
    private static final float[] PROPORTIONS = {0F, 297F / 210F, 210F / 297F, 1F};
    private ScanEditAppearanceFragmentBinding binding;
    /**
     * The decoded original; it is never altered, and every render starts from it.
     */
    private Bitmap photo;
    /**
     * The last rendered result, which save() writes out.
     */
    private Bitmap scan;
    /**
     * Degrees applied after the effect: 0, 90, 180 or 270.
     */
    private int rotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "SKAN WYGLAD";
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ScanEditAppearanceFragmentBinding.inflate(inflater, container, false);
        photo = BitmapFactory.decodeFile(requireArguments().getString(VariableNames.PATIENT_PHOTO));
        // One listener serves both spinners, since either choice needs the whole picture rebuilt.
        AdapterView.OnItemSelectedListener onChoice = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                render();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        setChoices(binding.spinnerEffects, R.array.effects, onChoice);
        setChoices(binding.spinnerProportions, R.array.sizes, onChoice);
        binding.buttonRotate.setOnClickListener(v -> {
            // Steps through 0, 90, 180, 270 and back to 0, so the value always stays a quarter
            // turn.
            rotation = (rotation + 90) % 360;
            render();
        });
        binding.okSaveButton.setOnClickListener(v -> save());
        // The first render runs with both spinners at position 0: the corners' own proportions and
        // no effect.
        render();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigateActivity navigateActivity = (NavigateActivity) getActivity();
        if (navigateActivity != null) {
            navigateActivity.showNavigationAsArrow(true);
            navigateActivity.changeLogoToText(getString(R.string.title_customize).toUpperCase(), View.GONE, Gravity.END, R.color.colorDialogPrimary);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.crop_size_navigation, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The shape item pops back to the corner step. The customize item names this screen, so it
        // is consumed with no action.
        if (item.getItemId() == R.id.nav_format_shape) {
            NavHostFragment.findNavController(this).popBackStack();
            return true;
        }
        return item.getItemId() == R.id.nav_customize || super.onOptionsItemSelected(item);
    }

    private void setChoices(Spinner spinner, int array, AdapterView.OnItemSelectedListener listener) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireActivity(), array, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Straightens the document to the page, applies the effect and the rotation, and shows it.
     */
    private void render() {
        // The corners come in the order top left, top right, bottom right, bottom left, which the
        // perspective transform below relies on.
        int[] cornersX = requireArguments().getIntArray(ScanEditShapeFragment.CORNERS_X);
        int[] cornersY = requireArguments().getIntArray(ScanEditShapeFragment.CORNERS_Y);
        Rect box = FocusAreaSpecialist.getBoundingBox(cornersX, cornersY);
        // The bounding box sets the output size. The floor of 1 keeps the warp away from a zero
        // size when corners coincide: a box whose corners all sit on one point becomes 1 by 1.
        int width = Math.max(box.width(), 1);
        int height = Math.max(box.height(), 1);
        // The spinner position indexes PROPORTIONS. For a box 1000 wide, the entry 297/210 gives a
        // height of 1414. After a 90 degree turn the inverse gives 707, and the rotated bitmap is
        // 707 wide and 1000 tall, so the shown page keeps 297 to 210.
        float proportion = PROPORTIONS[binding.spinnerProportions.getSelectedItemPosition()];
        if (proportion > 0) {
            // a page turned on its side is cut to the turned proportions
            height = Math.round(width * (rotation % 180 == 0 ? proportion : 1 / proportion));
        }
        Mat page = new Mat();
        Mat source = toMat(photo);
        // Each picked corner maps to the matching rectangle corner: top left to (0, 0), top right
        // to (width, 0), bottom right to (width, height), bottom left to (0, height).
        Mat transform = Imgproc.getPerspectiveTransform(
                new MatOfPoint2f(new Point(cornersX[0], cornersY[0]), new Point(cornersX[1], cornersY[1]),
                        new Point(cornersX[2], cornersY[2]), new Point(cornersX[3], cornersY[3])),
                new MatOfPoint2f(new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)));
        Imgproc.warpPerspective(source, page, transform,
                new Size(width, height));
        // Source and transform hold native memory, which is released as soon as the warp is done.
        // The page is released only after it has been copied into a bitmap.
        source.release();
        transform.release();
        // Position 0 leaves the page as warped.
        int effect = binding.spinnerEffects.getSelectedItemPosition();
        if (effect == 1) {
            // The native calls take the Mat's address and change page in place.
            EffectiveMagician.realMagic(page.getNativeObjAddr());
        } else if (effect == 2) {
            EffectiveMagician.realMagicBW(page.getNativeObjAddr());
        } else if (effect > 2) {
            // Gaussian, mean and Otsu thresholds, in the order of R.array.effects
            EffectiveMagician.threshold420(page, false, true, EffectiveMagician.T_420_GAUSIAN + effect - 3, 10);
        }
        // The rotation is done on the bitmap after the effect, so the effect always works on the
        // upright page.
        scan = ExcelentRotator.rotateBitmap(toBitmap(page), rotation);
        page.release();
        binding.photoView.setImageBitmap(scan);
        // Hides the loading bar once a result is on screen.
        binding.progressBarLoading.setVisibility(View.GONE);
    }

    private void save() {
        // The file name carries the current time in milliseconds. A null path means the file could
        // not be written, so the user sees a toast and stays on this screen.
        String path = GallerySaveExpert.writePhotoFile(scan, "skan_" + System.currentTimeMillis(), "skany", Bitmap.CompressFormat.JPEG, requireActivity());
        if (path == null) {
            Toast.makeText(getActivity(), R.string.cannotTakePhoto, Toast.LENGTH_SHORT).show();
            return;
        }
        // the documents screen's arguments (patient, photo_to_delete) go on with the scan
        Bundle args = new Bundle(requireArguments());
        // The photo key now points at the scan rather than the camera photo, so the preview shows
        // the result. The file URI and the bare file name are derived from the same path.
        args.putString(VariableNames.PATIENT_PHOTO, path);
        args.putString(VariableNames.PATIENT_FILE, Uri.fromFile(new File(path)).toString());
        args.putString(VariableNames.PHOTO_NAME, new File(path).getName());
        NavHostFragment.findNavController(this).navigate(R.id.navImagePreview, args);
    }

    /**
     * The bitmap's pixels as OpenCV's three-channel BGR picture.
     */
    private static Mat toMat(Bitmap bitmap) {
        // getPixels fills one ARGB int per pixel, row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byte[] bgr = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Each int is split low byte first: 0xFF336699 gives blue 0x99, green 0x66 and red
            // 0x33, and the alpha byte is dropped.
            bgr[3 * i] = (byte) pixels[i];
            bgr[3 * i + 1] = (byte) (pixels[i] >> 8);
            bgr[3 * i + 2] = (byte) (pixels[i] >> 16);
        }
        // Rows are the bitmap height and columns its width, so put() fills the Mat in the same row
        // order as the pixel array.
        Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);
        mat.put(0, 0, bgr);
        return mat;
    }

    /**
     * An OpenCV picture, BGR or grey, as a bitmap.
     */
    private static Bitmap toBitmap(Mat mat) {
        // A single-channel Mat is widened in place to three channels, so the loop below can read
        // three bytes per pixel.
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_GRAY2BGR);
        }
        // total() is rows times columns, so the buffer holds three bytes per pixel.
        byte[] bgr = new byte[(int) mat.total() * 3];
        mat.get(0, 0, bgr);
        int[] pixels = new int[(int) mat.total()];
        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0xff undoes Java's signed bytes: the byte 0x99 reads as -103, and
            // without the mask its sign bits would spill into the higher colour bytes. Alpha is
            // set to opaque.
            pixels[i] = 0xff000000 | (bgr[3 * i + 2] & 0xff) << 16 | (bgr[3 * i + 1] & 0xff) << 8 | (bgr[3 * i] & 0xff);
        }
        // Width is the column count and height the row count.
        return Bitmap.createBitmap(pixels, mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
    }
}
