/*
 * Rotates a view in 3D about the X or the Y axis with a Camera, optionally moving it along Z for
 * depth. Each frame interpolates the angle, builds the camera matrix, and then shifts that matrix
 * so the turn pivots on the given center.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    /**
     * Z distance at full strength; 0 turns off the depth movement.
     */
    private final int mDepthZ;
    private final boolean mReverse;
    private final boolean mRotateX;
    private Camera mCamera;

    /**
     * 创建一个3D旋转的Animation
     *
     * @param fromDegrees 开始旋转的角度位置.
     * @param toDegrees 结束旋转的角度位置
     * @param centerX 需要旋转的View的中点X轴坐标
     * @param centerY 需要旋转的View的中店Y轴坐标
     * @param depthZ 在Z轴上的深入值， 从而提升旋转的View更加立体
     * @param reverse true的话，随着角度的增大Z轴产生正值会越来越大，否则会产生负值并越来越大。
     *            远离用户是正值，而负值则相反。
     * @param rotateX true绕X轴旋转，否则绕Y轴旋转
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees,
            float centerX, float centerY, int depthZ, boolean reverse, boolean rotateX) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
        mRotateX = rotateX;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Created here, not in the constructor, so applyTransformation depends on initialize
        // having run first.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // Linear interpolation: going from 0 to 90 degrees, time 0.5 gives 45 degrees.
        float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        final int depthZ = mDepthZ;
        // With reverse, the Z offset grows from 0 to depthZ; otherwise it shrinks from depthZ to
        // 0. With depthZ 300 at time 0.25 this gives 75 or 225.
        if (depthZ != 0) {
            if (mReverse) {
                camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
            }
        }
        if (this.mRotateX) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        // save and restore stop the camera's state from building up across frames.
        camera.restore();

        // Moves the pivot to the origin before the camera transform and back after it, so the view
        // turns about (centerX, centerY) instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
