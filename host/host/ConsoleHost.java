/*
 * Drives the app by hand from a terminal inside a Robolectric test. The run test launches
 * SplashActivity through Phone, then repeats two steps. First, print walks the front window's
 * views, numbers each view that can be acted on into targets, and shows new toasts and intents
 * sent outside the app. Then one command acts on a target by its number, and time passes so the
 * app can react. Because print rebuilds targets before every prompt, a number always refers to the
 * screen just shown. The loop ends on quit, at end of input, or once the activity stack is empty.
 */
package host;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garremex.com.movistarsixseconds.SplashActivity;
import standin.StandInServer;

/**
 * The start command's console host: Robolectric plays the phone. A fresh install is launched at
 * SplashActivity with the stand-in server answering; time passes as on a device (the main looper is
 * idled while real time runs). It prints the screen in front and reads commands from standard input:
 * tap N, type N text, swipe N left|right|up|down, back, wait S, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleHost {

	/**
	 * JUnit runs this class so that RobolectricTestRunner can build the Android environment first;
	 * each failure's trace is printed, and the exit code is 0 only when the run succeeded.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(ConsoleHost.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final Phone phone = new Phone();
	/**
	 * The views numbered by the last print, in walk order; "tap 3" acts on targets.get(2).
	 */
	private final List<View> targets = new ArrayList<>();
	/**
	 * The toast text seen last, so a toast is printed once and not again on every later screen.
	 */
	private String lastToast;
	/**
	 * How many entries of phone.outside have been printed; print shows only the entries past this
	 * index.
	 */
	private int shownOutside;

	@Test
	public void run() throws Exception {
		phone.launch(SplashActivity.class);
		print();
		// Two seconds pass before the first prompt, so whatever the launch started can settle.
		phone.pass(2);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The condition is checked after every command, so the session ends as soon as the last
		// activity has finished.
		while (!phone.stack.isEmpty()) {
			print();
			System.out.print("> ");
			System.out.flush();
			String line = in.readLine();
			if (line == null || line.trim().equals("quit")) break;
			try {
				// A limit of 3 keeps typed text whole: "type 2 hello world" splits into type, 2
				// and "hello world".
				command(line.trim().split("\\s+", 3));
			} catch (RuntimeException e) {
				// A bad number or a view of the wrong type only prints the exception, and the
				// prompt comes back.
				System.out.println("! " + e);
			}
		}
		if (phone.stack.isEmpty()) System.out.println("(the app has closed)");
		StandInServer.stop();
	}

	private void command(String[] c) throws InterruptedException {
		switch (c[0]) {
			case "tap": {
				View v = target(c);
				// A list row has no click listener of its own; the click goes through its
				// AdapterView with the row's position and id, so the list's item listener runs.
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				} else {
					v.performClick();
				}
				break;
			}
			// type replaces the field's whole text and empties it when no text follows the number;
			// a target that is not an EditText throws ClassCastException.
			case "type":
				((EditText) target(c)).setText(c.length > 2 ? c[2] : "");
				break;
			case "swipe":
				swipe(target(c), c.length > 2 ? c[2] : "left");
				break;
			// back closes a showing dialog first, as the phone's back key does, and reaches the
			// front activity only when no dialog is showing.
			case "back":
				Dialog dialog = phone.dialog();
				if (dialog != null) dialog.cancel();
				else phone.top().onBackPressed();
				break;
			case "wait":
				// The default is 1 second; "wait 2.5" runs 25 steps of 100 ms. It returns before
				// the extra second that the other commands get.
				phone.pass(Double.parseDouble(c.length > 1 ? c[1] : "1"));
				return;
			default:
				// Unknown commands, including an empty line (which splits to a single empty word),
				// print the list and let no time pass.
				System.out.println("commands: tap N, type N text, swipe N left|right|up|down, back, wait S, quit");
				return;
		}
		// One second after each action lets its effects, such as new screens, answers and toasts,
		// appear before the next print.
		phone.pass(1);
	}

	private View target(String[] c) {
		// Numbers start at 1, as printed; 0 or a number past the list throws
		// IndexOutOfBoundsException, and a non-number throws NumberFormatException.
		return targets.get(Integer.parseInt(c[1]) - 1);
	}

	/** A pager turns a page; any other view gets the touches of a 300 px swipe. */
	private void swipe(View v, String direction) {
		if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			// "left" moves to the next page and "right" to the previous one, without the scroll
			// animation, so the new page is in place at once.
			pager.setCurrentItem(pager.getCurrentItem() + (direction.equals("left") ? 1 : -1), false);
			return;
		}
		// A 300 px stroke in the named direction; for example, left gives dx = -300 and dy = 0.
		float dx = direction.equals("left") ? -300 : direction.equals("right") ? 300 : 0;
		float dy = direction.equals("up") ? -300 : direction.equals("down") ? 300 : 0;
		long t = SystemClock.uptimeMillis();
		// The touches run from (400, 400) through the midpoint at 50 ms to the end point at 100
		// ms; for left, x goes 400, 250, 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + dx / 2, 400 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
	}

	private void print() {
		// Cleared first so that numbering restarts at 1 for this screen.
		targets.clear();
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) System.out.println("(toast) " + toast);
		lastToast = toast;
		// Each intent is printed once, as shownOutside moves past it.
		for (; shownOutside < phone.outside.size(); shownOutside++) {
			Intent intent = phone.outside.get(shownOutside);
			System.out.println("(opens outside the app: " + intent.getAction() + " " + intent.getData() + ")");
		}
		Dialog dialog = phone.dialog();
		System.out.println("== " + phone.top().getClass().getSimpleName() + (dialog != null ? " / dialog" : "") + " ==");
		// While a dialog is showing, only the dialog's views are listed and numbered, not those of
		// the activity behind it.
		walk(dialog != null ? dialog.getWindow().getDecorView() : phone.top().getWindow().getDecorView(), "  ");
	}

	private void walk(View v, String indent) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		// a pager keeps its neighbour pages laid out beside the one on the screen
		if (v.getParent() instanceof ViewPager && v.getLeft() != ((View) v.getParent()).getScrollX()) return;
		String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
		// An empty field shows its hint instead, so it can still be told apart.
		if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
			text = "hint: " + ((EditText) v).getHint();
		}
		boolean item = v.getParent() instanceof AdapterView;
		// A view becomes a numbered target if it can be typed into, is a list row, is a pager, or
		// has a click or touch listener; other views print only their text.
		if (v instanceof EditText || item || v instanceof ViewPager || v.hasOnClickListeners() || touchable(v)) {
			targets.add(v);
			System.out.println(indent + "[" + targets.size() + "] " + v.getClass().getSimpleName()
					+ (text.isEmpty() ? name(v) : " \"" + text.replace('\n', ' ') + "\""));
		} else if (!text.isEmpty()) {
			System.out.println(indent + "\"" + text.replace('\n', ' ') + "\"");
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			// Children of a list row are indented one step further so they read as part of that
			// row; elsewhere the indent stays flat.
			for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), item ? indent + "  " : indent);
		}
	}

	/** A view without text is told by its id's name. */
	private static String name(View v) {
		// Ids from 1 upward are labelled with their resource entry name; a view without an id
		// (NO_ID, -1) gets no label.
		return v.getId() > 0 ? " (" + v.getResources().getResourceEntryName(v.getId()) + ")" : "";
	}

	private static boolean touchable(View v) {
		try {
			// View offers no public way to ask for its touch listener, so reflection reads it from
			// the private ListenerInfo object, which is null until some listener is set.
			Field info = View.class.getDeclaredField("mListenerInfo");
			info.setAccessible(true);
			Object listeners = info.get(v);
			if (listeners == null) return false;
			Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
			touch.setAccessible(true);
			return touch.get(listeners) != null;
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}
}
