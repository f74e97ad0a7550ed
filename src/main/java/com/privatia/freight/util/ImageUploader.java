/*
 * Lets a web page take or pick images, shrinks large ones with Luban, uploads them as multipart
 * forms with OkGo and reports back by running JavaScript in the web view. chooseSingleImage and
 * chooseMultipleImages store the page's callback name, success name, token and size limit in
 * fields shared by every later callback, set pendingCount to the number of images, and send each
 * file through compressAndUpload and then uploadFile. Each successful upload posts its WebFileBean
 * to the main-thread handler, which collects them and calls the page once the collection size
 * equals pendingCount. Each compression or upload failure lowers pendingCount by one. takePhoto is
 * a separate path: it compresses one camera shot and passes it to cameraCallback as Base64, with
 * no upload.
 */
package com.privatia.freight.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.privatia.freight.entity.ChooseImageBean;
import com.privatia.freight.entity.ChooseImageCallbackBean;
import com.privatia.freight.entity.WebFileBean;
import com.privatia.freight.webview.X5WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImageUploader {
    /**
     * Kept by getInstance and replaced whenever a different activity or web view asks for it.
     */
    private static ImageUploader instance;
    private final Activity activity;
    private final X5WebView webView;
    /**
     * Number of successes the current batch waits for, set when images arrive and lowered by one
     * on each failed compression or upload.
     */
    private int pendingCount;
    /**
     * Together with callbackName this forms the page function callbackName_successFunction, e.g.
     * name "pic" and success "done" call pic_done(...).
     */
    private String successFunction;
    private String callbackName;
    /**
     * Successful uploads of the current batch, cleared when a new batch starts and again after the
     * page has been called.
     */
    private final List<WebFileBean> uploadedFiles = new ArrayList<>();
    /**
     * Sent as the x-access-token header on every upload.
     */
    private String token;
    /**
     * Size limit in whole megabytes; files at or above it are compressed before upload.
     */
    private long maxSizeMb = 2;
    private static final MediaType JPEG_MEDIA_TYPE = MediaType.parse("image/jpeg");

    /**
     * Delivers each finished upload on the main thread, where the list is updated and the web view
     * is driven.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebFileBean webFileBean = (WebFileBean) msg.obj;
            uploadedFiles.add(webFileBean);
            // The loading overlay is hidden after each finished file, not only after the last one.
            webView.loadUrl("javascript:hideH5Loading()");
            // Example: three images picked and one upload fails, so pendingCount drops to 2 and
            // the page is called on the second success; the list is then cleared so the next batch
            // starts empty.
            if (uploadedFiles.size() == pendingCount) {
                ChooseImageCallbackBean bean = new ChooseImageCallbackBean();
                bean.setTempFiles(uploadedFiles);
                Log.e("TAG", "javascript:" + callbackName + "_" + successFunction + "('" + GsonUtils.toJson(bean) + "')");
                invokeCallback(GsonUtils.toJson(bean));
                uploadedFiles.clear();
            }
        }
    };

    private ImageUploader(Activity act, X5WebView webView) {
        this.activity = act;
        this.webView = webView;
    }

    /**
     * The argument is wrapped in single quotes as one string literal, and nothing runs unless the
     * combined name passes isScriptName.
     */
    private void invokeCallback(String arg) {
        String function = callbackName + "_" + successFunction;
        if (isScriptName(function)) {
            webView.loadUrl("javascript:" + function + "('" + arg + "')");
        }
    }

    /**
     * Accepts a dotted name whose every part starts with a Java identifier-start character and
     * continues with identifier-part characters: "app.pic_done" passes, while "a..b", "a." and
     * "1x_y" fail; the -1 split limit keeps the trailing empty part so "a." is caught.
     */
    private static boolean isScriptName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String part : name.split("\\.", -1)) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int k = 1; k < part.length(); k++) {
                if (!Character.isJavaIdentifierPart(part.charAt(k))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static ImageUploader getInstance(Activity act, X5WebView webView) {
        // A recreated screen or another web view gets its own uploader, so answers reach its page.
        if (instance == null || instance.activity != act || instance.webView != webView) {
            // The check is repeated inside the lock so two callers racing past the first check do
            // not each build an uploader.
            synchronized (ImageUploader.class) {
                if (instance == null || instance.activity != act || instance.webView != webView) {
                    instance = new ImageUploader(act, webView);
                }
            }
        }
        return instance;
    }

    /**
     * 选择单张图片
     */
    public void chooseSingleImage(ChooseImageBean bean) {
        successFunction = bean.getSuccess();
        callbackName = bean.getName();
        token = bean.getToken();
        // A null or empty maxSize means 2 MB; a non-numeric value throws NumberFormatException
        // before the camera opens.
        maxSizeMb = Long.parseLong(TextUtils.isEmpty(bean.getMaxSize()) ? "2" : bean.getMaxSize());
        // Despite the single-image name, this opens the camera rather than the gallery.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result == null) {
                            webView.loadUrl("javascript:hideH5Loading()");
                            ToastUtils.showShort("拍照上传异常，请重新选择拍照上传");
                            return;
                        }
                        // Count and list are reset before the upload starts so files left from an
                        // earlier batch do not count toward this one.
                        pendingCount = 1;
                        uploadedFiles.clear();
                        webView.loadUrl("javascript:showH5Loading()");
                        LocalMedia media = result.get(0);
                        if (media != null) {
                            // The real path is preferred; when it is empty the media path is used,
                            // and the WebFileBean is built from the same uncompressed file that is
                            // handed on.
                            String path = media.getRealPath();
                            if (!TextUtils.isEmpty(path)) {
                                WebFileBean webFileBean = MediaFileHelper.buildWebFileBean(new File(path));
                                compressAndUpload(path, webFileBean);
                            } else {
                                WebFileBean webFileBean = MediaFileHelper.buildWebFileBean(new File(media.getPath()));
                                compressAndUpload(media.getPath(), webFileBean);
                            }
                        } else {
                            webView.loadUrl("javascript:hideH5Loading()");
                            ToastUtils.showShort("拍照上传异常，请重新选择拍照上传");
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.e("TAG", "oncancel");
                        webView.loadUrl("javascript:hideH5Loading()");
                    }
                });
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // The result always reaches the page as cameraCallback(...), with a Base64 string on
        // success and an empty string on a null result, a null item, cancel or compression
        // failure.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null) {
                            // Only the first returned item is used.
                            LocalMedia media = result.get(0);
                            if (media != null) {
                                String path = media.getRealPath();
                                if (!TextUtils.isEmpty(path)) {
                                    compressAndReturn(path);
                                } else {
                                    compressAndReturn(media.getPath());
                                }
                            } else {
                                webView.loadUrl("javascript:cameraCallback('')");
                            }
                        } else {
                            webView.loadUrl("javascript:cameraCallback('')");
                        }
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                        Log.e("TAG", "oncancel");
                        webView.loadUrl("javascript:cameraCallback('')");
                    }
                });

    }

    /**
     * 选择多张图片
     */
    public void chooseMultipleImages(ChooseImageBean bean) {
        successFunction = bean.getSuccess();
        callbackName = bean.getName();
        token = bean.getToken();
        maxSizeMb = Long.parseLong(TextUtils.isEmpty(bean.getMaxSize()) ? "2" : bean.getMaxSize());
        // Opens the gallery in a four-column grid with the camera tile hidden, allowing up to
        // bean.getCount() selections.
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideImageLoader.getInstance())
                .imageSpanCount(4)
                .maxSelectNum(bean.getCount())
                .isCamera(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result == null || result.size() <= 0) {
                            Log.e("TAG", "result == null");
                            webView.loadUrl("javascript:hideH5Loading()");
                            ToastUtils.showShort("");
                        } else {
                            // Each item starts its own asynchronous compression or upload, so
                            // files can finish in any order and uploadedFiles follows finish
                            // order, not pick order.
                            pendingCount = result.size();
                            uploadedFiles.clear();
                            webView.loadUrl("javascript:showH5Loading()");
                            for (int i = 0; i < result.size(); i++) {
                                LocalMedia media = result.get(i);
                                if (media != null) {
                                    String path = media.getRealPath();
                                    if (!TextUtils.isEmpty(path)) {
                                        WebFileBean webFileBean = MediaFileHelper.buildWebFileBean(new File(path));
                                        compressAndUpload(path, webFileBean);
                                    } else {
                                        WebFileBean webFileBean = MediaFileHelper.buildWebFileBean(new File(media.getPath()));
                                        compressAndUpload(media.getPath(), webFileBean);
                                    }
                                } else {
                                    // A null entry is only reported with a toast; pendingCount
                                    // keeps the full selection size.
                                    Log.e("TAG", "o == null");
                                    webView.loadUrl("javascript:hideH5Loading()");
                                    ToastUtils.showShort("图片上传异常，请重新选择拍照上传");
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        webView.loadUrl("javascript:hideH5Loading()");
                    }
                });
    }

    /**
     * Always runs through Luban regardless of maxSizeMb; Luban leaves files under 1024 KB as they
     * are.
     */
    private void compressAndReturn(String path) {
        Log.e("luban compress before", new File(path).length() / 1024 / 1024 + "");
        Luban.with(activity).load(path)
                .ignoreBy(1024)
                .setTargetDir(ensureImageDir())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        //不压缩gif
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onError(int index, Throwable e) {
                        webView.loadUrl("javascript:cameraCallback('')");
                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        Log.e("luban compress after", file.length() / 1024 + "");
                        // The whole compressed file is inlined in the script URL as Base64.
                        String base64String = encodeBase64(file);
                        webView.loadUrl("javascript:cameraCallback('" + base64String + "')");
                    }

                    @Override
                    public void onStart() {

                    }
                }).launch();
    }

    /**
     * Reads the file into an array sized by its length with a single read call and returns
     * standard Base64 with padding and no line breaks, or null on an IOException.
     */
    public String encodeBase64(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream stream = new FileInputStream(file)) {
            stream.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private void compressAndUpload(String path, WebFileBean webFileBean) {
        File file = new File(path);
        // Integer division truncates to whole megabytes: a 2.9 MB file counts as 2 and is
        // compressed under the default limit of 2, a 1.9 MB file counts as 1 and goes up
        // unchanged, and a limit of 0 compresses every file.
        long fileSizeMB = file.length() / 1024 / 1024;
        Log.e("luban compress before", fileSizeMB + "");
        Log.e("TAG", maxSizeMb + "");
        if (fileSizeMB >= maxSizeMb) {
            Luban.with(activity).load(path)
                    .ignoreBy(1024)
                    .setTargetDir(ensureImageDir())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            //不压缩gif
                            return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onError(int index, Throwable e) {
                            // Unlike upload failures, a compression failure does not call the page
                            // function.
                            pendingCount--;
                            webView.loadUrl("javascript:hideH5Loading()");
                            ToastUtils.showShort("上传异常，请重新选择拍照上传: " + e.getMessage());
                            Log.e("TAG", "压缩过程出现问题");
                        }

                        @Override
                        public void onSuccess(int index, File file) {
                            Log.e("luban compress after", file.length() / 1024 + "");
                            // The compressed file is uploaded, while webFileBean still describes
                            // the original file.
                            uploadFile(file, webFileBean);
                        }

                        @Override
                        public void onStart() {

                        }
                    }).launch();
        } else {
            uploadFile(file, webFileBean);
        }
    }

    private void uploadFile(File file, WebFileBean webFileBean) {
        // Sends the file as the multipart field "file" with the stored token; the callbacks below
        // run once the request ends.
        OkGo.<String>post("https://www.uploads.example/api-platform/api/actions/uploadFromMini?")//
                .headers("x-access-token", token)//
                .params("file", file)
                .isMultipart(true)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //成功回调
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // Success needs a JSON body with code 200 and a data object; the URLs
                            // read from it pass through Uri.encode, so the page receives
                            // percent-encoded URLs.
                            if (jsonObject.getInt("code") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String uuid = data.getString("uuid");
                                String ossUrl = data.getString("");
                                String thumbOssUrl = data.getString("thumbOssUrl");
                                webFileBean.setOssUrl(Uri.encode(ossUrl));
                                webFileBean.setThumbOssUrl(Uri.encode(thumbOssUrl));
                                webFileBean.setUuid(uuid);
                                Message msg = new Message();
                                msg.obj = webFileBean;
                                handler.sendMessage(msg);
                            } else {
                                // Any other code shows the server message, lowers the count and
                                // calls the page with an empty string, so with several files the
                                // page can get an empty call before or after the batch result.
                                pendingCount--;
                                String msg = jsonObject.getString("message");
                                ToastUtils.showLong(msg);
                                Log.e("TAG", msg + "");
                                webView.loadUrl("javascript:hideH5Loading()");
                                invokeCallback("");
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a missing key lands here and takes the same steps
                            // as a non-200 code.
                            e.printStackTrace();
                            pendingCount--;
                            webView.loadUrl("javascript:hideH5Loading()");
                            ToastUtils.showShort("上传异常，请重新选择拍照上传:" + e.getMessage());
                            invokeCallback("");
                            Log.e("TAG", e.getMessage() + "");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        //失败回调
                        pendingCount--;
                        Log.e("TAG", "图片上传失败：", response.getException());
                        webView.loadUrl("javascript:hideH5Loading()");
                        ToastUtils.showShort("上传异常，请重新选择拍照上传:" + response.getException());
                        invokeCallback("");
                    }
                });
    }

    private String ensureImageDir() {
        // Luban writes compressed copies into an image folder under the app cache directory.
        String dirPath = activity.getCacheDir().getPath() + "/image/";
        File tempDir = new File(dirPath);
        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                //dir ready
            }
        }
        // The path is returned with a trailing slash whether or not mkdirs succeeded.
        return dirPath;
    }
}
