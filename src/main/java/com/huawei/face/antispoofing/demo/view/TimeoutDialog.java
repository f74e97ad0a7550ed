/*
 * Builds a timeout dialog with exit and retry buttons, each of which closes the dialog and then
 * calls the matching caller listener. The Builder constructor creates the dialog, inflates its
 * layout and finds both buttons; the two setters keep listeners; create attaches the button
 * handlers and returns the dialog. Because listeners are read only when the dialog closes, setting
 * one after create still works.
 */
package com.huawei.face.antispoofing.demo.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.face.demo.R;

/**
 * 超时
 */
public class TimeoutDialog extends Dialog {

    /**
     * Private; only Builder creates it.
     */
    private TimeoutDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private TimeoutDialog mDialog;
        private View mLayout;
        private View.OnClickListener retryClickListener;
        private View.OnClickListener exitClickListener;
        private View exitBtn;
        private View retryBtn;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            mDialog = new TimeoutDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is given; the dialog's window holds the view.
            mLayout = inflater.inflate(R.layout.dialog_timeout, null, false);
            exitBtn = mLayout.findViewById(R.id.exit_btn);
            retryBtn = mLayout.findViewById(R.id.retry_btn);
            // actually set something to dialog
            mDialog.addContentView(mLayout, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * 设置退出按钮监听
         */
        public Builder setExitClickListener(View.OnClickListener exitClickListener) {
            this.exitClickListener = exitClickListener;
            return this;
        }

        /**
         * 设置重试按钮监听
         */
        public Builder setRetryClickListener(View.OnClickListener retryClickListener) {
            this.retryClickListener = retryClickListener;
            return this;
        }

        /**
         * 创建对话框
         */
        public TimeoutDialog create() {
            // The layout already added in the constructor becomes the whole content here.
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // The back key closes it and outside taps don't; a back-key close before any button
            // tap calls neither listener.
            mDialog.setCanceledOnTouchOutside(false);
            exitBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deferring the call to onDismiss makes it run after the dialog has closed,
                    // with the tapped view; the retry handler below replaces this dismiss
                    // listener, so whichever button was tapped last wins.
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (exitClickListener != null) {
                                exitClickListener.onClick(v);
                            }
                        }
                    });
                    mDialog.dismiss();
                }
            });
            retryBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (retryClickListener != null) {
                                retryClickListener.onClick(v);
                            }
                        }
                    });
                    mDialog.dismiss();
                }
            });

            return mDialog;
        }
    }
}
