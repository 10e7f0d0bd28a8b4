/*
 * An activity whose whole screen is one blank view; each tap opens the SPI device node
 * /dev/spidev1.0 and writes ten frames of alternating black and white byte stripes to it. It logs
 * a running count after each write, then flushes and closes the stream. The stream is opened and
 * closed again on every tap. The second writer method sends a smaller all-zero pattern instead and
 * is not called here.
 */
package com.galvedex.image;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SpiScreenTest extends AppCompatActivity {
    public static final String TAG = "SpiScreenTest";

    public Button  drawButton;
    public View clickView;

    public int sentCount = 0;
    /**
     * 240 × 320 pixels at two bytes each gives 153,600 bytes per frame.
     */
    public int frameSize = 240 * 320 * 2;


    /**
     * Builds a new array of length bt1.length + bt2.length, with bt1's bytes first and bt2's after
     * them; neither input is changed.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bare view is the entire content, so a tap anywhere runs sendDrawData on the UI
        // thread.
        clickView = new View(this);
        setContentView(clickView);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDrawData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void sendDrawData()  {
        // Stays null if opening the node fails, so the finally block closes only a stream that was
        // opened.
        FileOutputStream mLcdDevice = null;
        byte[] mData = new byte[frameSize];
        try {
            File file = new File("/dev/spidev1.0");
            mLcdDevice = new FileOutputStream(file);
            for (int j = 0; j < 1; j++) {
                for (int n = 0; n < 10; n++) {
                    for (int i = 0; i < frameSize; i++) {
                        // The parity of i / 4000 makes runs of 4000 bytes: 0–3999 are 0x00 and
                        // 4000–7999 are 0xFF. Since 153,600 / 4000 = 38.4, the last run starts at
                        // 152,000, is 0x00 and is 1,600 bytes long.
                        if ((i / 4000) % 2 == 0) {
                            mData[i] = (byte) 0x00;
                        } else {
                            mData[i] = (byte) 0xFF;
                        }
                    }
                    mLcdDevice.write(mData);
                    // sentCount is a field, so the count keeps rising across taps, by ten each
                    // time.
                    Log.d(TAG, "send count = " + (++sentCount));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mLcdDevice != null) {
                    mLcdDevice.flush();
                    mLcdDevice.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendDrawDataOriginal()  {
        FileOutputStream mLcdDevice = null;
        // The 150 zero bytes are written 2 × 150 times, 45,000 bytes in all.
        byte[] mData = new byte[75 * 2];
        try {
            File file = new File("/dev/spidev1.0");
            mLcdDevice = new FileOutputStream(file);
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 150; j++) {
                    mLcdDevice.write(mData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mLcdDevice != null) {
                    mLcdDevice.flush();
                    mLcdDevice.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
