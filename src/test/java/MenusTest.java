/*
 * Drives the main menu screens with key presses on a freshly booted game: options, status, help,
 * about, credits, more games and exit. From the top, the items used are career 0, free play 1,
 * status 2, options 3, about 4, credits 5 and help 6. UP from item 0 wraps to the entries at the
 * end, where the exit confirmation sits one step up and more games three.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenusTest {

	/**
	 * Assumes the cursor is on item 0, moves down item times, then opens the item.
	 */
	static Object open(Phone p, int item, Class screen) throws Exception {
		for (int i = 0; i < item; i++)
			p.press(Phone.DOWN);
		p.press(Phone.FIRE);
		return p.waitFor(screen);
	}

	/**
	 * m_dst is private, so it is read by reflection.
	 */
	static DashScrollableText text(gs_TextDisplay t) throws Exception {
		return (DashScrollableText) Phone.field(t, "m_dst");
	}

	@Test
	public void optionsChangeAtOnceAndHoldAfterRestart() throws Exception {
		Phone p = Phone.boot();
		open(p, 3, gs_OptionsMenu.class);
		p.press(Phone.RIGHT); // SILENCE: ON
		assertEquals(0, DashResourceProvider.getSoundMode());
		p.press(Phone.DOWN, Phone.FIRE); // ENGLISH -> PORTUGUÊS
		assertEquals(1, DashResourceProvider.currentLanguage);
		p.press(Phone.FIRE); // -> ESPAÑOL
		assertEquals(2, DashResourceProvider.currentLanguage);

		// restart resets the language to 0 and turns sound on. Spanish and silence must therefore
		// come back from storage.
		p = Phone.restart();
		assertEquals(2, DashResourceProvider.currentLanguage);
		assertEquals(0, DashResourceProvider.getSoundMode());
		gs_mainMenu menu = (gs_mainMenu) p.screen();
		assertEquals("CARRERA", ((DashMenuItem) menu.m_menu.menuItems.elementAt(0)).m_name);
		gs_TextDisplay help = (gs_TextDisplay) open(p, 6, gs_TextDisplay.class);
		assertEquals("C\u00d3MO JUGAR", text(help).m_text[0]);
	}

	@Test
	public void statusListsCareerAndLockedPowerUps() throws Exception {
		Phone p = Phone.boot();
		// Set before the status screen opens, since the values it shows are checked right after.
		DashEngine.m_savedGame.unlockedPowerUps = 0x80 | 0x04;
		gs_Status s = (gs_Status) open(p, 2, gs_Status.class);
		assertArrayEquals(new String[] {"", "1", "0", "", "", "L", "L", "L", "L", "L", ""}, (String[]) Phone.field(s, "m_values"));
		// Description 10 is power-up 6's English text, matching language 0 after boot.
		assertEquals(GameStrings.g_powerupDesc[6][0], ((String[]) Phone.field(s, "m_descs"))[10]);
		p.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, Phone.field(s, "listCursor"));
		p.press(Phone.UP);
		assertEquals(1, Phone.field(s, "listCursor"));
		p.press(Phone.SOFT_RIGHT);
		p.waitFor(gs_mainMenu.class);
	}

	@Test
	public void helpAboutAndCredits() throws Exception {
		Phone p = Phone.boot();
		gs_TextDisplay t = (gs_TextDisplay) open(p, 6, gs_TextDisplay.class);
		assertTrue(t.m_isHelpTxt);
		assertEquals("HOW TO PLAY", text(t).m_text[0]);
		// The waits keep each help page flip apart from the last, since a flip that follows too
		// soon is ignored.
		Thread.sleep(500);
		// LEFT from the first page goes to POWER-UPS. RIGHT from there returns to HOW TO PLAY and
		// then moves on to INSTRUMENTS.
		p.press(Phone.LEFT);
		assertEquals("POWER-UPS", text(t).m_text[0]);
		Thread.sleep(500);
		p.quick(Phone.RIGHT, Phone.RIGHT); // the second flip comes too soon and is ignored
		Thread.sleep(100);
		assertEquals("HOW TO PLAY", text(t).m_text[0]);
		Thread.sleep(500);
		p.press(Phone.RIGHT);
		assertEquals("INSTRUMENTS", text(t).m_text[0]);
		p.press(Phone.DOWN);
		assertTrue(text(t).scrollPosition > 0);
		p.press(Phone.SOFT_RIGHT);
		p.waitFor(gs_mainMenu.class);

		t = (gs_TextDisplay) open(p, 4, gs_TextDisplay.class);
		assertEquals("VERSION", text(t).m_text[0]);
		assertEquals("1.0.0", text(t).m_text[1]);
		p.press(Phone.SOFT_RIGHT);
		p.waitFor(gs_mainMenu.class);
		t = (gs_TextDisplay) open(p, 5, gs_TextDisplay.class);
		assertEquals("CREDITS", text(t).m_text[0]);
	}

	@Test
	public void moreGamesOpensThePageAndCloses() throws Exception {
		Phone p = Phone.boot();
		p.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		// The request is caught by Phone's emulator context, which records the URL, and the game
		// then asks to end.
		assertEquals("http://games.example/", Phone.platformRequest);
		assertTrue(p.closed());
	}

	@Test
	public void exitAsksToConfirm() throws Exception {
		Phone p = Phone.boot();
		// SOFT_RIGHT on the main menu opens the exit confirmation, and SOFT_RIGHT there declines
		// it. The exit item (UP once) followed by FIRE confirms it.
		p.press(Phone.SOFT_RIGHT);
		assertTrue(((gs_TextDisplay) p.waitFor(gs_TextDisplay.class)).m_isQuitConfirm);
		p.press(Phone.SOFT_RIGHT);
		p.waitFor(gs_mainMenu.class);
		p.press(Phone.UP);
		p.press(Phone.FIRE);
		p.waitFor(gs_TextDisplay.class);
		p.press(Phone.FIRE);
		assertTrue(p.closed());
	}
}
