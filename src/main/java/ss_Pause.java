/*
 * Pause overlay drawn over gameplay, with a menu of a close item, a silence on/off toggle, a help
 * item and a return-to-main-menu item. The constructor grows the suggested area to a minimum size
 * and fits the menu inside the frame borders and the title line. KeyPressed closes the overlay
 * through the handler, opens help, or shows a yes/no prompt before leaving for the main menu.
 * Changing the silence option saves the sound preference at once. The handler is cast to
 * gs_mainGame to read its multiplayer flag, which sets the right soft key label.
 */
import javax.microedition.lcdui.Graphics;

public class ss_Pause implements AppState, SPDefines {

        private AEERect area;
        /**
         * Last action ID picked from the menu, other than the silence options.
         */
        private int m_menuSelection;
        private DashMenu m_menu;
        private cPauseBorder m_style;
        public AppStateHandler m_handler;
        /**
         * Localised strings indexed by currentLanguage, with three languages in the same order in
         * every array.
         */
        private String[] PAUSE_TITLE = {"PAUSE", "PAUSA", "PAUSA"};
        private String[] PAUSE_SILENCE = {"SILENCE", "SILÊNCIO", "SILENCIO"};
        private String[] PAUSE_ON = {"ON", "LIGADO", "ENCENDIDO"};
        private String[] PAUSE_OFF = {"OFF", "DESLIG.", "APAGADO"};
        private String[] PAUSE_NETWORKMENU = {"NETWORK MENU", "MENU DE REDE", "MENÚ DE RED"};
        private String[] PAUSE_MAINMENU = {"MAIN MENU", "MENU PRINCIPAL", "MENÚ PRINCIPAL"};
        private String[] MAINMENU_CONFIRM = {"Are you sure?", "Tem certeza?", "¿Está seguro?"};
        /**
         * True while the leave-to-main-menu confirmation is shown; KeyPressed then acts only on
         * the soft keys and select.
         */
        private boolean mainMenuPromptVisible = false;

