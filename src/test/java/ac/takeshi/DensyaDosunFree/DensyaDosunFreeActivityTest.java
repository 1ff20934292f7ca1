/*
 * Drives the menu activity under Robolectric, starting it as the launcher would and feeding its
 * surface view fake surface callbacks and raw touch events. launch creates a 1280x720 surface
 * before every test, and destroySurface tears it down after. Tests that simulate leaving and
 * returning call the same pair between steps. The view's background work is followed by polling
 * its private fields through reflection and reading the sound pool's record of playbacks, with
 * waitFor bounding each wait.
 */
package ac.takeshi.DensyaDosunFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import com.google.android.gms.ads.AdView;

//========================================
// The menu as its host starts it: the manifest's launcher activity with the real layout, and a
// 1280x720 surface. Centre (640, 360).
//========================================
@RunWith(RobolectricTestRunner.class)
public class DensyaDosunFreeActivityTest {

	/**
	 * Cast from the launcher activity, so each test exercises the activity the manifest actually
	 * launches.
	 */
	private DensyaDosunFreeActivity activity;
	/**
	 * Its registered callbacks are called directly to create, size and destroy the surface.
	 */
	private FakeSurfaceHolder holder;

	@Before
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolving the launcher from the package manager makes the cast below fail if the
		// manifest names another activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		activity = (DensyaDosunFreeActivity) Robolectric.buildActivity(launcher, intent).setup().get();
		holder = shadowOf(activity.mysv).getFakeSurfaceHolder();
		createSurface();
	}

	@After
	public void destroySurface() {
		// Runs after every test so that work tied to the surface can stop. Tests also call it
		// mid-run to simulate leaving the screen.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	@Test
	public void launchSetsLayoutScreenOnSurfaceAndAd() {
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		LinearLayout game = activity.findViewById(R.id.surfaceview_game);
		// The surface view must be the first child of the game layout.
		assertSame(activity.mysv, game.getChildAt(0));
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void titlePlaysVoicesThenLoopsMenuMusic() throws Exception {
		SoundPool pool = soundPool();
		// Waiting for the menu music and then finding the voices already played means the voices
		// came first.
		waitFor(() -> shadowOf(pool).wasResourcePlayed(R.raw.select), 9000);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.densya_voice));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.dosun_voice));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.openingb));
		// A loop value of -1 makes SoundPool repeat the sound until it is stopped.
		assertEquals(-1, shadowOf(pool).getResourcePlaybacks(R.raw.select).get(0).loop);
		// The first title ends its slide at displayCenterX - 128.
		assertEquals(512f, (Float) field("TitleDensyaX"), 2f);
	}

	@Test
	public void levelAndTrainTapsChangeWhatStartSends() throws Exception {
		SoundPool pool = soundPool();
		waitForMenu();
		tap(540, 360);	// left level button
		tap(1100, 200);	// fourth train
		tap(1100, 200);	// the same train again: no sound
		// A count of one shows that tapping the already selected train played nothing.
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.gatangoton).size());
		tap(640, 485);	// start
		Intent game = startedActivity();
		assertEquals(DensyaDosunActivity.class.getName(), game.getComponent().getClassName());
		// The fourth train maps to index 3, and the left level button to true.
		assertEquals(3, game.getIntExtra("train", -1));
		assertTrue(game.getBooleanExtra("gamelevel", false));

		tap(790, 360);	// right level button
		tap(640, 200);	// second train
		tap(640, 485);
		game = startedActivity();
		// The second train maps to index 1, and the right level button to false.
		assertEquals(1, game.getIntExtra("train", -1));
		assertFalse(game.getBooleanExtra("gamelevel", true));
	}

	@Test
	public void backAtMenuRebuildsSoundsAndPlaysMenuMusic() throws Exception {
		SoundPool first = soundPool();
		waitForMenu();
		long start = System.currentTimeMillis();
		tap(640, 485);
		startedActivity();
		destroySurface();
		createSurface();
		// A new SoundPool object replacing the first shows the sounds were rebuilt once the
		// surface returned.
		waitFor(() -> soundPool() != first, 4000);
		// The rebuild must not happen sooner than two seconds after the start tap.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		SoundPool second = soundPool();
		waitFor(() -> shadowOf(second).wasResourcePlayed(R.raw.select), 9000);
		assertEquals(-1, shadowOf(second).getResourcePlaybacks(R.raw.select).get(0).loop);
	}

	@Test
	public void homeAndBackAtMenuPlaysMenuMusicAgain() throws Exception {
		SoundPool first = soundPool();
		waitFor(() -> shadowOf(first).wasResourcePlayed(R.raw.select), 9000);
		destroySurface();
		createSurface();
		waitFor(() -> soundPool() != first, 2000);
		SoundPool second = soundPool();
		waitFor(() -> shadowOf(second).wasResourcePlayed(R.raw.select), 4000);
	}

	private void createSurface() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The size is sent after surfaceCreated, in the order the platform uses.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
	}

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, straight to the view, so each tap must act on the press alone.
		activity.mysv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private void waitForMenu() throws InterruptedException {
		// The tests tap only once menuState equals 3.
		waitFor(() -> (Integer) field("menuState") == 3, 9000);
	}

	private Intent startedActivity() throws Exception {
		Intent[] started = new Intent[1];
		// The one-element array keeps the intent the lambda polled, because getNextStartedActivity
		// consumes it.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 2000);
		return started[0];
	}

	private SoundPool soundPool() {
		return (SoundPool) field("soundPool");
	}

	private Object field(String name) {
		try {
			// A renamed or missing field fails the test as an AssertionError, not a checked
			// exception.
			Field field = DensyaDosunFreeActivity.MySurfaceView.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(activity.mysv);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		// Polls every 20 ms. The timeout is checked only after a false result, so a condition that
		// is already true returns at once.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
