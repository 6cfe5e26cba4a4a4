package com.solvomex.position.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import b.b.b.a_2;
import b.b.b.b_2;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * 生成二维码
     *
     * @param message 二维码内容
     * @param w 宽度
     * @param h 高度
     * @param CHARACTER_SET 字符编码
     * @param ERROR_CORRECTION 纠错级别
     * @param MARGIN 边距
     * @param BLACK 码点颜色
     * @param WHITE 背景颜色
     */
    public static Bitmap createQrCode(String message,
                                 int w,
                                 int h,
                                 String CHARACTER_SET,
                                 String ERROR_CORRECTION,
                                 String MARGIN,
                                 int BLACK,
                                 int WHITE) {
        // Returns null for empty content, a negative size or an exception of the caught type.
        if (TextUtils.isEmpty(message)) return null;
        // A width or height of zero passes this check.
        if (w < 0 || h < 0) return null;
        try {
            // Hints with empty values are left out.
            Hashtable<b_2, String> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(CHARACTER_SET)) {
                hints.put(b_2.CHARACTER_SET, CHARACTER_SET); // 设置字符编码
            }
            if (!TextUtils.isEmpty(ERROR_CORRECTION)) {
                hints.put(b_2.ERROR_CORRECTION, ERROR_CORRECTION); // 设置QR二维码的纠错级别
            }
            if (!TextUtils.isEmpty(MARGIN)) {
                hints.put(b_2.MARGIN, MARGIN); //设置页面与二维码边缘的空白区域大小
            }
            b.b.b.g.a_2 writer = new b.b.b.g.a_2();
            b.b.b.f.b_2 encode = writer.a(message, a_2.QR_CODE, w, h, hints);
            // Row-major order: point (x, y) is stored at y * w + x, matching the stride w in
            // setPixels below.
            int[] pixels = new int[w * h];

            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (encode.d(x, y)) {
                        pixels[y * w + x] = BLACK;
                    } else {
                        pixels[y * w + x] = WHITE;
                    }

                }
            }
            // Uses 4 bytes per pixel, so a 500 × 500 code takes about 1 MB.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (b.b.b.e_2 e) {
            e.printStackTrace();
        }
        return null;
    }

}
