package com.solvomex.position.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * 生成二维码
     *
     * @param message 二维码内容
     * @param w 宽度
     * @param h 高度
     * @param characterSet 字符编码
     * @param errorCorrection 纠错级别
     * @param margin 边距
     * @param blackColor 码点颜色
     * @param whiteColor 背景颜色
     */
    public static Bitmap createQrCode(String message,
                                 int w,
                                 int h,
                                 String characterSet,
                                 String errorCorrection,
                                 String margin,
                                 int blackColor,
                                 int whiteColor) {
        // Returns null for empty content, a size of zero or less or an exception of the caught type.
        if (TextUtils.isEmpty(message)) return null;
        if (w <= 0 || h <= 0) return null;
        try {
            // Hints with empty values are left out.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet); // 设置字符编码
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection); // 设置QR二维码的纠错级别
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin); //设置页面与二维码边缘的空白区域大小
            }
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(message, BarcodeFormat.QR_CODE, w, h, hints);
            // Row-major order: point (x, y) is stored at y * w + x, matching the stride w in
            // setPixels below.
            int[] pixels = new int[w * h];

            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * w + x] = blackColor;
                    } else {
                        pixels[y * w + x] = whiteColor;
                    }

                }
            }
            // Uses 4 bytes per pixel, so a 500 × 500 code takes about 1 MB.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

}
