/*
 * Renders text as a QR code bitmap of the requested size using ZXing. Set matrix cells become
 * black pixels and all other pixels stay transparent; a WriterException yields null.
 */
package com.elnoro.zhuawawa.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QrCodeUtil {
    /**
     * 生成二维码
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            LogUtil.log(" matrix.getWidth() == " + matrix.getWidth());
            LogUtil.log(" matrix.getHeight() == " + matrix.getHeight());
            // Pixels are row-major, so cell (j, i) goes to index i * width + j; with width 200,
            // cell (5, 2) lands at 405. Unset entries stay 0, which in ARGB_8888 is fully
            // transparent.
            int[] pixels = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (matrix.get(j, i)) {
                        pixels[i * width + j] = 0xff000000;
                    }
                }
            }
            LogUtil.log("width == " + width);
            LogUtil.log("height == " + height);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;

    }
}
