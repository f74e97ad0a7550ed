/*
 * Robolectric tests for the detection demo's custom views: the success and processing dialogs, the
 * cover drawable that cuts a clear face circle out of a themed background, the progress ring, and
 * the spring interpolator. Each test clicks real views or draws into a plain Bitmap, then checks
 * visibility, callback results or pixel colours.
 */
package com.huawei.face.antispoofing.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.huawei.face.antispoofing.demo.meta.DetectViewThemeTypeEnum;
import com.huawei.face.antispoofing.demo.view.CoverDrawable;
import com.huawei.face.antispoofing.demo.view.ProgressView;
import com.huawei.face.antispoofing.demo.view.RequestProcessingDialog;
import com.huawei.face.antispoofing.demo.view.RequestSucceedDialog;
import com.huawei.face.antispoofing.demo.view.SpringScaleInterpolator;
import com.huawei.face.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * NATIVE graphics mode makes drawing actually rasterize, so the getPixel checks below see real
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoViewsTest {
    /**
     * A fully set-up plain Activity supplies the context for the dialogs and views; JUnit creates
     * a new test instance per test, so each test gets its own.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void succeedDialogCallsBackAfterItClosesAndProcessingDialogSpins() {
        // A one-element array lets the lambda record the clicked view while the local variable
        // stays effectively final.
        View[] clicked = new View[1];
        RequestSucceedDialog succeed = new RequestSucceedDialog.Builder(activity)
                .setFinishedClickListener(view -> clicked[0] = view).create();
        succeed.show();
        View finish = succeed.findViewById(R.id.finish_btn);
        finish.performClick();
        // Runs the work posted to the main thread, so both the dismiss and the listener have
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(succeed.isShowing());
        assertEquals(finish, clicked[0]);

        RequestProcessingDialog processing = new RequestProcessingDialog.Builder(activity).create();
        processing.show();
        assertTrue(processing.isShowing());
        // A non-null animation on the image is how the test knows the processing dialog is
        // spinning.
        assertNotNull(processing.findViewById(R.id.image).getAnimation());
    }

    @Test
    public void coverClearsTheFaceCircleAndKeepsTheBackground() {
        // Centre (100,100) and radius 50 define the face circle that the pixel checks probe.
        CoverDrawable cover = new CoverDrawable(new ColorDrawable(Color.WHITE), activity, 100, 100, 50);
        cover.setTheme(DetectViewThemeTypeEnum.THEME_DARK);
        cover.updateMsg("请眨眨眼");
        Bitmap bitmap = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(bitmap));
        // (5,250) lies outside the circle and keeps the dark theme colour; (100,130) is 30 px from
        // the centre, inside the radius, so it must be fully transparent.
        assertEquals(Color.parseColor("#2E3846"), bitmap.getPixel(5, 250));
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 130)));

        // Built without circle geometry, this drawable paints only the white background.
        CoverDrawable plain = new CoverDrawable(new ColorDrawable(Color.WHITE), activity);
        Bitmap full = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        plain.draw(new Canvas(full));
        assertEquals(Color.WHITE, full.getPixel(10, 10));
    }

    @Test
    public void progressRingTurnsAndSpringSettlesAtOne() {
        ProgressView progress = new ProgressView(activity);
        progress.initDrawable(100, 100, 60);
        progress.setTheme(DetectViewThemeTypeEnum.THEME_LIGHT);
        // Advances the clock by 250 ms so the ring animation has moved before the view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Bitmap bitmap = Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888);
        progress.draw(new Canvas(bitmap));
        // Checks two points 70 px to the right of and below the centre, past the 60 px radius;
        // either one being painted passes, so the exact turn angle does not matter.
        assertTrue(Color.alpha(bitmap.getPixel(100 + 70, 100)) > 0 || Color.alpha(bitmap.getPixel(100, 100 + 70)) > 0);
        // The constructor a layout uses draws too.
        ProgressView inflated = new ProgressView(activity, null);
        inflated.initDrawable(100, 100, 60);
        inflated.setTheme(DetectViewThemeTypeEnum.THEME_DARK);
        inflated.draw(new Canvas(bitmap));

        SpringScaleInterpolator spring = new SpringScaleInterpolator(0.4f);
        assertEquals(0f, spring.getInterpolation(0f), 1e-4);
        // The curve must end within 0.01 of 1 at t=1, yet overshoot above 1.1 somewhere in the
        // 0.01-step sweep below.
        assertEquals(1f, spring.getInterpolation(1f), 1e-2);
        float peak = 0;
        for (float t = 0; t <= 1; t += 0.01f) {
            peak = Math.max(peak, spring.getInterpolation(t));
        }
        assertTrue(peak > 1.1f);
    }
}
