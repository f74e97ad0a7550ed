/*
 * Builds a busy dialog: an inflated layout whose image spins through a rotation animation, with no
 * buttons or callbacks. The Builder constructor creates the dialog, inflates the view and starts
 * the spin; create sets the content and close behaviour and returns the dialog.
 */
package com.huawei.face.antispoofing.demo.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.huawei.face.demo.R;

/**
 * 请求处理中
 */
public class RequestProcessingDialog extends Dialog {

    private RequestProcessingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private RequestProcessingDialog mDialog;
        private View mLayout;
        private ImageView imageView;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            mDialog = new RequestProcessingDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_request_processing, null, false);
            imageView = mLayout.findViewById(R.id.image);
            Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.process_rotate_anim);
            // Linear timing keeps the spin at a constant speed rather than easing in and out.
            rotateAnim.setInterpolator(new LinearInterpolator());
            // The animation starts here, while the dialog is built, not when it is shown.
            imageView.startAnimation(rotateAnim);
            // actually set something to dialog
            mDialog.addContentView(mLayout, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public RequestProcessingDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Back dismisses it; taps outside do not.
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }
}
