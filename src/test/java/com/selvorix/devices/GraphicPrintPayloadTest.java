/*
 * Exercises the graphic printer paths under Robolectric: the rasterizer stepping through a
 * predefined-image tag, the Ingenico payload rendering a long receipt page by page, and the
 * BMP-to-print-data converter. Each test builds its input in memory or in a temp file and checks
 * only returned values, so no printer is involved. The BMP helper feeds the three converter tests.
 */
package com.selvorix.devices;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galvedex.print.bitmap.PrintImageConverter;
import com.selvorix.base.common.pEnum;
import com.selvorix.devices.ingenico.generatePayload;
import com.selvorix.devices.printers.cRasterizeCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The graphic printers' rendering of the program's printer markup: the tag-driven rasterizer
 * (cDriverGraphicEscP2, AltGraph, Citaq) takes a predefined image's tag off the buffer, and the Ingenico payload
 * (printDocumentAdapter.onWrite, one page per call) finishes a receipt longer than one page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GraphicPrintPayloadTest {

    @Test
    public void aPredefinedImageTagIsTakenOffTheBuffer() {
        cRasterizeCommands raster = new cRasterizeCommands(0, pEnum.PrinterWidth.mm80);
        raster.setCommandToProcess("<printimagedefinednormal>".getBytes());
        // The first call must return the tag itself; the loop then drains the rest, capped at ten
        // steps so a rasterizer that never ends fails the assertion instead of hanging.
        Object first = raster.processNextCommandGeneric();
        for (int i = 0; i < 10 && !raster.isEnded(); i++)
            raster.processNextCommandGeneric();
        assertEquals("<printimagedefinednormal>", first);
        assertTrue(raster.isEnded());
    }

    @Test
    public void aReceiptLongerThanOnePageFinishesOnTheNextPages() {
        StringBuilder receipt = new StringBuilder();
        // Thirty CRLF lines on a 100-pixel-high page should overflow one page, which the last
        // assertion checks.
        for (int i = 1; i <= 30; i++)
            receipt.append("Linea ").append(i).append("\r\n");
        generatePayload payload = new generatePayload(384, 100, pEnum.PrinterWidth.mm57);
        payload.setCommandToProcess(receipt.toString().getBytes());
        boolean finished = false;
        // The cap of 20 pages ends an endless loop; if finished is still false then, the first
        // assertion fails.
        int pages = 0;
        while (!finished && pages < 20) {                  // printDocumentAdapter.onWrite's loop, one page a call
            Canvas canvas = new Canvas(Bitmap.createBitmap(384, 100, Bitmap.Config.ARGB_8888));
            // Each call gets a fresh blank canvas and the zero-based page index.
            finished = payload.resumenCommandProcess(canvas, pages).finished;
            pages++;
        }
        assertTrue("not finished after " + pages + " pages", finished);
        assertTrue("on " + pages + " pages", pages > 1);
    }

    /** A one-bit BMP file of 8 x 1 pixels, black and white by turns. */
    private static File monochromeBmp() throws Exception {
        // Little-endian because BMP header fields are stored that way; 66 bytes is the whole file,
        // matching the size written next.
        ByteBuffer bmp = ByteBuffer.allocate(66).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(66).putInt(0).putInt(62);
        bmp.putInt(40).putInt(8).putInt(1).putShort((short) 1).putShort((short) 1).putInt(0).putInt(4).putInt(2835).putInt(2835).putInt(2).putInt(0);
        bmp.putInt(0).putInt(0xFFFFFF).put((byte) 0x55);
        File file = File.createTempFile("logo", ".bmp");
        Files.write(file.toPath(), bmp.array());
        return file;
    }

    @Test
    public void aMonochromeBmpBecomesPrintData() throws Exception {
        File bmp = monochromeBmp();
        // The hex form is checked only by its leading bytes; the path and raw-byte converters need
        // only return data.
        assertTrue(PrintImageConverter.readBmpAsHexString(bmp.getPath()).startsWith("1d 76 30 00"));
        assertNotNull(PrintImageConverter.convertBmpToPrintData(bmp.getPath()));
        assertNotNull(PrintImageConverter.convertBmpBytesToPrintData(Files.readAllBytes(bmp.toPath())));
    }

    @Test
    public void aMonochromeBmpBecomesADownloadCommand() throws Exception {
        // This path ends in a semicolon; the next test makes the same call without one.
        byte[] command = PrintImageConverter.buildDownloadCommand(1, monochromeBmp().getPath() + ";");
        assertNotNull(command);
        // Only the first seven bytes are compared, leaving the image data after them unchecked.
        assertArrayEquals(new byte[]{0x1C, 0x71, 1, 4, 0, 1, 0}, Arrays.copyOf(command, 7));
    }

    @Test
    public void aDownloadCommandTakesAPathWithoutItsLastSemicolon() throws Exception {
        assertNotNull(PrintImageConverter.buildDownloadCommand(1, monochromeBmp().getPath()));
    }
}