        /**
         * Sets the right soft key to quit in multiplayer or to restart otherwise; KeyPressed
         * restores the same label after the prompt is cancelled.
         */
        public void init(AppStateHandler handler) {
                m_handler = handler;
                if (((gs_mainGame) m_handler).m_mp) {
                        DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_QUIT[DashResourceProvider.currentLanguage]);
                } else {
                        DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_RESTART[DashResourceProvider.currentLanguage]);
                }
        }

        /**
         * Enforces a minimum size of 130 by 80. A short dimension grows to the minimum and shifts
         * back by half the growth to stay centred; for example, dx 100 becomes 130 and x moves
         * left by 15.
         */
        public ss_Pause(AEERect suggestedArea, AppStateHandler handler) {
                final int minDX = 130;
                final int minDY = 80;

                init(handler);

                m_style = new cPauseBorder(PAUSE_TITLE[DashResourceProvider.currentLanguage]);

                if (suggestedArea.dx < minDX) {
                        int delta = minDX - suggestedArea.dx;
                        suggestedArea.dx = minDX;
                        suggestedArea.x -= (delta / 2);
                }
                if (suggestedArea.dy < minDY) {
                        int delta = minDY - suggestedArea.dy;
                        suggestedArea.dy = minDY;
                        suggestedArea.y -= (delta / 2);

                        // After the height grows, the box is pushed up if its bottom would pass
                        // the screen's bottom edge.
                        if (suggestedArea.y + suggestedArea.dy > DashResourceProvider.getScreenHeight()) {
                                suggestedArea.y = DashResourceProvider.getScreenHeight() - suggestedArea.dy;
                        }
                }

                DashImage frame = DashResourceProvider.getImage(IMG_HELP_FRAME);
                AEERect menuArea = new AEERect(suggestedArea.x, suggestedArea.y, suggestedArea.dx, suggestedArea.dy);
                // The menu area loses one frame width on each side and, vertically, two frame
                // heights plus the title font line and 2 pixels.
                menuArea.dx -= frame.getWidth() * 2;
                menuArea.x += frame.getWidth();
                menuArea.dy -= frame.getHeight() * 2 + DashResourceProvider.getFont(FONT_SONGSELECT).getHeight() + 2;
                // Centres the shrunken menu area vertically on the screen, ignoring the suggested
                // y.
                menuArea.y = (DashResourceProvider.getScreenHeight() - menuArea.dy) / 2;



                m_menu = new DashMenu(menuArea, m_style);


                int sx;

                sx = -menuArea.dx - frame.getWidth() - 10;
                menuArea.x = sx;



                // Items 0, 1 and 2 return their action IDs. The silence item has ID -1, and
                // KeyPressed treats its options 3 (silence on) and 4 (silence off) as the values
                // to save.
                DashMenuItem dmi = new DashMenuItem(GameDefines.SSPause_strings[0][DashResourceProvider.currentLanguage], 0, menuArea.dx,
                        m_style.getFont());
                m_menu.addMenuItem(dmi);

                dmi = new DashMenuItem(PAUSE_SILENCE[DashResourceProvider.currentLanguage], -1, menuArea.dx, m_style.getFont());
                dmi.addOption(PAUSE_ON[DashResourceProvider.currentLanguage], 3);
                dmi.addOption(PAUSE_OFF[DashResourceProvider.currentLanguage], 4);

                SavePrefs pSP = DashEngine.m_savedPrefs;
                // Preselects option index 1 (silence off) when sound is on and index 0 (silence
                // on) when it is off.
                dmi.setSelected(pSP.prefSoundOn ? 1 : 0);
                m_menu.addMenuItem(dmi);


                dmi = new DashMenuItem(GameDefines.SSPause_strings[1][DashResourceProvider.currentLanguage], 1, menuArea.dx,
                        m_style.getFont());
                m_menu.addMenuItem(dmi);

                boolean networkMenu = false;
                dmi = new DashMenuItem(networkMenu ? PAUSE_NETWORKMENU[DashResourceProvider.currentLanguage] : PAUSE_MAINMENU[DashResourceProvider.currentLanguage], 2, menuArea.dx, m_style.getFont());
                m_menu.addMenuItem(dmi);

                m_menuSelection = 0;
        }

        /**
         * The confirmation is a full-width band three font lines tall, centred vertically: a white
         * fill, then a black fill one pixel in that leaves a white border, then the centred
         * message. For a 208-pixel screen and 12-pixel font, the band runs from y 86 with height
         * 36.
         */
        public void Render(Graphics g) {
                m_menu.draw(g, Graphics.VCENTER | Graphics.HCENTER);

                if (mainMenuPromptVisible) {
                        int w = DashResourceProvider.getScreenWidth() / 2;
                        int h = DashResourceProvider.getScreenHeight() / 2;

                        int messageH = DashResourceProvider.getFont(FONT_RABBIT).getHeight() * 3;

                        g.setColor(0xFFFFFF);
                        g.fillRect(0,
                                (h - (messageH / 2)), w * 2, messageH);

                        g.setColor(0x000000);
                        g.fillRect(1,
                                (h - (messageH / 2)) + 1, (w * 2) - 2, messageH - 2);

                        DashResourceProvider.getFont(FONT_RABBIT).drawString(g, MAINMENU_CONFIRM[DashResourceProvider.currentLanguage],
                                w, h, Graphics.VCENTER | Graphics.HCENTER);
                }
        }

        public void Update() {
                m_menu.updateAnim();
        }

        public void Resume() {
        }

        /**
         * Clears any held up or down key in the menu.
         */
        public void Pause() {
                m_menu.KeyReleased(DashEngine.KEY_UP);
                m_menu.KeyReleased(DashEngine.KEY_DOWN);
        }

        /**
         * Key releases are ignored.
         */
        public boolean KeyReleased(int key) {
                return (true);
        }

        /**
         * Returns true only for keys that act on the prompt or close the overlay; menu keys return
         * false even when the menu acted on them.
         */
        public boolean KeyPressed(int key) {
                // While the prompt is shown, the left soft key or select confirms and leaves for the
                // main menu. The right soft key cancels and restores the softkeys. Every other key
                // is swallowed.
                if (mainMenuPromptVisible) {
                        if ((key == DashEngine.KEY_SOFTLEFT) || (key == DashEngine.KEY_SELECT)) {
                                mainMenuPromptVisible = false;
                                // Blanks the Yes/No labels set for the prompt before the state
                                // change.
                                DashEngine.setLeftSoftKey("");
                                DashEngine.setRightSoftKey("");
                                m_handler.RequestStateChange("gs_mainMenu");

                                return (true);
                        }
                        if (key == DashEngine.KEY_SOFTRIGHT) {
                                mainMenuPromptVisible = false;
                                DashEngine.setLeftSoftKey("");
                                // Restores the same right soft key label that init sets.
                                if (((gs_mainGame) m_handler).m_mp) {
                                        DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_QUIT[DashResourceProvider.currentLanguage]);
                                } else {
                                        DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_RESTART[DashResourceProvider.currentLanguage]);
                                }

                                return (true);
                        }
                        return (false); //disable all other buttons while showing prompt
                } else if (key == DashEngine.KEY_SOFTRIGHT) {
                        // Outside the prompt, the right soft key closes the pause.
                        m_handler.RequestDestroy();
                        return (true);
                } else {
                        boolean doSndSave = false;
                        int retVal = -1;
                        // On OK, a silence option (3 or 4) falls through to the save below; any
                        // other ID runs its action and returns without saving.
                        if (DashEngine.avk_ok(key)) {
                                doSndSave = true;
                                retVal = m_menu.HandleAction(key);
                                if (retVal == -1) {
                                        return false;
                                }

                                switch (retVal) {
                                        case 3:
                                        case 4:
                                                break;
                                        default:
                                                m_menuSelection = retVal;
                                                switch (m_menuSelection) {
                                                        case 0: //continue
                                                                m_handler.RequestDestroy();
                                                                doSndSave = false;
                                                                break;
                                                        case 1: //help
                                                                m_handler.RequestStateChange("gs_Help");
                                                                break;
                                                        case 2: //menu
                                                                // Shows the confirmation instead of leaving at once,
                                                                // with Yes and No on the soft keys.
                                                                mainMenuPromptVisible = true;
                                                                DashEngine.setLeftSoftKey(GameStrings.TXT_SOFTKEY_YES[DashResourceProvider.currentLanguage]);
                                                                DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_NO[DashResourceProvider.currentLanguage]);
                                                                break;
                                                }
                                                return false;
                                }
                        } else {
                                // Other keys still drive the menu; -1 means it returned no item
                                // ID, and nothing more is done.
                                retVal = m_menu.HandleAction(key);
                                if (retVal == -1) {
                                        return false;
                                }

                                // Left/right change the silence option without OK, and that
                                // change is saved too.
                                if ((key == DashEngine.KEY_LEFT) || (key == DashEngine.KEY_RIGHT)) {
                                        doSndSave = true;
                                }
                        }

                        if (doSndSave == true) {
                                // Failures here are swallowed, so if storing fails the in-memory
                                // preference and sound state have already changed and stay
                                // changed.
                                try {
                                        // Option 3 is "silence on", option 4 is "silence off"
                                        if (retVal == 3) {
                                                SavePrefs pSP = DashEngine.m_savedPrefs;
                                                pSP.prefSoundOn = false;
                                                DashResourceProvider.setSound(false);
                                                // Saves the serialized preferences under record ID
                                                // 1.
                                                DashStorage.storeData(1, pSP.serialize());
                                        } else if (retVal == 4) {
                                                SavePrefs pSP = DashEngine.m_savedPrefs;
                                                pSP.prefSoundOn = true;
                                                DashResourceProvider.setSound(true);
                                                DashStorage.storeData(1, pSP.serialize());
                                        }
                                } catch (Throwable t) {
                                }
                        }
                }
                return false;
        }

        public void unload() {
        }
}
