/*
 * Paints a background over its whole canvas with a transparent circle cut through it and, when a
 * message is set, a shaded cap across the top of that circle with the text inside. The
 * five-argument constructor fixes the circle's centre and radius. setTheme picks the background,
 * and updateMsg stores new text and asks for a redraw.
 */
package com.huawei.face.antispoofing.demo.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.huawei.face.antispoofing.demo.meta.DetectViewThemeTypeEnum;
import com.huawei.face.antispoofing.utils.ThreadUtils;

import java.util.Objects;

public class CoverDrawable extends Drawable {

    private Path path = new Path();
    private Paint paint;
    private Paint ovalPaint;
    private int bgColor = Color.WHITE;
    private TextPaint textPaint;
    private Paint fontPaint;
    /**
     * CLEAR erases pixels under the drawn path, turning part of the filled background into a
     * see-through circle.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * Volatile so a write in updateMsg is seen by draw even when the two run on different threads.
     */
    private volatile String msg;
    private RectF rectF;
    private int radius;
    private int x, y;

    public CoverDrawable(Drawable drawable, Activity activity) {
        paint =  new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        ovalPaint = new Paint();
        ovalPaint.setColor(Color.parseColor("#52000000"));
        ovalPaint.setAntiAlias(true); // 设置画笔为抗锯齿
        ovalPaint.setStyle(Paint.Style.FILL); // 设置画笔风格

        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setTextSize(50);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics()));
    }

    public CoverDrawable(Drawable drawable, Activity activity, int x, int y, int radius) {
        this(drawable, activity);
        this.x = x;
        this.y = y;
        this.radius = radius;
        // Bounding square of the circle, used for the cap arc; x=300, y=400, radius=200 gives
        // 100,200 to 500,600.
        this.rectF = new RectF(x - radius, y - radius, x + radius, y + radius);
        path.addCircle(x, y, radius, Path.Direction.CW);
    }

    /**
     * Sets bgColor and the paint colour for the theme.
     */
    public void setTheme(DetectViewThemeTypeEnum type) {
        if (type == DetectViewThemeTypeEnum.THEME_LIGHT) {
            bgColor = Color.WHITE;
            paint.setColor(Color.WHITE);
        } else {
            bgColor = Color.parseColor("#2E3846");
            paint.setColor(Color.parseColor("#2E3846"));
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // With the two-argument constructor the path stays empty, so only the background is
        // painted.
        if (path == null || path.isEmpty()) {
            canvas.drawColor(bgColor);
            return;
        }

        canvas.drawColor(bgColor);
        // 画遮罩
        paint.setXfermode(xfermode);
        canvas.drawPath(path, paint);
        paint.setXfermode(null);

        // Read once so the check and the layout below see the same string.
        String msg = this.msg;
        if (msg == null || Objects.equals(msg, "")) {
            return;
        }

        // Text wraps to 1.2×radius, and the translate below starts it at x−0.6×radius, so the
        // block is centred on the circle horizontally.
        StaticLayout layout = new StaticLayout(msg, textPaint, (int) (radius * 1.2),
                Layout.Alignment.ALIGN_CENTER, 1f, 0F, true);
        int lineCount = layout.getLineCount();
        // Angles go clockwise from three o'clock, so the arc stays centred on the top (270°): one
        // line gives start 215 and sweep 110, two lines give 205 and 130. useCenter false with a
        // fill paint shades the chord segment.
        canvas.drawArc(rectF, 225 - 10 * lineCount, 90 + 20 * lineCount, false, ovalPaint);

        canvas.save();
        canvas.translate(x - radius * 0.6F, y - radius * 0.8F);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // The cleared circle lets what lies beneath show through.
        return PixelFormat.TRANSLUCENT;
    }

    public void updateMsg(String msg) {
        String oldMsg = this.msg;
        this.msg = msg;
        // Equal strings, or null twice, skip the redraw.
        if (!Objects.equals(oldMsg, this.msg)) {
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoverDrawable.this.invalidateSelf();
                }
            });
        }
    }
}
