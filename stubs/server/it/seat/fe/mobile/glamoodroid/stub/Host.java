// The host's part that Android plays on a phone, done under Robolectric (tests and start command only).
package it.seat.fe.mobile.glamoodroid.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Lets background work finish, starts each activity the app asks for with the intent the app built
 * (keeping a back stack, CLEAR_TOP and singleTop as Android does), and reads a screen the way a
 * user sees it.
 */
public final class Host {

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	private Host() {
	}

	/** Forgets the back stack of an earlier run. */
	public static void reset() {
		stack.clear();
	}

	/** Runs the main looper until done answers true (background tasks post their results there). */
	public static boolean settle(Callable<Boolean> done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (done.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets pending background work and posted results run for a while. */
	public static void settle(long ms) {
		settle(() -> false, ms);
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity and starts it with the intent the app built. */
	public static Activity follow(long timeoutMs) {
		final Intent[] next = new Intent[1];
		if (!settle(() -> (next[0] = nextStarted()) != null, timeoutMs)) {
			return null;
		}
		return start(next[0]);
	}

	/** Starts the activity an intent names, as Android would, and returns the one on top. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			ComponentName component = intent.getComponent();
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
			// Only singleTop is read from the manifest and the flags here, so singleTask and
			// singleInstance activities start like standard ones; Android would bring an existing
			// instance forward for those modes instead of creating another.
			boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
					|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
			ActivityController<? extends Activity> top = top();
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).get().getClass() == type && !stack.get(i).get().isFinishing()) {
						while (stack.size() > i + 1) {
							stack.remove(stack.size() - 1).destroy();
						}
						top = stack.get(i);
						break;
					}
				}
			}
			if (top != null && top.get().getClass() == type && singleTop && !top.get().isFinishing()) {
				top.newIntent(intent).restart().resume();
				windowStopped(top.get(), false);
				return top.get();
			}
			// When CLEAR_TOP finds an earlier instance but singleTop does not apply, that instance
			// is only stopped and a new one is pushed above it, so both stay on the stack; Android
			// finishes the old instance and creates the new one in its place.
			if (top != null && !top.get().isFinishing()) {
				top.pause().stop();
				windowStopped(top.get(), true);
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(controller);
			return controller.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses back: the top activity handles it, and a finished one gives way to the one below. */
	public static Activity back() {
		top().get().onBackPressed();
		settle(200);
		return current();
	}

	/** The activity on top of the back stack, after dropping the finished ones. */
	public static Activity current() {
		ActivityController<? extends Activity> top = top();
		return top == null ? null : top.get();
	}

	private static ActivityController<? extends Activity> top() {
		boolean dropped = false;
		while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			dropped = true;
		}
		if (stack.isEmpty()) {
			return null;
		}
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		if (dropped) {
			top.restart().resume();
			windowStopped(top.get(), false);
		}
		return top;
	}

	/** A stopped activity's window lays out nothing until it restarts, as on Android. */
	private static void windowStopped(Activity activity, boolean stopped) {
		Object root = activity.getWindow().getDecorView().getViewRootImpl();
		if (root != null) {
			ReflectionHelpers.callInstanceMethod(root, "setWindowStopped", ClassParameter.from(boolean.class, stopped));
		}
	}

	/** Launches an activity as the first screen of the task. */
	public static Activity launch(Intent intent) {
		reset();
		return start(intent);
	}

	/** What a user sees: the activity, the action bar title, the tab titles, the visible rows. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
		CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
				? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
		out.append("\ntitle: ").append(title);
		View root = activity.getWindow().getDecorView();
		for (ViewPager pager : find(root, ViewPager.class)) {
			out.append("\ntabs:");
			for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
				boolean shown = i == pager.getCurrentItem();
				out.append(shown ? " [" : " ").append(pager.getAdapter().getPageTitle(i)).append(shown ? "]" : "");
			}
		}
		for (ListView list : find(root, ListView.class)) {
			if (list.getGlobalVisibleRect(new Rect())) {
				for (int i = 0; i < list.getChildCount(); i++) {
					String texts = texts(list.getChildAt(i));
					if (!texts.isEmpty()) {
						out.append("\nrow: ").append(texts);
					}
				}
			}
		}
		return out.toString();
	}

	/** The shown texts under a view, joined with " | ". */
	public static String texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView text : find(root, TextView.class)) {
			if (text.isShown() && text.getText().length() > 0) {
				texts.add(text.getText().toString());
			}
		}
		return String.join(" | ", texts);
	}

	/** Draws the window into target/screens/name.png (needs native graphics) and returns the file. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Every view of a type under root, in layout order. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
