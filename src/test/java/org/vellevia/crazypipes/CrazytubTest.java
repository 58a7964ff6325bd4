/*
 * Drives the launcher activity Crazytub under Robolectric. It checks four things: default save
 * files appear on first start and survive later starts, the speaker button flips a static sound
 * flag and stores it in shared preferences, the about dialog opens a store page only on yes, and
 * help opens a dialog that moves from a world list to instructions. The static helpers here are
 * reused by GameTest, IslaSeleccionTest and RulesTest, so changing them changes those tests too.
 */
package org.vellevia.crazypipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start menu as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class CrazytubTest {

	/**
	 * setup() runs the whole start-up sequence through resume, so the returned activity has
	 * already written its files. Each call builds a new instance over the same files directory.
	 */
	static Crazytub launch() {
		return Robolectric.buildActivity(Crazytub.class).setup().get();
	}

	/**
	 * Decodes with the platform default charset, which is enough for the digit-and-separator text
	 * compared here.
	 */
	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** The intent that the activity started last, checked to open the given screen. */
	static Intent started(Activity from, Class<? extends Activity> to) {
		// getNextStartedActivity pops from a queue, so a second call sees the next intent. If
		// nothing was started, i is null and getComponent throws instead of the assert failing.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	static int resId(View v) {
		// Robolectric records the resource id a drawable was created from, so backgrounds are
		// compared by id and not by pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstLaunchWritesDefaultFilesAndLaterLaunchKeepsThem() throws Exception {
		Crazytub a = launch();
		File dir = a.getFilesDir();
		assertTrue(read(new File(dir, "config.crazypipes")).startsWith("m1:00000000000000002222222222222222;m2:"));
		// One score file and one time file each for indices 1 to 7.
		for (int i = 1; i <= 7; i++) {
			assertTrue(read(new File(dir, "punt" + i + ".conf")).startsWith("000;000;"));
			assertTrue(read(new File(dir, "time" + i + ".conf")).startsWith("00:00:00;00:00:00;"));
		}
		// A non-default value is written so the second launch can show that existing files are
		// kept rather than reset.
		Files.write(new File(dir, "punt2.conf").toPath(), "120;".getBytes());
		launch();
		assertEquals("120;", read(new File(dir, "punt2.conf")));
	}

	@Test
	public void speakerButtonSwitchesSoundAndTheChoiceHolds() {
		Crazytub a = launch();
		View speaker = a.findViewById(R.id.altavoz_button);
		assertEquals(R.drawable.botonaltavoz, resId(speaker));
		speaker.performClick();
		assertFalse(Crazytub.sound);
		// A click must change the static flag, the sonido key in my_db and the background
		// together.
		assertFalse(a.getSharedPreferences("my_db", 0).getBoolean("sonido", true));
		assertEquals(R.drawable.botonaltavozno, resId(speaker));

		// Crazytub.sound is static and keeps its value inside this JVM, so the new button's
		// background is what proves the choice was read back from storage.
		Crazytub again = launch();
		assertFalse(Crazytub.sound);
		View speaker2 = again.findViewById(R.id.altavoz_button);
		assertEquals(R.drawable.botonaltavozno, resId(speaker2));
		speaker2.performClick();
		assertTrue(Crazytub.sound);
		assertEquals(R.drawable.botonaltavoz, resId(speaker2));
	}

	@Test
	public void aboutYesOpensStorePageAndNoOpensNothing() {
		Crazytub a = launch();
		a.findViewById(R.id.about_button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the work the button click queued, including the dismissal, before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.about_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=org.vellevia.crazypipes", i.getDataString());
	}

	@Test
	public void helpShowsWorldListThenInstructionsAndBackCloses() {
		Crazytub a = launch();
		a.findViewById(R.id.help_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogAyuda);
		assertTrue(d.isShowing());
		// The same dialog swaps its layoutinstruc background to the city instructions, so it stays
		// open between the list and the instructions.
		d.findViewById(R.id.w3a).performClick();
		assertEquals(R.drawable.instruccionesciudad, resId(d.findViewById(R.id.layoutinstruc)));
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(d.isShowing());
	}
}
