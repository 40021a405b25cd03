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
		for (int n = 0; n < 60; n++) {
			for (int i = 0; i < g.arrowdata.length; i++)
				g.arrowdata[i].powerupFlags = 0;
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
		p.engine().m_gameState = new gs_mainMenu() {
			public void Update() {
				if (updates[0]++ == 0)
					throw new NullPointerException("a state changed under the loop");
			}
		};
		Phone.until("the loop to go on", 2000, () -> updates[0] > 1);
	}
}
