/*
 * Runs a good final song with the rest of the career done, so that the results screen opens the
 * unlocks. The test then follows the menus into the newly opened content. One test checks that the
 * advanced level opens and that its song loads every note from the advanced chart. The other
 * checks the unlocked powerups, their bits in the save, the five-item offer and the ultra eraser
 * clearing the remaining notes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class UnlockTest {

	/** A good mic run on the last song, with the rest of the career done: opens the unlocks. */
	static gs_resultsScreen unlockRun(Phone p) throws Exception {
		// The career must be nearly finished before this run, or the run unlocks nothing.
		Phone.careerAlmostDone();
		p.songSelect(0);
		p.press(Phone.DOWN, Phone.LEFT, Phone.FIRE);
		return p.play(0);
	}

	@Test
	public void basicCareerOpensAdvancedWhichPlaysTheAdvancedNotes() throws Exception {
		Phone p = Phone.boot();
		new gs_powerupSelect(p.engine(), 0).Pause(); // none unlocked yet: the phone may pause it at once
		gs_resultsScreen r = unlockRun(p);
		// The first unlocked item must be of type 1.
		assertEquals(1, ((gs_resultsScreen.unlockItem) r.m_unlockedItems.elementAt(0)).type);
		// through the unlock pages to the menu, then MAIN MENU and its confirm
		for (int i = 0; i < r.m_unlockedItems.size() + 1; i++)
			p.press(Phone.FIRE);
		// Two DOWNs reach MAIN MENU, FIRE picks it and SOFT_LEFT confirms.
		p.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT);
		p.waitFor(gs_mainMenu.class);
		p.press(Phone.FIRE);
		gs_DifficultySelect d = (gs_DifficultySelect) p.waitFor(gs_DifficultySelect.class);
		assertTrue(d.advUnlocked);
		p.press(Phone.DOWN, Phone.FIRE);
		p.waitFor(gs_SongSelect.class);
		p.press(Phone.FIRE);
		p.waitFor(gs_powerupSelect.class);
		p.press(Phone.FIRE);
		gs_mainGame g = p.song();
		// Difficulty 1 is the advanced level the menu just opened.
		assertEquals(1, g.m_difficulty);

		DataInputStream chart = new DataInputStream(new ByteArrayInputStream(DashResourceProvider.getBinary(g.m_currSong.bin_resID_VO)));
		// Skips 8 bytes per entry of the first count plus 16, so a count of 3 skips 40 bytes.
		chart.skipBytes(8 * g.read32(chart) + 16);
		// Then skips 5 bytes per entry of a second count, which leaves the reader at the note
		// count.
		chart.skipBytes(g.read32(chart) * 5);
		// The note count read from the chart must match the number of notes the game loaded.
		assertEquals(g.read32(chart), g.arrowdata.length);
	}

	@Test
	public void powerUpsAreUnlockedOfferedAndFired() throws Exception {
		Phone p = Phone.boot();
		gs_resultsScreen r = unlockRun(p);
		int[] named = new int[r.m_unlockedItems.size()];
		for (int i = 0; i < named.length; i++)
			named[i] = ((gs_resultsScreen.unlockItem) r.m_unlockedItems.elementAt(i)).val1;
		assertArrayEquals(new int[] {0, 0x80, 1, 0x10, 2}, named);
		// 0x93 is 0x80 | 0x10 | 0x02 | 0x01.
		assertEquals(0x93, DashEngine.m_savedGame.unlockedPowerUps);

		for (int i = 0; i < named.length + 1; i++)
			p.press(Phone.FIRE);
		p.press(Phone.FIRE); // SONG SELECT
		p.waitFor(gs_SongSelect.class);
		p.press(Phone.FIRE);
		gs_powerupSelect s = (gs_powerupSelect) p.waitFor(gs_powerupSelect.class);
		// All five unlocked powerups must be offered.
		assertEquals(5, s.m_menu.menuItems.size());
		// DOWN moves to the second item, which must equip powerup 2.
		p.press(Phone.DOWN, Phone.FIRE); // the ultra eraser
		final gs_mainGame g = p.song();
		assertEquals(2, g.m_powerupEquipped);

		// Hits notes from the start until the powerup turns on. The returned index is the first
		// note not yet played.
		int next = p.hit(0, g.arrowdata.length, () -> g.m_powerupStatus == gs_mainGame.PU_STATUS_ON);
		// Code 48 is the character '0'.
		p.press(48); // key 0
		assertEquals(2, g.m_powerupActive);
		assertTrue("notes left to erase", next < g.arrowdata.length);
		// Every note after the point of use must carry the erase bit.
		for (int i = next; i < g.arrowdata.length; i++)
			assertEquals("note " + i + " erased", 1, g.arrowdata[i].powerupFlags & 1);
	}
}
