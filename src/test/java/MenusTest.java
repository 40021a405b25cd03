import static org.junit.Assert.*;

import org.junit.Test;

public class MenusTest {

	static Object open(Phone p, int item, Class screen) throws Exception {
		for (int i = 0; i < item; i++)
			p.press(Phone.DOWN);
		p.press(Phone.FIRE);
		return p.waitFor(screen);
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

		p = Phone.restart();
		assertEquals(2, DashResourceProvider.currentLanguage);
		assertEquals(0, DashResourceProvider.getSoundMode());
		gs_mainMenu menu = (gs_mainMenu) p.screen();
		assertEquals("CARRERA", ((DashMenuItem) menu.m_menu.menuItems.elementAt(0)).m_name);
		gs_TextDisplay help = (gs_TextDisplay) open(p, 6, gs_TextDisplay.class);
		assertEquals("C\u00d3MO JUGAR", help.m_dst.m_text[0]);
	}

	@Test
	public void statusListsCareerAndLockedPowerUps() throws Exception {
		Phone p = Phone.boot();
		DashEngine.m_savedGame.unlockedPowerUps = 0x80 | 0x04;
		gs_Status s = (gs_Status) open(p, 2, gs_Status.class);
		String[] values = {"", "1", "0", "", "", "L", "L", "L", "L", "L", ""};
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], s.m_values[i]);
		assertEquals(GameStrings.g_powerupDesc[6][0], s.m_descs[10]);
		p.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, s.listCursor);
		p.press(Phone.UP);
		assertEquals(1, s.listCursor);
		p.press(Phone.SOFT_RIGHT);
		p.waitFor(gs_mainMenu.class);
	}

	@Test
	public void helpAboutAndCredits() throws Exception {
		Phone p = Phone.boot();
		gs_TextDisplay t = (gs_TextDisplay) open(p, 6, gs_TextDisplay.class);
		assertTrue(t.m_isHelpTxt);
		assertEquals("HOW TO PLAY", t.m_dst.m_text[0]);
		p.press(Phone.LEFT);
		assertEquals("POWER-UPS", t.m_dst.m_text[0]);
		p.press(Phone.RIGHT, Phone.RIGHT);
		assertEquals("INSTRUMENTS", t.m_dst.m_text[0]);
		p.press(Phone.DOWN);
		assertTrue(t.m_dst.m_scrollCursor > 0);
		p.press(Phone.SOFT_RIGHT);
		p.waitFor(gs_mainMenu.class);

		t = (gs_TextDisplay) open(p, 4, gs_TextDisplay.class);
		assertEquals("VERSION", t.m_dst.m_text[0]);
		assertEquals("1.0.0", t.m_dst.m_text[1]);
		p.press(Phone.SOFT_RIGHT);
		p.waitFor(gs_mainMenu.class);
		t = (gs_TextDisplay) open(p, 5, gs_TextDisplay.class);
		assertEquals("CREDITS", t.m_dst.m_text[0]);
	}

	@Test
	public void moreGamesOpensThePageAndCloses() throws Exception {
		Phone p = Phone.boot();
		DashEngine engine = p.engine();
		p.press(Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals("http://games.example/", Phone.platformRequest);
		assertNull(MainMidlet.ash);
		assertTrue(engine.finished);
	}

	@Test
	public void exitAsksToConfirm() throws Exception {
		Phone p = Phone.boot();
		DashEngine engine = p.engine();
		p.press(Phone.SOFT_RIGHT);
		assertTrue(((gs_TextDisplay) p.waitFor(gs_TextDisplay.class)).m_isQuitConfirm);
		p.press(Phone.SOFT_RIGHT);
		p.waitFor(gs_mainMenu.class);
		p.press(Phone.UP);
		p.press(Phone.FIRE);
		p.waitFor(gs_TextDisplay.class);
		p.press(Phone.FIRE);
		assertTrue(engine.finished);
	}
}
