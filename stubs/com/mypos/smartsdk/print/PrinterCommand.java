// Stand-in for the myPOS Smart SDK (com.mypos.smartsdk, not served here): only the members the POS calls.
package com.mypos.smartsdk.print;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** One command of a print job sent to the myPOS app as JSON: a text line with its alignment, or an image (PNG, base64). */
public class PrinterCommand {
    public enum CommandType {
        TEXT, IMAGE
    }

    public enum Alignment {
        ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT
    }

    private final CommandType type;
    private String text;
    private Alignment alignment;
    private String image;

    public PrinterCommand(CommandType type, String text, Alignment alignment) {
        this.type = type;
        this.text = text;
        this.alignment = alignment;
    }

    public PrinterCommand(CommandType type, Bitmap bitmap) {
        this.type = type;
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            this.image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    public CommandType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public String getImage() {
        return image;
    }
}
