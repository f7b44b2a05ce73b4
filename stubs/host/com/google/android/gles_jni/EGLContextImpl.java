/*
 * Stand-in for the platform's EGL context (com.google.android.gles_jni.EGLContextImpl), loaded
 * outside Robolectric's sandbox like EGLContext (see that file). The platform's one binds a native
 * OpenGL ES as soon as it is made, even for EGL10.EGL_NO_CONTEXT; there is no GPU here, so this one
 * is only a handle. Its GL is never asked for: the sandbox holds its own copy of the GL interface,
 * so GLSurfaceView takes the GL from ShadowEglHelper (stubs/host/com/quarotix/android/enumerados/host).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		throw new UnsupportedOperationException("no GPU here: the GL comes from ShadowEglHelper");
	}
}
