/*
 * Runs the camera and gallery flows behind a web page's file input and answers the pending
 * web-view callback with the chosen or captured media. Code outside this class stores that
 * callback in filePathCallback or filePathCallbacks; a dialog or openChooser then checks the saved
 * watermark setting and permissions and starts an activity under one of three request codes. The
 * host activity must pass its onActivityResult arguments to handleActivityResult, which decodes
 * images, overlays a text bitmap built from the stored MAP_ADDRESS when the setting is above zero,
 * saves the result to MediaStore and delivers its URI. Between those two calls the singleton keeps
 * the callbacks, cameraImageUri and photoFilePath; dialog cancels and refused checks deliver null
 * and clear the callback.
 */
package com.privatia.freight.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.privatia.freight.constans.FileChooseTypeEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;

public class WebFileChooser {

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and being a
     * singleton is what lets the callbacks and camera paths survive between launching a picker and
     * handleActivityResult.
     */
    private static class FileChooserHolder {
        final static WebFileChooser instance = new WebFileChooser();
    }

    public static WebFileChooser getInstance() {
        return FileChooserHolder.instance;
    }

    /**
     * These codes route results in handleActivityResult. The mixed album reuses
     * REQUEST_CODE_ALBUM, so its picks follow the image-album path; only its images get a
     * watermark.
     */
    private static final int REQUEST_CODE_VIDEO = 19;

    /**
     * The values 1, 2 and 19 must stay distinct, since handleActivityResult tells results apart
     * only by these codes.
     */
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_ALBUM = 1;

    /**
     * Pending answer for a page input that takes one file, with the array form below; the code
     * answers whichever is non-null, preferring the array, and nulls it after delivering so each
     * request is answered once.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Assigned only by the pre-Android-10 camera path, and handed on only for an OK camera result.
     */
    public Uri cameraImageUri;

    /**
     * Set by the Android 10+ camera path so handleActivityResult can decode the same file after
     * the camera app returns.
     */
    private String photoFilePath;// 照相机拍照得到的图片


