import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Static access point for screen size, cached resource files, sound, timers and small math
 * helpers. Most state is static, so one instance governs the whole program.
 */
public class DashResourceProvider extends FS implements SPDefines {

	public static final int WIPE_COLOR = 0;
	
	private static DashNetwork m_network = null;
	public static DashNetwork getNetwork() {
		if (m_network == null) {
			m_network = new DashNetwork();
		}
		return m_network;
	}
	
	protected static Canvas m_canvas = null;
	
	public static int currentLanguage = 0;
	
	//Area that is available for drawing on the screen. Use this instead of getScreenWidth() and getScreenHeight();
	private static AEERect m_rect;

	//Max bytes allowed
	private long m_maxBytes;
	
	public DashResourceProvider(Canvas handler, String headerFile) throws Exception {
		super();

		m_canvas = handler;
		// The drawing area is captured before the file header loads, from the canvas just stored.
		m_rect = new AEERect(0,0,getScreenWidth(),getScreenHeight());
		loadFS(headerFile);

		long appTime = System.currentTimeMillis();
		m_timers = new long[10];
		m_timerPauses = new long[10];
		
		// Timer 0 is the application clock and is started here, which is why getAppTime works only
		// after construction.
		m_timers[0] = appTime;
		m_timerPauses[0] = 0;
		m_nNumTimers = 1;
		soundPlayer = new SoundPlayer();
	}
	
	public static int getScreenWidth() {
		if (m_canvas==null) {
			return 0;
		}
		return m_canvas.getWidth();
	}
	
	public static int getScreenHeight() {
		if (m_canvas==null) {
			return 0;
		}
		return m_canvas.getHeight();
	}

	public static void setScreenArea() {
		try {
			// The short sleep gives the canvas time to report its new size before the area is read
			// again.
			Thread.sleep(100);
		} catch (Exception e) {}
		
		m_rect = new AEERect(0,0,getScreenWidth(),getScreenHeight());
	}
	
	public static AEERect getScreenArea() {
		return m_rect;
	}
	
	void setMaxBytesAllowed(long max) {
		m_maxBytes = max;
	}
	
	long getMaxBytesAllowed() {
		return m_maxBytes;
	}
	
	private static Random m_Random = new Random();

	//Returns a value between min and max inclusive.
	static public int getRand(int min, int max) {
		// Reversed bounds are swapped, so getRand(5, 2) returns a value from 2 to 5.
		if (min > max) {
			int temp = min;
			min = max;
			max = temp;
		}
		// Masking the sign bit keeps the remainder non-negative before adding min. The range size
		// overflows when max - min + 1 exceeds Integer.MAX_VALUE, so very wide ranges misbehave.
		int result = (m_Random.nextInt() & 0x7FFFFFFF) % (max - min + 1);
		result += min;
		return result;
	}

	//File node types: 0 unset, 1 binary, 2 image, 4 font, 5 string, 6 string array
	public static DashImage getImage(int fileID) {
		FSNode file = findFile(fileID);
		if (file == null) {
			return null;
		}
		// The access tick is stamped on every lookup, so it always records the most recent use.
		file.accessTick = m_accessTick++;
		// FSNT_VOID means the node has no use yet, so the first getter to touch it claims it. Asking
		// for the same ID as another type later returns null.
		if (file.type == FSNT_VOID) {
			file.type = FSNT_IMAGE;
			file.dashObject = new DashImage(fileID);
			return (DashImage)file.dashObject;
		} else if (file.type == FSNT_IMAGE) {
			return (DashImage)file.dashObject;
		} else {
			return null;
		}
	}
	
	public static DashFont getFont(int fileID) {
		// ID 999 never reaches the file table and returns a fresh system font each call.
		if (fileID == 999) {
			return new DashFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		}
		FSNode file = findFile(fileID);
		if (file == null) {
			return null;
		}
		file.accessTick = m_accessTick++;
		if (file.type == FSNT_VOID) {
			file.type = FSNT_FONT;
			file.dashObject = new DashFont(fileID);
			return (DashFont)file.dashObject;
		} else if (file.type == FSNT_FONT) {
			((DashFont)file.dashObject).m_spacify=false;
			return (DashFont)file.dashObject;
		} else {
			return null;
		}
	}

	public static byte[] getBinary(int fileID) {
		FSNode file = findFile(fileID);
		if (file == null) {
			return null;
		}
		file.accessTick = m_accessTick++;
		if (file.type == FSNT_VOID) {
			file.type = FSNT_DATA;
		}
		// Raw bytes stay cached on the node after the first read from media.
		if (file.data == null) { //load file data and return
			file.data = getFile("/"+fileID);
		}
		return file.data;
	}

	
	public static String[] getStringArray(int fileID) {
		FSNode file = findFile(fileID);
		if (file == null) {
			return null;
		}
		file.accessTick = m_accessTick++;
		if (file.type == FSNT_VOID) {
			file.type = FSNT_STRARRAY;
		}
		if (file.rawObject == null) {
			//Build up string array from this data
			if (file.data == null) { //then load data from media.
				file.data = getFile("/"+fileID);
			}
			file.rawObject = StringSplit(new String(file.data));
			// After parsing, the raw bytes are dropped and only the parsed lines are kept.
			file.data = null;
		} 
		return (String[])file.rawObject;
	}

