import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class UnlockTest {

	/** A good mic run on the last song, with the rest of the career done: opens the unlocks. */
	static gs_resultsScreen unlockRun(Phone p) throws Exception {
		Phone.careerAlmostDone();
		p.songSelect(0);
		p.press(Phone.DOWN, Phone.LEFT, Phone.FIRE);
		return p.play(0);
	}

	@Test
	public void basicCareerOpensAdvancedWhichPlaysTheAdvancedNotes() throws Exception {
		Phone p = Phone.boot();
		gs_resultsScreen r = unlockRun(p);
		assertEquals(1, ((gs_resultsScreen.unlockItem) r.m_unlockedItems.elementAt(0)).type);
		// through the unlock pages to the menu, then MAIN MENU and its confirm
		for (int i = 0; i < r.m_unlockedItems.size() + 1; i++)
			p.press(Phone.FIRE);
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
		assertEquals(1, g.m_difficulty);

		DataInputStream chart = new DataInputStream(new ByteArrayInputStream(DashResourceProvider.getBinary(g.m_currSong.bin_resID_VO)));
		chart.skipBytes(8 * Integer.reverseBytes(chart.readInt()) + 16);
		chart.skipBytes(Integer.reverseBytes(chart.readInt()) * 5);
		assertEquals(Integer.reverseBytes(chart.readInt()), g.arrowdata.length);
	}

	@Test
	public void powerUpsAreUnlockedOfferedAndFired() throws Exception {
		Phone p = Phone.boot();
		gs_resultsScreen r = unlockRun(p);
		int[] named = new int[r.m_unlockedItems.size()];
		for (int i = 0; i < named.length; i++)
			named[i] = ((gs_resultsScreen.unlockItem) r.m_unlockedItems.elementAt(i)).val1;
		assertArrayEquals(new int[] {0, 0x80, 1, 0x10}, named);
		assertEquals(0x91, DashEngine.m_savedGame.unlockedPowerUps);

		for (int i = 0; i < named.length + 1; i++)
			p.press(Phone.FIRE);
		p.press(Phone.FIRE); // SONG SELECT
		p.waitFor(gs_SongSelect.class);
		p.press(Phone.FIRE);
		gs_powerupSelect s = (gs_powerupSelect) p.waitFor(gs_powerupSelect.class);
		assertEquals(4, s.m_menu.menuItems.size());
		assertEquals(1, s.m_menu.getCurrentOption().getCurrOptionID());
		p.press(Phone.FIRE); // the lane eraser
		gs_mainGame g = p.song();
		assertEquals(1, g.m_powerupEquipped);

		p.hit(0, 42); // forty presses and a hold
		Phone.until("a full meter", 2000, () -> g.m_powerupStatus == gs_mainGame.PU_STATUS_ON);
		p.press(48); // key 0
		assertEquals(1, g.m_powerupActive);
		int lane = -1, erased = 0;
		for (int i = 0; i < g.arrowdata.length; i++) {
			if ((g.arrowdata[i].powerupFlags & 1) != 0) {
				assertTrue(lane == -1 || lane == g.maskToArrow(g.arrowdata[i].id));
				lane = g.maskToArrow(g.arrowdata[i].id);
				erased++;
			}
		}
		assertTrue("notes of one mic lane erased", erased > 0 && lane < 3);
	}
}
