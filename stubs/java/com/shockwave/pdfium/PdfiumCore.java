// Stand-in for the pdfium core of the PDF viewer (Android-native, not run here): opens a PDF with
// pdfbox-android for its page count and page sizes (in points, as shown: crop box, turned by the
// page's rotation); the renderer is a plain stand-in that draws every page as a blank white page,
// with no links, outline or document information.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class PdfiumCore {

    public PdfiumCore(Context context) {
        PDFBoxResourceLoader.init(context.getApplicationContext());
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return read(PDDocument.load(in, password == null ? "" : password));
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return read(PDDocument.load(data, password == null ? "" : password));
    }

    private PdfDocument read(PDDocument document) throws IOException {
        try {
            PdfDocument pdfDocument = new PdfDocument();
            for (PDPage page : document.getPages()) {
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                int width = Math.round(box.getWidth());
                int height = Math.round(box.getHeight());
                pdfDocument.pageSizes.add(turned ? new Size(height, width) : new Size(width, height));
            }
            return pdfDocument;
        } finally {
            document.close();
        }
    }

    public int getPageCount(PdfDocument document) {
        return document.pageSizes.size();
    }

    public Size getPageSize(PdfDocument document, int pageIndex) {
        return document.pageSizes.get(pageIndex);
    }

    public long openPage(PdfDocument document, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= document.pageSizes.size()) {
            throw new IndexOutOfBoundsException("No page " + pageIndex);
        }
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument document, int pageIndex) {
        return Collections.emptyList();
    }

    /** Maps a rectangle in page points (origin bottom left) onto the page as drawn on the device. */
    public RectF mapRectToDevice(PdfDocument document, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Size page = document.pageSizes.get(pageIndex);
        float scaleX = (float) sizeX / page.getWidth();
        float scaleY = (float) sizeY / page.getHeight();
        return new RectF(startX + coords.left * scaleX, startY + (page.getHeight() - coords.top) * scaleY,
                startX + coords.right * scaleX, startY + (page.getHeight() - coords.bottom) * scaleY);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return Collections.emptyList();
    }

    public void closeDocument(PdfDocument document) {
        // The pdfbox document was closed once its page sizes were read.
    }
}
