package com.draralia.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (stubs/backend): writes a minimal valid PDF (A4 pages of
 * Helvetica text) for the agreements, forms, patient cards and e-prescriptions the server hands
 * out. Letters outside Latin-1 lose their marks (the standard font has no Polish glyphs).
 */
final class Pdf {

    private static final int LINES_PER_PAGE = 50;

    private Pdf() {
    }

    static byte[] make(String title, List<String> lines) {
        List<String> all = new ArrayList<>();
        all.add(title);
        all.add("");
        for (String line : lines) {
            // wrap long lines at 90 characters
            String rest = line;
            do {
                int cut = Math.min(rest.length(), 90);
                all.add(rest.substring(0, cut));
                rest = rest.substring(cut);
            } while (!rest.isEmpty());
        }
        List<String> pages = new ArrayList<>();
        for (int from = 0; from < all.size(); from += LINES_PER_PAGE) {
            StringBuilder s = new StringBuilder("BT /F1 11 Tf 14 TL 50 790 Td\n");
            for (String line : all.subList(from, Math.min(all.size(), from + LINES_PER_PAGE))) {
                s.append('(').append(escape(line)).append(") Tj T*\n");
            }
            pages.add(s.append("ET\n").toString());
        }

        // objects: 1 catalog, 2 pages, 3 font, then a page and its content for each page
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            byte[] content = pages.get(i).getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + content.length + " >>\nstream\n" + pages.get(i) + "endstream");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /** Latin-1 text for the PDF string: marks dropped where Latin-1 has no letter, (, ) and \ escaped. */
    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c > 0xFF) {
                String plain = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
                c = c == 'ł' ? 'l' : c == 'Ł' ? 'L' : plain.isEmpty() || plain.charAt(0) > 0xFF ? '?' : plain.charAt(0);
            }
            if (c == '(' || c == ')' || c == '\\') b.append('\\');
            b.append(c < 0x20 ? ' ' : c);
        }
        return b.toString();
    }
}
