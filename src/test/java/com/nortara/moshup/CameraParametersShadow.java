/*
 * Extends Robolectric's ShadowParameters, so every Camera.Parameters in a test keeps that shadow's
 * behaviour but reports fixed view angles of 60 degrees horizontally and 45 degrees vertically.
 */
package com.nortara.moshup;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The simulated device's camera parameters: Robolectric's own, plus the view angles that a real
 * camera reports and Robolectric leaves unset.
 */
@Implements(Camera.Parameters.class)
public class CameraParametersShadow extends ShadowCamera.ShadowParameters {
    @Implementation
    protected float getHorizontalViewAngle() {
        return 60f;
    }

    @Implementation
    protected float getVerticalViewAngle() {
        return 45f;
    }
}
