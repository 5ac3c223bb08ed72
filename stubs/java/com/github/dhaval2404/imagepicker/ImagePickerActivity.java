// Stand-in for the unserved library com.github.dhaval2404.imagepicker: fires the camera
// (ACTION_IMAGE_CAPTURE into a file shared through the app's FileProvider "<package>.provider") or
// the gallery (ACTION_GET_CONTENT image/*), then crops to a square, scales and compresses the
// picture as the builder asked and returns it as the result's data Uri.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {
    private static final int PICK_REQUEST = 4301;
    private static final String STATE_CAMERA_FILE = "state.camera_file";
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path == null ? null : new File(path);
            return;
        }
        try {
            Intent pick;
            // With neither cameraOnly nor galleryOnly called, this stub goes straight to the
            // gallery, where the library first shows a dialog to choose camera or gallery.
            if (getIntent().getBooleanExtra(ImagePicker.EXTRA_CAMERA, false)) {
                cameraFile = new File(getPickerDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                pick.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(cameraFile));
                pick.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
            }
            startActivityForResult(pick, PICK_REQUEST);
        } catch (ActivityNotFoundException | SecurityException | IllegalArgumentException | IOException e) {
            finishWithError(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Uri source = cameraFile != null ? uriFor(cameraFile) : (data != null ? data.getData() : null);
            if (source == null) {
                throw new IOException("No image was returned");
            }
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (cameraFile != null) {
                cameraFile.delete();
            }
            if (bitmap == null) {
                throw new IOException("Not an image: " + source);
            }
            setResult(RESULT_OK, new Intent().setData(uriFor(save(shape(bitmap)))));
            finish();
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            finishWithError(e);
        }
    }

    /** Crops to the centred square when asked, then scales down to fit the largest result size. */
    private Bitmap shape(Bitmap bitmap) {
        Intent request = getIntent();
        // The crop here is taken from the centre at once, with no crop screen; the library opens a
        // crop screen at a 1:1 ratio where the user picks the square.
        if (request.getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        int maxWidth = request.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = request.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth > 0 && maxHeight > 0) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (scale < 1F) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        return bitmap;
    }

    /** Writes a JPEG, lowering its quality until it fits the size asked for with compress. */
    private File save(Bitmap bitmap) throws IOException {
        long maxBytes = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0) * 1024L;
        File file = new File(getPickerDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        int quality = 100;
        do {
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            quality -= 10;
        } while (maxBytes > 0 && file.length() > maxBytes && quality > 0);
        return file;
    }

    private File getPickerDir() throws IOException {
        File root = getExternalFilesDir(null);
        File dir = new File(root, "ImagePicker");
        if (root == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new IOException("No storage for the picked image");
        }
        return dir;
    }

    private Uri uriFor(File file) {
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
    }

    private void finishWithError(Exception e) {
        setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, String.valueOf(e.getMessage())));
        finish();
    }
}
