/*
 * Plays a song to its results screen, then leaves that screen by each of its three exits: song
 * select, retry and main menu. For each exit the test checks which screen or song it leads to.
 * Retry must replay the song that song select recorded, and main menu must ask for a confirm.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResultsMenuTest {

	@Test
	public void songSelectRetryAndMainMenu() throws Exception {
		Phone p = Phone.boot();
		p.songSelect(0);
		p.press(Phone.UP, Phone.UP, Phone.FIRE);
		gs_resultsScreen r = p.play(Integer.MAX_VALUE);
		assertTrue("the scores count up from the screen's start", DashResourceProvider.getAppTime() - r.m_activeT < 1000);
		p.press(Phone.FIRE);
		assertEquals(2, r.m_state);
		p.press(Phone.FIRE); // SONG SELECT
		p.waitFor(gs_SongSelect.class);
		assertEquals(2, DashEngine.m_resultsData.songSelected);

		p.press(Phone.FIRE);
		r = p.play(Integer.MAX_VALUE);
		p.press(Phone.FIRE, Phone.DOWN, Phone.FIRE); // RETRY
		gs_mainGame g = p.song();
		// Retry must reuse the song recorded as selected before, index 2.
		assertSame(DashEngine.m_songs[2], g.m_currSong);

		r = p.play(Integer.MAX_VALUE);
		p.press(Phone.FIRE, Phone.UP, Phone.FIRE); // MAIN MENU
		p.press(Phone.SOFT_RIGHT); // NO
		assertSame(r, p.screen());
		p.press(Phone.SOFT_RIGHT, Phone.SOFT_LEFT); // Back asks again, YES
		p.waitFor(gs_mainMenu.class);
	}
}
