/*
 * Shows a modal single-button message dialog with a caller-given title and content. It reuses one
 * inner Dialog that is created on the first showDialog call. The button only calls the listener's
 * onConfirm, so setListener must come first. Closing is up to the caller through dismissDialog,
 * which acts only while the dialog is showing.
 */
package com.privatia.freight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.privatia.freight.R;

public class OneBtnDialog
        extends Dialog {
    private Context context;
    private Dialog dialog;
    private OneBtnListener listener;

    public OneBtnDialog(Context context) {
        super(context);
        this.context = context;
    }

    public OneBtnDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Applies the layout again on each call, so the title, content and button handler reflect only
     * the latest arguments. Returns the inner dialog.
     */
    public Dialog showDialog(String title, String content) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.base_dialog_style);
        }
        dialog.setContentView(R.layout.dialog_one_btn);
        // Back key and outside taps are disabled, so the button path and dismissDialog are the
        // only ways out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView tv_btn = dialog.findViewById(R.id.tv_btn);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
            }
        });
        TextView title_tv = dialog.findViewById(R.id.tv_title);
        title_tv.setText(title);
        TextView content_tv = dialog.findViewById(com.privatia.freight.R.id.tv_content);
        content_tv.setText(content);
        return dialog;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(OneBtnListener listener) {
        this.listener = listener;
    }

    public interface OneBtnListener {
        void onConfirm();
    }
}