	private static String[] StringSplit(String input) {
		int lineCount=0;
		char splitChar = '\n';
		// Text with no LF is treated as CR-separated. Text that mixes both keeps its CRs, and trim
		// removes them.
		if (input.indexOf(splitChar) == -1) { //splitting by LF not used..
			input = input.replace('\r', splitChar);
		}
		int strPos  = 0;
		// Counts separators plus one, so "a\nb\n" gives three lines, the last one empty. Empty
		// input gives one empty line.
		do {
			strPos = input.indexOf(splitChar, strPos) + 1;
			lineCount++;
		} while (strPos != 0);
		String toReturn[] = new String[lineCount];
		strPos = 0;
		for (int i=0;i<lineCount;i++) {
			int endStrPos = input.indexOf(splitChar, strPos);
			if (endStrPos == -1) {
				toReturn[i] = input.substring(strPos).trim(); //remove whitespace
			} else {
				toReturn[i] = input.substring(strPos, endStrPos).trim(); //remove whitespace
			}
			strPos = endStrPos+1;
		}
		return toReturn;
	}

	
	
	public static String getString(int fileID) {
		FSNode file = findFile(fileID);
		if (file == null) {
			return null;
		}
		file.accessTick = m_accessTick++;
		if (file.type == FSNT_VOID) {
			file.type = FSNT_STRING;
		}
		if (file.rawObject == null) {
			//Build up string from this data
			if (file.data == null) { //then load data from media.
				file.data = getFile("/"+fileID);
			}
			// The bytes are decoded with the platform default charset.
			file.rawObject = new String(file.data);
			file.data = null;
		} 
		return (String)file.rawObject;
	}

	public static boolean preloadImage(int fileID) {
		if (getImage(fileID)==null) {
			return false;
		}
		if (getImageRaw(fileID) == null) { //failed to load image.
			return false;
		}
		return true;
	}
	
	public static boolean preloadFont(int fileID) {
		if (getFont(fileID)==null) {
			return false;
		}
		// Font data is loaded through the image path, so a font file must also load as an image.
		if (getImageRaw(fileID) == null) { //failed to load image.
			return false;
		}
		return true;
	}
	

	public static final String SOUNDMODE_NAME[] = {"off","music","effects"};
	
	/**
	 * Mode 0 is off, 1 is music only and 2 is effects only, indexing SOUNDMODE_NAME. setSound only
	 * ever sets 0 or 1.
	 */
	private static int m_soundMode = 1;
	public static int m_currSound = -1;	
	public static int m_currNumLoops;
	
	boolean m_multiChannelEnabled = false;
	
	//Sets the sound
	public static void setSound(boolean soundmode) {
		if (soundmode) {
			m_soundMode = 1;
		} else {
			m_soundMode = 0;
		}
		if (m_soundMode == 0) { // sound off
			stopSound();
		}
	}
	
	public static int getSoundMode() {
		return m_soundMode;
	}
	
	private static SoundPlayer soundPlayer = null;

	protected static void soundMainLoop() {
		soundPlayer.update();
	}
	
	private static final int METADATA_SOUND_MIME = 0;
	
	public static void playSound(int fileID, boolean loop, boolean is_sound_effect) {
		
		
		// Asking again for the current sound is ignored, so a looping track is not restarted.
		// Clear m_currSound with stopSound to force a replay.
		if (fileID == m_currSound) {
			return; //redundant request
		}
		if (m_soundMode == 0) { //sound disabled
			return;
		}
		if (is_sound_effect && m_soundMode == 1) { //music on, effects off
			return;
		}
		if (!is_sound_effect && m_soundMode == 2) { //effects on, music off
			return;
		}
		// This is recorded before playback and before the storage branch, so a failed start still
		// counts as current.
		m_currSound = fileID;
		
		if (DashEngine.dlPack != 0 && fileID != SND_MENULOOP) {
			//With a download pack, sounds come from storage; the menu loop always plays from the JAR
			playSound(DashStorage.loadData(2+fileID),loop,is_sound_effect);
		} else {
			soundPlayer.play("/"+fileID, loop);
		}
	}
	
