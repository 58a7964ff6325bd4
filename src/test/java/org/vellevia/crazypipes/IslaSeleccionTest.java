/*
 * Follows a player from the launcher's Play button to the world map Isla, then to the stage list
 * Seleccion. It checks that each map label picks the world number that go passes on, and that the
 * list draws each cell's state from config.crazypipes and moves between two pages. It also checks
 * that instructions appear only on a world's first visit, and that a locked cell offers a store
 * page instead of starting a game.
 */
package org.vellevia.crazypipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.vellevia.crazypipes.CrazytubTest.resId;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The world map, the stage list, the instructions and the locked-stage offer. */
@RunWith(RobolectricTestRunner.class)
public class IslaSeleccionTest {

	/** Crazytub first, then Play, as a player reaches the map. */
	static Isla openMap() {
		// Reaching the map through Play tests the intent Crazytub really sends, not one built by
		// hand.
		Crazytub menu = CrazytubTest.launch();
		menu.findViewById(R.id.new_button).performClick();
		Intent toMap = CrazytubTest.started(menu, Isla.class);
		return Robolectric.buildActivity(Isla.class, toMap).setup().get();
	}

	static Intent go(Isla map) {
		// go passes the selected world on. Each call pops one started intent, so it can be called
		// again after a new label is chosen.
		map.findViewById(R.id.goTV).performClick();
		return CrazytubTest.started(map, Seleccion.class);
	}

	static Seleccion openStages(int world) {
		// Launching Crazytub first writes the default config that Seleccion reads. This intent
		// carries only the world.
		Intent i = new Intent(CrazytubTest.launch(), Seleccion.class).putExtra("world", world);
		return Robolectric.buildActivity(Seleccion.class, i).setup().get();
	}

	@Test
	public void mapLabelsChooseTheWorldThatGoHandsOnAndBackCloses() {
		Isla map = openMap();
		TextView name = map.findViewById(R.id.mapnameTV);
		// GARDEN is the label before any choice. BOAT then gives world 4 and SEA gives world 7,
		// and the title follows each click.
		assertEquals("GARDEN", name.getText().toString());
		map.findViewById(R.id.boatnameTV).performClick();
		assertEquals("BOAT", name.getText().toString());
		assertEquals(4, go(map).getIntExtra("world", 0));
		map.findViewById(R.id.seanameTV).performClick();
		assertEquals("SEA", name.getText().toString());
		assertEquals(7, go(map).getIntExtra("world", 0));
		map.findViewById(R.id.backTV).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void stageListShowsStatusFromConfigAndPages() throws Exception {
		Crazytub menu = CrazytubTest.launch();
		File config = new File(menu.getFilesDir(), Crazytub.config_name);
		// Changing the third digit after m2: from 0 to 1 between launches makes f13 show done_img,
		// while f11 stays new_img.
		String s = CrazytubTest.read(config).replace("m2:000", "m2:001");
		Files.write(config.toPath(), s.getBytes());
		Seleccion sel = openStages(2);
		assertEquals(R.drawable.new_img, resId(sel.findViewById(R.id.f11)));
		assertEquals(R.drawable.done_img, resId(sel.findViewById(R.id.f13)));
		// The last cell of page one is labelled with its stage number, 16, with one space on each
		// side.
		assertEquals(" 16 ", ((TextView) sel.findViewById(R.id.f44)).getText().toString());
		// Page two draws f11 with the _no variant. Pressing back on page two returns to page one,
		// and pressing it again on page one finishes the activity.
		sel.findViewById(R.id.nextTVsel).performClick();
		assertEquals("  2/2  ", ((TextView) sel.findViewById(R.id.posTVsel)).getText().toString());
		assertEquals(R.drawable.new_img_no, resId(sel.findViewById(R.id.f11)));
		sel.findViewById(R.id.backTVsel).performClick();
		assertEquals("  1/2  ", ((TextView) sel.findViewById(R.id.posTVsel)).getText().toString());
		assertEquals(R.drawable.done_img, resId(sel.findViewById(R.id.f13)));
		sel.findViewById(R.id.backTVsel).performClick();
		assertTrue(sel.isFinishing());
	}

	@Test
	public void instructionsShowOnFirstVisitOnly() {
		Isla map = openMap();
		// The city world is picked so that its first visit shows DialogIns with the city
		// instructions.
		map.findViewById(R.id.citynameTV).performClick();
		Intent toStages = go(map);
		Robolectric.buildActivity(Seleccion.class, toStages).setup();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof DialogIns);
		assertTrue(first.isShowing());
		assertEquals(R.drawable.instruccionesciudad, resId(first.findViewById(R.id.layoutinstruc)));
		// Tapping the picture marks the world as seen. Rebuilding Seleccion for the city shows no
		// new dialog, while world 5, not yet seen, shows a different one.
		first.findViewById(R.id.layoutinstruc).performClick();
		Robolectric.buildActivity(Seleccion.class, toStages).setup();
		assertSame(first, ShadowDialog.getLatestDialog());
		Robolectric.buildActivity(Seleccion.class, new Intent(map, Seleccion.class).putExtra("world", 5)).setup();
		assertNotSame(first, ShadowDialog.getLatestDialog());
	}

	@Test
	public void playableCellStartsGameAndLockedCellOffersFullVersion() {
		Seleccion sel = openStages(6);
		// On page one, f12 starts Game with number 2 for world 6.
		sel.findViewById(R.id.f12).performClick();
		Intent game = CrazytubTest.started(sel, Game.class);
		assertEquals(6, game.getIntExtra("world", 0));
		assertEquals(2, game.getIntExtra("number", 0));

		sel.findViewById(R.id.nextTVsel).performClick();
		sel.findViewById(R.id.f12).performClick();
		// On page two the same cell starts nothing. It opens an alert whose positive button sends
		// ACTION_VIEW for a different package id.
		assertNull(shadowOf(sel).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent offer = shadowOf(sel).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=org.vellevia.crazypipespro", offer.getDataString());
	}
}
