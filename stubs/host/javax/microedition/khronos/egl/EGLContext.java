/*
 * Stand-in for the platform's EGL entry point (javax.microedition.khronos.egl.EGLContext): there is
 * no GPU here, and the platform's EGL is native. Robolectric never loads javax.* classes in its
 * sandbox, so no shadow can reach this class; this copy comes first on the test class path instead.
 * getEGL() answers an EGL that offers one RGB565 window configuration for OpenGL ES 1.x, makes
 * contexts current per thread, and paces eglSwapBuffers at 60 frames a second.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

import com.google.android.gles_jni.EGLContextImpl;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, new StandInEgl());

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static class StandInEgl implements InvocationHandler {

		private static final long FRAME_NANOS = 1000000000L / 60;

		private final EGLDisplay display = new EGLDisplay() {
		};
		// attribute, value pairs: red 5, green 6, blue 5, alpha 0, depth 16, stencil 0, no
		// multisampling, window surfaces, OpenGL ES 1.x only
		private final int[] configAttributes = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_SAMPLE_BUFFERS, 0, EGL10.EGL_SAMPLES, 0,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_RENDERABLE_TYPE, 1 };
		private final EGLConfig config = new EGLConfig() {
		};
		private final ThreadLocal<EGLContext> current = new ThreadLocal<EGLContext>();
		private final ThreadLocal<long[]> lastSwap = new ThreadLocal<long[]>();
		private long contexts;

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("eglGetDisplay")) return display;
			if (name.equals("eglInitialize")) {
				int[] version = (int[]) args[1];
				if (version != null) {
					version[0] = 1;
					version[1] = 0;
				}
				return true;
			}
			if (name.equals("eglChooseConfig")) return chooseConfig((int[]) args[1], (EGLConfig[]) args[2], (int[]) args[4]);
			if (name.equals("eglGetConfigAttrib")) return configAttribute((Integer) args[2], (int[]) args[3]);
			if (name.equals("eglCreateContext")) return new EGLContextImpl(nextContext());
			if (name.equals("eglCreateWindowSurface")) return new EGLSurface() {
			};
			if (name.equals("eglMakeCurrent")) {
				current.set(args[3] == EGL10.EGL_NO_CONTEXT ? null : (EGLContext) args[3]);
				return true;
			}
			if (name.equals("eglGetCurrentContext")) return current.get() != null ? current.get() : EGL10.EGL_NO_CONTEXT;
			if (name.equals("eglSwapBuffers")) return swap();
			if (name.equals("eglGetError")) return EGL10.EGL_SUCCESS;
			if (name.equals("eglDestroyContext") || name.equals("eglDestroySurface") || name.equals("eglTerminate")) return true;
			if (name.equals("hashCode")) return System.identityHashCode(proxy);
			if (name.equals("equals")) return proxy == args[0];
			if (name.equals("toString")) return "EGL stand-in";
			throw new UnsupportedOperationException(name);
		}

		private synchronized long nextContext() {
			return ++contexts;
		}

		// The configuration matches when it has at least the size asked for each attribute it
		// knows, and every renderable or surface type bit asked for.
		private boolean chooseConfig(int[] wanted, EGLConfig[] configs, int[] count) {
			boolean matches = true;
			for (int i = 0; wanted != null && wanted[i] != EGL10.EGL_NONE; i += 2) {
				int[] value = new int[1];
				if (!configAttribute(wanted[i], value)) continue;
				if (wanted[i] == EGL10.EGL_RENDERABLE_TYPE || wanted[i] == EGL10.EGL_SURFACE_TYPE) {
					matches &= (value[0] & wanted[i + 1]) == wanted[i + 1];
				} else {
					matches &= value[0] >= wanted[i + 1];
				}
			}
			count[0] = matches ? 1 : 0;
			if (matches && configs != null && configs.length > 0) configs[0] = config;
			return true;
		}

		private boolean configAttribute(int attribute, int[] value) {
			for (int i = 0; i < configAttributes.length; i += 2) {
				if (configAttributes[i] == attribute) {
					value[0] = configAttributes[i + 1];
					return true;
				}
			}
			return false;
		}

		// Like a display's vertical sync: a frame is shown no sooner than 1/60 s after the last
		// one on the same thread.
		private boolean swap() throws InterruptedException {
			long[] last = lastSwap.get();
			if (last == null) {
				last = new long[1];
				lastSwap.set(last);
			}
			long wait = last[0] + FRAME_NANOS - System.nanoTime();
			if (wait > 0) Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			last[0] = System.nanoTime();
			return true;
		}
	}
}
