/*
 * Draws a rotating progress ring: a 270° arc stroked with a sweep gradient whose start angle
 * advances with a looping animation, plus four fixed border segments around it. initDrawable must
 * run first, since it sets the centre and both bounding rects and starts the animator. setTheme
 * builds the gradient at that centre, and the animator's listener rotates that gradient, so
 * setTheme is needed before the first animation frame.
 */
package com.huawei.face.antispoofing.demo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.huawei.face.antispoofing.demo.meta.DetectViewThemeTypeEnum;

public class ProgressView extends View {

    private RectF rectCircle;
    private Paint circlePaint;
    private RectF rectBorder;
    private Paint borderPaintThick;
    private SweepGradient gradient;
    private int angle = 0;
    private Paint borderPaintThin;
    private Matrix mMatrix;
    private int x;
    private int y;

    private ValueAnimator animator;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(20);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        borderPaintThick = new Paint();
        borderPaintThick.setStyle(Paint.Style.STROKE);
        borderPaintThick.setAntiAlias(true);
        borderPaintThick.setStrokeWidth(5);
        borderPaintThick.setStrokeCap(Paint.Cap.ROUND);
        // The literal has no alpha byte, so the colour starts fully transparent; setAlpha below
        // makes it opaque.
        borderPaintThick.setColor(0xD80C1E);
        borderPaintThick.setAlpha(0xFF);

        borderPaintThin = new Paint();
        borderPaintThin.setStyle(Paint.Style.STROKE);
        borderPaintThin.setAntiAlias(true);
        borderPaintThin.setStrokeWidth(3);
        borderPaintThin.setStrokeCap(Paint.Cap.ROUND);
        // Made opaque for the same reason as the thick border paint.
        borderPaintThin.setColor(0xDD7E6B);
        borderPaintThin.setAlpha(0xFF);
    }

    public void initDrawable(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        float halfPaint = circlePaint.getStrokeWidth() / 2;
        // Widened by half the stroke so the stroke's inner edge lies on the radius: stroke 20,
        // centre (200,200) and radius 100 give 90 to 310.
        rectCircle = new RectF(x - radius - halfPaint, y - radius - halfPaint, x + radius + halfPaint, y + radius + halfPaint);
        // The border ring sits 50 pixels further out, e.g. 40 to 360 for that case.
        rectBorder = new RectF(rectCircle.left - 50, rectCircle.top - 50, rectCircle.right + 50, rectCircle.bottom + 50);

        mMatrix = new Matrix();
        // One full turn per second, repeated until initDrawable runs again or the view leaves
        // its window.
        if (animator != null) {
            // Cancelling the old animator keeps two from driving the same angle.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, 360);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                // Redraws only after a step of more than 5°, or on wrap-around: from angle 0,
                // values up to 5 are skipped and 6 is taken; from 358, a value of 2 is lower, so
                // it is taken.
                if (val > angle + 5 || val < angle) {
                    angle = val;
                    // Rotating the gradient with the arc keeps its colour start 10° behind the
                    // arc's start.
                    mMatrix.setRotate(angle - 10, ProgressView.this.x, ProgressView.this.y);
                    gradient.setLocalMatrix(mMatrix);
                    invalidate();
                }

            }
        });
        animator.start();
    }

    public void setTheme(DetectViewThemeTypeEnum type) {
        if (type == DetectViewThemeTypeEnum.THEME_LIGHT) {
            gradient = new SweepGradient(x, y, new int[]{
                    Color.WHITE, Color.parseColor("#D80C1E")
            }, null);
        } else {
            gradient = new SweepGradient(x, y, new int[]{
                    Color.parseColor("#2E3846"), Color.parseColor("#4F63C0"),
                    Color.parseColor("#E4EAFF"), Color.parseColor("#CAD6FF")
            }, new float[] {
                    0.0F, 0.3F, 0.8F, 1.0F
            });
        }

        circlePaint.setShader(gradient);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rectCircle, angle, 270, false, circlePaint);
        // Four 80° border segments with 10° gaps, alternating thick and thin paints.
        canvas.drawArc(rectBorder, 5, 80, false, borderPaintThick);
        canvas.drawArc(rectBorder, 95, 80, false, borderPaintThin);
        canvas.drawArc(rectBorder, 185, 80, false, borderPaintThick);
        canvas.drawArc(rectBorder, 275, 80, false, borderPaintThin);
    }
}
