/*
 * Renders a printer command byte stream into a PDF for the Android print framework, as one page
 * sized to fit the content. onLayout converts media size and minimum margins from mils to PDF
 * points, measures the content with a generatePayload pass on an unbacked canvas, and reports one
 * page. onWrite runs a new generatePayload over the same bytes, drawing pages until it reports
 * finished, then writes the PDF. onWrite closes and clears the PdfDocument that onLayout creates,
 * so every write needs a layout before it.
 */
package com.selvorix.devices.ingenico;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class printDocumentAdapter extends PrintDocumentAdapter {

    public int pageHeight;
    public int pageWidth;
    public PdfDocument pdfDocument;
    public int totalpages;
    public int marginLeft;
    public int marginTop;
    public PdfDocument.PageInfo pageInfo;
    public List<String> sampleItems;
    public Context context;


    /**
     * Result of one drawing pass: whether the command stream is used up, and the content height
     * reached, which onLayout uses to size the page.
     */
    public static class drawPageResult
    {
        public boolean finished;
        public int height;
    }

    public byte [] commandData;
    public pEnum.PrinterWidth printerWidth;
    /**
     * Leaves commandData and printerWidth null, so they must be set before layout.
     */
    public printDocumentAdapter(Context context) {
        pageHeight =0;
        pageWidth = 0;
        pdfDocument = null;
        totalpages = 0;
        marginLeft = 0;
        marginTop = 0;
        pageInfo = null;

        this.context = context;

        sampleItems = Arrays.asList("producto 1", "producto 2", "producto 3");
    }
    public printDocumentAdapter(Context context,final byte [] data, final pEnum.PrinterWidth w) {
        pageHeight =0;
        pageWidth = 0;
        pdfDocument = null;
        totalpages = 0;
        marginLeft = 0;
        marginTop = 0;
        pageInfo = null;

        this.commandData = data;
        this.printerWidth = w;
        this.context = context;

        sampleItems = Arrays.asList("producto 1", "producto 2", "producto 3");
    }
    /**
     * onWrite passes the same cp for each page number, so the pass result depends on what earlier
     * calls drew.
     */
    public final drawPageResult drawPage(Canvas canvas, int page, generatePayload cp) {

        generatePayload.generatePayloadResult gpr = cp.resumenCommandProcess(canvas, page);
        drawPageResult res = new drawPageResult();
        res.finished = gpr.finished;
        res.height = gpr.height;

        return res;
    }
    /**
     * Converts thousandths of an inch to 72-per-inch PDF units and rounds half up: 2280 mils is
     * 2.28 inches, 164.16 units, plus 0.5 is 164.66, truncated to 164.
     */
    public final int milsToPixels(int mils) {
        double inch = (double) mils / 1000d;
        double ppi = 72;
        return  (int) (ppi * inch + .5d);
    }
    @Override
    public void onLayout(PrintAttributes oldAttr, PrintAttributes newAttr, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {

        // Created from the new attributes on every layout, even one that is then cancelled;
        // onWrite draws into it.
        pdfDocument = new PrintedPdfDocument(this.context, newAttr);

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        if (newAttr.getMediaSize() != null) {
            try {
                // Size is media minus minimum margins; on failure the error is logged only with
                // extended logging, and any value not yet assigned keeps its previous value.
                pageHeight = milsToPixels(newAttr.getMediaSize().getHeightMils()) - milsToPixels(newAttr.getMinMargins().getTopMils()) - milsToPixels(newAttr.getMinMargins().getBottomMils());
                pageWidth = milsToPixels(newAttr.getMediaSize().getWidthMils()) - milsToPixels(newAttr.getMinMargins().getLeftMils()) - milsToPixels(newAttr.getMinMargins().getRightMils());
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(getClass().toString(), ex.toString());
            }

            marginLeft = milsToPixels(newAttr.getMinMargins().getLeftMils());
            marginTop = milsToPixels(newAttr.getMinMargins().getTopMils());

            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth,pageHeight,0).create();

            // Measure the content on an unbacked canvas to size a single page
            Canvas canvas = new Canvas();
            // Measuring at a height of 9999 keeps the page size from cutting the content; the
            // reported height plus 15 becomes the page height, capped at 9999, so content reaching
            // 812 gives 827.
            pageHeight = 9999;
            generatePayload temp = new generatePayload(pageWidth,pageHeight,printerWidth);
            temp.setCommandToProcess(commandData);
            drawPageResult res = drawPage(canvas, 0, temp);
            pageHeight = res.height + 15;
            if (pageHeight>9999) pageHeight= 9999;
            totalpages = 1;
        }

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Without a media size the count keeps its previous value, 0 on a new adapter, and layout
        // fails.
        if (totalpages > 0) {
            PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_output.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages)
                    .build();

            // True marks the content as changed, so the framework asks for a new write after each
            // successful layout.
            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count calculation failed.");
        }
    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback) {



        boolean finished = false;
        int pagenumber = 0;


        generatePayload temp = new generatePayload(pageWidth,pageHeight,printerWidth);
        temp.setCommandToProcess(commandData);
        // One PDF page per pass, numbered from 0, all with the measured size, until the payload
        // reports finished.
        while (!finished) {
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pagenumber).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);

            // The started page is finished before closing, then the document is dropped.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                pdfDocument.finishPage(page);
                pdfDocument.close();
                pdfDocument = null;
                return;
            }
            drawPageResult res = drawPage(page.getCanvas(), pagenumber, temp);
            finished = res.finished;

            pdfDocument.finishPage(page);
            pagenumber = pagenumber +1;
        }
        try {
            pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Runs on success and on failure, so the next write needs a new onLayout.
            pdfDocument.close();
            pdfDocument = null;
        }
        // Reports the requested ranges, whatever number of pages was drawn.
        callback.onWriteFinished(pageRanges);

    }

}
