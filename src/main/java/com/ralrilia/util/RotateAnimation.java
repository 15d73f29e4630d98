/*
 * Flips a view half a turn about the Y axis over DURATION ms with accelerate-decelerate timing. It
 * draws through a Camera that pushes the view up to DEPTH_Z away and back. Each frame's
 * interpolated time goes to an optional listener, so the caller can swap content at the midpoint.
 * The Camera is created in initialize, which Animation runs before applyTransformation.
 */
package com.ralrilia.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转半圈的3D动画，以(centerX, centerY)为中心；reverse为true时反向翻转。过了一半后视图转回正面
 * 继续转完，所以到中点时换掉内容，翻完看到的就是新内容。每帧把插值时间告诉InterpolatedTimeListener。
 */
public class RotateAnimation extends Animation {

	public static final long DURATION = 800;
	/** 翻转时视图离开屏幕的最大深度 */
	private static final float DEPTH_Z = 310f;

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private final float centerX;
	private final float centerY;
	private final boolean reverse;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean reverse) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		setDuration(DURATION);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degrees = 180f * interpolatedTime;
		// At t=0.25 the angle is 45; at t=0.75 it is 135-180 = -45, so past the midpoint the view
		// returns edge-on to face-on instead of showing its back, reaching 0 at t=1.
		if (interpolatedTime > 0.5f) {
			degrees -= 180f;
		}
		if (reverse) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		// sin(pi*t) is 0 at both ends and 1 at t=0.5, so the view sinks to 310 units at the
		// midpoint and returns to its plane.
		camera.translate(0, 0, DEPTH_Z * (float) Math.sin(Math.PI * interpolatedTime));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The pre- and post-translate move the rotation origin from the view's top-left corner to
		// (centerX, centerY).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
