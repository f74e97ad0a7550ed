/*
 * Shows a modal two-button dialog with a title, content and caller-chosen button labels, using the
 * dialog_permission layout. It reuses one inner Dialog created on the first showDialog call. The
 * left and right buttons forward to the PermissionListener, so it must be set before the user can
 * tap. Neither button closes the dialog itself, so the caller decides when to call dismissDialog.
 */
package com.privatia.freight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.privatia.freight.R;

public class PermissionDialog
        extends Dialog {
    private Context context;
    private Dialog dialog;
    private PermissionListener listener;

    public PermissionDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PermissionDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Re-inflates the layout on each call, so the labels, texts and handlers come from the latest
     * arguments. Returns the inner dialog so the caller can hold or dismiss it.
     */
    public Dialog showDialog(String title, String content, String left, String right) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.base_dialog_style);
        }
        dialog.setContentView(R.layout.dialog_permission);
        // Not cancelable by the back key or an outside tap, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        tv_left.setText(left);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLeftClick();
            }
        });
        TextView tv_right = dialog.findViewById(R.id.tv_right);
        tv_right.setText(right);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRightClick();
            }
        });
        TextView title_tv = dialog.findViewById(R.id.tv_title);
        title_tv.setText(title);
        TextView content_tv = dialog.findViewById(R.id.tv_content);
        content_tv.setText(content);
        return dialog;
    }

    /**
     * Does nothing if showDialog was never called or the dialog is already hidden.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public interface PermissionListener {
        void onLeftClick();

        void onRightClick();
    }
}
