/*
 * Plays career and free-play songs through the Phone helper and checks the results data, the life
 * meter and what the save keeps across a restart. Each test boots with emptied record stores.
 * Grade slots that no run has filled read 7.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CareerTest {

	@Test
	public void careerSongIsJudgedGradedAndSavedForTheNextStart() throws Exception {
		Phone p = Phone.boot();
		p.songSelect(0);
		p.press(Phone.UP, Phone.RIGHT, Phone.FIRE);
		gs_mainGame g = (gs_mainGame) p.waitFor(gs_mainGame.class);
		assertEquals(2, g.numLanes);
		p.play(0);
		sResultsData rd = DashEngine.m_resultsData;
		int holds = g.m_freezes;
		assertEquals(1, holds);
		// Taps are all notes minus holds. With one hold, every other note must land in hitQuality
		// 0 or 1, and the combo counts only those taps.
		assertEquals("every tap perfect or great", g.arrowdata.length - holds, rd.hitQuality[0] + rd.hitQuality[1]);
		assertEquals("the hold held", holds, rd.hitQuality[5]);
		assertEquals(g.arrowdata.length - holds, rd.maxCombo);
		assertTrue("SS or S", rd.grade <= 1);
		assertTrue(rd.score > 900000);
		assertTrue("life rose", g.m_currLife > 800);

		// restart rebuilds m_savedGame from storage, so a matching grade proves the career result
		// was written out.
		Phone.restart();
		assertEquals(rd.grade, DashEngine.m_savedGame.grades[0][1][1][0]);
		assertEquals(7, DashEngine.m_savedGame.grades[0][1][0][0]);
	}

	@Test
	public void lifeZeroEndsACareerSong() throws Exception {
		Phone p = Phone.boot();
		p.songSelect(0);
		p.press(Phone.FIRE);
		gs_mainGame g = (gs_mainGame) p.waitFor(gs_mainGame.class);
		// A start index past the last note makes hit play nothing, so life drains to 0 and the
		// song ends with grade 6.
		p.play(Integer.MAX_VALUE);
		assertEquals(0, g.m_currLife);
		assertEquals(6, DashEngine.m_resultsData.grade);
		assertTrue("ended before its last note", DashEngine.m_resultsData.hitQuality[4] < g.arrowdata.length);
	}

	@Test
	public void freePlaySavesNothing() throws Exception {
		Phone p = Phone.boot();
		// A snapshot of record 0 before the song; free play must leave it byte for byte the same.
		byte[] saved = DashStorage.loadData(0);
		p.songSelect(1);
		p.press(Phone.FIRE);
		p.play(0);
		assertTrue(DashEngine.m_resultsData.grade <= 1);
		assertEquals(7, DashEngine.m_savedGame.grades[0][0][0][0]);
		assertArrayEquals(saved, DashStorage.loadData(0));
	}
}
