/*
 * Base screen for the detection flow that picks a light or dark theme from an intent extra and
 * hands a DetectResult back to its caller. Subclasses call super.onCreate before inflating
 * layouts, so the theme is set before any view is created.
 */
package com.huawei.face.antispoofing.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.face.antispoofing.demo.meta.DetectViewThemeTypeEnum;
import com.huawei.face.antispoofing.meta.DetectErrorEnum;
import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.demo.R;

import java.util.Objects;

public abstract class BaseFaceAntipoofingActivity extends Activity {
    public final static String BUNDLE_THEME = "bundle_theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String themeType = intent.getStringExtra(BaseFaceAntipoofingActivity.BUNDLE_THEME);
        // Any other value, including a missing extra, falls back to the light theme.
        if (Objects.equals(themeType, DetectViewThemeTypeEnum.THEME_DARK.name())) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppThemeLight);
        }
    }

    protected void onCancelClicked() {
        onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorCancel));
    }

    public void onFinish(DetectResult result) {
        Intent data = new Intent();
        data.putExtra("result", result);
        // RESULT_OK is used for failures too, so the caller reads success from the DetectResult
        // itself.
        setResult(RESULT_OK, data);
        finish();
    }
}
