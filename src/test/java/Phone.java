import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's headless device (as org.microemu.app.Headless sets it up) with the
 * built JAD's properties and in-memory RMS, running MainMidlet in this JVM.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static Common common;
	/** The URL of the last platformRequest. */
	static String platformRequest;

	MainMidlet midlet;

	static class JadCommon extends Common {
		JadCommon(EmulatorContext ctx) throws Exception {
			super(ctx);
			InputStream in = new FileInputStream("target/rhythm.jad");
			jad.read(in);
			in.close();
		}
	}

	static void device() throws Exception {
		if (common != null)
			return;
		EmulatorContext ctx = new EmulatorContext() {
			DisplayComponent display = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return MainMidlet.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { platformRequest = url; return false; }
		};
		common = new JadCommon(ctx);
		common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
	}

	/** Starts the game and waits for the main menu. */
	static Phone boot() throws Exception {
		device();
		Phone p = new Phone();
		p.midlet = new MainMidlet();
		MIDletBridge.setCurrentMIDlet(p.midlet);
		MIDletBridge.getMIDletAccess(p.midlet).startApp();
		p.waitFor("gs_mainMenu", 15000);
		return p;
	}

	/**
	 * Ends the game and starts it again, with the memory a new start has: only what storage holds
	 * is carried over.
	 */
	Phone restart() throws Exception {
		engine().terminate();
		DashEngine.m_savedGame = new SaveGame();
		DashEngine.m_savedPrefs = new SavePrefs();
		DashEngine.dlPack = 0;
		DashResourceProvider.currentLanguage = 0;
		DashResourceProvider.setSound(true);
		return boot();
	}

	DashEngine engine() {
		return MainMidlet.ash;
	}

	/** The screen that has the keys: the game state, or the child of a gs_AnimatedBackground. */
	Object screen() {
		AppState s = engine().m_gameState;
		if (s instanceof gs_AnimatedBackground)
			return ((gs_AnimatedBackground) s).m_AppState;
		return s;
	}

	String state() {
		return engine().currState;
	}

	void waitFor(String state, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!state.equals(engine().currState) || engine().stateChange) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("expected " + state + " but was " + engine().currState);
			Thread.sleep(50);
		}
		Thread.sleep(200);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to ms for the condition, as the game loop runs. */
	static void until(String what, long ms, Condition c) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Presses and releases keys, given as key codes, with a few frames after each. */
	Phone press(int... codes) throws InterruptedException {
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int i = 0; i < codes.length; i++) {
			da.keyPressed(codes[i]);
			Thread.sleep(60);
			da.keyReleased(codes[i]);
			Thread.sleep(200);
		}
		return this;
	}
}
