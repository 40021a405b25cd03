import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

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
	/**
	 * Negative key codes for the arrows, fire and soft keys, passed straight to keyPressed.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static JadCommon common;
	/** The URL of the last platformRequest. */
	static String platformRequest;

	MainMidlet midlet;

	static class JadCommon extends Common {
		JadCommon(EmulatorContext ctx) throws Exception {
			super(ctx);
			// Needs the built target/rhythm.jad, so tests run only after packaging.
			InputStream in = new FileInputStream("target/rhythm.jad");
			jad.read(in);
			in.close();
		}

		void setAppProperty(String key, String value) {
			jad.getMainAttributes().putValue(key, value);
		}
	}

	static void device() throws Exception {
		// The emulator is set up once per JVM; later boots reuse it and its record stores.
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
			// Records the URL for tests and returns false.
			public boolean platformRequest(String url) { platformRequest = url; return false; }
		};
		common = new JadCommon(ctx);
		// Memory RMS keeps all records inside this JVM; boot() clears them to mimic a fresh
		// install.
		common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
	}

	/** Installs the game afresh, with empty storage, starts it and waits for the main menu. */
	static Phone boot() throws Exception {
		device();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
			RecordStore.deleteRecordStore(stores[i]);
		return restart();
	}

	/**
	 * Ends the game and starts it again, with the memory a new start has: only what storage holds
	 * is carried over. Waits for the main menu.
	 */
	static Phone restart() throws Exception {
		if (MainMidlet.ash != null)
			MainMidlet.ash.terminate();
		// Statics outlive the MIDlet in this JVM. They are reset by hand so only record stores
		// carry over, as on a phone.
		DashEngine.m_savedGame = new SaveGame();
		DashEngine.m_savedPrefs = new SavePrefs();
		DashEngine.dlPack = 0;
		DashEngine.m_resultsData = new sResultsData();
		DashEngine.m_gameCircuit = new sGameCircuit();
		DashResourceProvider.currentLanguage = 0;
		DashResourceProvider.setSound(true);
		Phone p = new Phone();
		p.midlet = new MainMidlet();
		// The bridge must know this MIDlet before startApp, or the game's Display calls do not
		// reach it.
		MIDletBridge.setCurrentMIDlet(p.midlet);
		MIDletBridge.getMIDletAccess(p.midlet).startApp();
		p.waitFor(gs_mainMenu.class);
		return p;
	}

	DashEngine engine() {
		return MainMidlet.ash;
	}

	/** Goes from the main menu through CAREER (item 0) or FREE PLAY (item 1) and BASIC to the song list. */
	gs_SongSelect songSelect(int item) throws Exception {
		if (item == 1)
			press(DOWN);
		press(FIRE);
		waitFor(gs_DifficultySelect.class);
		press(FIRE);
		return (gs_SongSelect) waitFor(gs_SongSelect.class);
	}

	/** The screen that has the keys: the game state, or the child of a gs_AnimatedBackground. */
	Object screen() {
		AppState s = engine().m_gameState;
		if (s instanceof gs_AnimatedBackground)
			return ((gs_AnimatedBackground) s).m_AppState;
		return s;
	}

	/** Whether the game has asked the phone to end it. */
	boolean closed() throws Exception {
		// Reads MIDlet's private destroyed flag, which notifyDestroyed sets.
		java.lang.reflect.Field f = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
		f.setAccessible(true);
		return f.getBoolean(midlet);
	}

	/** A private field of a screen, as the screen itself sees it. */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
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

	/**
	 * Career progress as if every song but the last had been played well on Basic and the last
	 * one with every instrument but the mic: a good mic run on the last song opens Advanced and
	 * the first power-ups.
	 */
	static void careerAlmostDone() {
		SaveGame sg = DashEngine.m_savedGame;
		for (int song = 0; song < 4; song++)
			sg.grades[0][song][4][0] = 40;
		for (int inst = 0; inst < 3; inst++)
			sg.grades[0][4][inst][0] = 0;
	}

	/** Waits until the screen with the keys is of the given class, and returns it. */
	Object waitFor(final Class c) throws Exception {
		// A screen still switching does not count. The extra 150 ms lets it take its first frames
		// before keys arrive.
		until(c.getName(), 20000, () -> c.isInstance(screen()) && !engine().stateChange);
		Thread.sleep(150);
		return screen();
	}

	/** Waits for the song to start playing. */
	gs_mainGame song() throws Exception {
		final gs_mainGame g = (gs_mainGame) waitFor(gs_mainGame.class);
		// The song counts as started in sub-state 1 once its chart is parsed.
		until("the song to start", 10000, () -> g.m_subState == 1 && g.parseDone);
		return g;
	}

	/**
	 * Plays notes from..to-1 of the running song as a player would: each note pressed on its time
	 * with its lane's key, each hold held to its end; notes a power-up erased are left alone.
	 * Stops early, before a note, once stop holds; returns the note it stopped at.
	 */
	int hit(int from, int to, Condition stop) throws Exception {
		gs_mainGame g = song();
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		int i;
		for (i = from; i < to && engine().m_gameState == g && !(stop != null && stop.holds()); i++) {
			Arrow a = g.arrowdata[i];
			// The note's lane goes through the game's input map to the key code that plays it.
			int key = DashEngine.keyMap[(int) g.inputMap[g.maskToArrow(a.id)]];
			int e = 1;
			// Finds the first tempo event at or after the note's beat, giving the segment the note
			// lies in. Notes past the last event use the final segment.
			while (e < g.timedata.length - 1 && g.timedata[e].beat < a.beat)
				e++;
			TimeEvent t0 = g.timedata[e - 1], t1 = g.timedata[e];
			// Linear between the two events: with beat 0 at tick 0 and beat 4 at tick 300, beat 2
			// falls at tick 150.
			long tick = t0.tick + (a.beat - t0.beat) * (t1.tick - t0.tick) / (t1.beat - t0.beat);
			// 150 ticks a second, so tick 150 is 1000 ms after songStartTime.
			long at = g.songStartTime + tick * 1000 / 150;
			// Wakes 15 ms early, so the press lands on the note's time and not after it.
			while (DashResourceProvider.getTime(1) < at - 15 && engine().m_gameState == g)
				Thread.sleep(2);
			// Bit 0 of powerupFlags marks a note a power-up erased; pressing there would be
			// judged.
			if ((a.powerupFlags & 1) != 0)
				continue;
			// A hold's start is pressed and kept down; its end only releases the key.
			if (a.freezeEnd) {
				da.keyReleased(key);
			} else {
				da.keyPressed(key);
				if (!a.freezeStart)
					da.keyReleased(key);
			}
		}
		return i;
	}

	/** Plays the running song from note first on, and returns the results that follow it. */
	gs_resultsScreen play(int first) throws Exception {
		hit(first, song().arrowdata.length, null);
		return (gs_resultsScreen) waitFor(gs_resultsScreen.class);
	}

	/** Presses and releases keys at once, as fast as a player can. */
	void quick(int... codes) {
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int i = 0; i < codes.length; i++) {
			da.keyPressed(codes[i]);
			da.keyReleased(codes[i]);
		}
	}

	/** Presses and releases keys, given as key codes, with a few frames after each. */
	Phone press(int... codes) throws InterruptedException {
		DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int i = 0; i < codes.length; i++) {
			da.keyPressed(codes[i]);
			// 60 ms down and 200 ms after give the game loop frames to see each press and release.
			Thread.sleep(60);
			da.keyReleased(codes[i]);
			Thread.sleep(200);
		}
		return this;
	}
}
