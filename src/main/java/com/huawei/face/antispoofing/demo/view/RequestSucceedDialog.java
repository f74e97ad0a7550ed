/*
 * Builds a success dialog with one finish button and passes that tap to a caller's listener after
 * the dialog closes. The Builder constructor creates the dialog and inflates the layout,
 * setFinishedClickListener stores the listener, and create wires the button and returns the
 * dialog.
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
 * 请求成功
 */
public class RequestSucceedDialog extends Dialog {

    private RequestSucceedDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private RequestSucceedDialog mDialog;
        private View mLayout;
        private View.OnClickListener finishedClickListener;
        private View finishBtn;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            mDialog = new RequestSucceedDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_status_success, null, false);
            finishBtn = mLayout.findViewById(R.id.finish_btn);
            // actually set something to dialog
            mDialog.addContentView(mLayout, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Returns the builder for chaining; the field is read only at dismiss time, so a later
         * call still applies.
         */
        public Builder setFinishedClickListener(View.OnClickListener finishedClickListener) {
            this.finishedClickListener = finishedClickListener;
            return this;
        }

        /**
         * 创建对话框
         */
        public RequestSucceedDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Outside taps never close it; the back key does, and then no callback runs unless the
            // button already installed the dismiss listener.
            mDialog.setCanceledOnTouchOutside(false);
            finishBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the dismiss listener here and then dismissing makes the callback run
                    // after the dialog is gone, with the tapped button as its view.
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (finishedClickListener != null) {
                                finishedClickListener.onClick(v);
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
