/*
 * Checks gameplay rules by driving a booted phone into a song and then setting game fields
 * directly. The lane eraser must reach each of the four lanes over repeated uses. The main loop
 * must keep updating after a state's Update throws. A miss above 125 life must not drop life below
 * 62, and a reset must empty the powerup meter. The faster speed setting must shorten the song's
 * tempo without changing its events.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {

	@Test
	public void laneEraserCanEraseEveryDrumLane() throws Exception {
		Phone p = Phone.boot();
		p.songSelect(0);
		p.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		gs_mainGame g = p.song();
		assertEquals(4, g.numLanes);
		boolean[] erased = new boolean[4];
		// Repeats the powerup 60 times so each of the 4 lanes gets a chance to be picked. Flags
		// are cleared first in each round, so bit 1 counts only that round's erasures.
		for (int n = 0; n < 60; n++) {
			for (int i = 0; i < g.arrowdata.length; i++)
				g.arrowdata[i].powerupFlags = 0;
			// Forces the powerup on and equipped, so usePowerup acts without it being earned in
			// play.
			g.m_powerupStatus = gs_mainGame.PU_STATUS_ON;
			g.m_powerupEquipped = gs_mainGame.PU__DRUNK_L;
			g.usePowerup(gs_mainGame.PU__DRUNK_L);
			for (int i = 0; i < g.arrowdata.length; i++)
				if ((g.arrowdata[i].powerupFlags & 1) != 0)
					erased[g.maskToArrow(g.arrowdata[i].id)] = true;
		}
		assertArrayEquals(new boolean[] {true, true, true, true}, erased);
	}

	@Test
	public void keysAndUpdatesBetweenScreensLeaveTheGameRunning() throws Exception {
		Phone p = Phone.boot();
		p.songSelect(0);
		gs_AnimatedBackground bg = (gs_AnimatedBackground) p.engine().m_gameState;
		// the moment a screen has handed a state change up and holds no child yet
		bg.m_AppState = null;
		p.engine().keyReleased(Phone.FIRE);
		final int[] updates = {0};
		// The first Update throws, and the wait passes only once a second Update runs, so the loop
		// must survive the exception.
		p.engine().m_gameState = new gs_mainMenu() {
			public void Update() {
				if (updates[0]++ == 0)
					throw new NullPointerException("a state changed under the loop");
			}
		};
		Phone.until("the loop to go on", 2000, () -> updates[0] > 1);
	}

	@Test
	public void aMissLeavesTheLifeFloorAndAResetEmptiesTheMeter() throws Exception {
		Phone p = Phone.boot();
		p.songSelect(0);
		p.press(Phone.FIRE);
		final gs_mainGame g = p.song();
		Phone.until("the song's clock", 5000, () -> g.current_time_event > 0);
		int tag = g.arrowdata.length / 2;
		g.arrowdata[tag].trigger_tick = -1;
		g.m_longest_combo = 30;
		g.m_combo = 0;
		g.m_missCombo = 0;
		g.m_currLife = 200;
		// With life at 200, the sum stays at or above 62 only if one flat-hit miss costs at most
		// 138.
		assertTrue("above 125, one miss leaves at least 62", 200 + g.getLifeAdd(gs_mainGame.LIFE_ADD_HIT_FLAT, tag, 1, false) >= 62);

		LifeBar lb = new LifeBar(500, 2);
		// Overfilling the meter and then updating gives it a positive height; reset must bring
		// that height back to 0.
		lb.puMeterAdjust(1000);
		lb.update();
		assertTrue(lb.puHeightInPixels > 0);
		lb.reset();
		assertEquals(0, lb.puHeightInPixels);
	}

	@Test
	public void theFasterSpeedPlaysTheSongFaster() throws Exception {
		Phone p = Phone.boot();
		p.engine().m_speedMod = 1;
		p.songSelect(0);
		p.press(Phone.FIRE);
		gs_mainGame g = p.song();
		MidiFileIn song = new MidiFileIn();
		song.Load(g.m_currSong.resID, null);
		MidiFileIn played = new MidiFileIn();
		played.Load(0, g.preloadedsong);
		// MIDI mpqn is microseconds per quarter note, so 20% less means faster beats. For example,
		// 500000 gives 500000 - 100000 = 400000, with integer division truncating.
		assertEquals(song.m_track.mpqn - song.m_track.mpqn * 20 / 100, played.m_track.mpqn);
		// Same event byte count: only the tempo differs.
		assertEquals(song.m_track.rawdata.length, played.m_track.rawdata.length);
	}
}
