/*
 * Shows a menu of the power-ups whose bits are set in an unlock mask, followed by a final entry
 * with ID 7, together with a title, the icon and a scrolling description of the highlighted entry.
 * The constructor lays out the menu above a description box that sits just over the softkey row.
 * Update keeps the description in step with the menu's current option and steps its scroll on a
 * timer. Confirming an entry stores its ID in the shared results data, and nextState then picks
 * matchmaking, rematch or the main game from the circuit's fromMultiplayer value, while the right
 * soft key goes back instead. While m_AppState is set, rendering, keys and updates go to it rather
 * than to this screen.
 */
import javax.microedition.lcdui.Graphics;

public class gs_powerupSelect implements SPDefines, AppState, AppStateHandler {

    /**
     * Stays null when the unlock mask is zero; Update then moves on through nextState at once.
     */
    DashMenu m_menu;
    public boolean menuActivated = false;
    /**
     * Description box under the menu; setPUDesc replaces its text whenever the highlighted entry
     * changes.
     */
    DashScrollableText m_dst;
    /**
     * Unlock mask: bits 1, 2, 4, 0x10, 0x20, 0x40 and 0x80 add power-up IDs 1, 2, 6, 4, 5, 3 and
     * 0, in that menu order. Zero means there is nothing to pick.
     */
    int m_unlockedBitFlag;
    /**
     * title2 stays empty when the whole title fits on one line, and Render chooses its title
     * layout from that.
     */
    String title1 = "";
    String title2 = "";
    int bgcolor;
    int fgcolor;
    /**
     * App time of the last scroll step or selection change. It starts 1800 ms ahead, so the first
     * scroll comes 4800 ms after construction rather than 3000 ms.
     */
    long lastDescAnimTick;
    /**
     * Counts description scroll steps; Update compares it against the text length to choose the
     * scroll direction.
     */
    long currTickNo;
    /**
     * Power-up ID currently described, which also serves as the frame index in the icon strip; ID
     * 7 draws no icon.
     */
    int puImgIdx;
    public boolean interrupt;

    public AppStateHandler m_handler;
    /**
     * Sub-state that, when set, takes over rendering, keys and updates; RequestDestroy clears it.
     */
    public AppState m_AppState;

    /**
     * Draws the description box offset by (x, y) by moving its sub-window, drawing, and then
     * restoring the old position, so the offset does not build up from frame to frame.
     */
    void pus_drawDST(Graphics g, int x, int y, AppState state) {
        gs_powerupSelect myState = (gs_powerupSelect) state;
        int x1, y1;
        x1 = myState.m_dst.m_subWindow.x;
        y1 = myState.m_dst.m_subWindow.y;
        myState.m_dst.m_subWindow.x += x;
        myState.m_dst.m_subWindow.y += y;
        myState.m_dst.Draw(g);
        myState.m_dst.m_subWindow.x = x1;
        myState.m_dst.m_subWindow.y = y1;
    }

