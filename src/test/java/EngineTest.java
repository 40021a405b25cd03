/*
 * Checks the engine's frame pacing and its drawing helpers. Drawing goes into off-screen Images
 * whose pixels are read back and compared with the source images' colours. All tests share one
 * booted Phone, and any that swap the game state put it back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine's frame loop and its drawing parts: images, menus, colour boxes, the error text. */
public class EngineTest {
	static Phone p;

	@BeforeClass
	public static void start() throws Exception {
		p = Phone.boot();
	}

	/**
	 * Reads one pixel and masks off alpha, so results compare with plain 0xRRGGBB colours.
	 */
	static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * All black, so a black pixel after drawing means nothing was drawn there.
	 */
	static Image blank(int w, int h) {
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		return img;
	}

	@Test
	public void framesRunAtTheirSetPace() throws Exception {
		final int[] updates = {0};
		// A state whose only work is counting Update calls.
		AppState counter = new AppState() {
			public void Update() { updates[0]++; }
			public void Render(Graphics g) {}
			public void Pause() {}
			public void Resume() {}
			public boolean KeyPressed(int keyCode) { return false; }
			public boolean KeyReleased(int keyCode) { return false; }
			public void init(AppStateHandler appstate) {}
			public void unload() {}
		};
		AppState menu = p.engine().m_gameState;
		// The counter runs in place of the menu for one second, then the menu is restored.
		p.engine().m_gameState = counter;
		Thread.sleep(1000);
		p.engine().m_gameState = menu;
		// One second allows 1000 / m_frametime frames plus 3 of slack. Only running too fast
		// fails; fewer frames pass.
		assertTrue(updates[0] + " frames in a second", updates[0] <= 1000 / DashEngine.m_frametime + 3);
	}

	@Test
	public void aSizedDrawShowsTheImageFromItsCorner() {
		Image img = blank(16, 16);
		int colour = pixel(FS.getImageRaw(95), 0, 0);
		// Drawn at (2,2) with size 4×4, so pixel (3,3) is inside and must match image 95's corner.
		// Pixel (7,7) is past 2 + 4 = 6 and must stay black.
		DashResourceProvider.getImage(95).draw(img.getGraphics(), 2, 2, 4, 4, 0, Graphics.TOP | Graphics.LEFT);
		assertEquals(colour, pixel(img, 3, 3));
		assertEquals(0, pixel(img, 7, 7));
	}

	@Test
	public void anAnimatedMenuWithoutSelectorScrollsAndSelects() {
		// The last argument is -1, the case the test name calls a menu without selector.
		DashMenu m = new DashMenu(new AEERect(0, 0, 100, 100), 0xFF00FF, 0xFF00FF, DashResourceProvider.getFont(35), -1);
		m.addItem("one", 10);
		m.enableAnimation();
		// With a single item, action 4 returns that item's value, 10.
		assertEquals(10, m.HandleAction(4));
		m.addItem("two", 20);
		// After action 0 and a key release, twenty animation steps must settle on item 1 without
		// reordering the items.
		m.HandleAction(0);
		m.KeyReleased(0);
		for (int i = 0; i < 20; i++)
			m.updateAnim();
		assertEquals(1, m.currItem);
		assertEquals("one", m.getOption(0).m_name);
	}

	@Test
	public void menuScrollArrowsShowAtItsRightEdgeOnlyWhenItemsOverflow() {
		// The menu's right edge is 100 + 60 = 160, so x = 157 falls just inside it, where the
		// arrow image 97 is drawn.
		DashMenu m = new DashMenu(new AEERect(100, 0, 60, 10), 0xFF00FF, 0xFF00FF, DashResourceProvider.getFont(35), -1);
		m.addItem("a", 0);
		m.addItem("b", 1);
		int h = m.getOption(0).getHeight();
		int arrow = pixel(FS.getImageRaw(97), 0, 0);
		m.py = 0;
		// A height of exactly two items fits both, so no arrow is drawn. One pixel less makes them
		// overflow.
		m.dy = 2 * h;
		Image img = blank(176, 100);
		m.draw(img.getGraphics(), 0);
		assertEquals(0, pixel(img, 157, 2 * h - 3));
		m.dy = 2 * h - 1;
		m.draw(img.getGraphics(), 0);
		assertEquals(arrow, pixel(img, 157, 2 * h - 4));
	}

	@Test
	public void colourBoxCellsCoverTheAreaAndTakeTurns() throws Exception {
		// Three cells across 30 px start 200 ms apart, within 20 ms.
		MagicColorBox wave = new MagicColorBox((byte) 3, new AEERect(0, 0, 30, 10), 1, 3, 1000, 0, 0xFFFFFF, null, 0, (byte) 0);
		long s0 = (Long) Phone.field(wave.m_boxes.elementAt(0), "startTime");
		long s1 = (Long) Phone.field(wave.m_boxes.elementAt(1), "startTime");
		assertEquals(200, s1 - s0, 20);

		// Asking for 20 cells across 10 px gives a single cell 10 px wide.
		MagicColorBox narrow = new MagicColorBox((byte) 0, new AEERect(0, 0, 10, 10), 1, 20, 1000, 0, 0xFFFFFF, null, 0, (byte) 0);
		assertEquals(1, narrow.m_boxes.size());
		assertEquals(10, ((AEERect) Phone.field(narrow.m_boxes.elementAt(0), "area")).dx);

		MagicColorBox board = new MagicColorBox((byte) 0, new AEERect(0, 0, 30, 30), 3, 3, 1000, 0, 0xFFFFFF, null, 0, (byte) 2);
		assertEquals(false, Phone.field(board.m_boxes.elementAt(0), "doNotDraw"));
		assertEquals(true, Phone.field(board.m_boxes.elementAt(3), "doNotDraw"));

		MagicColorBox one = new MagicColorBox((byte) 3, new AEERect(0, 0, 10, 10), 1, 1, 1000, 0, 0xFFFFFF, null, 0, (byte) 0);
		Object cell = one.m_boxes.elementAt(0);
		// With one cell, a single update must not replace it.
		one.update();
		assertSame("the wave turns only once the last cell has faded", cell, one.m_boxes.elementAt(0));
	}

	@Test
	public void theErrorTextIsOrange() {
		// The pixel scan looks anywhere in the 176×40 image for the exact colour 0xFF6600.
		DashError.setError("storage error");
		Image img = blank(176, 40);
		DashError.drawError(img.getGraphics(), 176);
		boolean orange = false;
		for (int x = 0; x < 176 && !orange; x++)
			for (int y = 0; y < 40 && !orange; y++)
				orange = pixel(img, x, y) == 0xFF6600;
		assertTrue(orange);
	}
}
