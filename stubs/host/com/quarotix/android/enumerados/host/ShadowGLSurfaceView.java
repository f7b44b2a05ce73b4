/*
 * Stand-in for the display side of android.opengl.GLSurfaceView under Robolectric, where no window
 * surface is ever made: the view is built as on a device (Robolectric's own shadow skips that), and
 * once it is laid out its surface is created and sized to the view, so the platform's GL thread
 * starts rendering through the EGL stand-in (stubs/host/javax/microedition/khronos/egl). When the
 * view leaves its window the surface is destroyed.
 */
package com.quarotix.android.enumerados.host;

import static org.robolectric.shadow.api.Shadow.invokeConstructor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {

	@RealObject
	private GLSurfaceView view;
	private boolean hasSurface;

	@Override
	@Implementation
	protected void __constructor__(Context context) {
		super.__constructor__(context);
		invokeConstructor(GLSurfaceView.class, view, ClassParameter.from(Context.class, context));
		followWindow();
	}

	@Override
	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs) {
		super.__constructor__(context, attrs);
		invokeConstructor(GLSurfaceView.class, view, ClassParameter.from(Context.class, context),
				ClassParameter.from(AttributeSet.class, attrs));
		followWindow();
	}

	private void followWindow() {
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				int width = right - left, height = bottom - top;
				if (width <= 0 || height <= 0) return;
				SurfaceHolder holder = getFakeSurfaceHolder();
				if (!hasSurface) {
					hasSurface = true;
					for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
						callback.surfaceCreated(holder);
					}
				} else if (width == oldRight - oldLeft && height == oldBottom - oldTop) {
					return;
				}
				getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, width, height);
			}
		});
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (!hasSurface) return;
				hasSurface = false;
				for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
					callback.surfaceDestroyed(getFakeSurfaceHolder());
				}
			}
		});
	}
}
