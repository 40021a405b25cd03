/*
 * Boots the phone and checks that the logos take at least six seconds, after which the main menu
 * appears with sound 139 playing. The test then checks that its cursor moves and wraps.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsLogosThenMainMenuWithMusic() throws Exception {
		long start = System.currentTimeMillis();
		Phone p = Phone.boot();
		assertTrue("the logos run for six seconds", System.currentTimeMillis() - start >= 6000);
		gs_mainMenu menu = (gs_mainMenu) p.screen();
		Phone.until("the menu music", 2000, () -> DashResourceProvider.getCurrSound() == 139);
		assertEquals(0, menu.m_menu.currItem);
		p.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, menu.m_menu.currItem);
		// From item 2, three UPs go to 1, then 0, then wrap to the last item.
		p.press(Phone.UP, Phone.UP, Phone.UP);
		assertEquals(menu.m_menu.menuItems.size() - 1, menu.m_menu.currItem);
	}
}
