/*
 * Sends a block of tagged print commands to the myPOS print service. Each print path builds a
 * PrintPayload through generatePayload at 384 pixels with the mm57 profile, turns the elements
 * into PrinterCommand objects, serialises the list with Gson and broadcasts it with the
 * com.mypos.action.PRINT action through MyPOSAPI. print uses the text path, while printAsImage
 * draws every line as a bitmap and stacks them into one image. Exceptions in either path are
 * caught and discarded, so a failure sends nothing and reports nothing.
 */
package com.selvorix.devices.mypos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.google.gson.Gson;
import com.mypos.smartsdk.MyPOSAPI;
import com.mypos.smartsdk.print.PrinterCommand;

import java.util.ArrayList;

public class printerDevice {
    public final String tag ="MYPOS_PRINT";
    /**
     * The result is as wide as the widest input and as tall as all heights added; each bitmap is
     * drawn at the left edge below the one before, its y offset being the sum of earlier heights.
     * Heights 30 and 40 give a 70-pixel image with the second drawn at y 30. An empty list gives
     * zero size, and createBitmap throws IllegalArgumentException.
     */
    public final Bitmap stackBitmaps(ArrayList<Bitmap> bmpList)
    {
        int width = 0, height = 0;

        for (int i = 0; i<bmpList.size(); i++)
        {
            width = Math.max(width, bmpList.get(i).getWidth());

            height += bmpList.get(i).getHeight();
        }

        Bitmap referedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(referedImage);
        int height_add_N1 = 0;
        for (int i = 0; i<bmpList.size(); i++)
        {
            bmpList.size();

            if (i == 0)
                height_add_N1 = 0;
            else
                height_add_N1 = height_add_N1 + bmpList.get(i - 1).getHeight();

            canvas.drawBitmap(bmpList.get(i), 0 , height_add_N1, null);
        }

        return referedImage;

    }

    /**
     * With bitmap rendering on, every line, blank line, logo and code becomes a bitmap element;
     * those are stacked in order and sent as a single IMAGE command, and any Text element is
     * skipped.
     */
    public final void printAsImage(int ftid, byte[] block)
    {
        try {
            PrintPayload iPayload = new PrintPayload();
            generatePayload iGenerator = new generatePayload( 384, pEnum.PrinterWidth.mm57,true);
            iGenerator.setCommandToProcess(block, iPayload);
            ArrayList<PrinterCommand> commandList = new ArrayList<PrinterCommand>();

            ArrayList<Bitmap> iBitmapG = new ArrayList<>();

            for (PrintPayload.Element el : iPayload.elements) {
                switch (el.getKind()) {
                    case Text:
                        break;
                    case Bitmap:
                        iBitmapG.add(el.bitmap);
                        break;
                }
            }

            Bitmap finalBitmap = stackBitmaps(iBitmapG);
            commandList.add(new PrinterCommand(
                    PrinterCommand.CommandType.IMAGE,
                    finalBitmap) );

            Gson gson = new Gson();
            String commands = gson.toJson(commandList);
            // The full JSON command list is written to standard output before broadcasting.
            System.out.println("Sending print broadcast: " + commands);

            Intent broadCastIntent = new Intent("com.mypos.action.PRINT");
            broadCastIntent.putExtra("commands", commands);

            MyPOSAPI.sendExplicitBroadcast(psCommon.INSTANCE.getContext(), broadCastIntent);

        } catch (Exception e) {
        }
    }

    /**
     * Each text element becomes a TEXT command with its alignment mapped to the SDK's alignment,
     * while its font style is not sent; bitmap elements from logos, QR codes and barcodes become
     * IMAGE commands, keeping payload order.
     */
    public final void printAsText(int ftid, byte[] block)
    {
        try {
            ArrayList<PrinterCommand> commandList = new ArrayList<PrinterCommand>();
            PrintPayload iPayload = new PrintPayload();
            generatePayload iGenerator = new generatePayload( 384, pEnum.PrinterWidth.mm57, false);
            iGenerator.setCommandToProcess(block, iPayload);
            for (PrintPayload.Element el : iPayload.elements) {
                switch (el.getKind()) {
                    case Text:
                        switch (el.alignment) {
                            case Left:
                                commandList.add(new PrinterCommand(PrinterCommand.CommandType.TEXT, el.text, PrinterCommand.Alignment.ALIGN_LEFT));
                                break;
                            case Right:
                                commandList.add(new PrinterCommand(PrinterCommand.CommandType.TEXT, el.text, PrinterCommand.Alignment.ALIGN_RIGHT));
                                break;
                            case Center:
                                commandList.add(new PrinterCommand(PrinterCommand.CommandType.TEXT, el.text, PrinterCommand.Alignment.ALIGN_CENTER));
                                break;
                        }
                        break;
                    case Bitmap:
                        commandList.add(new PrinterCommand(PrinterCommand.CommandType.IMAGE, el.bitmap) );
                        break;
                }
            }

            Gson gson = new Gson();
            String commands = gson.toJson(commandList);
            System.out.println("Sending print broadcast: " + commands);

            Intent broadCastIntent = new Intent("com.mypos.action.PRINT");
            broadCastIntent.putExtra("commands", commands);

            MyPOSAPI.sendExplicitBroadcast(psCommon.INSTANCE.getContext(), broadCastIntent);

        } catch (Exception e) {
        }
    }


    /**
     * Prints through the text path.
     */
    public void print(int ftid, byte[] block) {
        printAsText(ftid,block);
        return;
    }
}
