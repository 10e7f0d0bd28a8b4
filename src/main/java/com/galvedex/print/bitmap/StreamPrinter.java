/*
 * Sends printer commands and text to an OutputStream. Text goes through a writer using the given
 * encoding, and raw byte arrays go straight to the stream.
 */
package com.galvedex.print.bitmap;

import com.galvedex.printerlib.util.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class StreamPrinter {
    public OutputStreamWriter writer = null;
    public OutputStream stream = null;

    public StreamPrinter(OutputStream stream, String encoding) throws IOException {
        this.writer = new OutputStreamWriter(stream, encoding);
        this.stream = stream;
    }

    // ESC @ : initialize the printer
    public void reset() throws IOException {
        this.writer.write(27);
        this.writer.write(64);
        // OutputStreamWriter buffers characters, so flush is needed to push the command out.
        this.writer.flush();
    }

    public void writeText(String text) throws IOException {
        this.writer.write(text);
        this.writer.flush();
    }

    public void writeBytes(byte[] data) throws IOException {
        // Bypasses the writer and does not flush the stream.
        this.stream.write(data);
    }

    public void writeAndLog(byte[] data) {

        try {
            stream.write(data);
            stream.flush ();
        } catch (IOException e) {
            // Write errors are printed and swallowed, and the data is still logged below even if
            // the write failed.
            e.printStackTrace();
        }
        LogUtils.showLogCompletion("Blue_print_",data);
    }
}
