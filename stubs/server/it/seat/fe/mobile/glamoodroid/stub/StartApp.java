// The start command's host (README): launches the app from its launcher under Robolectric.
package it.seat.fe.mobile.glamoodroid.stub;

import android.app.Activity;
import android.content.Intent;

import it.seat.fe.mobile.glamoodroid.AppTestBase;
import it.seat.fe.mobile.glamoodroid.MainActivity;
import it.seat.fe.mobile.glamoodroid.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the stand-in server, launches SplashActivity with the launcher intent, follows each
 * activity it starts until the home screen shows its deal list, and prints and screenshots every
 * screen reached. Run with: mvn -B -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = Host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class));
		for (int n = 1; screen != null; n++) {
			if (screen instanceof MainActivity) {
				Host.settle(() -> Host.describe(Host.current()).contains("row: "), 20000);
			}
			show(screen, n);
			screen = screen instanceof MainActivity ? null : Host.follow(20000);
		}
	}

	private static void show(Activity screen, int n) throws Exception {
		System.out.println(Host.describe(screen));
		System.out.println("screenshot: " + Host.screenshot(screen, n + "-" + screen.getClass().getSimpleName()).getAbsolutePath());
	}
}
