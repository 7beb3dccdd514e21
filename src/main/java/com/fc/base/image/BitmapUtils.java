/*
 * Static helpers for the image loader: fetch a URL into memory and decode it downsampled by a
 * power of two, draw rounded corners, write a bitmap to disk through a temporary file, build a
 * cache path from the URL's MD5 hex, and read an int field of ImageView by reflection.
 * downloadBitmap buffers the bytes and hands them to decodeBitmap. decodeBitmap reads the bounds,
 * fits the requested box with computeTargetSize and picks the factor with calcInSampleSize.
 * Download, decode, rounding and save are static synchronized, so across all threads only one of
 * them runs at a time.
 */
package com.fc.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapUtils {

    /**
     * Returns null for an empty URL, a malformed URL or any I/O error. Otherwise the whole
     * response is copied into memory 1024 bytes at a time, because decodeBitmap must read the same
     * bytes twice. Because this method holds the class lock, concurrent loader tasks download one
     * after another.
     */
    public static synchronized Bitmap downloadBitmap(String url, int width,
                                                     int height) {
        if (!TextUtils.isEmpty(url)) {
            InputStream is = null;
            try {
                URL imgUrl = new URL(url);
                is = imgUrl.openConnection().getInputStream();
                BufferedInputStream buffer = new BufferedInputStream(is);
                byte[] bts = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int temp = -1;
                while ((temp = buffer.read(bts)) != -1) {
                    baos.write(bts, 0, temp);
                }
                Bitmap bitmap = decodeBitmap(baos.toByteArray(), width, height);
                is.close();
                buffer.close();
                baos.close();
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the connection stream on the error paths too; an IOException while
                // closing is ignored.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Null data gives null, and a 0x0 request decodes at original size. Otherwise a first pass
     * with inJustDecodeBounds fills outWidth and outHeight without allocating pixels. The second
     * pass only downsamples by a power of two, so the result can be larger than the box but is
     * never scaled to it exactly.
     */
    public static synchronized Bitmap decodeBitmap(byte[] data, int width,
                                                   int height) {
        if (data == null) {
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width == 0 && height == 0) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);
        } else {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inJustDecodeBounds = false;
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            // The same helper is called with its arguments swapped, so each axis is fitted against
            // the other. Example: 1000x500 into 200x200 gives width 200, and height 500 clipped to
            // 100, so the target is 200x100.
            int targetWidth = computeTargetSize(width, height, originalWidth,
                    originalHeight);
            int targetHeight = computeTargetSize(height, width, originalHeight,
                    originalWidth);
            // Continuing the example, both ratios are 5, the sample size is 4 and the decoded
            // bitmap is 250x125.
            options.inSampleSize = calcInSampleSize(originalWidth,
                    originalHeight, targetWidth, targetHeight);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);
        }
        return bitmap;
    }

    /**
     * Paints an opaque rounded rectangle on a transparent ARGB_8888 canvas of the source's size,
     * then draws the source with SRC_IN. Only pixels inside the shape take the source colour, and
     * the corners stay at alpha 0. The radius is in pixels on both axes, and a new bitmap is
     * returned.
     */
    public static synchronized Bitmap roundCorners(Bitmap src, int radius) {
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff000000);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }

    /**
     * Compresses to PNG at path + ".temp" and renames it to the final path only if compress
     * reported success. A partly written image therefore never appears under the final name. On
     * failure the temp file is deleted and false is returned; on success the rename result is
     * returned.
     */
    public static synchronized boolean saveBitmap(Bitmap bitmap, String path) {
        boolean result = false;
        path += ".temp";
        File tempFile = new File(path);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(path);
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result) {//满足完整性才保存.
            // Cutting at the last "." removes exactly the ".temp" appended above, even when the
            // caller's path contains other dots.
            result = new File(path).renameTo(new File(path.substring(0, path.lastIndexOf("."))));
        } else {
            tempFile = new File(path);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        return result;
    }

    /**
     * Returns the size along the main axis that fits a box whose main limit comes first, keeping
     * the original aspect ratio. Both limits 0 gives the original size, and a main limit of 0
     * scales from the sub limit. A sub limit of 0 returns the main limit as is. With both set, the
     * main limit shrinks when the sub axis would overflow.
     */
    private static int computeTargetSize(int maxWidth, int maxHeight,
                                         int originalSizeMain, int originalSizeSub) {
        if (maxWidth == 0 && maxHeight == 0) {
            return originalSizeMain;
        } else if (maxWidth == 0) {
            // Example: sub limit 300, original sub 600 and main 800 gives 300/600*800 = 400.
            return (int) ((double) maxHeight / originalSizeSub * originalSizeMain);
        } else if (maxHeight == 0) {
            return maxWidth;
        } else {
            double aspectRatio = (double) originalSizeSub / originalSizeMain;
            if (maxWidth * aspectRatio > maxHeight) {
                maxWidth = (int) (maxHeight / aspectRatio);
            }
            return maxWidth;
        }
    }

    /**
     * 计算缩放比.
     * 原理:取不超过原始尺寸与请求尺寸之比的最大2的幂.
     *
     * @param originalWidth  原始宽度,像素数
     * @param originalHeight 原始高度,像素数
     * @param reqWidth       请求宽度,像素数
     * @param reqHeight      请求高度,像素数
     * @return 取样比例
     */
    private static int calcInSampleSize(int originalWidth, int originalHeight,
                                        int reqWidth, int reqHeight) {
        double rawWidth = (double) originalWidth / reqWidth;
        double rawHeight = (double) originalHeight / reqHeight;
        // Taking the smaller ratio keeps the decoded image at least as large as the target on both
        // axes. Example: ratios 5 and 3 give rawMax 3 and a result of 2. Any ratio below 2 gives
        // 1.
        double rawMax = Math.min(rawWidth, rawHeight);
        float result = 1.0F;
        while (result * 2.0F <= rawMax) {
            result *= 2.0F;
        }
        return (int) result;
    }

    /**
     * Empty or null input gives an empty string. Each digest byte becomes two lowercase hex
     * digits, so the result is 32 characters. The string is hashed in the platform default
     * charset.
     */
    public static String md5(String data) {
        String result = "";
        if (TextUtils.isEmpty(data)) {
            return result;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bts = md.digest(data.getBytes());
            for (int i = 0, len = bts.length; i < len; i++) {
                // Masking with 0xFF stops sign extension, so a negative byte prints as 80–ff
                // rather than eight hex digits.
                String tmpStr = Integer.toHexString(0xFF & bts[i]);
                if (tmpStr.length() == 1) {
                    tmpStr = "0" + tmpStr;
                }
                result += tmpStr;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds module + "_" + md5(url) + "_" + last URL segment inside the app's image directory,
     * and creates that directory if it is missing. The hash keeps apart different URLs that end in
     * the same file name.
     */
    public static String buildCachePath(Context context, String url,
                                        String module) {
        // If the URL has no "/", lastIndexOf returns -1 and the whole URL becomes the file name.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String path = "data/data/" + context.getPackageName() + "/image/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        path = new StringBuffer().append(path).append(module).append("_")
                .append(BitmapUtils.md5(url)).append("_").append(fileName)
                .toString();
        return path;
    }

    /**
     * 反射int类型值.
     * @param imageView 要读取的ImageView对象
     * @param fieldName ImageView中声明的字段名
     * @return 字段值,不在(0, Integer.MAX_VALUE)范围内或读取失败时为0
     */
    public static int getImageViewIntField(Object imageView, String fieldName) {
        int result = 0;
        try {
            // The field is looked up on ImageView itself. A missing field, failed access or
            // non-Integer value lands in the empty catch and yields 0, which decodeBitmap treats
            // as no limit.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int value = (Integer) field.get(imageView);
            if (value > 0 && value < Integer.MAX_VALUE) {
                result = value;
            }
        } catch (Exception e) {
        }
        return result;
    }

}
