/*
 * Maps progress to 1 plus a sine damped by 2^(−10·input) with period factor, so input 0 yields 0
 * and output overshoots around 1, settling there.
 */
package com.huawei.face.antispoofing.demo.view;

import android.view.animation.Interpolator;

/**
 * 弹簧效果(缩放)插补器
 */
public class SpringScaleInterpolator implements Interpolator {
    private float factor;

    public SpringScaleInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float)(Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
