/*
 * Renders a link as an 800-pixel QR bitmap in a custom dark colour on white, then checks the size
 * and the colours. It reads the pixels back with ZXing's QRCodeReader, which proves the tinted
 * code still decodes to exactly the same link.
 */
package com.oblarel.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QRCodeHelperTest {

    /** The spot card's code, as the long picture asks for it: 800 px, dark on white, read back to the spot's link. */
    @Test
    public void spotLinkBecomesAReadableCodeInTheCardColours() throws Exception {
        String spotUrl = "http://web.spotshare.example/spot/9001/?btid=1";
        int dark = Color.parseColor("#7D7389");
        Bitmap code = QRCodeHelper.createQRCode(spotUrl, 800, dark, Color.WHITE);

        assertEquals(800, code.getWidth());
        assertEquals(800, code.getHeight());
        // The top-left corner holds the light colour, so the background uses the colour passed in.
        assertEquals(Color.WHITE, code.getPixel(0, 0));
        int[] pixels = new int[800 * 800];
        code.getPixels(pixels, 0, 800, 0, 0, 800, 800);
        // Scans all 640,000 pixels for the exact dark value, which shows the modules are drawn in
        // the given colour and not in black.
        boolean hasDark = false;
        for (int p : pixels) {
            hasDark |= p == dark;
        }
        assertTrue(hasDark);
        // RGBLuminanceSource takes the ARGB ints directly, and HybridBinarizer thresholds them, so
        // the grey-violet modules still count as dark.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(800, 800, pixels)))).getText();
        assertEquals(spotUrl, read);
    }
}
