/*
 * Encodes a bitmap into an app-specific download folder and returns the written file's absolute
 * path, or null when nothing could be written. The one static method halves very large images,
 * compresses them in memory, picks an extension from the format, resolves a directory with
 * fallbacks, writes the bytes and then broadcasts a media-scan request. Failures are reported to
 * Sentry, which needs the activity's application object to be a Globals.
 */
package com.draralia.drwidget_gabinet.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class GallerySaveExpert {
    /**
     * A null image returns null at once; otherwise the result is the saved file's absolute path,
     * or null. The activity must be non-null because it supplies the directory, the broadcast and
     * the Globals used for logging.
     */
    public static String writePhotoFile(Bitmap image, String preFileName, String dir, Bitmap.CompressFormat type, Activity activity) {
        if (image == null) {
            return null;
        }
        Bitmap theImage = image;
        // Above 40,000,000 bytes the bitmap is halved once in each dimension without filtering;
        // for example an ARGB_8888 image of 4000 by 3000 pixels takes 48,000,000 bytes and becomes
        // 2000 by 1500, which is 12,000,000 bytes. Integer division drops a pixel from odd sizes.
        if (image.getAllocationByteCount() > 40000000) {
            theImage = Bitmap.createScaledBitmap(image, theImage.getWidth() / 2, theImage.getHeight() / 2, false);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        theImage.compress(type, 100, bytes);

        String fileName = preFileName;

        // Only PNG, JPEG and WEBP get an extension; any other format keeps the name exactly as
        // given.
        if (type == Bitmap.CompressFormat.PNG) {
            fileName = preFileName + ".png";
        } else if (type == Bitmap.CompressFormat.JPEG) {
            fileName = preFileName + ".jpeg";
        } else if (type == Bitmap.CompressFormat.WEBP) {
            fileName = preFileName + ".webp";
        }

        File wallpaperDirectory;
        try {
            // The fallbacks run only when this call throws; if it returns null instead, the check
            // below ends the method with null.
            wallpaperDirectory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + dir + "/");
        } catch (Exception e) {
            try {
                wallpaperDirectory = Environment.getDataDirectory();
            } catch (Exception e1) {
                try {
                    wallpaperDirectory = Environment.getRootDirectory();
                } catch (Exception e2) {
                    Globals globals = (Globals) activity.getApplication();
                    SentryUtilsGabinet.logSentryDefaultError(globals, activity, e2, "Pliki", "Błąd pobierania katalogu do zapisu");
                    wallpaperDirectory = null;
                }
            }
        }

        if (wallpaperDirectory == null) {
            return null;
        }

        if (!wallpaperDirectory.exists()) {
            boolean present = wallpaperDirectory.exists();
            boolean status = wallpaperDirectory.mkdirs();
            Log.d("CREATED", String.format("%b %b", present, status));
        }

        // Создаю сам файл внутри директории Downloads
        File f = new File(wallpaperDirectory, fileName);

        try {
            // If a file of that name already exists, createNewFile returns false and the stream
            // below overwrites it.
            boolean present = f.createNewFile();
            Log.d("CREATED", String.valueOf(present));
            FileOutputStream fo = SentryFileOutputStream.Factory.create(new FileOutputStream(f), f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }

            // A failed scan broadcast is logged, but the saved path is still returned.
            try {
                //Сообщаю остальным приложениям об изменении галереи
                Uri uri = Uri.fromFile(f);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                activity.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                HashMap<String, String> params = new HashMap<>();
                params.put("ścieżka", f.getAbsolutePath());
                Globals globals = (Globals) activity.getApplication();
                SentryUtilsGabinet.logSentryDefaultError(globals, activity, e, "Pliki", "Błąd parsowania ścieżki pliku", params);
            }

            return f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, String> params = new HashMap<>();
            params.put("ścieżka", f.getAbsolutePath());
            Globals globals = (Globals) activity.getApplication();
            SentryUtilsGabinet.logSentryDefaultError(globals, activity, e, "Pliki", "Błąd parsowania ścieżki pliku", params);

            //Не получилось создать файл, возвращаю ноль
            return null;
        }
    }


}
