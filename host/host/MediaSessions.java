/*
 * Puts in-process replacements behind MediaSessionManager so that media sessions work under
 * Robolectric. install swaps the manager's service for a proxy whose createSession calls session.
 * session builds a session and controller pair that share one map: each set call on the session
 * stores its argument under the name after "set", and each get call on the controller reads it
 * back. Every other controller call is forwarded to the session's callback. binder turns an Answer
 * into a proxy of an AIDL interface that is also reachable through its own Binder. install must
 * run before the app creates a session.
 */
package host;

import android.content.Intent;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Process;
import android.view.KeyEvent;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's media session service, which Robolectric answers with stubs that drop every call:
 * a controller's commands (play, pause, next, a media button...) reach the session's callback, and
 * what the session sets (setMetadata, setPlaybackState, setLaunchPendingIntent...) its controllers
 * read back (getMetadata...). ShadowMediaController lets the controllers ask it.
 */
final class MediaSessions {

	/**
	 * Gives the result of one call on a proxy; for a primitive return type, a null answer becomes
	 * that type's zero.
	 */
	private interface Answer {
		Object answer(Method method, Object[] args) throws Exception;
	}

	private MediaSessions() {}

	static void install() {
		try {
			// The second argument of createSession is the session callback; every other manager
			// call answers null or zero.
			ReflectionHelpers.setField(Phone.app().getSystemService(MediaSessionManager.class), "mService", binder(Class.forName("android.media.session.ISessionManager"),
					(m, a) -> m.getName().equals("createSession") ? session(a[1]) : null));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object session(Object callback) throws ClassNotFoundException {
		Class<?> callbacks = Class.forName("android.media.session.ISessionCallback");
		Map<String, Object> values = new HashMap<>();
		Object controller = binder(Class.forName("android.media.session.ISessionController"), (m, a) -> {
			String name = m.getName();
			// For example, after setMetadata(m) on the session, getMetadata returns m; if nothing
			// is stored, or the stored value is not of the method's return type, the result is
			// null.
			if (name.startsWith("get")) return m.getReturnType().isInstance(values.get(name.substring(3))) ? values.get(name.substring(3)) : null;
			// controller.x(package, args...) is callback.onX(package, pid, uid, args...); a media button comes as an intent
			boolean button = name.equals("sendMediaButton");
			// Two slots for the caller's pid and uid are added after the package, so play(pkg)
			// becomes onPlay(pkg, pid, uid).
			Object[] args = new Object[a.length + 2];
			args[0] = a[0];
			args[1] = Process.myPid();
			args[2] = Process.myUid();
			if (button) args[3] = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) a[1]);
			else System.arraycopy(a, 1, args, 3, a.length - 1);
			String on = button ? "onMediaButtonFromController" : "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			for (Method method : callbacks.getMethods()) {
				// A callback method is chosen by name and argument count; when nothing matches,
				// the call is dropped.
				if (method.getName().equals(on) && method.getParameterCount() == args.length) method.invoke(callback, args);
			}
			// sendMediaButton reports the button as handled; the other commands return nothing.
			return button ? Boolean.TRUE : null;
		});
		return binder(Class.forName("android.media.session.ISession"), (m, a) -> {
			// Only the first argument of a set call is kept, and it replaces any earlier value
			// under the same name.
			if (m.getName().startsWith("set")) values.put(m.getName().substring(3), a[0]);
			return m.getName().equals("getController") ? controller : null;
		});
	}

	/** An in-process binder of an AIDL interface: the answer, or a zero value, to each call. */
	private static Object binder(Class<?> type, Answer answer) {
		Binder binder = new Binder();
		Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			// asBinder returns the Binder the proxy is attached to, so the same Binder comes back
			// every time.
			if (m.getName().equals("asBinder")) return binder;
			// Object's methods are answered without the Answer: equals by identity, hashCode from
			// the Binder, and toString as the interface name.
			if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? binder.hashCode() : type.getName();
			Object result = answer.answer(m, a == null ? new Object[0] : a);
			Class<?> returns = m.getReturnType();
			// For example, a method returning int gives 0 for a null answer, and a boolean method
			// gives false.
			return result == null && returns.isPrimitive() && returns != void.class ? Array.get(Array.newInstance(returns, 1), 0) : result;
		});
		// The proxy is attached as the local interface, so queryLocalInterface on this Binder
		// returns it and no parcel is ever sent.
		binder.attachInterface((IInterface) proxy, type.getName());
		return proxy;
	}
}
