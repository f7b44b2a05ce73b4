/*
 * Stand-in for the GPU behind android.opengl.GLSurfaceView under Robolectric: the GL that the
 * view's GL thread hands to its renderer is a no-op OpenGL ES 1.x (GL10, GL11), where every call
 * does nothing and answers the default of its type (0, false, null), so nothing is drawn. It is
 * made here, inside Robolectric's sandbox, because the sandbox holds its own copy of the GL
 * interface and cannot take one from the EGL stand-in outside it.
 */
package com.quarotix.android.enumerados.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {

	private static final GL NO_OP_GL = (GL) Proxy.newProxyInstance(ShadowEglHelper.class.getClassLoader(),
			new Class<?>[] { GL.class, GL10.class, GL11.class }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
					if (method.getName().equals("equals")) return proxy == args[0];
					if (method.getName().equals("toString")) return "no-op GL";
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					if (type == float.class) return 0f;
					return null;
				}
			});

	@Implementation
	protected GL createGL() {
		return NO_OP_GL;
	}
}