	public static void playSound(byte[] data, boolean loop, boolean is_sound_effect) {
		
		if (m_soundMode == 0) { //sound disabled
			return;
		}
		if (is_sound_effect && m_soundMode == 1) { //music on, effects off
			return;
		}
		if (!is_sound_effect && m_soundMode == 2) { //effects on, music off
			return;
		}
		
		soundPlayer.play(data, loop);
		
	
	}
	public static void stopSound() {
		
		
		m_currSound = -1;
		
		soundPlayer.stop();
	}
	
	public static int getCurrSound() {
		return m_currSound;
	}
	
	//Returns true if the sound with id 'resID' is playing
	public static boolean isSoundPlaying(int resID) {
		if (m_currSound == -1)
			return false;
		else
			return (m_currSound == resID);
	}

	//-----------------------
	
	//----------
	//Timer functionality
	protected static long[] m_timers = new long[10];
	protected static long[] m_timerPauses = new long[10];
	protected static int m_nNumTimers = 0;
	
	//The application time timerID is 0. It must be initialized when the resource provider is launched.
	public static long getAppTime() {
		return getTime(0);
	}
	
	public static int addTimer() {
		// Only 10 timers exist, including timer 0, and they are never freed.
		if (m_nNumTimers == m_timers.length) {
			return -1; //error
		}
		long time = System.currentTimeMillis();
		int idx = m_nNumTimers;
		m_timers[m_nNumTimers] = time;
		m_timerPauses[m_nNumTimers++] = 0;
		return idx;
	}
	
	//Resets the timer to 0, and starts it up again if necessary
	public static void resetTimer(int timerID) {
		if (timerID < 0 || timerID >= m_nNumTimers) {
			return; //error
		}
		
		m_timers[timerID] = System.currentTimeMillis();
		m_timerPauses[timerID] = 0;
	}

	public static long getTime(int timerID) {
		if (timerID < 0 || timerID >= m_nNumTimers) {
			return -1; //error
		}
		// A nonzero pause stamp marks a paused timer. Its elapsed time is frozen at the moment it
		// was paused.
		if (m_timerPauses[timerID] != 0) {
			return m_timerPauses[timerID]-m_timers[timerID]; //paused timer
		}
		return System.currentTimeMillis()-m_timers[timerID];
	}
	
	//------------------------------------------
	public static void pauseTimer(int timerID) {
		if (timerID < 0 || timerID >= m_nNumTimers) {
			return; //error
		}
		// Pausing an already paused timer moves the stamp forward. The time between the two pauses
		// is then lost from the elapsed total when it resumes.
		m_timerPauses[timerID] = System.currentTimeMillis();
	}
	
	public static void resumeTimer(int timerID) {
		if (timerID < 0 || timerID >= m_nNumTimers) {
			return; //error
		}
		if (m_timerPauses[timerID]==0)
			return; //timer not paused
		
		
		long timerTime = m_timers[timerID];
		// The start time moves forward by the paused span, so elapsed time skips the pause. Paused
		// at 5000 ms and resumed 2000 ms later, it still reads 5000.
		long delta = System.currentTimeMillis()-m_timerPauses[timerID];
		m_timers[timerID] = timerTime + delta;
		m_timerPauses[timerID] = 0; //timer running; not paused
	}

	//---
	
	public static void pauseAllTimers() {
		long pauseTime = System.currentTimeMillis();
		for (int i=0;i<m_nNumTimers;i++) {
			if (m_timerPauses[i]==0) {
				m_timerPauses[i] = pauseTime;
			}
		}
	
	}
	
	public static void pauseAllTimers(long delay) {
		// The pause is back-dated by delay, so those last milliseconds are also excluded once
		// resumed.
		long pauseTime = System.currentTimeMillis()-delay;
		for (int i=0;i<m_nNumTimers;i++) {
			if (m_timerPauses[i]==0) {
				m_timerPauses[i] = pauseTime;
			}
		}
	
	}
	
	
	public static void resumeAllTimers() {
		long resumeTime = System.currentTimeMillis();
		for (int i=0;i<m_nNumTimers;i++) {
			if (m_timerPauses[i]==0) {
				continue; //timer not paused
			}
			long timerTime = m_timers[i];
			long delta = resumeTime-m_timerPauses[i];
			m_timers[i] = timerTime + delta;
			m_timerPauses[i] = 0; //timer running; not paused
		}
	}

	public static boolean isTimerPaused(int timerID) {
		// No range check is done here, unlike the other timer calls.
		return m_timerPauses[timerID] != 0;
	}
	
	//-----------------------

	/*   Integer square root of v, computed bit by bit
	 *   using only shifts, additions and comparisons.
	 */

