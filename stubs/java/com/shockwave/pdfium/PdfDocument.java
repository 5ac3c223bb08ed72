// Stand-in for the pdfium core of the PDF viewer (Android-native, not run here): an opened PDF, as
// its page sizes read by pdfbox-android when PdfiumCore opened it.
package com.shockwave.pdfium;

import android.graphics.RectF;

import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final List<Size> pageSizes = new ArrayList<>();

    PdfDocument() {
    }

    /** Document information; the viewer only hands it on. */
    public static class Meta {
    }

    /** An outline entry; the viewer only hands it on. */
    public static class Bookmark {
    }

    /** A link area of a page. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
