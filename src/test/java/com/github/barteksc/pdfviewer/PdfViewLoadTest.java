package com.github.barteksc.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The PDF previews (J31, J39) open files through PDFView, whose native core is the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfViewLoadTest {

    @Test
    public void fromFileLoadsThePageCountAndPageSizes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDFBoxResourceLoader.init(activity);
        File file = new File(activity.getCacheDir(), "two-pages.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(PDRectangle.A4));
            document.addPage(new PDPage(PDRectangle.A5));
            document.save(file);
        }
        PDFView pdfView = new PDFView(activity, null);
        activity.setContentView(pdfView, new ViewGroup.LayoutParams(400, 600));
        int[] loaded = {-1};
        pdfView.fromFile(file).onLoad(nbPages -> loaded[0] = nbPages).load();
        for (int i = 0; i < 500 && loaded[0] < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, loaded[0]);
        assertEquals(2, pdfView.getPageCount());
        // The widest page (A4, 595 x 842 points) is fitted to the view's width, the A5 page
        // (420 points wide) keeps its size relative to it.
        assertEquals(400F, pdfView.getPageSize(0).getWidth(), 0.5F);
        assertEquals(400F * 842 / 595, pdfView.getPageSize(0).getHeight(), 1F);
        assertEquals(400F * 420 / 595, pdfView.getPageSize(1).getWidth(), 1F);
    }
}
