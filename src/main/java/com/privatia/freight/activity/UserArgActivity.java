/*
 * Agreement screen. start packs a back-button label, a title and a URL into the intent. onCreate
 * shows the two texts in the layout's views and loads the URL in its WebView.
 */
package com.privatia.freight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.privatia.freight.R;
import com.tencent.smtt.sdk.WebView;

/**
 * 协议页：标题、返回按钮和协议网页
 */
public class UserArgActivity extends Activity {
    private static final String EXTRA_BACK_TEXT = "backText";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    public static void start(Context context, String backText, String title, String url) {
        Intent intent = new Intent(context, UserArgActivity.class);
        intent.putExtra(EXTRA_BACK_TEXT, backText);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_arg);
        TextView back = findViewById(R.id.tv_back);
        back.setText(getIntent().getStringExtra(EXTRA_BACK_TEXT));
        // Tapping the back label only closes this screen, and nothing is returned to the caller.
        back.setOnClickListener(view -> finish());
        TextView title = findViewById(R.id.tv_title);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
