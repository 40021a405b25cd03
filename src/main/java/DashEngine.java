/*
 * Runs the game as a full-screen MIDP canvas. A thread started in go loops at about 50 ms per
 * frame: it calls Update on the current AppState, can render into a back-buffer image, clears
 * released keys and repaints. paint either copies that image or renders the state directly. Key
 * and pointer events arrive on the platform event thread, are turned into KEY_* indices through
 * keyMap, counted in shared static buffers and passed to the state. RequestStateChange swaps
 * states by name, and hideNotify and showNotify pause and resume the state, timer and sound.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class DashEngine extends Canvas implements Runnable, AppStateHandler, SPDefines {
    /**
     * Size of both key buffers; key translation only produces indices 0 to 19 (KEY_UP to
     * KEY_POUND).
     */
    private final static int KEYBUFFERMAX = 21;
    public static int debugKey = 0;
    public static int debugKey2 = 0;
    protected static int[] keyPressedBuffer = null;
    protected static boolean[] keyReleasedBuffer = null;

    /**
     * Platform key code for each KEY_* index, so keyMap[KEY_2] is Canvas.KEY_NUM2. Entries 0 to 4
     * hold 0 and are matched through getGameAction instead. The constructor and go may overwrite
     * the soft and back entries, which must happen before the first key lookup because keyLookup
     * is built only once.
     */
    protected static int[] keyMap =
            {0, 0, 0, 0, 0, -6, -7, -8, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5,
                    Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_NUM0, Canvas.KEY_STAR, Canvas.KEY_POUND};
    /**
     * Size and offset of keyLookup; initKeyLookup recomputes both from keyMap, and these defaults
     * match the default map, whose codes run from -8 to 57.
     */
    private static int LOOKUPLENGTH = 66;
    private static int LOOKUPOFFSET = 8;
    /**
     * Reverse table from platform key code plus LOOKUPOFFSET to KEY_* index, holding -1 where no
     * key maps.
     */
    private static int[] keyLookup = null;

    //KEY CODES
    public static final int KEY_INVALID = -1;
    public static final int KEY_UP = 0;
    public static final int KEY_DOWN = 1;
    public static final int KEY_LEFT = 2;
    public static final int KEY_RIGHT = 3;
    public static final int KEY_SELECT = 4;

    public static final int KEY_SOFTLEFT = 5;
    public static final int KEY_SOFTRIGHT = 6;
    public static final int KEY_CLR = 7;

    public static final int KEY_1 = 8;
    public static final int KEY_2 = 9;
    public static final int KEY_3 = 10;
    public static final int KEY_4 = 11;
    public static final int KEY_5 = 12;
    public static final int KEY_6 = 13;
    public static final int KEY_7 = 14;
    public static final int KEY_8 = 15;
    public static final int KEY_9 = 16;
    public static final int KEY_0 = 17;
    public static final int KEY_STAR = 18;
    public static final int KEY_POUND = 19;

    // Set when the application should be terminated.
    protected boolean finished = false;


    private static String softLeft = null;
    private static String softRight = null;
    /**
     * Pseudo key codes passed to AppState.KeyPressed for pointer events; they lie outside the key
     * buffers and are never stored there.
     */
    public final static int DASH_POINTER_PRESSED = 100;
    public final static int DASH_POINTER_DRAGGED = 101;
    public final static int DASH_POINTER_RELEASED = 102;
    private boolean started = false;
    /**
     * True between hideNotify and showNotify; while it is set, run does no frame work.
     */
    private boolean systemPause = false;
    protected static MainMidlet myMidlet = null;
    private Thread myThread = null;
    protected static DashEngine me = null;
    protected AppState m_gameState = null;
    public static boolean isMenu = false;
    public boolean m_vfsActive;

    /**
     * Sets the shared static references and creates the resource provider, aborting with a
     * RuntimeException if that fails. It then probes the platform key codes to choose soft key,
     * sound buffering and timer options before setting default game data.
     */
    protected DashEngine() {
        m_instance = this;
        started = false;
        m_pProvider = null;
        keyPressedBuffer = null;
        keyReleasedBuffer = null;
        myMidlet = null;
        m_playBGM = false;
        bgmRetry = 0;
        setFullScreenMode(true);
        me = this;
        try {
            this.m_pProvider =
                    new DashResourceProvider(this, "/metainfo.bin");

        } catch (Exception ioe) {
            throw new RuntimeException("cannot initiate resource manager.");
        }

        softkeyFont = null;


        try {
            // When the four direction keys report exactly these codes, sound buffering and drawn
            // soft keys are turned on and timer delta pausing is turned off; with under 900 KB of
            // total heap the soft key labels are also left unswapped.
            if ((getKeyCode(Canvas.UP) == -1) && (getKeyCode(Canvas.DOWN) == -6) && (getKeyCode(Canvas.LEFT) == -2) && (getKeyCode(Canvas.RIGHT) == -5)) {
                SoundOptions.buffered = true;
                drawSoftKeys = true;
                if ((Runtime.getRuntime().totalMemory() / 1024) < 900) {
                    m_flip_softkeys = false;
                }
                m_use_timer_delta_pause = false;
            }
        } catch (Exception e) {
        }

        try {
            if (getGameAction(-10) == Canvas.FIRE) {
            }
        } catch (Exception e) {
        }

        try {
            // Key code -16 becomes the back key only when the platform reports game action 93 for
            // it; any exception leaves the default -8.
            if (getGameAction(-16) == 93) {
                keyMap[KEY_CLR] = -16;
            }
        } catch (Exception e) {
        }
        // On touch screens the soft key labels are always drawn and sleeping is enabled.
        if (hasPointerEvents()) {
            m_use_sleep = true;
            drawSoftKeys = true;
        }

        m_savedPrefs.prefSoundOn = true;
        m_speedMod = 0;
        m_remix = false;
        m_gameCircuit.difficultySelected = 0;
        m_resultsData.songSelected = 0;
        m_resultsData.powerupSelected = 7;
        m_messageReceipts = 0;
        m_stopOnDeath = false;
        m_resultsData.progression = 0;
        m_resultsData.maxProgression = 18;
        // The soft key font is loaded only after the provider exists; until then overlaySoftKeys
        // draws nothing.
        softkeyFont = DashResourceProvider.getFont(FONT_RABBIT);

    }

    /**
     * Recomputes the provider's screen area whenever the canvas is resized.
     */
    protected void sizeChanged(int w, int h) {
        this.m_pProvider.setScreenArea();
    }

    /**
     * Keeps the largest height seen in fullHeight; a smaller height instead requests full-screen
     * mode again.
     */
    protected void sizeChange(int w, int h) {
        if (h > fullHeight) {
            fullHeight = h;
        } else {
            setFullScreenMode(true);
        }
    }

    public int fullHeight = 0;

    /**
     * Starts the engine once; later calls return at once. The application properties SOFTKEY_LEFT,
     * SOFTKEY_RIGHT and BACK_KEY override keyMap entries as decimal numbers, and a missing or
     * malformed value throws inside parseInt and leaves the default.
     */
    protected void go(MainMidlet mm) {
        if (started) return;
        setFullScreenMode(true);
        fullHeight = getHeight();
        myMidlet = mm;
        try {
            keyMap[KEY_SOFTLEFT] = Integer.parseInt(myMidlet.getAppProperty("SOFTKEY_LEFT"), 10);
        } catch (Exception e) {
        }
        try {
            keyMap[KEY_SOFTRIGHT] = Integer.parseInt(myMidlet.getAppProperty("SOFTKEY_RIGHT"), 10);
        } catch (Exception e) {
        }
        try {
            keyMap[KEY_CLR] = Integer.parseInt(myMidlet.getAppProperty("BACK_KEY"), 10);
        } catch (Exception e) {
        }

        if ("true".equals(myMidlet.getAppProperty("DASH-use-doublebuffer"))) {
            m_use_double_buffer = true;
        }

        // Buffers are reset before the thread starts because run and the key handlers index them.
        // The first state is requested afterwards, and run skips state work while m_gameState is
        // still null.
        started = true;
        this.myThread = new Thread(this);
        resetKeys();
        this.myThread.start();
        RequestStateChange("gs_FTI");

    }

    /**
     * Set by RequestStateChange while the next state is being built; paint then draws only a
     * centred loading message on black.
     */
    public boolean stateChange = false;

    public void paint(Graphics g) {
        if (stateChange) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getProvider().getScreenWidth(), getProvider().getScreenHeight());
            getProvider().getFont(FONT_RABBIT).drawString(g, GameStrings.LOADING[getProvider().currentLanguage], getProvider().getScreenWidth() / 2, getProvider().getScreenHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        // With double buffering, run has already rendered the frame, so paint only copies the
        // image; until run creates that image, nothing is drawn.
        if (m_use_double_buffer) {
            if (m_dbi != null)
                g.drawImage(m_dbi, 0, 0, 0);
        } else if (m_gameState != null) {
            // Render errors are printed and swallowed so one bad frame does not end the paint
            // call; the soft key labels are drawn over the state.
            if (m_use_catch) {
                try {
                    m_gameState.Render(g);
                    overlaySoftKeys(g);
                    g.setColor(0xff, 0x00, 0xff);
                } catch (Throwable s) {
                    s.printStackTrace();
                }
            } else {
                m_gameState.Render(g);
            }
        }
    }

    public int getActualHeight() {
        return super.getHeight();
    }

    public int getActualWidth() {
        return super.getWidth();
    }

    /**
     * When m_flip_softkeys is set, the label goes to the opposite side. Setting isDirty makes the
     * next overlay call skip drawing labels.
     */
    public static void setRightSoftKey(String right) {
        if (m_flip_softkeys) softLeft = right;
        else softRight = right;
        isDirty = true;
    }

    public static void setLeftSoftKey(String left) {
        if (m_flip_softkeys) softRight = left;
        else softLeft = left;
        isDirty = true;
    }

    public static DashFont softkeyFont = null;
    protected static boolean drawSoftKeys = true;
    private static boolean m_flip_softkeys = false;

    /**
     * Draws the soft key labels at the bottom corners in untranslated coordinates, with the clip
     * widened 32 pixels below the canvas height. On a call where isDirty is set, the flag is only
     * cleared and nothing is drawn, so a changed label first appears on the following paint.
     */
    protected void overlaySoftKeys(Graphics g) {
        if (!drawSoftKeys) return;
        if ((softkeyFont == null)) return;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        {
            g.setClip(0, 0, getWidth(), getHeight() + 32);
        }
        if (isDirty) {
            isDirty = false;
        } else {
            if (softLeft != null) softkeyFont.drawString(g, softLeft, 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            if (softRight != null) softkeyFont.drawString(g, softRight, getWidth() - 2, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Each avk_ helper accepts a direction or select key and its keypad twin, here KEY_SELECT or
     * KEY_5.
     */
    public static boolean avk_ok(int key) {
        if (key == KEY_SELECT) return true;
        if (key == KEY_5) return true;
        return false;
    }

    public static boolean avk_left(int key) {
        if (key == KEY_LEFT) return true;
        if (key == KEY_4) return true;
        return false;
    }

    public static boolean avk_right(int key) {
        if (key == KEY_RIGHT) return true;
        if (key == KEY_6) return true;
        return false;
    }

    public static boolean avk_up(int key) {
        if (key == KEY_UP) return true;
        if (key == KEY_2) return true;
        return false;
    }

    public static boolean avk_down(int key) {
        if (key == KEY_DOWN) return true;
        if (key == KEY_8) return true;
        return false;
    }

    protected int getUsableHeight() {
        return getHeight();
    }

    private boolean m_use_double_buffer = false;
    private boolean m_use_sleep = true;
    private boolean m_use_catch = true;

    private boolean m_use_timer_delta_pause = true;

    private Image m_dbi = null;
    private Graphics m_dbg = null;
    protected static int m_frametime;
    private long m_last_frame = 0;

    /**
     * Frame loop on its own thread. Each pass restarts the menu loop if it has stopped (checked at
     * most every 500 ms), updates the state and renders it into the back buffer when that is
     * enabled. It then clears released keys and forces a synchronous repaint.
     */
    public void run() {
        m_last_frame = System.currentTimeMillis();
        m_frametime = 50;
        while (!finished) {
            while (!systemPause && !finished) {
                long curr = System.currentTimeMillis();
                if (m_playBGM && curr - bgmRetry > 500) {
                    bgmRetry = curr;
                    if (!getProvider().isSoundPlaying(SND_MENULOOP) && m_gameState != null) {
                        getProvider().playSound(SND_MENULOOP, true, false);
                    }
                }
                // The back buffer is created lazily here, on the game thread, at the canvas size
                // current at that moment.
                if ((m_use_double_buffer) && (m_dbi == null)) {
                    m_dbi = Image.createImage(DashResourceProvider.m_canvas.getWidth(), DashResourceProvider.m_canvas.getHeight());
                    m_dbg = m_dbi.getGraphics();
                }
                if (m_gameState != null) {
                    getProvider().soundMainLoop();
                    // A key handled on the event thread can change the state while this runs.
                    try {
                        m_gameState.Update();
                    } catch (Throwable s) {
                        s.printStackTrace();
                    }
                    if (m_use_double_buffer) m_gameState.Render(m_dbg);
                }
                // Runs after Update, so a key pressed and released within one frame still counts
                // as pressed for that frame.
                resetReleasedKeys();
                myRepaint();
                serviceRepaints();
                // ft is the time since the last frame ended, and the thread sleeps for the rest of
                // m_frametime; 30 ms of work at the default 50 ms gives a 20 ms sleep.
                long ft = System.currentTimeMillis() - m_last_frame;
                try {
                    if (ft < m_frametime) Thread.sleep(m_frametime - ft);
                } catch (Exception e) {
                }
                // A negative ft means the system clock went backwards; the difference is added to
                // the first provider timer.
                if (ft < 0) {
                    DashResourceProvider.m_timers[0] += ft;
                    ft = 0;
                }
                m_last_frame = System.currentTimeMillis();
            }
        }
        terminate();
    }

    /**
     * Runs when the canvas is hidden, and the systemPause guard makes repeated calls do nothing.
     * Keys are cleared so none stays held, timer 0 and the state are paused, and sound is stopped
     * with one sound-loop pass to apply the stop.
     */
    protected void hideNotify() {
        if (!systemPause) {
            resetKeys();
            getProvider().pauseTimer(0);
            if (m_gameState != null) {
                this.m_gameState.Pause();
            }
            systemPause = true;
            getProvider().stopSound();
            getProvider().soundMainLoop();
        }

    }

    /**
     * Undoes hideNotify once: the menu loop restarts if it was the current sound, keys are
     * cleared, and timer 0 and the state resume. run continues its frames once systemPause is
     * false.
     */
    protected void showNotify() {
        if (systemPause) {
            if (getProvider().getCurrSound() == SND_MENULOOP) {
                getProvider().playSound(SND_MENULOOP, true, false);
            }
            resetKeys();
            getProvider().resumeTimer(0);
            if (m_gameState != null) {
                this.m_gameState.Resume();
            }

            systemPause = false;
        }
    }

    /**
     * Builds keyLookup once from keyMap. With the default map, min is -8 and max is 57, so the
     * table has 66 slots and offset 8. Code 53 (KEY_NUM5) lands at slot 61, which holds 12, KEY_5.
     * Where codes repeat the later index wins, so code 0 maps to KEY_SELECT.
     */
    private void initKeyLookup() {
        if (keyLookup != null) return;
        int min;
        int max;
        min = max = keyMap[0];
        for (int i = 1; i < keyMap.length; i++) {
            min = Math.min(min, keyMap[i]);
            max = Math.max(max, keyMap[i]);
        }
        LOOKUPLENGTH = max - min + 1;
        LOOKUPOFFSET = -min;
        keyLookup = new int[LOOKUPLENGTH];
        for (int i = 0; i < keyLookup.length; i++) keyLookup[i] = -1;
        for (int i = 0; i < keyMap.length; i++) {
            keyLookup[keyMap[i] + LOOKUPOFFSET] = i;
        }
    }

    /**
     * Returns the KEY_* index for a platform code, or -1 for a code outside the table or one that
     * is not mapped.
     */
    private int lookupKey(int keycode) {
        if (keyLookup == null) initKeyLookup();
        if ((keycode + LOOKUPOFFSET >= keyLookup.length) ||
                (keycode + LOOKUPOFFSET < 0)) return -1;
        return keyLookup[keycode + LOOKUPOFFSET];
    }

    /**
     * Fallback for codes not in keyMap: the canvas game action decides the key. A code the
     * platform rejects is treated as action 0 and gives -1.
     */
    private int lookupGameAction(int keycode) {
        int gameaction = 0;
        try {
            gameaction = getGameAction(keycode);
        } catch (Exception e) {
        }
        switch (gameaction) {
            case UP:
                return KEY_UP;
            case DOWN:
                return KEY_DOWN;
            case LEFT:
                return KEY_LEFT;
            case RIGHT:
                return KEY_RIGHT;
            case FIRE:
                return KEY_SELECT;
            default:
                return -1;
        }
    }

    private static int mapKey(int keyCode) {
        return keyCode;
    }

    /**
     * Ignores code -10 and code 0, then translates through keyMap or, failing that, the game
     * action. The press count rises and any pending release is cancelled before the state sees the
     * key; exceptions from the state are printed and dropped.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode == -10) return;
        debugKey = keyCode;
        keyCode = mapKey(keyCode);
        debugKey2 = keyCode;

        if (keyCode == 0) return;  // untranslated key

        int key = lookupKey(keyCode);
        if (key == -1) {
            key = lookupGameAction(keyCode);
            if (key == -1) return;
        }
        // Relies on resetKeys having allocated the buffers, as go does before any state exists.
        keyPressedBuffer[key]++;
        keyReleasedBuffer[key] = false;
        if (m_gameState != null) {
            try {
                m_gameState.KeyPressed(key);
            } catch (Throwable s) {
                s.printStackTrace();
            }
        }

    }

    /**
     * Marks the key released without touching its count; resetReleasedKeys zeroes the count after
     * the next Update.
     */
    protected void keyReleased(int keyCode) {
        if (keyCode == -10) return;
        keyCode = mapKey(keyCode);
        int key = lookupKey(keyCode);
        if (key == -1) {
            key = lookupGameAction(keyCode);
            if (key == -1) return;
        }

        keyReleasedBuffer[key] = true;
        if (m_gameState != null) {
            try {
                m_gameState.KeyReleased(key);
            } catch (Throwable s) {
                s.printStackTrace();
            }
        }
    }

    /**
     * Position and time of the last press, drag and release, in slots 0, 1 and 2; pointerGesture
     * compares slots 0 and 2.
     */
    public static int[] px = new int[3];
    public static int[] py = new int[3];
    public static long[] pt = new long[3];
    public static int p_event_x, p_event_y;

    /**
     * Each pointer handler records the event and passes the matching DASH_POINTER_ code to the
     * state; the key buffers are not touched.
     */
    protected void pointerPressed(int x, int y) {
        px[0] = x;
        p_event_x = x;
        py[0] = y;
        p_event_y = y;
        pt[0] = System.currentTimeMillis();
        if (m_gameState != null) {
            m_gameState.KeyPressed(DASH_POINTER_PRESSED);
        }
    }

    protected void pointerDragged(int x, int y) {
        px[1] = x;
        p_event_x = x;
        py[1] = y;
        p_event_y = y;
        pt[1] = System.currentTimeMillis();
        if (m_gameState != null) {
            m_gameState.KeyPressed(DASH_POINTER_DRAGGED);
        }
    }

    protected void pointerReleased(int x, int y) {
        px[2] = x;
        p_event_x = x;
        py[2] = y;
        p_event_y = y;
        pt[2] = System.currentTimeMillis();
        if (m_gameState != null) {
            m_gameState.KeyPressed(DASH_POINTER_RELEASED);
        }
    }


    public final static int POINTER_GESTURE_PIXELS = 100;
    public final static long POINTER_TAP_TIME = 200;

    /**
     * Turns a pointer release into a direction or select key, checking horizontal travel first.
     * Pressing at x 10 and releasing at x 150 gives dx 140, which is over 100, so the result is
     * KEY_RIGHT. A release within 100 pixels both ways after under 200 ms is a tap, KEY_SELECT.
     * Anything else, and any other key code, gives -1.
     */
    public static int pointerGesture(int key) {
        if (key == DASH_POINTER_RELEASED) {
            int dx = px[2] - px[0];
            int dy = py[2] - py[0];
            long dt = pt[2] - pt[0];
            if (dx > POINTER_GESTURE_PIXELS) return KEY_RIGHT;
            if (dx < -POINTER_GESTURE_PIXELS) return KEY_LEFT;
            if (dy > POINTER_GESTURE_PIXELS) return KEY_DOWN;
            if (dy < -POINTER_GESTURE_PIXELS) return KEY_UP;
            if (dt < POINTER_TAP_TIME) return KEY_SELECT;
        }
        return -1;
    }

    /**
     * Zeroes the press count of each key flagged as released and clears its flag.
     */
    private void resetReleasedKeys() {
        for (int i = 0; i < KEYBUFFERMAX; i++) {
            if (keyReleasedBuffer[i]) {
                keyPressedBuffer[i] = 0;
                keyReleasedBuffer[i] = false;
            }
        }

    }

    /**
     * Allocates the buffers on first use and clears every press count and release flag.
     */
    private void resetKeys() {
        if (keyPressedBuffer == null) keyPressedBuffer = new int[KEYBUFFERMAX];
        if (keyReleasedBuffer == null) keyReleasedBuffer = new boolean[KEYBUFFERMAX];
        for (int i = 0; i < KEYBUFFERMAX; i++) {
            keyPressedBuffer[i] = 0;
            keyReleasedBuffer[i] = false;
        }
    }

    /**
     * Game action of the platform code mapped to a KEY_* index. Exceptions from getGameAction
     * propagate here, while getCanvasGameAction returns 0 instead.
     */
    public static int getKeyAction(int key) {
        return me.getGameAction(keyMap[key]);
    }

    public static int getCanvasGameAction(int key) {
        try {
            return me.getGameAction(keyMap[key]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True from the first press until the frame after the release.
     */
    public static boolean isKeyPressed(int key) {
        if (keyPressedBuffer[key] > 0) return true;
        return false;
    }

    //
    // The application is being terminated.
    //
    protected void terminate() {
        // The finished flag makes this run once and also ends the run loop, so the call at the end
        // of run does nothing after an earlier request.
        if (!this.finished) {
            this.finished = true;
            getProvider().stopSound();
            myMidlet.RequestDestroy();
        }
    }

    String currState = "";

    /**
     * Shows the loading screen synchronously, then unloads the current state before building the
     * next, so two states are never held at once. m_playBGM starts as true and is turned off for
     * gameplay, the intro and the credits.
     */
    public void RequestStateChange(String state_name) {
        System.gc();
        stateChange = true;
        myRepaint();
        serviceRepaints();
        String oldState = currState;
        currState = state_name;
        if (m_gameState != null) {
            m_gameState.unload();
            m_gameState = null;
        }
        m_playBGM = true;

        if (state_name.equals("gs_FTI")) {
            m_gameState = new gs_FTI(this);
            m_tourName = m_savedGame.tourName;
        } else if (state_name.equals("gs_mainMenu")) {
            m_gameState = new gs_mainMenu(this);
        } else if (state_name.equals("gs_mainGame") || state_name.equals("gs_mainGameMP")) {
            m_playBGM = false;
            if (state_name.equals("gs_mainGameMP")) {
                m_gameState = new gs_mainGame(this, m_resultsData.songSelected, m_gameCircuit.difficultySelected, false, 0, true);
            } else if (m_gameCircuit.fromMultiplayer == 6) {
                m_gameState = new gs_mainGame(this, m_resultsData.songSelected, m_gameCircuit.difficultySelected, false, 0, false);
            } else {
                m_gameState = new gs_mainGame(this, m_resultsData.songSelected, m_gameCircuit.difficultySelected, m_remix, m_speedMod, false);
            }
        } else if (state_name.equals("gs_Intro")) {
            m_playBGM = false;
            m_gameState = new gs_Intro(this);
        } else {
            // Any other name builds an animated background state, which is also given the name of
            // the state it came from.
            if (state_name.equals("gs_CreditsScroll")) m_playBGM = false;
            m_gameState = new gs_AnimatedBackground(this, state_name, oldState);
        }
        // Restarting the retry clock makes run wait 500 ms after the change before checking the
        // background music.
        bgmRetry = System.currentTimeMillis();
        stateChange = false;

    }

    public void RequestDestroy() {
        terminate();
    }

    public sGameCircuit getGameCircuit() {
        return m_gameCircuit;
    }

    public sResultsData getResultsData() {
        return m_resultsData;
    }

    public SaveGame getSaveGame() {
        return m_savedGame;
    }

    public SavePrefs getSavePrefs() {
        return m_savedPrefs;
    }

    public Song[] getSongs() {
        return m_songs;
    }

    public Object getAsset(String asset_name) {
        return null;
    }

    protected static DashResourceProvider m_pProvider = null;

    public DashResourceProvider getProvider() {
        return m_pProvider;
    }

    public static String getAppProperty(String key) {
        return myMidlet.getAppProperty(key);
    }

    public int m_speedMod;
    public boolean m_remix;
    public boolean m_playBGM;
    public long bgmRetry;
    public static sResultsData m_resultsData = new sResultsData();
    public static sGameCircuit m_gameCircuit = new sGameCircuit();
    public static DashEngine m_instance;
    public boolean m_stopOnDeath;
    public static int m_messageReceipts;
    public static String m_tourName = "";
    public static int dlPack = 0;

    public static SaveGame m_savedGame = new SaveGame();
    public static SavePrefs m_savedPrefs = new SavePrefs();
    public static Vector m_favoriteList = new Vector();
    public static Song[] m_songs = new Song[6];
    public static Vector m_leaderboard = new Vector();

    public static void drawNetLoadIcon(Graphics g, int x, int y, long deltaT) {
    }

    //
    // Request a repaint for the game canvas.
    //
    public void myRepaint() {
        this.repaint();
    }


    private static boolean isDirty = true;

    public static MIDlet getMIDlet() {
        return myMidlet;
    }

    /*
    *  Packs the r, g, b components into a 0x00RRGGBB color.
    */
    public static int MAKE_RGB (int r, int g, int b)
    {
            // Each component must be 0 to 255 or it spills into its neighbour; r 0x12, g 0x34 and
            // b 0x56 give 0x123456.
            return ( ( r << 16 ) + ( g << 8 ) + ( b << 0 ));
    }

    /**
     * Leaves the given color set on g afterwards.
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.fillRect(x,y,w,h);
    }

}
