/*
 * Renders a list of template items (images, pre-rendered text bitmaps and text views) onto a
 * narrow receipt-style PDF and writes it to a file. GeneratePdfFile can first walk the items to
 * work out one page height that fits them all. It then walks them again to draw them top to
 * bottom, moving a vertical cursor. A new page starts on explicit page-break items or when the
 * cursor nears the bottom. Both walks use computeImageRect, so the height counted for an image
 * matches the height drawn.
 */
package com.selvorix.pos.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.view.Gravity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.viewlib.TemplateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class cGeneratePDF {

    /**
     * Scales the bitmap down, never up, to fit inside destWidth x destHeight while keeping its
     * aspect ratio. It places the result at yPos, centred across totalWidth. Example: a 372x100
     * bitmap in a 186x100 box with total width 226 gives a width ratio of 0.5, smaller than the
     * height ratio of 1.0. The size becomes 186x50, with left = 20 and right = 206.
     */
    public static android.graphics.Rect computeImageRect(Bitmap bmp, int destWidth, int destHeight, float yPos, int totalWidth) {
        double iW = bmp.getWidth();
        double iH = bmp.getHeight();
        android.graphics.Rect img_rect = new android.graphics.Rect();

        if ((iW > destWidth) || (iH > destHeight)) {
            double iWc = destWidth / iW;
            double iHc = destHeight / iH;
            // The smaller of the two ratios wins, so both sides end up inside the box, and the
            // side that ratio came from is set exactly to its limit.
            if (iWc > iHc) {
                iW = (iW * iHc);
                iH = destHeight;
            } else {
                iH = (iH * iWc);
                iW = destWidth;
            }
        }

        img_rect.top = (int)yPos;
        // Fractional sizes are truncated when stored in the int rectangle, so width and height can
        // lose up to one unit.
        img_rect.bottom = (int)((double)yPos + iH);

        // centre the image inside the destination width, which is itself centred in the total width
        img_rect.left = ((totalWidth - destWidth) / 2) + (int)((destWidth / 2) - (iW / 2.0));
        img_rect.right = (int)(img_rect.left + iW);

        return img_rect;
    }

    /**
     * Returns the target File even when writing failed, because the IOException is only printed.
     * With variableSize false, every page has the fixed height. Otherwise the height is measured
     * from the items, and any change to how the drawing loop advances its cursor must be copied
     * into the measuring loop, or the page size will no longer match what is drawn.
     */
    public static File GeneratePdfFile(String folder,String filename, TemplateManager.TemplatePreview tcp, boolean variableSize, boolean disableLanguageSupport) {

        /* template variables */
        int TEMPLATE_MARGINAL_MARGIN = 15;
        // Page sizes are in PDF points (1/72 inch), as PdfDocument.PageInfo expects; images are
        // fitted into a 186-wide box centred in this width.
        int TEMPLATE_WIDTH = 226;
        int TEMPLATE_Y_END_MARGIN = TEMPLATE_MARGINAL_MARGIN;
        float TEMPLATE_Y_MARGIN =  6;
        int TEMPLATE_Y_HEIGHT = 792;

        PdfDocument document = new PdfDocument();
        Paint textPaint = new Paint();
        Paint small_textPaint = new Paint();
        Paint big_textPaint = new Paint();
        Paint bold_textPaint = new Paint();
        Paint bold_big_textPaint = new Paint();
        Typeface myTypeface;

        // Latin-script languages use the built-in monospace face; other languages load a TrueType
        // font from the app assets.
        if (psCommon.INSTANCE.isLatinLanguage(!disableLanguageSupport))
            myTypeface = Typeface.MONOSPACE;
        else
            myTypeface = Typeface.createFromAsset(psCommon.INSTANCE.getContext().getAssets(), "fonts/unifont-9.0.06.ttf");

        textPaint.setTypeface(myTypeface);
        textPaint.setTextSize((float)8);
        small_textPaint.setTypeface(myTypeface);
        small_textPaint.setTextSize(6);

        big_textPaint.setTypeface(myTypeface);
        big_textPaint.setTextSize(10);
        bold_textPaint.setTypeface(myTypeface);
        bold_textPaint.setTextSize((float)8);
        bold_textPaint.setFakeBoldText(true);
        bold_big_textPaint.setTypeface(myTypeface);
        bold_big_textPaint.setTextSize(10);
        bold_big_textPaint.setFakeBoldText(true);

        int alturaCalculada = TEMPLATE_Y_HEIGHT;

        // The measuring walk starts at the top margin and adds, for each item, what the drawing
        // loop below adds, skipping page-break items. The resulting height is used for every page,
        // so when page breaks are present each page is as tall as all the content together.
        if (variableSize) {
            alturaCalculada =  TEMPLATE_MARGINAL_MARGIN;
            Paint temp;
            Bitmap bmp = null;

            for(TemplateManager.TemplateCreatedItem item: tcp.TCI) {
                if (item._IsNewPage)
                    continue;

                if (item._Image != null) {
                    bmp = item._Image;
                    android.graphics.Rect dst = new android.graphics.Rect();
                    dst.left = 0;
                    dst.top = 0;
                    dst.right = bmp.getWidth();
                    dst.bottom = bmp.getHeight();

                    android.graphics.Rect imagen_rect = cGeneratePDF.computeImageRect(item._Image, 186, 100, alturaCalculada, TEMPLATE_WIDTH);
                    // Adds the image height plus the 6-point gap; the compound assignment
                    // truncates the float sum back to int.
                    alturaCalculada += imagen_rect.height() + TEMPLATE_Y_MARGIN;
                } else if (item._TextImage != null) {
                    alturaCalculada +=  item._TextImage.getHeight();
                } else if (item._AccessText!=null) {
                    // A null text would fail in the replace call below, so it is set to empty
                    // first.
                    if (item._AccessText.getText()==null) item._AccessText.setText("");

                    android.graphics.Rect tmpRect = new android.graphics.Rect();
                    // Paint choice must match the drawing loop. Tag 21 gives big, 12 gives bold,
                    // 22 gives bold big, and any other non-empty tag gives normal. An empty tag or
                    // 11 falls back to the view's text size: 15 means normal and anything else
                    // means small.
                    if (pBasics.isNotNullAndEmpty(item._AccessText.getTag()) && !pBasics.isEquals(item._AccessText.getTag(), "11")) {
                        if (pBasics.isEquals(item._AccessText.getTag(), "21"))
                            temp = big_textPaint;
                        else if (pBasics.isEquals(item._AccessText.getTag(), "12"))
                            temp = bold_textPaint;
                        else if (pBasics.isEquals(item._AccessText.getTag(), "22"))
                            temp = bold_big_textPaint;
                        else
                            temp = textPaint;
                    } else {
                        if (item._AccessText.getTextSize() != 15)
                            temp = small_textPaint;
                        else
                            temp = textPaint;
                    }
                    temp.getTextBounds(item._AccessText.getText().replace(" ", "_"), 0, item._AccessText.getText().length(), tmpRect);
                    item._AccessText.getGravity();

                    temp.getTextBounds("Z", 0, 1, tmpRect);
                    // The line advance uses the bounds of "Z" for the chosen paint, so every line
                    // of a given style advances by the same amount, whatever its text, plus the
                    // gap.
                    alturaCalculada += (tmpRect.bottom - tmpRect.top) + TEMPLATE_Y_MARGIN;
                }
            }

            // The bottom margin plus half a gap (3 points) closes off the page.
            alturaCalculada += TEMPLATE_Y_END_MARGIN;
            alturaCalculada+=TEMPLATE_Y_MARGIN/2;
        }

        PageInfo pageInfo = new PageInfo.Builder(TEMPLATE_WIDTH, alturaCalculada, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        Bitmap bmp;

        // Vertical cursor: text is drawn with its baseline here and images with their top here.
        float linea_texto = TEMPLATE_MARGINAL_MARGIN;
        int numero_pagina = 1;
        float linea_texto_x = 0;

        for(TemplateManager.TemplateCreatedItem item: tcp.TCI) {

            // An explicit page break closes the current page and resets both cursors to the
            // top-left start.
            if (item._IsNewPage) {
                document.finishPage(page);
                numero_pagina += 1;
                pageInfo = new PageInfo.Builder(TEMPLATE_WIDTH, alturaCalculada, numero_pagina).create();

                page = document.startPage(pageInfo);
                canvas = page.getCanvas();

                linea_texto = TEMPLATE_MARGINAL_MARGIN;
                linea_texto_x = 0;
            } else {
                // An automatic break happens before drawing an item once the cursor has reached
                // the bottom-margin line; the item's own height is not checked first.
                if (linea_texto >= alturaCalculada - TEMPLATE_Y_END_MARGIN) {
                    document.finishPage(page);
                    numero_pagina += 1;
                    pageInfo = new PageInfo.Builder(TEMPLATE_WIDTH, alturaCalculada, numero_pagina).create();

                    page = document.startPage(pageInfo);
                    canvas = page.getCanvas();

                    linea_texto = TEMPLATE_MARGINAL_MARGIN;
                    linea_texto_x = 0;
                }
                if (item._Image !=null ) {
                    bmp = item._Image;
                    android.graphics.Rect dst = new android.graphics.Rect();
                    dst.left = 0;
                    dst.top = 0;
                    dst.right = bmp.getWidth();
                    dst.bottom = bmp.getHeight();

                    android.graphics.Rect imagen_rect = cGeneratePDF.computeImageRect(bmp, 186, 100, linea_texto, TEMPLATE_WIDTH);
                    canvas.drawBitmap(bmp, dst, imagen_rect, new Paint());

                    linea_texto += imagen_rect.height() + TEMPLATE_Y_MARGIN;
                } else if (item._TextImage != null) {
                    // Pre-rendered text bitmaps are drawn at the left edge at full size and add
                    // their height with no gap.
                    canvas.drawBitmap(item._TextImage, 0, linea_texto, new Paint());
                    linea_texto +=  item._TextImage.getHeight();
                } else if (item._AccessText != null) {
                    if (item._AccessText.getText()==null) item._AccessText.setText("");

                    android.graphics.Rect tmpRect = new android.graphics.Rect();
                    Paint temp;
                    if (pBasics.isNotNullAndEmpty(item._AccessText.getTag()) && !pBasics.isEquals(item._AccessText.getTag(), "11")) {
                        if (pBasics.isEquals(item._AccessText.getTag(), "21"))
                            temp = big_textPaint;
                        else if (pBasics.isEquals(item._AccessText.getTag(), "12"))
                            temp = bold_textPaint;
                        else if (pBasics.isEquals(item._AccessText.getTag(), "22"))
                            temp = bold_big_textPaint;
                        else
                            temp = textPaint;
                    } else {
                        if (item._AccessText.getTextSize() != 15)
                            temp = small_textPaint;
                        else
                            temp = textPaint;
                    }
                    // Underscores stand in for spaces because text bounds cover only drawn ink;
                    // without them, leading or trailing spaces would add no measured width and the
                    // alignment maths would ignore them.
                    temp.getTextBounds(item._AccessText.getText().replace(" ", "_"), 0, item._AccessText.getText().length(), tmpRect);
                    int textGravity = item._AccessText.getGravity();

                    // other gravities keep the previous horizontal position
                    switch (textGravity) {
                        case Gravity.CENTER_HORIZONTAL:
                            // For a 60-point-wide text, centred gives x = 113 - 30 = 83 and
                            // right-aligned below gives x = 226 - 60 = 166; integer division drops
                            // odd halves.
                            linea_texto_x = (TEMPLATE_WIDTH / 2) - ((tmpRect.right - tmpRect.left) / 2);
                            break;
                        case Gravity.LEFT:
                            linea_texto_x = 0;
                            break;
                        case Gravity.RIGHT:
                            linea_texto_x = TEMPLATE_WIDTH - (tmpRect.right - tmpRect.left);
                            break;
                    }

                    // The original text is drawn; the underscores only affected measuring.
                    canvas.drawText(item._AccessText.getText(), linea_texto_x, linea_texto, temp);

                    temp.getTextBounds("Z", 0, 1, tmpRect);
                    linea_texto += (tmpRect.bottom - tmpRect.top) + TEMPLATE_Y_MARGIN;
                }
            }
        }

        document.finishPage(page);

        File file;
        // Without a folder, the filename is used as given, so a relative name resolves against the
        // process working directory.
        if (pBasics.isNotNullAndEmpty(folder))
            file = new File(folder, filename);
        else
            file = new File(filename);

        file.getAbsolutePath();
        // Every page is finished before writeTo, and the document is closed afterwards, also when
        // the write throws an IOException.
        try {
            document.writeTo(new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        document.close();

        return file;
    }
}