    public void showChooseDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Dismissing the dialog without a choice still answers the pending callback, with null.
        builder.setOnCancelListener(new CancelListener());
        builder.setItems(
                new CharSequence[]{"拍照", "从手机相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TokenStore tokenStore = new TokenStore(activity.getApplicationContext(), "SP_TOKEN");
                        int watermarkType = tokenStore.getWatermarkType();
                        PermissionHelper permissionHelper = new PermissionHelper(activity);
                        // Watermark gate: 0 passes directly, 1 passes only when
                        // requestLocationPermission returns true, and any other value, such as 2,
                        // fails and cancels. E.g. type 1 with location refused cancels before
                        // either option opens.
                        if ((watermarkType == 1 && permissionHelper.requestLocationPermission())
                                || watermarkType == 0) {
                            // Option 0 is the camera and needs camera permission; option 1 opens
                            // the image album with no further check.
                            if (which == 0) {
                                if (permissionHelper.requestCameraPermission()) {
                                    openCamera(activity);
                                } else {
                                    cancelCallbacks();
                                }
                            } else {
                                openAlbum(activity);
                            }
                        } else {
                            cancelCallbacks();
                        }
                    }
                }
        );
        builder.show();
    }

    /**
     * Same gate as the dialogs but with no dialog: fileChooseType is compared against the three
     * FileChooseTypeEnum codes, and the camera permission result gates all three, album choices
     * included. A code matching none of them starts nothing and leaves the callbacks as they are.
     */
    public void openChooser(final Activity activity, String fileChooseType) {
        TokenStore tokenStore = new TokenStore(activity.getApplicationContext(), "SP_TOKEN");
        int watermarkType = tokenStore.getWatermarkType();
        PermissionHelper permissionHelper = new PermissionHelper(activity);
        if ((watermarkType == 1 && permissionHelper.requestLocationPermission())
                || watermarkType == 0) {
            if (permissionHelper.requestCameraPermission()) {
                if (fileChooseType.equals(FileChooseTypeEnum.VIDEO_ALBUM.getCode())) {
                    openVideoAlbum(activity);
                } else if (fileChooseType.equals(FileChooseTypeEnum.IMAGE_CAMERA.getCode())) {
                    openCamera(activity);
                } else if (fileChooseType.equals(FileChooseTypeEnum.IMAGE_ALBUM.getCode())) {
                    openAlbum(activity);
                }
            } else {
                cancelCallbacks();
            }
        } else {
            cancelCallbacks();
        }
    }

    public void showVideoChooseDialog(final Activity activity) {
        Log.d("WebAndriodUtil", "openVideoFileChooseProcess: 111");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new CancelListener());
        builder.setItems(
                new CharSequence[]{"拍照", "从手机相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TokenStore tokenStore = new TokenStore(activity.getApplicationContext(), "SP_TOKEN");
                        int watermarkType = tokenStore.getWatermarkType();
                        PermissionHelper permissionHelper = new PermissionHelper(activity);
                        if ((watermarkType == 1 && permissionHelper.requestLocationPermission())
                                || watermarkType == 0) {
                            // Option 0 still launches the still-image camera under
                            // REQUEST_CODE_CAMERA; only option 1 differs from showChooseDialog,
                            // opening the video album.
                            if (which == 0) {
                                if (permissionHelper.requestCameraPermission()) {
                                    openCamera(activity);
                                } else {
                                    cancelCallbacks();
                                }
                            } else {
                                openVideoAlbum(activity);
                            }
                        } else {
                            cancelCallbacks();
                        }
                    }
                }
        );
        builder.show();
    }


    public void showMixedChooseDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new CancelListener());
        builder.setItems(
                new CharSequence[]{"拍照", "从手机相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TokenStore tokenStore = new TokenStore(activity.getApplicationContext(), "SP_TOKEN");
                        int watermarkType = tokenStore.getWatermarkType();
                        PermissionHelper permissionHelper = new PermissionHelper(activity);
                        if ((watermarkType == 1 && permissionHelper.requestLocationPermission())
                                || watermarkType == 0) {
                            // Option 1 opens the album that offers both images and videos.
                            if (which == 0) {
                                if (permissionHelper.requestCameraPermission()) {
                                    openCamera(activity);
                                } else {
                                    cancelCallbacks();
                                }
                            } else {
                                //图片+视频
                                openMixedAlbum(activity);
                            }
                        } else {
                            cancelCallbacks();
                        }

                    }
                }
        );
        builder.show();
    }

    /**
     * Cancel saved callbacks.
     */
    private void cancelCallbacks() {
        // isNotEmpty acts as a null check on these callback objects; each callback found receives
        // null and is cleared, so a later result for the same pick cannot answer it again.
        if (ObjectUtils.isNotEmpty(filePathCallback)) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (ObjectUtils.isNotEmpty(filePathCallbacks)) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
    }

    private void openAlbum(Activity activity) {
        // CATEGORY_OPENABLE limits picks to content that can be opened as a stream, which
        // loadWatermarkedBitmap relies on when watermarking.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "相册"), REQUEST_CODE_ALBUM);
    }

    private void openVideoAlbum(Activity activity) {
        Log.d("WebAndriodUtil", "chooseAlbumVoide: 111");
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("video/*");
        // Results under REQUEST_CODE_VIDEO are passed on as picked and never watermarked.
        activity.startActivityForResult(Intent.createChooser(i, "相册"), REQUEST_CODE_VIDEO);
    }

    private void openMixedAlbum(Activity activity) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        activity.startActivityForResult(Intent.createChooser(i, "相册"), REQUEST_CODE_ALBUM);
    }

    private void openCamera(Activity activity) {
        // From Android 10 the photo goes to a FileProvider URI over a file under DCIM, and its
        // path is kept in photoFilePath; below that, the file comes from MediaFileHelper and its
        // URI is kept in cameraImageUri. handleActivityResult follows the same version split, so
        // each of its branches reads the field its half sets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 调用android自带的照相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            //设置 图片名称
            CharSequence format = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
            String photoFileName = format + ".jpg";
            Log.d("onactivity", "mPictureFile：" + photoFileName);
            // 指定调用相机拍照后照片的储存路径
            photoFilePath = getCameraDirectory() + photoFileName;
            Log.d("webAndriodUtils", "filePath：" + photoFilePath);
            // getUriForFile needs this authority and the DCIM path to be declared in the app's
            // FileProvider configuration, or it throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, "com.pelmelix.zy.wccyr.xiangyuzhiyun.fileProvider", new File(photoFilePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            // Below Android 10 the camera writes to a file:// URI
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file exists before launch so the camera app has a target; the same URI is read
            // back later and, without watermarking, handed on as it is.
            cameraImageUri = Uri.fromFile(MediaFileHelper.createImageFile(activity.getApplicationContext()));
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            activity.startActivityForResult(i, REQUEST_CODE_CAMERA);
        }
    }

    // get Camera photo directory
    private String getCameraDirectory() {
        // The trailing slash lets openCamera append the file name directly.
        return Environment.getExternalStorageDirectory() + "/DCIM/";
    }

    /**
     * Must receive the host activity's onActivityResult arguments unchanged; requestCode picks the
     * branch, and whichever callback was set before launch decides between the array and single
     * answer. Other request codes deliver nothing, but the watermark reset at the end still runs.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Context context) {

        //开始适配沙河目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri result;
            //获取水印状态
            Uri[] results;
            TokenStore tokenStore = new TokenStore(context, "SP_TOKEN");
            // Read once here; the reset at the end means a watermark applies only to the pick it
            // was set for.
            int watermarkType = tokenStore.getWatermarkType();

            Log.d("webAndriodUtils", "resultCode:" + resultCode);
            // On cancel or failure, the array callback receives parseResult's answer and the
            // single callback receives null. The requestCode branches below are still
            // evaluated afterwards.
            if (resultCode != Activity.RESULT_OK) {//关闭图库
                if (ObjectUtils.isNotEmpty(filePathCallbacks)) {//多选
                    filePathCallbacks.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    filePathCallbacks = null;
                } else if (ObjectUtils.isNotEmpty(filePathCallback)) {//单选
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
            Log.d("webAndriodUtils", "requestCode:" + REQUEST_CODE_CAMERA);
            // The camera result is read from the file at photoFilePath, not from data, because
            // EXTRA_OUTPUT named that file at launch.
            if (requestCode == REQUEST_CODE_CAMERA) {//拍照
                if (ObjectUtils.isNotEmpty(filePathCallbacks)) {
                    if (watermarkType > 0) {
                        // With watermarking on, the decoded photo gets the overlay at text size 80
                        // before saving; either way the bitmap is stored through insertImage,
                        // titled IMG plus the current Date string, and the returned content URI is
                        // delivered in place of the DCIM file.
                        Bitmap overlayBitmap = watermarkBitmap(context, BitmapFactory.decodeFile(photoFilePath), 80);
                        results = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                overlayBitmap, "IMG" + Calendar.getInstance().getTime(), null))};
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath);
                        results = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                bitmap, "IMG" + Calendar.getInstance().getTime(), null))};
                    }
                    filePathCallbacks.onReceiveValue(results);
                    filePathCallbacks = null;
                } else if (ObjectUtils.isNotEmpty(filePathCallback)) {
                    if (watermarkType > 0) {
                        Bitmap overlayBitmap = watermarkBitmap(context, BitmapFactory.decodeFile(photoFilePath), 80);
                        result = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                overlayBitmap, "IMG" + Calendar.getInstance().getTime(), null));
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath);
                        result = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                bitmap, "IMG" + Calendar.getInstance().getTime(), null));
                    }
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            } else if (requestCode == REQUEST_CODE_ALBUM) {//相册照片
                // parseResult turns the returned intent into a URI array, covering single and
                // multiple picks.
                if (ObjectUtils.isNotEmpty(filePathCallbacks)) {
                    results = WebChromeClient.FileChooserParams.parseResult(
                            resultCode, data);
                    Uri[] watermarkResults = null;
                    // Only the first picked item, data.getData(), is checked and watermarked, and
                    // when that happens the whole array becomes that one new image. E.g.
                    // watermarkType 1 with an image pick gives a one-element array holding the
                    // MediaStore URI; a video pick keeps parseResult's array.
                    if (watermarkType > 0 && !isVideo(context, data.getData())) {
                        Bitmap overlayBitmap = loadWatermarkedBitmap(context, data.getData(), 80);
                        Uri picUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                overlayBitmap, "IMG" + Calendar.getInstance().getTime(), null));
                        watermarkResults = new Uri[]{picUri};
                    }
                    // defaultIfNull falls back to parseResult's array when no watermarked copy was
                    // made.
                    filePathCallbacks.onReceiveValue(ObjectUtils.defaultIfNull(watermarkResults, results));
                    filePathCallbacks = null;
                } else if (ObjectUtils.isNotEmpty(filePathCallback)) {
                    Uri galleryUri = null;
                    // A URI is taken only from an OK result that carries data; otherwise
                    // galleryUri stays null and that null is what the callback receives.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        galleryUri = data.getData();
                    }
                    result = null;
                    if (watermarkType > 0 && !isVideo(context, galleryUri)) {
                        Bitmap overlayBitmap = loadWatermarkedBitmap(context, galleryUri, 80);
                        result = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                overlayBitmap, "IMG" + Calendar.getInstance().getTime(), null));
                    }
                    filePathCallback.onReceiveValue(ObjectUtils.defaultIfNull(result, galleryUri));
                    filePathCallback = null;
                }
            } else if (requestCode == REQUEST_CODE_VIDEO) {
                // Video picks need no processing, so parseResult's array or the picked URI goes
                // through unchanged.
                if (ObjectUtils.isNotEmpty(filePathCallbacks)) {
                    results = WebChromeClient.FileChooserParams.parseResult(
                            resultCode, data);
                    Log.d("WebAndriodUtil", "REQUEST_CODE_VIDEO 高版本:" + results.toString());
                    filePathCallbacks.onReceiveValue(results);
                    filePathCallbacks = null;
                } else if (ObjectUtils.isNotEmpty(filePathCallback)) {
                    Uri galleryUri = null;
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        galleryUri = data.getData();
                    }
                    Log.d("WebAndriodUtil", "REQUEST_CODE_VIDEO 低版本:" + galleryUri.toString());
                    filePathCallback.onReceiveValue(galleryUri);
                    filePathCallback = null;
                }
            }
            // Reset on every call, whatever the request code or result, so the next chooser starts
            // unwatermarked unless the setting is written again.
            tokenStore.setWatermarkType(0);
        } else {
            Uri result;
            Uri[] results;
            TokenStore tokenStore = new TokenStore(context, "SP_TOKEN");
            int watermarkType = tokenStore.getWatermarkType();
            // Same order as the Android 10+ branch: a non-OK result first answers and clears a
            // callback, then the request-code branches run.
            if (resultCode != Activity.RESULT_OK) {
                if (ObjectUtils.isNotEmpty(filePathCallbacks)) {
                    filePathCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    filePathCallbacks = null;
                } else if (ObjectUtils.isNotEmpty(filePathCallback)) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
            // Below Android 10 the camera file is reached through cameraImageUri; without
            // watermarking, that file URI itself is delivered.
            if (requestCode == REQUEST_CODE_CAMERA) {
                results = new Uri[]{cameraImageUri};
                if (ObjectUtils.isNotEmpty(filePathCallbacks)) {
                    if (watermarkType > 0) {
                        // loadWatermarkedBitmap reads the file URI through the content resolver,
                        // and the saved copy gets no title, unlike the Android 10+ branch.
                        Bitmap overlayBitmap = loadWatermarkedBitmap(context, cameraImageUri, 80);
                        results = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                overlayBitmap, null, null))};
                    }
                    filePathCallbacks.onReceiveValue(results);
                    filePathCallbacks = null;
                } else if (ObjectUtils.isNotEmpty(filePathCallback)) {
                    result = cameraImageUri;
                    if (watermarkType > 0) {
                        Bitmap overlayBitmap = loadWatermarkedBitmap(context, cameraImageUri, 80);
                        result = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                overlayBitmap, null, null));
                    }
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            } else if (requestCode == REQUEST_CODE_ALBUM) {
                // Album handling matches the Android 10+ branch, including the first-item-only
                // watermark, except that saved copies get no title.
                if (ObjectUtils.isNotEmpty(filePathCallbacks)) {
                    results = WebChromeClient.FileChooserParams.parseResult(
                            resultCode, data);
                    Uri[] watermarkResults = null;
                    if (watermarkType > 0 && !isVideo(context, data.getData())) {
                        Bitmap overlayBitmap = loadWatermarkedBitmap(context, data.getData(), 80);
                        Uri picUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                overlayBitmap, null, null));
                        watermarkResults = new Uri[]{picUri};
                    }
                    filePathCallbacks.onReceiveValue(ObjectUtils.defaultIfNull(watermarkResults, results));
                    filePathCallbacks = null;
                } else if (ObjectUtils.isNotEmpty(filePathCallback)) {
                    Uri galleryUri = null;
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        galleryUri = data.getData();
                    }
                    result = null;
                    if (watermarkType > 0 && !isVideo(context, galleryUri)) {
                        Bitmap overlayBitmap = loadWatermarkedBitmap(context, galleryUri, 80);
                        result = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                overlayBitmap, null, null));
                    }
                    filePathCallback.onReceiveValue(ObjectUtils.defaultIfNull(result, galleryUri));
                    filePathCallback = null;
                }
            } else if (requestCode == REQUEST_CODE_VIDEO) {
                if (ObjectUtils.isNotEmpty(filePathCallbacks)) {
                    results = WebChromeClient.FileChooserParams.parseResult(
                            resultCode, data);
                    Log.d("WebAndriodUtil", "REQUEST_CODE_VIDEO 高版本:" + results.toString());
                    filePathCallbacks.onReceiveValue(results);
                    filePathCallbacks = null;
                } else if (ObjectUtils.isNotEmpty(filePathCallback)) {
                    Uri galleryUri = null;
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        galleryUri = data.getData();
                    }
                    Log.d("WebAndriodUtil", "REQUEST_CODE_VIDEO 低版本:" + galleryUri.toString());
                    filePathCallback.onReceiveValue(galleryUri);
                    filePathCallback = null;
                }
            }
            tokenStore.setWatermarkType(0);
        }
    }

    /**
     * Decodes the image at uri, reads MAP_ADDRESS from the token store (empty when unset) and lays
     * the text bitmap over the image. On an IOException the plain decoded bitmap is returned, or
     * null if the stream never opened, so callers receive an unwatermarked image instead of an
     * exception.
     */
    private Bitmap loadWatermarkedBitmap(Context context, Uri uri, float textSize) {
        Bitmap bmp = null;
        // try-with-resources closes the stream even when the method returns from inside the block.
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            bmp = BitmapFactory.decodeStream(stream);
            String mapAddress = new TokenStore(context, "SP_TOKEN").getString("MAP_ADDRESS", "");
            return MediaFileHelper.overlayBitmap(bmp, MediaFileHelper.createTimeTextBitmap(mapAddress, textSize));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * The mixed album returns videos under REQUEST_CODE_ALBUM too; those are passed on without a
     * watermark.
     */
    private boolean isVideo(Context context, Uri uri) {
        // A null type, as the resolver gives for a URI it cannot type, counts as not a video, so
        // such a pick goes down the watermark path.
        String type = context.getContentResolver().getType(uri);
        return type != null && type.startsWith("video/");
    }

    /**
     * Same overlay as loadWatermarkedBitmap for a bitmap that is already decoded. Only the Android
     * 10+ camera path uses it.
     */
    private Bitmap watermarkBitmap(Context context, Bitmap bmp, float textSize) {
        // The address is read on each call, so the overlay shows the value stored when the result
        // arrives.
        String mapAddress = new TokenStore(context, "SP_TOKEN").getString("MAP_ADDRESS", "");
        return MediaFileHelper.overlayBitmap(bmp, MediaFileHelper.createTimeTextBitmap(mapAddress, textSize));
    }

    /**
     * A non-static inner class so it can reach this instance's callback fields; its work matches
     * cancelCallbacks.
     */
    private class CancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (ObjectUtils.isNotEmpty(filePathCallback)) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (ObjectUtils.isNotEmpty(filePathCallbacks)) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }
        }
    }


}
