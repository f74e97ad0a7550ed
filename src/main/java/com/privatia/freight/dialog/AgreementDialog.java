/*
 * Shows a modal two-button agreement dialog whose body text comes from the layout, with the two
 * bracketed agreement titles in that text coloured blue and made tappable. Each title opens
 * UserArgActivity with its own page address. showDialog builds everything on one inner Dialog,
 * created on the first call and reused after that. Button taps go to the AgreementListener, so
 * setListener must be called before the user can tap. The span offsets live in static fields that
 * every showDialog call overwrites.
 */
package com.privatia.freight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.privatia.freight.R;
import com.privatia.freight.activity.UserArgActivity;

/**
 * 用户协议弹框
 */
public class AgreementDialog
        extends Dialog {
    /**
     * Used to create the inner dialog, to resolve colours, and as the context from which the link
     * spans start UserArgActivity.
     */
    private Context context;
    /**
     * The dialog that is actually displayed and dismissed; this instance's own Dialog superclass
     * is never shown here.
     */
    private Dialog dialog;
    private AgreementListener listener;

    public AgreementDialog(Context context) {
        super(context);
        this.context = context;
    }

    public AgreementDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Re-applies the layout on every call, so views, texts and click handlers are rebuilt on the
     * reused dialog. The body text is read from tv_content_2 in the layout. Returns the inner
     * dialog.
     */
    public Dialog showDialog(String title, String content, String left, String right) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.base_dialog_style);
        }
        dialog.setContentView(R.layout.dialog_two_btn);
        // With both flags false, neither the back key nor a tap outside closes the dialog, so it
        // stays until dismissDialog is called.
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
        TextView title_tv = dialog.findViewById(com.privatia.freight.R.id.tv_title);
        title_tv.setText(title);
        TextView content_tv = dialog.findViewById(R.id.tv_content_2);
        // Trimmed before searching, so every offset below is relative to the trimmed text.
        String contentStr = content_tv.getText().toString().trim();
        // the spans cover the whole bracketed titles, brackets included
        userStart = contentStr.indexOf("《用户服务协议》");
        // 《用户服务协议》 is eight characters including both brackets, so a match at 10 gives the range
        // 10 to 18. If the title is missing, indexOf gives -1 and setSpan below rejects the
        // negative start.
        userEnd = userStart + 8;
        privacyStart = contentStr.indexOf("《隐私协议》");
        // 《隐私协议》 is six characters with brackets, so a match at 30 gives the range 30 to 36.
        privacyEnd = privacyStart + 6;
        SpannableString spannable = new SpannableString(contentStr);
        ForegroundColorSpan color_user = new ForegroundColorSpan(context.getResources().getColor(com.privatia.freight.R.color.blue));
        ForegroundColorSpan color_privacy = new ForegroundColorSpan(context.getResources().getColor(com.privatia.freight.R.color.blue));
        UnderlineSpan underline_user = new UnderlineSpan();
        UnderlineSpan underline_privacy = new UnderlineSpan();
        ClickableSpan click_user = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                UserArgActivity.start(context, "返回", "用户服务协议",
                        "https://www.freight-platform.example/api-platform/api/platform_info/detail/1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link styling: it removes the default underline and shadow
                // and paints the text blue.
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.blue));
                ds.clearShadowLayer();
            }
        };

        ClickableSpan click_privacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                UserArgActivity.start(context, "返回", "隐私协议",
                        "https://www.freight-platform.example/api-platform/api/platform_info/detail/2");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        spannable.setSpan(color_user, userStart, userEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Inset by one on each side so the brackets are left out: for 10 to 18 the underline
        // covers 11 to 17, the six characters inside.
        spannable.setSpan(underline_user, userStart + 1, userEnd - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(click_user, userStart, userEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(color_privacy, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(underline_privacy, privacyStart + 1, privacyEnd - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(click_privacy, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Clickable spans only receive taps when the TextView has a link movement method; the
        // transparent highlight hides the pressed-link background.
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());
        content_tv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        content_tv.setText(spannable);
        return dialog;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    /**
     * Static, so these values are shared by all instances and hold whatever the latest showDialog
     * call computed.
     */
    private static int userStart;
    private static int userEnd;
    private static int privacyStart;
    private static int privacyEnd;


    /**
     * onLeftClick is fired by tv_left and onRightClick by tv_right; neither tap dismisses the
     * dialog by itself.
     */
    public interface AgreementListener {
        void onLeftClick();

        void onRightClick();
    }
}
