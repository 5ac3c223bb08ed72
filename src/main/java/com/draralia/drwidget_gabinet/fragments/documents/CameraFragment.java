/*
 * Runs the back camera's live preview on a surface and turns one preview frame into a PNG in the
 * app cache, then opens the scan editor with it. The camera is opened in onResume once the CAMERA
 * permission is held, and released in onPause. The surface arrives on its own through the
 * SurfaceHolder callbacks, so whichever of camera and surface comes second starts the preview.
 * Zoom, torch and tap-to-focus each read and write the camera's parameters and do nothing while
 * camera is null. A capture disables its button and registers a one-shot preview callback;
 * onPreviewFrame then decodes that frame, rotates it by the sensor orientation, saves it and
 * navigates.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.CameraFragmentBinding;
import com.draralia.drwidget_gabinet.utils.ExcelentRotator;
import com.draralia.drwidget_gabinet.utils.FocusAreaSpecialist;
import com.draralia.drwidget_gabinet.utils.VariableNames;
import com.draralia.drwidget_gabinet.views.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The camera of the documents screens (navCamera): the back camera's preview, torch, zoom and a
 * tap to focus. The capture takes the next preview frame, turned upright, and hands it with the
 * documents' arguments to the scan editor (navScanEditShape).
 */
public class CameraFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private CameraFragmentBinding binding;
    /**
     * Null until openCamera succeeds and again after onPause; every handler checks it first.
     */
    private Camera camera;
    /**
     * The preview's surface while it exists.
     */
    private SurfaceHolder surface;
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created; a denial shows a message and leaves the screen.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // when granted, onResume opens the camera
                if (!isGranted) {
                    Toast.makeText(getActivity(), R.string.noPermissionsToCameraText, Toast.LENGTH_SHORT).show();
                    NavHostFragment.findNavController(this).popBackStack();
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "APARAT";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CameraFragmentBinding.inflate(inflater, container, false);
        binding.cameraDrawingPane.getHolder().addCallback(this);
        // Returning true for every event keeps the gesture coming to this view after ACTION_DOWN;
        // focusing happens only when the finger lifts.
        binding.cameraDrawingPane.setOnTouchListener((View v, MotionEvent event) -> {
            if (camera != null && event.getAction() == MotionEvent.ACTION_UP) {
                focus((int) event.getX(), (int) event.getY(), v.getWidth(), v.getHeight());
            }
            return true;
        });
        binding.buttonCapture.setOnClickListener(v -> {
            if (camera != null) {
                // Stays disabled until the frame is handled, so a second tap cannot queue another
                // capture; openCamera also reads this state to re-arm the callback.
                binding.buttonCapture.setEnabled(false);
                binding.loadingText.setText(R.string.loading);
                // The one-shot callback gets only the next preview frame and then unregisters
                // itself.
                camera.setOneShotPreviewCallback(this);
            }
        });
        binding.torchButton.setOnClickListener(v -> {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // Toggles between torch and off: any other current mode, such as auto, becomes
                // torch.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())
                        ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        });
        binding.zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    // progress is a zoom index from 0 up to the maximum set in openCamera, not a
                    // zoom ratio.
                    parameters.setZoom(progress);
                    camera.setParameters(parameters);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigateActivity navigateActivity = (NavigateActivity) getActivity();
        if (navigateActivity != null) {
            navigateActivity.showNavigationAsArrow(true);
            navigateActivity.changeLogoToText(getString(R.string.takePhoto).toUpperCase(), View.GONE, Gravity.END, R.color.colorDialogPrimary);
        }
        // Without the permission the request is launched and the camera stays closed; the camera
        // == null check keeps a repeated onResume from opening it twice.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.CAMERA);
        } else if (camera == null) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released so the device's camera is free while this screen is paused; onResume opens it
        // again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        try {
            // Camera.open() gives the first back-facing camera, or null when there is none, and
            // throws when it cannot connect; both outcomes end in the no_camera message.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            binding.loadingText.setText(R.string.no_camera);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        binding.zoomBar.setVisibility(parameters.isZoomSupported() ? View.VISIBLE : View.GONE);
        // The maximum is set even when zoom is unsupported, in which case the bar is hidden
        // anyway.
        binding.zoomBar.setMax(parameters.getMaxZoom());
        List<String> flashModes = parameters.getSupportedFlashModes();
        binding.torchButton.setVisibility(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) ? View.VISIBLE : View.GONE);
        // The preview is turned by the same angle that onPreviewFrame and focus use.
        camera.setDisplayOrientation(orientation());
        // a capture that was waiting for a frame of the released camera takes the reopened one's
        if (!binding.buttonCapture.isEnabled()) {
            camera.setOneShotPreviewCallback(this);
        }
        // If the surface was created before the camera opened, surfaceCreated did nothing at that
        // time, so it is replayed here to start the preview.
        if (surface != null) {
            surfaceCreated(surface);
        }
    }

    /**
     * The angle that turns the camera's frames upright (0 when the device tells none).
     */
    private static int orientation() {
        if (Camera.getNumberOfCameras() == 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        return info.orientation;
    }

    /**
     * Focuses on the square around the touched point. The camera's areas are in its own frame, so
     * the square is turned back by the display orientation first.
     */
    private void focus(int x, int y, int width, int height) {
        // A 100 by 100 square of view pixels centred on the touch, stored as left, top, right,
        // bottom; near an edge it can reach past the view.
        int[] coords = {x - 50, y - 50, x + 50, y + 50};
        // Adds quarter turns until the total is a full turn: orientation 90 gives three rotations
        // (at 90, 180 and 270), 270 gives one and 0 gives none.
        for (int angle = orientation(); angle % 360 != 0; angle += 90) {
            ExcelentRotator.rotate90(coords, width, height);
        }
        // The rectangle spans the two x values and the two y values after rotation;
        // FocusAreaSpecialist.convert maps it against the view's width and height.
        Rect area = FocusAreaSpecialist.convert(FocusAreaSpecialist.getBoundingBox(new int[]{coords[0], coords[2]},
                new int[]{coords[1], coords[3]}), width, height);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            // A single area with weight 1000, the highest weight the camera accepts.
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        // Focusing runs even when the camera takes no focus areas, and then uses the camera's own
        // area.
        camera.autoFocus(null);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // One int per preview pixel: decode fills it, and it then backs an ARGB_8888 bitmap of the
        // preview size.
        int[] rgb = new int[size.width * size.height];
        CameraView.decode(data, size.width, size.height, rgb);
        Bitmap photo = ExcelentRotator.rotateBitmap(Bitmap.createBitmap(rgb, size.width, size.height, Bitmap.Config.ARGB_8888), orientation());
        // Always the same cache file, so each capture overwrites the one before.
        File file = new File(requireActivity().getCacheDir(), "aparat.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write failure the capture button is enabled again so the user can retry, and no
            // navigation happens.
            e.printStackTrace();
            binding.buttonCapture.setEnabled(true);
            Toast.makeText(getActivity(), R.string.cannotTakePhoto, Toast.LENGTH_SHORT).show();
            return;
        }
        // the documents screen's arguments (patient, photo_to_delete) go on with the photo
        Bundle args = new Bundle(requireArguments());
        args.putString(VariableNames.PATIENT_PHOTO, file.getAbsolutePath());
        NavHostFragment.findNavController(this).navigate(R.id.navScanEditShape, args);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that openCamera can start the preview later if the camera opens after the
        // surface exists.
        surface = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
                binding.loadingText.setText(R.string.no_camera);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (camera != null) {
            // The preview stops before its display surface goes away; the camera itself stays open
            // until onPause.
            camera.stopPreview();
        }
    }
}
