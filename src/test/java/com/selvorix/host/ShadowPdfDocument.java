/*
 * Stands in for PdfDocument's page lifecycle and output under Robolectric. startPage makes a white
 * bitmap of the page's size and a Page whose Canvas draws into it; finishPage keeps that bitmap
 * with its PageInfo; writeTo turns the kept bitmaps into PDF bytes. Calls must alternate startPage
 * then finishPage, or startPage throws. close only sets a flag, after which startPage and writeTo
 * throw.
 */
package com.selvorix.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Android's PdfDocument for the host. Robolectric has no PDF backend: the document's native handle stays 0, so its
 * first page fails with "document is closed!". Here each page is a bitmap canvas of the page's size (Android's own
 * native graphics draw on it, as they draw the screens), and writeTo writes a PDF with each page as an image of that
 * size, as Android's PDF backend writes each page of the document.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * infos and pages are parallel: index i is one finished page, and both grow only in
     * finishPage.
     */
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<Bitmap> pages = new ArrayList<>();
    /**
     * Non-null only between startPage and finishPage, the one open page.
     */
    private PdfDocument.Page current;
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed)
            throw new IllegalStateException("document is closed!");
        if (current != null)
            throw new IllegalStateException("Previous page not finished!");
        currentBitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap is all 0, and writeTo drops alpha, so without this an undrawn area
        // would come out black.
        currentBitmap.eraseColor(0xFFFFFFFF);
        // Page's constructor is not public, so it is called by reflection with the bitmap's canvas
        // and the page info.
        current = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(currentBitmap)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        if (page != current)
            throw new IllegalStateException("invalid page");
        infos.add(page.getInfo());
        pages.add(currentBitmap);
        // The finished page keeps no canvas onto the bitmap now held in pages.
        ReflectionHelpers.setField(page, "mCanvas", null);
        current = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return new ArrayList<>(infos);
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    /** A PDF 1.4 file: catalog, page tree, and per page its page, content stream and RGB image objects. */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (closed)
            throw new IllegalStateException("document is closed!");
        // Buffered so each recorded offset is a byte count from the file's start, as the xref
        // table needs.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++)
            kids.append(3 + 3 * i).append(" 0 R ");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth(), h = page.getHeight(), n = 3 + 3 * i;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents " + (n + 1)
                    + " 0 R /Resources << /XObject << /Im0 " + (n + 2) + " 0 R >> >> >>", null);
            // Scales the unit image square to the full page: for 226x400, "q 226 0 0 400 0 0 cm
            // /Im0 Do Q".
            byte[] draw = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
            object(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
            int[] argb = new int[w * h];
            page.getPixels(argb, 0, w, 0, 0, w, h);
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                // write(int) keeps only the low 8 bits, so the three shifts give red, green and
                // blue; 0xFFFFFFFF becomes FF FF FF.
                for (int p : argb) {
                    z.write(p >> 16);
                    z.write(p >> 8);
                    z.write(p);
                }
            }
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >>", rgb.toByteArray());
        }
        // startxref must point at the "xref" keyword, so its offset is taken before the table is
        // written.
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets)
            table.append(String.format("%010d 00000 n \n", offset));
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        pdf.writeTo(out);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        // The offset is taken before the header, and the number is the list's new size, so objects
        // are numbered 1, 2, 3 in call order, matching the 3+3i references.
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\n");
        if (stream != null) {
            write(pdf, "stream\n");
            pdf.write(stream);
            write(pdf, "\nendstream\n");
        }
        write(pdf, "endobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.US_ASCII));
    }
}
