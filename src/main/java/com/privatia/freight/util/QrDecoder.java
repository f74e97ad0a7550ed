/*
 * Decodes barcode text from an image file or a Bitmap with ZXing, returning null when nothing is
 * found. decodeFile first loads a downscaled copy of the file, then hands it to decodeBitmap.
 * decodeBitmap tries a HybridBinarizer and, on any failure, a GlobalHistogramBinarizer over the
 * same luminance source, using one shared hint map filled in a static block.
 */
package com.privatia.freight.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QrDecoder {
    /**
     * Filled once in the static block and passed to every decode call.
     */
    public static final Map<DecodeHintType, Object> decodeHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    static {
        List<BarcodeFormat> allFormats = new ArrayList<>();
        allFormats.add(BarcodeFormat.AZTEC);
        allFormats.add(BarcodeFormat.CODABAR);
        allFormats.add(BarcodeFormat.CODE_39);
        allFormats.add(BarcodeFormat.CODE_93);
        allFormats.add(BarcodeFormat.CODE_128);
        allFormats.add(BarcodeFormat.DATA_MATRIX);
        allFormats.add(BarcodeFormat.EAN_8);
        allFormats.add(BarcodeFormat.EAN_13);
        allFormats.add(BarcodeFormat.ITF);
        allFormats.add(BarcodeFormat.MAXICODE);
        allFormats.add(BarcodeFormat.PDF_417);
        allFormats.add(BarcodeFormat.QR_CODE);
        allFormats.add(BarcodeFormat.RSS_14);
        allFormats.add(BarcodeFormat.RSS_EXPANDED);
        allFormats.add(BarcodeFormat.UPC_A);
        allFormats.add(BarcodeFormat.UPC_E);
        allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        // Any value for TRY_HARDER makes ZXing search more thoroughly at the cost of speed.
        decodeHints.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
        // The listed formats limit which readers MultiFormatReader tries.
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        decodeHints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }


    public static String decodeFile(String file) {
        Bitmap qrBitmap = loadScaledBitmap(file);
        return decodeBitmap(qrBitmap);
    }

    public static String decodeBitmap(Bitmap bitmap) {
        RGBLuminanceSource source = null;
        try {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            // One ARGB int per pixel, e.g. a 300 by 400 bitmap gives 120000 entries.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);
            // A null bitmap throws before the source exists, so the catch below returns null
            // without a second attempt.
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), decodeHints);
            return result.getText();
        } catch (Exception e) {
            e.printStackTrace();
            if (source != null) {
                try {
                    // The global histogram binarizer thresholds the whole image at once and
                    // sometimes reads codes the local hybrid method missed.
                    Result result = new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), decodeHints);
                    return result.getText();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * 装载缩放后的bitmap
     */
    private static Bitmap loadScaledBitmap(String path) {
        try {
            // Target height in pixels for the downscale.
            int outHeight = 400;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Integer division picks the sample size: a height of 1600 gives 4, and 1300 gives 3,
            // which BitmapFactory rounds down to 2, the nearest power of two.
            options.inSampleSize = (options.outHeight / outHeight);
            // Images under 400 pixels high give 0, and an unreadable file reports a height of -1,
            // which also gives 0; both fall back to 1, and the unreadable file then decodes to
            // null.
            if (options.inSampleSize <= 0) {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }
}
