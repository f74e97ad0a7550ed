/*
 * Static helpers for the image flow. createImageFile gives a timestamped target file for a camera
 * shot, createTimeTextBitmap renders a label with the time and address, overlayBitmap stamps that
 * label onto a copy of a photo, and buildWebFileBean hashes the final file for upload. The class
 * keeps no state, but watermarking needs the label bitmap to be made first.
 */
package com.privatia.freight.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.privatia.freight.entity.WebFileBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片文件工具：拍照文件、水印和上传结果
 */
public class MediaFileHelper {

    private MediaFileHelper() {
    }

    /**
     * 拍照保存的图片文件（应用的图片目录）
     */
    public static File createImageFile(Context context) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // getExternalFilesDir can return null when external storage is unavailable; then mkdirs is
        // skipped, and File(null, name) is just the bare file name.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The name is IMG_ followed by the timestamp to the second, then .jpg.
        return new File(dir, "IMG_" + time + ".jpg");
    }

    /**
     * 水印文字图片：第一行为当前时间，第二行为地址
     */
    public static Bitmap createTimeTextBitmap(String address, float textSize) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // A null or empty address gives a one-line label that shows only the time.
        String[] lines = address == null || address.isEmpty() ? new String[]{time} : new String[]{time, address};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // Example with textSize 40: padding is 10 and lineHeight is 48, so a two-line label is 96
        // + 20 = 116 px tall and as wide as its widest line plus 20 px.
        int padding = (int) (textSize / 4);
        float lineHeight = textSize * 1.2f;
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Bitmap bitmap = Bitmap.createBitmap((int) width + padding * 2,
                (int) (lineHeight * lines.length) + padding * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // y is the text baseline, so line i sits at padding + textSize + lineHeight * i, which
            // is 50 and 98 for textSize 40.
            canvas.drawText(lines[i], padding, padding + textSize + lineHeight * i, paint);
        }
        return bitmap;
    }

    /**
     * 把水印画在照片左下角，返回新图片
     */
    public static Bitmap overlayBitmap(Bitmap photo, Bitmap watermark) {
        // Canvas needs a mutable bitmap, so the photo is copied and the caller's photo is left
        // unchanged.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int margin = 20;
        // The label is placed 20 px in from the left and bottom edges: for a 1000 px tall photo
        // and a 116 px label, its top is at 864.
        canvas.drawBitmap(watermark, margin, result.getHeight() - watermark.getHeight() - margin, null);
        return result;
    }

    /**
     * 上传前的文件信息，imageHashCode 为文件内容的 MD5
     */
    public static WebFileBean buildWebFileBean(File file) {
        WebFileBean bean = new WebFileBean();
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // BigInteger with signum 1 keeps the digest positive, and %032x restores the leading
            // zeros that BigInteger would drop, so the hash is always 32 hex digits.
            bean.setImageHashCode(String.format("%032x", new BigInteger(1, digest.digest())));
        } catch (IOException | NoSuchAlgorithmException e) {
            // Reached when the file is missing or unreadable: the error is only printed, and the
            // bean comes back without a hash.
            e.printStackTrace();
        }
        return bean;
    }
}
