/*
 * Opens the pause screen during a career song and works through its menu, then checks that
 * restarting resets every note. Pause items hold the shared continue and help labels plus silence
 * and a main menu entry, reached by UP from the top.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {

	static gs_mainGame careerSong(Phone p) throws Exception {
		p.songSelect(0);
		p.press(Phone.FIRE);
		gs_mainGame g = p.song();
		// Gives the running song time before the first key arrives.
		Thread.sleep(600);
		return g;
	}

	@Test
	public void pauseMenuSilenceHelpContinueAndMainMenu() throws Exception {
		Phone p = Phone.boot();
		gs_mainGame g = careerSong(p);
		p.press(Phone.SOFT_RIGHT);
		assertTrue(g.m_AppState instanceof ss_Pause);

		p.press(Phone.DOWN, Phone.RIGHT); // SILENCE: ON
		// Silence is written to record 1 as soon as it changes, so a new SavePrefs read from
		// storage shows it.
		SavePrefs stored = new SavePrefs();
		stored.unserialize(DashStorage.loadData(1));
		assertFalse(stored.prefSoundOn);
		assertEquals(0, DashResourceProvider.getSoundMode());
		p.press(Phone.LEFT); // SILENCE: OFF
		stored.unserialize(DashStorage.loadData(1));
		assertTrue(stored.prefSoundOn);

		p.press(Phone.DOWN, Phone.FIRE); // HELP
		assertTrue(((gs_TextDisplay) g.m_AppState).m_isHelpTxt);
		p.press(Phone.SOFT_RIGHT);
		assertTrue(g.m_AppState instanceof ss_Pause);

		// CONTINUE drops the sub-state and restarts the same gs_mainGame from note 0.
		p.press(Phone.FIRE); // CONTINUE, where a new pause menu starts
		assertNull(g.m_AppState);
		assertSame(g, p.song());
		assertEquals(0, g.arrow_cursor);

		Thread.sleep(600);
		// SOFT_RIGHT pauses, UP wraps to MAIN MENU, FIRE picks it, and SOFT_LEFT answers yes.
		p.press(Phone.SOFT_RIGHT, Phone.UP, Phone.FIRE); // MAIN MENU
		p.press(Phone.SOFT_LEFT); // YES
		p.waitFor(gs_mainMenu.class);
	}

	@Test
	public void restartPlaysTheSongAfresh() throws Exception {
		Phone p = Phone.boot();
		gs_mainGame g = careerSong(p);
		// Three hits and a power-up leave marks on notes, which the restart below must clear.
		p.hit(0, 3, null);
		g.m_powerupStatus = gs_mainGame.PU_STATUS_ON;
		g.m_powerupEquipped = gs_mainGame.PU__TIPSY_L;
		g.usePowerup(gs_mainGame.PU__TIPSY_L);
		p.press(Phone.SOFT_RIGHT, Phone.FIRE);
		p.song();
		for (int i = 0; i < g.arrowdata.length; i++) {
			Arrow a = g.arrowdata[i];
			assertEquals(-1, a.trigger_tick);
			assertEquals(127, a.judge);
			assertEquals(0, a.powerupFlags);
		}
		// Nothing is played after the restart, so any perfect hits left over from before would
		// show in hitQuality 0.
		p.play(Integer.MAX_VALUE);
		assertEquals(0, DashEngine.m_resultsData.hitQuality[0]);
	}
}