	public static int Fsqrt(int v) {
		int g = 0;

		// Each step tests the next lower bit of the root against the remainder. For example,
		// Fsqrt(100) is 10, and non-perfect squares round to the nearest root.
		if (v >= 0x40000000) {
			g = 0x8000;
			v -= 0x40000000;
		}

		int temp = (g << 15) + 0x10000000;

		if (v >= temp) {
			g += 0x4000;
			v -= temp;
		}

		temp = (g << 15) + 0x10000000;

		if (v >= temp) {
			g += 0x4000;
			v -= temp;
		}

		temp = (g << 14) + 0x04000000;

		if (v >= temp) {
			g += 0x2000;
			v -= temp;
		}

		temp = (g << 13) + 0x01000000;

		if (v >= temp) {
			g += 0x1000;
			v -= temp;
		}

		temp = (g << 12) + 0x00400000;

		if (v >= temp) {
			g += 0x0800;
			v -= temp;
		}

		temp = (g << 11) + 0x00100000;

		if (v >= temp) {
			g += 0x0400;
			v -= temp;
		}

		temp = (g << 10) + 0x00040000;

		if (v >= temp) {
			g += 0x0200;
			v -= temp;
		}

		temp = (g << 9) + 0x00010000;

		if (v >= temp) {
			g += 0x0100;
			v -= temp;
		}

		temp = (g << 8) + 0x00004000;

		if (v >= temp) {
			g += 0x0080;
			v -= temp;
		}

		temp = (g << 7) + 0x00001000;

		if (v >= temp) {
			g += 0x0040;
			v -= temp;
		}

		temp = (g << 6) + 0x00000400;

		if (v >= temp) {
			g += 0x0020;
			v -= temp;
		}

		temp = (g << 5) + 0x00000100;

		if (v >= temp) {
			g += 0x0010;
			v -= temp;
		}

		temp = (g << 4) + 0x00000040;

		if (v >= temp) {
			g += 0x0008;
			v -= temp;
		}

		temp = (g << 3) + 0x00000010;

		if (v >= temp) {
			g += 0x0004;
			v -= temp;
		}

		temp = (g << 2) + 0x00000004;

		if (v >= temp) {
			g += 0x0002;
			v -= temp;
		}

		temp = g + g + 1;

		if (v >= temp)
			g++;

		return g;
	}
	
	//converts int from LITTLE ENDIAN to BIG ENDIAN and back (same function)
	public static int INT_little_endian_TO_big_endian(int i){
		// Swaps the byte order: 0x11223344 becomes 0x44332211.
		return  ((i & 0xff) << 24) + ( (i & 0xff00 ) << 8 ) + ( ( i & 0xff0000 ) >> 8 ) + ( (i >> 24) & 0xff);
	}

	//converts short from LITTLE ENDIAN to BIG ENDIAN and back (same function)
	public static short SHORT_little_endian_TO_big_endian(short i){
		return (short) ( ( (i & 0xff) << 8 ) + ( (i >> 8) & 0xff ) );
	}

	
	
	public static int interpolateColors(int startRGB, int endRGB, long valueStart, long valueCurrent, long valueEnd) {

		// Interpolates each channel linearly and truncates. For example, red from 0 to 255 at
		// halfway gives 127. Alpha is dropped.
		if (valueStart>=valueEnd) {
			return startRGB;
		}
		if (valueCurrent>=valueEnd) {
			return endRGB;
		}
		if (valueCurrent<=valueStart) {
			return startRGB;
		}
		long startDiff = valueEnd - valueStart;
		long currDiff = valueCurrent - valueStart;
		
		long sR = (startRGB & 0xFF0000) >> 16;
		long sG = (startRGB & 0xFF00) >> 8;
		long sB = (startRGB & 0xFF);
		
		long eR = (endRGB & 0xFF0000) >> 16;
		long eG = (endRGB & 0xFF00) >> 8;
		long eB = (endRGB & 0xFF);

		boolean addR = true;
		boolean addG = true;
		boolean addB = true;
		// A channel that decreases takes the subtract branch, so both directions truncate toward
		// the start color.
		if (eR<sR) {
			addR = false;
		} 
		if (eG<sG) {
			addG = false;
		}
		if (eB<sB) {
			addB = false;
		}
		long nR;
		if (addR) {
			nR = sR+((eR-sR) * currDiff / startDiff);
		} else {
			nR = sR - ((sR-eR) * currDiff / startDiff);
		}
		long nG;
		if (addG) {
			nG = sG+((eG-sG) * currDiff / startDiff);
		} else {
			nG = sG - ((sG-eG) * currDiff / startDiff);
		}
		long nB;
		if (addB) {
			nB = sB+((eB-sB) * currDiff / startDiff);
		} else {
			nB = sB - ((sB-eB) * currDiff / startDiff);
		}
		
		//Now build return color!
		long ret = nR<<16;
		ret = ret + (nG<<8);
		ret = ret + nB;
		return (int)ret;
		
	}

	public static boolean isMidWidescreen () {
		return false;
	}
	
}
