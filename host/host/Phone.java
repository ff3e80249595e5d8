/*
 * Plays the device's part for the app under Robolectric. stack holds the activity controllers and
 * launch pushes a set-up activity onto it. pass advances real time and the main looper's clock
 * together in 100 ms steps, calling follow after each step. follow turns every intent the app
 * started into a new activity, an entry in outside, or a start command for the player service,
 * then destroys finished activities. close, which JUnit runs through after, tears everything down
 * and cancels queued requests, so each test gets a fresh app.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import garremex.com.movistarsixseconds.AppController;
import garremex.com.movistarsixseconds.MusicFanService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app under Robolectric, for the console host and the tests: it starts the
 * activities and the player service the app asks for, drops the finished activities, and lets time pass as on a device (real time
 * for the network, the main looper's clock with it). As a test's rule, it closes the app after the test.
 */
public class Phone extends ExternalResource {

	/**
	 * The activities in start order; the last one is in front.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** What the app opened outside itself (links, mail). */
	public final List<Intent> outside = new ArrayList<>();
	/** The player service, once a bind or a start has created it. */
	public MusicFanService service;

	/** A bind to the player service creates it on first use, and media sessions work, as on a phone. */
	public Phone() {
		MediaSessions.install();
		// A bind to MusicFanService gets this Binder; when first queried, it creates the service
		// and answers from the binder that onBind returns.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicFanService.class), new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return service(null).onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)).queryLocalInterface(descriptor);
			}
		});
	}

	/** Creates the player service if it isn't running, and hands it the start intent if there is one. */
	public MusicFanService service(Intent start) {
		// The service is created only once, so a later start and a bind reach the same instance.
		if (service == null) service = Robolectric.buildService(MusicFanService.class).create().get();
		// Every start is handed flags 0 and start id 1.
		if (start != null) service.onStartCommand(start, 0, 1);
		return service;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app at its launcher activity, as a tap on its icon does. */
	public Phone launch(Class<? extends Activity> launcher) {
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), launcher));
		return this;
	}

	@SuppressWarnings("unchecked")
	public void launch(Intent intent) {
		try {
			// The intent must name its component; an implicit intent has none and fails here.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup takes the new activity through creation to resume, so it is in front once
			// added.
			stack.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the given seconds pass. */
	public Phone pass(double seconds) throws InterruptedException {
		// The loop runs seconds * 10 steps of 100 ms: pass(2) runs 20 steps, pass(0.25) runs 3 (i
		// = 0, 1 and 2 are below 2.5), and pass(0) runs none.
		for (int i = 0; i < seconds * 10; i++) {
			// The sleep lets work on other threads, such as network calls, run in real time, while
			// idleFor advances the looper's clock by the same 100 ms and runs whatever has become
			// due.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// follow is called on every step, so a requested activity or service start is handled
			// within 100 ms.
			follow();
		}
		return this;
	}

	private void follow() {
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			ComponentName component = next.getComponent();
			// Only intents aimed at one of the app's own components open an activity; implicit
			// ones, such as a link, go to outside.
			if (component != null && component.getPackageName().equals(app().getPackageName())) {
				launch(next);
			} else {
				outside.add(next);
			}
		}
		while ((next = shadowOf(app()).getNextStartedService()) != null) {
			// Starts of any other service are taken off the queue and dropped.
			if (next.getComponent() != null && next.getComponent().getClassName().equals(MusicFanService.class.getName())) service(next);
		}
		// Walking from the top down lets remove(i) run without shifting the entries not yet
		// checked.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) stack.remove(i).pause().stop().destroy();
		}
	}

	/**
	 * Closes the app as switching the phone off does: its screens and its player end, and no answer
	 * still on its way reaches the app a later test starts.
	 */
	@Override
	protected void after() {
		try {
			close();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Activities are destroyed from the front one backward, each passing through pause and stop
	 * first.
	 */
	public void close() throws InterruptedException {
		while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
		if (service != null) service.onDestroy();
		// Half a second (5 steps) lets work posted during teardown run before the remaining
		// requests are cancelled.
		pass(0.5);
		// The filter accepts every request, so nothing still queued reaches the app of the next
		// test.
		AppController.getInstance().getRequestQueue().cancelAll(request -> true);
	}

	public Activity top() {
		// Returns null once every activity has finished.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The dialog showing in front, or null. */
	public Dialog dialog() {
		// Only the latest dialog is checked; an earlier dialog that is still open is not returned
		// once a later one is dismissed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
}
