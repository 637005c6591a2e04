package com.oblarel.qrcode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.oblarel.utility.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class QRCodeHelper {
    /**
     * Returns null for a null encoder or when encoding throws; the exception is only logged.
     */
    private static Bitmap encodeBitmap(QRCodeEncoder qrCodeEncoder) {
        if(qrCodeEncoder != null) {
            try {
                return qrCodeEncoder.encodeAsBitmap();
            }  catch (WriterException e) {
                Logger.e(e);
            }
        }
        return null;
    }

    /**
     * Callers must handle a null bitmap. A square code of widthPix, in the two colours, from a
     * text-type QR encoder.
     */
    public static Bitmap createQRCode(String data, int widthPix, int foreColor, int backColor) {
        if (TextUtils.isEmpty(data) && widthPix > 0) {
            return null;
        }
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(data, null,
                "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), widthPix, foreColor, backColor);
        return encodeBitmap(qrCodeEncoder);

    }
}