    /**
     * Builds the title, menu and description only when some power-up is unlocked; with a zero mask
     * only the Back soft key is set and the menu and box stay null.
     */
    public gs_powerupSelect(AppStateHandler handler, int unlockedBitFlag) {
        // Marks a menu as active; unload clears the flag again.
        DashEngine.isMenu = true;

        m_handler = handler;

        this.m_unlockedBitFlag = unlockedBitFlag;

        m_dst = null;
        m_menu = null;

        lastDescAnimTick = DashResourceProvider.getAppTime() + 1800;
        currTickNo = 0;

        int y = 0;
        int bgcolor;
        if (m_unlockedBitFlag != 0) {
            // Split the title over two lines when it does not fit the screen width
            if (DashResourceProvider.getScreenWidth() < DashResourceProvider.getFont(FONT_SONGSELECT).stringWidth(GameStrings.EXTRA_POWERUP_SELECT_1[DashResourceProvider.currentLanguage] + GameStrings.EXTRA_POWERUP_SELECT_2[DashResourceProvider.currentLanguage])) {
                title1 = GameStrings.EXTRA_POWERUP_SELECT_1[DashResourceProvider.currentLanguage];
                title2 = GameStrings.EXTRA_POWERUP_SELECT_2[DashResourceProvider.currentLanguage];
                // Reserves three font lines at the top for the two-line title plus spacing, or two
                // for a single line; for example, a font 12 pixels high gives y = 36 or y = 24.
                y = DashResourceProvider.getFont(FONT_SONGSELECT).getHeight() * 3;
            } else {
                title1 = GameStrings.EXTRA_POWERUP_SELECT_1[DashResourceProvider.currentLanguage] + GameStrings.EXTRA_POWERUP_SELECT_2[DashResourceProvider.currentLanguage];
                title2 = "";
                y = DashResourceProvider.getFont(FONT_SONGSELECT).getHeight() * 2;
            }

            // Leaves a 2-pixel margin on each side, so w is the screen width minus 4.
            int x = 2, w = DashResourceProvider.getScreenWidth() - x * 2;
            int h = DashResourceProvider.getScreenHeight() - y;
            AEERect descArea = new AEERect();
            descArea.x = x;
            descArea.dx = w;
            // The box is three font lines plus 2 pixels tall and sits just above the softkey row.
            // For example, with screen height 220, font height 10 and softkey font 12, dy = 32 and
            // y = 220 - 32 - 14 = 174.
            descArea.dy = DashResourceProvider.getFont(FONT_RABBIT).getHeight() * 3 + 2;
            descArea.y = DashResourceProvider.getScreenHeight() - descArea.dy;
            descArea.y -= DashEngine.softkeyFont.getHeight() + 2;

            // The menu height gives up the description box, the icon row above it and the softkey
            // row. The icon row is the gap where Render draws the power-up icon.
            h -= descArea.dy + 2;
            h -= DashResourceProvider.getImage(IMG_PUICONS).getHeight() + 2;
            h -= DashEngine.softkeyFont.getHeight();

            AEERect tmpRect = new AEERect(x, y, w, h);

            m_menu = new DashMenu(tmpRect, 0xFF00FF, 0xFF00FF, DashResourceProvider.getFont(FONT_DDR), -1);

            bgcolor = 0xFF7E00;
            m_dst = new DashScrollableText(descArea, 0xFF00FF, bgcolor, DashResourceProvider.getFont(FONT_RABBIT));



            // Each set bit adds one entry whose ID also indexes the name, the description and the
            // icon frame.
            if ((unlockedBitFlag & 1) != 0) {
                m_menu.addItem(GameStrings.g_powerupName[1][DashResourceProvider.currentLanguage], 1);
            }
            if ((unlockedBitFlag & 2) != 0) {
                m_menu.addItem(GameStrings.g_powerupName[2][DashResourceProvider.currentLanguage], 2);
            }
            if ((unlockedBitFlag & 4) != 0) {
                m_menu.addItem(GameStrings.g_powerupName[6][DashResourceProvider.currentLanguage], 6);
            }
            if ((unlockedBitFlag & 0x10) != 0) {
                m_menu.addItem(GameStrings.g_powerupName[4][DashResourceProvider.currentLanguage], 4);
            }
            if ((unlockedBitFlag & 0x20) != 0) {
                m_menu.addItem(GameStrings.g_powerupName[5][DashResourceProvider.currentLanguage], 5);
            }
            if ((unlockedBitFlag & 0x40) != 0) {
                m_menu.addItem(GameStrings.g_powerupName[3][DashResourceProvider.currentLanguage], 3);
            }
            if ((unlockedBitFlag & 0x80) != 0) {
                m_menu.addItem(GameStrings.g_powerupName[0][DashResourceProvider.currentLanguage], 0);
            }

            // Entry 7 is always added last, so the menu always has at least one item and
            // getCurrentOption has something to return.
            m_menu.addItem(GameStrings.g_powerupName[7][DashResourceProvider.currentLanguage], 7);

            // Shows the description of whichever entry the menu starts on.
            setPUDesc(m_menu.getCurrentOption().getCurrOptionID());
        }

        DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage]);


    }

    public gs_powerupSelect() {
    }

    public void init(AppStateHandler app) {
    }

    /**
     * Records puID, which Update uses for change detection and Render uses for the icon, then
     * loads the matching description. It needs m_dst, so it only works once the constructor has
     * built the box.
     */
    public void setPUDesc(int puID) {
        puImgIdx = puID;
        m_dst.setText(GameStrings.g_powerupDesc[puID][DashResourceProvider.currentLanguage]);

    }

    public void Render(Graphics g) {
        if (m_AppState != null) {
            m_AppState.Render(g);
            return;
        }

        // With no unlocked power-ups, nothing of this screen is drawn.
        if (m_unlockedBitFlag == 0) {
            return;
        }



        m_menu.draw(g, Graphics.VCENTER | Graphics.HCENTER);

        DashFont f = DashResourceProvider.getFont(FONT_SONGSELECT);

        // An empty title2 centres the single-line title; otherwise the first line is left-aligned
        // and the second right-aligned one line lower.
        if (title2 == "") {
            f.drawString(g, title1, DashResourceProvider.getScreenWidth() / 2, 2, Graphics.TOP | Graphics.HCENTER);
        } else {

            f.drawString(g, title1, 2, 2, Graphics.TOP | Graphics.LEFT);
            f.drawString(g, title2, DashResourceProvider.getScreenWidth() - 2, 2 + f.getHeight() + 2, Graphics.TOP | Graphics.RIGHT);
        }



        // Anchors the icon's bottom-right corner 2 pixels inside the box's right edge and 2 pixels
        // above it, in the gap the constructor reserved.
        int x = m_dst.m_subWindow.x + m_dst.m_subWindow.dx - 2;
        int y = m_dst.m_subWindow.y - 2;
        if (puImgIdx != 7) {
            DashResourceProvider.getImage(IMG_PUICONS).draw(g, x, y, puImgIdx, Graphics.BOTTOM | Graphics.RIGHT);
        }

        pus_drawDST(g, 0, 0, this);
    }

    /**
     * Always reports the key as handled.
     */
    public boolean KeyPressed(int key) {

        if (m_AppState != null) {
            m_AppState.KeyPressed(key);
            return true;
        }


        sGameCircuit pGC = DashEngine.m_gameCircuit;

        // The right soft key goes back: to difficulty select when coming from multiplayer with
        // mpType 0, otherwise to song select.
        if (key == DashEngine.KEY_SOFTRIGHT) {
            if ((pGC.fromMultiplayer == 1) && (pGC.mpType == 0)) {
                m_handler.RequestStateChange("gs_DifficultySelect");
            } else {
                m_handler.RequestStateChange("gs_SongSelect");
            }
            return true;
        }

        // The menu sees every key, so navigation moves the selection; only an OK key with an entry
        // ID other than -1 commits the choice.
        int retval = m_menu.HandleAction(key);

        if (DashEngine.avk_ok(key)) {
            if (retval != -1) {
                sResultsData pRD = DashEngine.m_resultsData;
                // Later states read the chosen ID from here; sResultsData starts it at 7.
                pRD.powerupSelected = retval;

                nextState();
            }
        }

        return (true);
    }

    public boolean KeyReleased(int key) {

        if (m_AppState != null) {
            m_AppState.KeyReleased(key);
            return true;
        }
        // The menu is null when nothing was unlocked.
        if (m_menu != null) {
            m_menu.KeyReleased(key);
        }
        return true;
    }

    public void Update() {

        // Skips this screen when nothing was unlocked by moving on during the first update.
        if (m_unlockedBitFlag == 0) {
            nextState();
            return;
        }
        if (m_menu == null) {
            nextState();
            return;
        }

        if (m_AppState != null) {
            m_AppState.Update();
            return;
        }


        m_menu.updateAnim();
        
        // When the highlighted entry changes, swaps in the new description and restarts the
        // 3-second wait, so the new text is not scrolled at once.
        if(puImgIdx!=m_menu.getCurrentOption().getCurrOptionID()){
            setPUDesc(m_menu.getCurrentOption().getCurrOptionID());
            lastDescAnimTick=DashResourceProvider.getAppTime();
        }
        // Scroll the description back and forth every few seconds
        if (DashResourceProvider.getAppTime() - lastDescAnimTick > 3000) {
            lastDescAnimTick = DashResourceProvider.getAppTime();
            // Scrolls forward for the first m_text.length steps and back for the next
            // m_text.length, then repeats. With length 3, steps 0–2 send 1 and steps 3–5 send 0.
            boolean dir = ((currTickNo % (m_dst.m_text.length * 2)) < m_dst.m_text.length);
            m_dst.HandleAction(dir ? 1 : 0);
            currTickNo++;
        }
    }

    /**
     * Clears the held state of up and down in the menu.
     */
    public void Pause() {
        // With no power-up unlocked there is no menu.
        if (m_menu == null)
            return;
        m_menu.KeyReleased(DashEngine.KEY_UP);
        m_menu.KeyReleased(DashEngine.KEY_DOWN);
    }

    /**
     * Undoes the isMenu flag set by the constructor.
     */
    public void unload() {
        DashEngine.isMenu = false;
    }

    public void Resume() {
    }

    public void RequestStateChange(String state_name) {
        m_handler.RequestStateChange(state_name);
    }

    public void RequestDestroy() {
        // Drops the sub-state so this screen renders and handles keys again.
        m_AppState = null;
    }

    public Object getAsset(String asset_name) {
        return null;
    }

    /**
     * Chooses the next state from fromMultiplayer: 1 or 2 go to matchmaking, 3 or 4 go to rematch,
     * and any other value stops the sound and starts the game.
     */
    void nextState() {

        sGameCircuit pGC = DashEngine.m_gameCircuit;


        switch (pGC.fromMultiplayer) {
            case 1:
            case 2:
                RequestStateChange("gs_matchMaking");
                break;
            case 3:
            case 4:
                RequestStateChange("gs_rematch");
                break;
            default:
                DashResourceProvider.stopSound();
                RequestStateChange("gs_mainGame");
        }
    }
}
