/*
 * Starts Game with world and number extras and plays stages through simulated taps. It checks the
 * win and failure dialogs, what reaches config.crazypipes and the per-world punt and time files,
 * the screens opened by retry, menu and back, and the chronometer across stop and restart. The
 * water runs on a timer in real time, so waitFor sleeps on the wall clock while idling the main
 * looper. Each Game built through start goes into games, and stopWater cancels those timers after
 * every test, RulesTest's included.
 */
package org.vellevia.crazypipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The board, as Seleccion starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** Games started by the running test, whose water timers must not run into the next test. */
	static final List<Game> games = new ArrayList<>();

	/**
	 * Launching Crazytub first writes the default save files before the game reads them.
	 * windowFocusChanged(true) is delivered after setup.
	 */
	static ActivityController<Game> start(int world, int number) {
		Intent i = new Intent(CrazytubTest.launch(), Game.class).putExtra("world", world).putExtra("number", number);
		ActivityController<Game> c = Robolectric.buildActivity(Game.class, i).setup().windowFocusChanged(true);
		// A Game built without start is never recorded, so its timer would keep running into later
		// tests.
		games.add(c.get());
		return c;
	}

	@After
	public void stopWater() {
		for (Game g : games)
			g.cancelTimer();
		games.clear();
	}

	static PuzzleView board(Game g) {
		// The board must stay the first child of LinearLayout01, or this cast fails.
		return (PuzzleView) ((ViewGroup) g.findViewById(R.id.LinearLayout01)).getChildAt(0);
	}

	static void tap(Game g, int x, int y) {
		PuzzleView v = board(g);
		// Cell size is the view split into 7 columns and 8 rows. For a 700 by 800 view, tap(g, 3,
		// 4) sends a down event at (350, 450), the centre of column 3, row 4.
		float w = v.getWidth() / 7f, h = v.getHeight() / 8f;
		// Only ACTION_DOWN is sent, with no up event, and the tests rely on the board reacting to
		// it alone.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * w + w / 2, y * h + h / 2, 0));
	}

	/** Waits real time for the water's timer, running what it posts to the main thread. */
	static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		// The deadline uses the wall clock, not the looper clock. Each pass idles the looper,
		// tests the condition, then sleeps 20 ms. It returns false once millis pass with the
		// condition still false.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** What the board draws now, as Robolectric describes the bitmaps drawn. */
	static String drawn(Game g) {
		PuzzleView v = board(g);
		// The board is drawn into an offscreen bitmap of its own size. Robolectric's description
		// lists each drawable drawn and its position, which the leak test searches.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return shadowOf(b).getDescription();
	}

	static Dialog openTapAndWaitForDialog(Game g) throws InterruptedException {
		return openTapAndWaitForDialog(g, R.id.llavetub_but);
	}

	static Dialog openTapAndWaitForDialog(Game g, int tap) throws InterruptedException {
		g.findViewById(tap).performClick();
		// Allows up to 15 seconds of real time. getLatestDialog covers the whole test, so a dialog
		// shown earlier in the same test would end the wait at once.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 15000));
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String file(Game g, String name) throws Exception {
		return CrazytubTest.read(new File(g.getFilesDir(), name));
	}

	@Test
	public void swapStageIsWonSavedAndThenShowsBest() throws Exception {
		Game g = start(2, 1).get();
		// 65 seconds of looper time put the clock past one minute, so the check accepts any 01:0x
		// display.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		String shown = ((TextView) g.findViewById(R.id.crono)).getText().toString();
		assertTrue(shown.startsWith("01:0"));
		// Two taps, at (3,4) and (5,2), make the board winnable.
		tap(g, 3, 4);
		tap(g, 5, 2);
		Dialog d = openTapAndWaitForDialog(g);
		// Worked score: 8 times 5 gives 40, which the total line repeats and punt2.conf stores as
		// 040.
		assertEquals("x 8 = 40 Pts ", text(d, R.id.tubhoris));
		assertEquals("  Score : 40 Pts  ", text(d, R.id.totals));
		assertTrue(file(g, "config.crazypipes").contains("m2:100000000000000022"));
		// Scores are three-digit fields split by semicolons, one per stage, with stage 1 first.
		assertTrue(file(g, "punt2.conf").startsWith("040;000"));
		// The saved time puts an hours field 00: before the clock's mm:ss, so 01:05 is stored as
		// 00:01:05.
		assertTrue(file(g, "time2.conf").startsWith("00:" + shown + ";00:00:00"));

		d.findViewById(R.id.menus).performClick();
		Intent toList = CrazytubTest.started(g, Seleccion.class);
		assertEquals(2, toList.getIntExtra("world", 0));
		// The list built from the menu's own intent must mark stage 1's cell f11 as done.
		Seleccion list = Robolectric.buildActivity(Seleccion.class, toList).setup().get();
		assertEquals(R.drawable.done_img, CrazytubTest.resId(list.findViewById(R.id.f11)));

		Game again = start(2, 1).get();
		// A new game of the same stage shows the stored best score padded with two spaces on each
		// side, and BEST : followed by the time shown at the win.
		assertEquals("  040  ", ((TextView) again.findViewById(R.id.scoreTV)).getText().toString());
		assertEquals("BEST :" + shown, ((TextView) again.findViewById(R.id.besttimeTV)).getText().toString());
	}

	@Test
	public void spinStageIsWonBySpinningAndMarsSecondTap() throws Exception {
		Game g = start(6, 1).get();
		// In world 6 a single tap turns (3,4) into TUB_VER directly, and the water is opened with
		// llavetub_but2.
		tap(g, 3, 4);
		assertEquals(Game.TUB_VER, g.getTile(3, 4));
		assertNotNull(openTapAndWaitForDialog(g, R.id.llavetub_but2).findViewById(R.id.tit_success));
		assertTrue(file(g, "config.crazypipes").contains("m6:1000"));
	}

	@Test
	public void seaStageIsWonBySpinningCapitalsAndSwappingTheRest() throws Exception {
		Game g = start(7, 1).get();
		// In world 7, (3,5) becomes TUB_VER_G after one tap, while taps on (3,2) then (1,1) leave
		// TUB_VER at (3,2).
		tap(g, 3, 5);
		assertEquals(Game.TUB_VER_G, g.getTile(3, 5));
		tap(g, 3, 2);
		tap(g, 1, 1);
		assertEquals(Game.TUB_VER, g.getTile(3, 2));
		assertNotNull(openTapAndWaitForDialog(g).findViewById(R.id.tit_success));
		assertTrue(file(g, "config.crazypipes").contains("m7:1000"));
	}

	@Test
	public void hiddenGardenStageUncoversTappedCellsAndWaterStartsByItself() throws Exception {
		Game g = start(1, 11).get();
		// Visible tiles start at 0 while getTileInterna holds the real board. A tap copies only
		// that cell's hidden tile, so (0,0) stays 0.
		assertEquals(0, g.getTile(0, 0));
		int inlet = 0;
		// entradas holds one flag per column, and the first column that is set is the inlet tapped
		// in row 7.
		while (!Utils.entradas[inlet])
			inlet++;
		tap(g, inlet, 7);
		assertEquals(g.getTileInterna(inlet, 7), g.getTile(inlet, 7));
		assertEquals(0, g.getTile(0, 0));
		final int column = inlet;
		// No button is pressed: water must reach the inlet cell by itself within 14 seconds of
		// real time.
		assertTrue(waitFor(() -> g.getAgua(column, 7), 14000));
	}

	@Test
	public void leakShowsFailMarkerThenFailureDialogAndSavesNothing() throws Exception {
		Game g = start(2, 1).get();
		// The config is captured before the water starts, to show that a loss writes nothing.
		String config = file(g, "config.crazypipes");
		g.findViewById(R.id.llavetub_but).performClick();
		boolean[] marker = {false};
		assertTrue(waitFor(() -> {
			if (ShadowDialog.getLatestDialog() != null)
				return true;
			// Each poll redraws the board and looks for the fallo drawable at column 3's x. For a
			// 700-wide view that is (int)(3 * 700 / 7f) = 300, so the marker must appear before
			// the dialog.
			marker[0] |= drawn(g).contains("drawable/fallo at (" + (int) (3 * board(g).getWidth() / 7f));
			return false;
		}, 10000));
		assertTrue(marker[0]);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d.findViewById(R.id.tit_nosuccess));
		assertEquals(config, file(g, "config.crazypipes"));
		assertTrue(file(g, "punt2.conf").startsWith("000;"));
		assertTrue(file(g, "time2.conf").startsWith("00:00:00;"));

		// Retry from the failure dialog must restart world 2, stage 1.
		d.findViewById(R.id.reintentars).performClick();
		Intent retry = CrazytubTest.started(g, Game.class);
		assertEquals(2, retry.getIntExtra("world", 0));
		assertEquals(1, retry.getIntExtra("number", 0));
	}

	@Test
	public void retryMenuAndBackStartTheRightScreen() {
		Game g = start(5, 9).get();
		// Retry, menu and back must all carry this stage's extras to the screen they open.
		g.findViewById(R.id.reintentar_but).performClick();
		Intent retry = CrazytubTest.started(g, Game.class);
		assertEquals(5, retry.getIntExtra("world", 0));
		assertEquals(9, retry.getIntExtra("number", 0));
		g.findViewById(R.id.menu_but).performClick();
		Intent menu = CrazytubTest.started(g, Seleccion.class);
		assertEquals(5, menu.getIntExtra("world", 0));
		assertEquals(9, menu.getIntExtra("number", 0));
		g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = CrazytubTest.started(g, Seleccion.class);
		assertEquals(9, back.getIntExtra("number", 0));
		g.onClose();
	}

	@Test
	public void clockStopsOnStopAndGoesOnAfterRestart() {
		ActivityController<Game> c = start(2, 1);
		Chronometer crono = c.get().findViewById(R.id.crono);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String shown = crono.getText().toString();
		// The display is mm:ss, so seconds are read from index 3. Accepting 4 or more after 5
		// seconds leaves one second of slack.
		int seconds = Integer.parseInt(shown.substring(3));
		assertTrue(seconds >= 4);
		List<String> seen = new ArrayList<>();
		// The recorded callbacks prove pause and stop both ran before the frozen clock is
		// measured.
		c.get().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) { seen.add("paused"); }
			public void onActivityStopped(Activity a) { seen.add("stopped"); }
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		c.pause().stop();
		assertEquals(List.of("paused", "stopped"), seen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds while stopped must not change the display.
		assertEquals(shown, crono.getText().toString());
		c.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// After restart, 3.5 seconds must add exactly 3. With 5 shown before the stop, that gives
		// 00:08: time spent stopped is not counted and the half second is not rounded up. The 00:0
		// prefix holds only while seconds + 3 stays a single digit.
		assertEquals("00:0" + (seconds + 3), crono.getText().toString());
	}
}
