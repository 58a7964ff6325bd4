/*
 * Checks the rules under play. savePuntuacion and saveTiempo keep only an improvement per stage,
 * and isBetterTime reads hour fields of one or two digits alike. Every stage of worlds 1 to 7 must
 * parse into a board with an inlet, an outlet and only the tiles its world allows. Water reaching
 * a worm must fail the stage.
 */
package org.vellevia.crazypipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the board rests on: stored results, level files and obstacles. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@After
	public void stopWater() {
		// Games started through GameTest.start go into GameTest's static list, so its cleanup also
		// stops the timers started here.
		new GameTest().stopWater();
	}

	@Test
	public void betterScoreOrTimeReplacesTheStoredOneAndWorseDoesNot() throws Exception {
		Game g = GameTest.start(3, 2).get();
		// Stage 2 is the second field of punt3.conf. 60 then 45 keeps 60, and 120 replaces it.
		g.savePuntuacion(3, 2, 60);
		g.savePuntuacion(3, 2, 45);
		assertTrue(GameTest.file(g, "punt3.conf").startsWith("000;060;000"));
		g.savePuntuacion(3, 2, 120);
		assertTrue(GameTest.file(g, "punt3.conf").startsWith("000;120;000"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		g.stopCrono();
		String first = g.getTimefromCrono();
		// The time taken after 20 seconds is stored first. A timing after 30 more seconds must
		// leave it, and one after 10 more must replace it.
		g.saveTiempo(3, 2, first);
		assertTrue(GameTest.file(g, "time3.conf").startsWith("00:00:00;00:" + first + ";"));
		g.resumeChrono();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		g.stopCrono();
		g.saveTiempo(3, 2, g.getTimefromCrono());
		assertTrue(GameTest.file(g, "time3.conf").startsWith("00:00:00;00:" + first + ";"));
		g.resumeChrono();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		g.stopCrono();
		String better = g.getTimefromCrono();
		g.saveTiempo(3, 2, better);
		assertTrue(GameTest.file(g, "time3.conf").startsWith("00:00:00;00:" + better + ";"));

		// 00:59:00 against 1:00:05 gives false and 01:00:06 gives true, so the fields are compared
		// as numbers: plain string order would get the second case wrong.
		assertFalse(Utils.isBetterTime("00:59:00", "1:00:05"));
		assertTrue(Utils.isBetterTime("01:00:06", "1:00:05"));
	}

	@Test
	public void everyStageParsesIntoABoardWithInletOutletAndItsWorldsPieces() {
		Context context = RuntimeEnvironment.getApplication();
		// Worlds after the first also allow each of these values shifted left 12 bits, and world 7
		// also allows each with MASK_GIRA set.
		int[] pipes = {5, 10, 9, 3, 6, 12, 7, 14, 13, 11, 15};
		// World 1 allows only the first six values plus the worm and ant pieces, and world 3 adds
		// HORMIGA_1 to the shared set.
		Set<Integer> garden = Set.of(5, 10, 9, 3, 6, 12, Game.GUSANO_1, Game.GUSANO_2, Game.GUSANO_3,
				Game.HORMIGA_1, Game.HORMIGA_2);
		Set<Integer> others = new HashSet<>();
		for (int p : pipes) {
			others.add(p);
			others.add(p << 12);
		}
		for (int world = 1; world <= 7; world++) {
			Set<Integer> drawn = new HashSet<>(world == 1 ? garden : others);
			if (world == 3)
				drawn.add(Game.HORMIGA_1);
			if (world == 7)
				for (int p : pipes)
					drawn.add(p | Game.MASK_GIRA);
			for (int stage = 1; stage <= 16; stage++) {
				int[] board = new Utils(context).getPuzzle(world, stage);
				String where = "world " + world + " stage " + stage;
				// entradas and salidas are static and read right after each getPuzzle call, so
				// they describe the stage just parsed.
				assertTrue(where, contains(Utils.entradas) && contains(Utils.salidas));
				for (int cell : board)
					assertTrue(where + " cell " + cell, drawn.contains(cell));
			}
		}
	}

	/**
	 * True when any flag is set, and false for an empty array.
	 */
	static boolean contains(boolean[] flags) {
		for (boolean f : flags)
			if (f)
				return true;
		return false;
	}

	@Test
	public void waterMeetingAWormFailsTheStage() throws Exception {
		Game g = GameTest.start(1, 1).get();
		// A vertical pipe at (3,4) with a worm at (3,2) in the same column must end in the failure
		// dialog, with world 1's entry left starting m1:0000.
		g.setTile(3, 4, Game.TUB_VER);
		g.setTile(3, 2, Game.GUSANO_2);
		assertNotNull(GameTest.openTapAndWaitForDialog(g).findViewById(R.id.tit_nosuccess));
		assertTrue(GameTest.file(g, "config.crazypipes").startsWith("m1:0000"));
	}
}
