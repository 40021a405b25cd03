/*
 * Shows the end-of-song results screen and, outside practice mode in single-player games, records
 * the grade, unlocks powerups or the advanced difficulty, and offers Song Select, Retry or Main
 * Menu. The constructor does all bookkeeping once: it updates the shared SaveGame held by
 * DashEngine, writes it to storage, queues unlockItem entries and builds the menu. KeyPressed then
 * moves m_state from the results view (0) through each queued unlock (1) to the menu (2). Render
 * draws whichever view m_state selects and keeps the last view behind the menu. Update alternates
 * the player's and the opponent's score in multiplayer, and a yes/no overlay guards the move to
 * the main menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class gs_resultsScreen implements AppState, SPDefines {
    private boolean mainMenuPromptVisible = false;
    private DashEditBox mainMenuPrompt = null;
    private AEERect mainMenuPromptBox = null;
    public static final int UNLOCK_ITEM_PERIOD = 3000;
    public static final int PDZ_WIDESCREEN_LETTERBOX_HAX_DY = 126;
    int m_state; //0 overview, 1 unlock, 2 next action menu
    /**
     * Only meaningful in state 2: 0 keeps the results view behind the menu, 1 keeps the last
     * unlock view behind it.
     */
    int m_subState;
    /**
     * Source of score, maxCombo and hitQuality for drawing; the letter grade is read from
     * DashEngine.m_resultsData instead.
     */
    sResultsData m_results;
    long m_oppScore;
    DashFont m_fnt1;
    DashFont m_fnt2;
    AEERect m_resultsBox;
    boolean m_mp;
    boolean m_win;
    /**
     * Captured from DashEngine.m_resultsData in the constructor for the practice-mode and
     * canceled-upload checks.
     */
    sResultsData pRD;
    /**
     * Index of the judge entry drawn in the top row of the scrolling list; it steps back by one
     * each scroll cycle and wraps from 0 to 6.
     */
    int hitCursor;
    long hitScrollTime;
    /**
     * Set while the scroll phase is running, so the cursor steps exactly once when the cycle
     * returns to its hold phase.
     */
    boolean advance;
    /**
     * In multiplayer, chooses between the player's score (true) and the opponent's score (false);
     * Update flips it.
     */
    boolean m_show1pScore;
    /**
     * Zero until Update first runs in multiplayer, so in single-player games the score never
     * flips.
     */
    long m_scoreFlipTimer;
    /**
     * Start time of the 800 ms count-up animation of the score and max combo figures.
     */
    long m_activeT;

    DashMenu m_menu;
    cPauseBorder m_style;

    /**
     * Index into m_unlockedItems of the unlock being shown; it stays valid only because state 1 is
     * entered only when at least one item was queued.
     */
    int currUnlockShown;
    long unlockTimer;
    /**
     * True only when the constructor queued at least one unlock; it decides whether the first key
     * press shows unlocks or goes straight to the menu.
     */
    boolean unlockedSomething;

    /**
     * Type 1 is the difficulty unlock and type 3 a powerup whose val1 is its bit in
     * unlockedPowerUps. RenderUnlock also draws type 0 (val1 indexes DashEngine.m_songs) and type
     * 2, but the constructor adds only types 1 and 3.
     */
    public class unlockItem {
        int type;
        int val1;
    }

    /**
     * Holds unlockItem entries in the order they were unlocked, which is the order they are shown.
     */
    Vector m_unlockedItems = new Vector();

    AppStateHandler m_handler;

    //GString constants
    private String[] RESULT_SONGSELECT = { "Song Select", "Selecionar Música", "Seleccionar Canción" };
	/**
	 * Each string array is indexed by DashResourceProvider.currentLanguage: index 0 English, 1
	 * Portuguese, 2 Spanish, matching the judge image choice in RenderResults.
	 */
	private String[] RESULT_RETRY = { "Retry", "Tentar Novamente", "Inténtalo de Nuevo" };
	private String[] RESULT_MAINMENU = { "Main Menu", "Menu Principal","Menú Principal" };
	private String[] RESULT_NEWUNLOCK = { "new unlock", "novo desbloqueio","nuevo desbloqueo" };
	private String[] RESULT_FREEPLAYSONG = { "freeplay song", "música extra","canción extra" };
	private String[] RESULT_DIFFICULTY_1 = { "difficulty", "dificuldade","dificultad" };
	private String[] RESULT_DIFFICULTY_2 = { "advanced", "avançado","avanzado" };
	private String[] RESULT_NEWTOUR_1 = { "new tour!", "novo tour!","¡nuevo concierto!" };
	private String[] RESULT_NEWTOUR_2 = { "download from", "baixe pelo","descarga por el" };
	private String[] RESULT_NEWTOUR_3 = { "main menu", "menu principal","menú principal" };
	private String[] RESULT_POWERUP_1 = { "band member", "poder do","poder del" };
	private String[] RESULT_POWERUP_2 = { "powerup!", "membro da banda","miembro del grupo" };
	private String[] RESULT_RANDOMERASER = { "random eraser", "apagador aleatório","eliminador al azar" };
	private String[] RESULT_LANEERASER = { "lane eraser", "apagador de faixa","borrador de pista" };
	private String[] RESULT_ULTRAERASER = { "ultra eraser", "apagador ultra","eliminador ultra" };
	private String[] RESULT_HEALTHACCEL_1 = { "health", "acelerador","acelerador" };
	private String[] RESULT_HEALTHACCEL_2 = { "accelerator", "de energia","de energía" };
	private String[] RESULT_HEALTHUP = { "health up", "aumento de energia","aumento de energía" };
	private String[] RESULT_HEALTHDEFENDER_1 = { "health", "defensor","defensor" };
	private String[] RESULT_HEALTHDEFENDER_2 = { "defender", "de energia","de energía" };
	private String[] RESULT_PERFECTTIMING = { "perfect timing", "tempo perfeito","tiempo perfecto" };
	private String[] RESULT_YOUWIN = { "You Win!", "Vencedor!","¡Ganador!" };
	private String[] RESULT_YOULOSE = { "You Lose", "Perdedor","Perdedor" };
	private String[] RESULT_RESULTS = { "Results", "Resultados","Resultados" };
	private String[] RESULT_MAXCOMBO = { "MaxCombo", "MaxCombo","MaxCombo" };
	private String[] MAINMENU_CONFIRM = { "Are you sure?", "Tem certeza?","¿Está seguro?" };

    public gs_resultsScreen(AppStateHandler handler, sResultsData results) {
        // init must run first: it stores the handler and sets the right soft key to Next, which
        // later states replace with Menu.
        init(handler);
        m_style = new cPauseBorder("");

        sGameCircuit pGC = DashEngine.m_gameCircuit;
        // Any nonzero fromMultiplayer marks a multiplayer result; the value 6 is also excluded
        // from win/loss handling below and in RenderResults.
        m_mp = (pGC.fromMultiplayer != 0);
        m_win = pGC.mpWinner;

        m_state = 0;
        m_results = results;
        if (m_mp)
            m_oppScore = pGC.finalOppScore;
        m_show1pScore = true;
        m_scoreFlipTimer = 0;

        m_fnt1 = DashResourceProvider.getFont(FONT_PRIMARY);
        m_fnt2 = DashResourceProvider.getFont(FONT_SCORE_RR);
        pRD = DashEngine.m_resultsData;
        SaveGame pSG = DashEngine.m_savedGame;

        // The grade box is square, with sides 5/4 of the letter-grade image width, placed 20
        // pixels in and just below the title line. On screens narrower than 200 pixels it moves
        // down 1 and loses 2 pixels of height.
        int rBoxW = DashResourceProvider.getImage(IMG_LETTER_GRADES).getWidth() * 5 / 4;
        int rboxH = rBoxW;
        AEERect box = new AEERect(20, m_fnt1.getHeight() + 4, rBoxW, rboxH);
        m_resultsBox = box;
        if (DashResourceProvider.getScreenWidth() < 200) {
            box.y += 1;
            box.dy -= 2;
        }
        m_menu = null;
        hitScrollTime = 0;
        advance = false;

        // Multiplayer results never touch grades, unlocks or the menu, so m_menu stays null on
        // this path. A storage failure is swallowed so the screen still shows.
        if (m_mp) {
            //this result screen is from multiplayer, lets save win/loss stuff and get out
            if (pRD.canceledUpload == false && pGC.fromMultiplayer != 6) {
                if (m_win)
                    pSG.mpWins++;
                else
                    pSG.mpLosses++;
                try {
                    DashStorage.storeData(0, pSG.serialize());
                } catch (Throwable t) {
                }
            }
        } else {
            //unlock stuff, this isn't a multiplayer game

            if (pRD.practiceMode == false && (m_results.grade < pSG.grades[pSG.currDownloadPack][m_results.songSelected][pGC.instrumentID][pGC.difficultySelected]
                    || (pSG.unlockedPowerUps & 0x4F) != 0)) {
                // Entered only outside practice mode, and only when this run beat the stored grade
                // (lower grade values are better) or any bit in 0x4F of unlockedPowerUps is
                // already set.
                Song[] songs = DashEngine.m_songs;

                // The per-instrument slot keeps the best grade, so a worse run never overwrites
                // it.
                if (pSG.grades[pSG.currDownloadPack][m_results.songSelected][pGC.instrumentID][pGC.difficultySelected] > m_results.grade)
                    pSG.grades[pSG.currDownloadPack][m_results.songSelected][pGC.instrumentID][pGC.difficultySelected] = m_results.grade;

                //determine old minimum of the combined grade over all songs
                int oldMinGradeValue = 100;
                // Taken before this song's combined slot (instrument index 4) is recomputed, so it
                // is the minimum as it stood before this run. A pack with no songs leaves it at
                // 100.
                for (int i = 0; i < songs.length; i++) {
                    oldMinGradeValue = Math.min(
                            oldMinGradeValue,
                            pSG.grades[pSG.currDownloadPack][i][4][pGC.difficultySelected]);
                }

                // The combined grade is the instruments' point values scaled to 0..60, higher
                // being better. For example, grades 0, 2, 2 and 6 give 6+4+4+0 = 14 points, and
                // 14*10/4 = 35.
                int sum = 0;
                for (int i = 0; i < 4; i++)
                    sum += gradePointValue(pSG.grades[pSG.currDownloadPack][m_results.songSelected][i][pGC.difficultySelected]);
                sum = sum * 10 / 4;
                pSG.grades[pSG.currDownloadPack][m_results.songSelected][4][pGC.difficultySelected] = sum;

                //determine new minimum of the combined grade over all songs
                int minGradeValue = 100;
                // Comparing this minimum with the old one shows whether this run pushed the
                // weakest song across a threshold.
                for (int i = 0; i < songs.length; i++) {
                    minGradeValue = Math.min(
                            minGradeValue,
                            pSG.grades[pSG.currDownloadPack][i][4][pGC.difficultySelected]);
                }

                unlockedSomething = false;

                //unlock hard difficulty setting
                if (oldMinGradeValue <= 27 && pGC.difficultySelected == 0 && minGradeValue > 27) {
                    //unlock hard
                    unlockedSomething = true;
                    // The advanced difficulty has no stored flag. It unlocks only when the minimum
                    // crosses from 27 or below to above 27 on normal difficulty, so it is queued
                    // once.
                    unlockItem uitem = new unlockItem();
                    uitem.type = 1;
                    uitem.val1 = 0;
                    m_unlockedItems.addElement(uitem);
                }

                //unlock powerups

                //random eraser, normal 2 star
                if ((pSG.unlockedPowerUps & 0x80) == 0 && pGC.difficultySelected == 0 && pSG.currDownloadPack == 0
                        && minGradeValue > 5) {
                    // Each powerup requires its bit to be clear, pack 0, the matching difficulty
                    // and a minimum above its threshold. Setting the bit stops a second unlock,
                    // and val1 keeps the bit, which RenderUnlock maps to an icon frame.
                    pSG.unlockedPowerUps |= 0x80;
                    unlockedSomething = true;

                    unlockItem uitem = new unlockItem();
                    uitem.type = 3;
                    uitem.val1 = 0x80;

                    m_unlockedItems.addElement(uitem);
                }

                // lane eraser - normal 2 star
                if ((pSG.unlockedPowerUps & 0x1) == 0 && pGC.difficultySelected == 0 && pSG.currDownloadPack == 0
                        && minGradeValue > 5) {
                    pSG.unlockedPowerUps |= 0x1;
                    unlockedSomething = true;

                    unlockItem uitem = new unlockItem();
                    uitem.type = 3;
                    uitem.val1 = 1;

                    m_unlockedItems.addElement(uitem);
                }

                //health up - normal 3 star
                if ((pSG.unlockedPowerUps & 0x10) == 0 && pGC.difficultySelected == 0 && pSG.currDownloadPack == 0
                        && minGradeValue > 17) {
                    pSG.unlockedPowerUps |= 0x10;
                    unlockedSomething = true;

                    unlockItem uitem = new unlockItem();
                    uitem.type = 3;
                    uitem.val1 = 0x10;

                    m_unlockedItems.addElement(uitem);
                }

                //ultra eraser - normal 4 star
                if ((pSG.unlockedPowerUps & 0x2) == 0 && pGC.difficultySelected == 0 && pSG.currDownloadPack == 0
                        && minGradeValue > 37) {
                    pSG.unlockedPowerUps |= 0x2;
                    unlockedSomething = true;

                    unlockItem uitem = new unlockItem();
                    uitem.type = 3;
                    uitem.val1 = 0x2;

                    m_unlockedItems.addElement(uitem);
                }

                // healthaccel powerup - hard 2 star
                if ((pSG.unlockedPowerUps & 0x40) == 0 && pGC.difficultySelected == 1 && pSG.currDownloadPack == 0
                        && minGradeValue > 17) {
                    // Hard-difficulty powerups use thresholds 17, 27 and 37 against the
                    // hard-difficulty combined grades.
                    pSG.unlockedPowerUps |= 0x40;
                    unlockedSomething = true;

                    unlockItem uitem = new unlockItem();
                    uitem.type = 3;
                    uitem.val1 = 0x40;

                    m_unlockedItems.addElement(uitem);
                }

                //healthdefender - hard 3 star
                if ((pSG.unlockedPowerUps & 0x20) == 0 && pGC.difficultySelected == 1 && pSG.currDownloadPack == 0
                        && minGradeValue > 27) {
                    pSG.unlockedPowerUps |= 0x20;
                    unlockedSomething = true;

                    unlockItem uitem = new unlockItem();
                    uitem.type = 3;
                    uitem.val1 = 0x20;

                    m_unlockedItems.addElement(uitem);
                }

                //perfecttiming - hard 4 star
                if ((pSG.unlockedPowerUps & 0x4) == 0 && pGC.difficultySelected == 1 && pSG.currDownloadPack == 0
                        && minGradeValue > 37) {
                    pSG.unlockedPowerUps |= 0x4;
                    unlockedSomething = true;

                    unlockItem uitem = new unlockItem();
                    uitem.type = 3;
                    uitem.val1 = 0x4;

                    m_unlockedItems.addElement(uitem);
                }

                // Saves the grade and unlock changes together; a storage failure is ignored, and
                // the in-memory SaveGame keeps the changes.
                try {
                    DashStorage.storeData(0, pSG.serialize());
                } catch (Throwable t) {
                }
            }

            // Menu area starts at two thirds of the screen width and eight lines of FONT_RABBIT
            // tall, then is grown to at least 140x80, kept centered by shifting half the growth, and
            // clamped to the bottom of the screen.
            AEERect suggestedArea = new AEERect();
            // Starts just below the outline arrow image, leaving 4 pixels of space.
            suggestedArea.y = DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getHeight() + 4;
            suggestedArea.dy = (DashResourceProvider.getFont(FONT_RABBIT).getHeight()) * 8;

            suggestedArea.dx = DashResourceProvider.getScreenWidth() * 2 / 3;

            suggestedArea.x = DashResourceProvider.getScreenWidth() / 6;

            int minDX = 140;
            int minDY = 80;

            if (suggestedArea.dx < minDX) {
                int delta = minDX - suggestedArea.dx;
                suggestedArea.dx = minDX;
                suggestedArea.x -= delta / 2;
            }

            if (suggestedArea.dy < minDY) {
                int delta = minDY - suggestedArea.dy;
                suggestedArea.dy = minDY;
                // Moving up by half the growth keeps the area centred on its old midpoint; for
                // example, a height of 64 grows by 16 and moves up 8.
                suggestedArea.y -= delta / 2;

                if (suggestedArea.y + suggestedArea.dy > DashResourceProvider.getScreenHeight()) {
                    suggestedArea.y = DashResourceProvider.getScreenHeight() - suggestedArea.dy;
                }
            }

            DashImage frame = DashResourceProvider.getImage(IMG_HELP_FRAME);

            AEERect menuArea = new AEERect(suggestedArea);
            // Shrunk by the highlight frame on both sides and by one line of FONT_SONGSELECT plus 2,
            // then recentred horizontally.
            menuArea.dx -= frame.getWidth() * 2; //offset for highlight frame
            menuArea.x = (DashResourceProvider.getScreenWidth() - menuArea.dx) / 2;
            menuArea.dy -= frame.getHeight() * 2 + (DashResourceProvider.getFont(FONT_SONGSELECT).getHeight() + 2);

            // Adds half the leftover screen height to the y taken from the suggested area.
            menuArea.y += (DashResourceProvider.getScreenHeight() - menuArea.dy) / 2;
            // The ids 0, 1 and 2 given to the items are the values KeyPressed switches on after
            // HandleAction.
            m_menu = new DashMenu(menuArea, m_style);
            m_menu.addItem(RESULT_SONGSELECT[DashResourceProvider.currentLanguage], 0);
            m_menu.addItem(RESULT_RETRY[DashResourceProvider.currentLanguage], 1);
            m_menu.addItem(RESULT_MAINMENU[DashResourceProvider.currentLanguage], 2);
        }
        // Taken last, so the count-up animation starts when the screen is ready.
        m_activeT = DashResourceProvider.getAppTime();
    }

    /**
     * Converts a per-instrument grade, where 0 is best, into points: 0 gives 6, down to 5 giving
     * 1. Grades 6, 7 and any other value give 0.
     */
    public int gradePointValue(int grade) {
        switch (grade) {
        case 0:
            return 6;
        case 1:
            return 5;
        case 2:
            return 4;
        case 3:
            return 3;
        case 4:
            return 2;
        case 5:
            return 1;
        case 6:
            return 0;
        case 7:
            return 0;
        }
        return 0;
    }

    public void repeatHorizontally(Graphics g, DashImage img, int y, int frame, int align) {
    }

    public void Render(Graphics g) {
        // State 2 draws whichever view came before it, picked by m_subState, and then the menu on
        // top.
        if (m_state == 0) {
            RenderResults(g);
        } else if (m_state == 1) {
            RenderUnlock(g);
        } else {
            if (m_subState == 0)
                RenderResults(g);
            else
                RenderUnlock(g);
            RenderNextActionMenu(g);
        }

        //if the main menu prompt is visible, draw a generic yes/no prompt to go to the main menu
        if (mainMenuPromptVisible) {
            // The prompt is a full-width band three FONT_RABBIT lines tall at mid-screen. It is
            // filled white, then black inset by 1 pixel, which leaves a white 1-pixel border
            // around the centred question.
            int w = DashResourceProvider.getScreenWidth() / 2;
            int h = DashResourceProvider.getScreenHeight() / 2;
            int messageH = DashResourceProvider.getFont(FONT_RABBIT).getHeight() * 3;
            g.setColor(0xFFFFFF);
            g.fillRect(0, h - messageH / 2, w * 2, messageH);
            g.setColor(0x000000);
            g.fillRect(1, h - messageH / 2 + 1, w * 2 - 2, messageH - 2);
            DashResourceProvider.getFont(FONT_RABBIT).drawString(g, MAINMENU_CONFIRM[DashResourceProvider.currentLanguage], w, h,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public void RenderNextActionMenu(Graphics g) {
        m_menu.draw(g, Graphics.VCENTER | Graphics.HCENTER);
    }

    public void RenderUnlock(Graphics g) {
        sGameCircuit pGC = DashEngine.m_gameCircuit;
        sResultsData pRD = DashEngine.m_resultsData;
        Song[] pSV = DashEngine.m_songs;

        // Only f2 is used for the unlock texts; the FONT_DDR result is not kept.
        DashResourceProvider.getFont(FONT_DDR);
        DashFont f2 = DashResourceProvider.getFont(FONT_RABBIT);

        f2.drawString(g, RESULT_NEWUNLOCK[DashResourceProvider.currentLanguage], DashResourceProvider.getScreenWidth() / 2, 2, Graphics.TOP | Graphics.HCENTER);
        // Assumes currUnlockShown is a valid index; KeyPressed keeps it at most size-1.
        unlockItem uitem = (unlockItem) m_unlockedItems.elementAt(currUnlockShown);

        int x = DashResourceProvider.getScreenWidth() / 2;
        int y = DashResourceProvider.getScreenHeight() / 2;

        switch (uitem.type) {
        case 0:
            f2.drawString(g, RESULT_FREEPLAYSONG[DashResourceProvider.currentLanguage], x, y - 2, Graphics.BOTTOM | Graphics.HCENTER);
            f2.drawString(g, pSV[uitem.val1].songName, x, y + 2, Graphics.TOP | Graphics.HCENTER);
            break;
        case 1:
            f2.drawString(g, RESULT_DIFFICULTY_1[DashResourceProvider.currentLanguage], x, y - 2, Graphics.BOTTOM | Graphics.HCENTER);
            f2.drawString(g, RESULT_DIFFICULTY_2[DashResourceProvider.currentLanguage], x, y + 2, Graphics.TOP | Graphics.HCENTER);
            break;
        case 2:
            f2.drawString(g, RESULT_NEWTOUR_1[DashResourceProvider.currentLanguage], x, y - 2, Graphics.BOTTOM | Graphics.HCENTER);
            f2.drawString(g, RESULT_NEWTOUR_2[DashResourceProvider.currentLanguage], x, y + 2, Graphics.TOP | Graphics.HCENTER);
            f2.drawString(g, RESULT_NEWTOUR_3[DashResourceProvider.currentLanguage], x, y + 2 + f2.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
            break;
        case 3: {
            // The icon is centred on the screen middle. The two heading lines sit above it, the
            // lower one 2 pixels above the icon's top and the upper one a further font height plus
            // 2 above that. The name starts 2 pixels below the icon.
            int iconH = DashResourceProvider.getImage(IMG_PUICONS).getHeight();
            int iconY = y;

            f2.drawString(g, RESULT_POWERUP_1[DashResourceProvider.currentLanguage], x, y - iconH / 2 - (4 + f2.getHeight()), Graphics.BOTTOM | Graphics.HCENTER);
            f2.drawString(g, RESULT_POWERUP_2[DashResourceProvider.currentLanguage], x, y - iconH / 2 - 2, Graphics.BOTTOM | Graphics.HCENTER);
            y += iconH / 2;
            switch (uitem.val1) {
            case 1: //lane eraser
                DashResourceProvider.getImage(IMG_PUICONS).draw(g, x, iconY, 1, Graphics.VCENTER | Graphics.HCENTER);
                f2.drawString(g, RESULT_LANEERASER[DashResourceProvider.currentLanguage], x, y + 2, Graphics.TOP | Graphics.HCENTER);
                break;
            case 0x2: //ultra
                DashResourceProvider.getImage(IMG_PUICONS).draw(g, x, iconY, 2, Graphics.VCENTER | Graphics.HCENTER);
                f2.drawString(g, RESULT_ULTRAERASER[DashResourceProvider.currentLanguage], x, y + 2, Graphics.TOP | Graphics.HCENTER);
                break;
            case 0x4: //perfect timing
                DashResourceProvider.getImage(IMG_PUICONS).draw(g, x, iconY, 6, Graphics.VCENTER | Graphics.HCENTER);
                f2.drawString(g, RESULT_PERFECTTIMING[DashResourceProvider.currentLanguage], x, y + 2, Graphics.TOP | Graphics.HCENTER);
                break;
            case 0x10: //healthup
                DashResourceProvider.getImage(IMG_PUICONS).draw(g, x, iconY, 4, Graphics.VCENTER | Graphics.HCENTER);
                f2.drawString(g, RESULT_HEALTHUP[DashResourceProvider.currentLanguage], x, y + 2, Graphics.TOP | Graphics.HCENTER);
                break;
            case 0x20: //healthdefender
                DashResourceProvider.getImage(IMG_PUICONS).draw(g, x, iconY, 5, Graphics.VCENTER | Graphics.HCENTER);
                f2.drawString(g, RESULT_HEALTHDEFENDER_1[DashResourceProvider.currentLanguage], x, y + 2, Graphics.TOP | Graphics.HCENTER);
                f2.drawString(g, RESULT_HEALTHDEFENDER_2[DashResourceProvider.currentLanguage], x, y + 2 + f2.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
                break;
            case 0x40: //healthaccel
                DashResourceProvider.getImage(IMG_PUICONS).draw(g, x, iconY, 3, Graphics.VCENTER | Graphics.HCENTER);
                f2.drawString(g, RESULT_HEALTHACCEL_1[DashResourceProvider.currentLanguage], x, y + 2, Graphics.TOP | Graphics.HCENTER);
                f2.drawString(g, RESULT_HEALTHACCEL_2[DashResourceProvider.currentLanguage], x, y + 2 + f2.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
                break;
            case 0x80: //random
                DashResourceProvider.getImage(IMG_PUICONS).draw(g, x, iconY, 0, Graphics.VCENTER | Graphics.HCENTER);
                f2.drawString(g, RESULT_RANDOMERASER[DashResourceProvider.currentLanguage], x, y + 2, Graphics.TOP | Graphics.HCENTER);
                break; //random
            }
        }
            break;
        }
    }

    public void RenderResults(Graphics g) {
        sGameCircuit pGC = DashEngine.m_gameCircuit;
        sResultsData pRD = DashEngine.m_resultsData;

        DashFont font = m_fnt1;
        DashFont f2 = m_fnt2;
        int i;
        DashImage imgBorders;

        imgBorders = DashResourceProvider.getImage(IMG_RESULTS_BORDERS);
        repeatHorizontally(g, imgBorders, 0, 0, Graphics.TOP | Graphics.LEFT);

        int x;
        int y;

        y = 1;
        x = 1;

        /* Display "You Win" or "You Lose" */
        String title = "";
        // Win or lose is shown under the same conditions that recorded a win or loss in the
        // constructor; any other result is titled Results.
        if (m_mp == true && pGC.fromMultiplayer != 6 && pRD.canceledUpload == false) {
            if (m_win)
                title = RESULT_YOUWIN[DashResourceProvider.currentLanguage];
            else
                title = RESULT_YOULOSE[DashResourceProvider.currentLanguage];
        } else
            title = RESULT_RESULTS[DashResourceProvider.currentLanguage];

        font.drawString(g, title, x, y, Graphics.LEFT | Graphics.TOP);
        DashImage imgIcons = DashResourceProvider.getImage(IMG_INSTRUMENT_ICONS);
        // The instrument icon follows the title with a 2-pixel gap, using instrumentID as the
        // frame.
        imgIcons.draw(g, x + (2 + font.stringWidth(title)), y, pGC.instrumentID, Graphics.TOP | Graphics.LEFT);

        long currT = DashResourceProvider.getAppTime();
        String tmpStr;

        // Figures are right-aligned 20 pixels from the right edge, starting one and a half tag
        // heights down so they clear the multiplayer tag drawn at the top.
        y = DashResourceProvider.getImage(IMG_MP_TAGS).getHeight() * 3 / 2;
        x = DashResourceProvider.getScreenWidth() - 2 - 18;

        // With m_show1pScore false, the opponent's score and tag frame 1 replace the player's
        // score and tag frame 0. Update flips the choice every 2 seconds.
        if (m_mp == true && m_show1pScore == false && pRD.canceledUpload == false && pGC.fromMultiplayer != 6) {
            String tmpStr1;

            // Both scores share m_activeT, so after 800 ms each shows its full value whenever it
            // comes up.
            tmpStr1 = stringValue(slideValue(m_activeT, m_activeT + 800, currT, m_oppScore), -1);
            m_fnt2.drawString(g, tmpStr1, x, y, Graphics.TOP | Graphics.RIGHT);
            DashResourceProvider.getImage(IMG_MP_TAGS).draw(g, x, 1, 1, Graphics.TOP | Graphics.RIGHT);

        } else {
            tmpStr = stringValue(slideValue(m_activeT, m_activeT + 800, currT, m_results.score), -1);
            m_fnt2.drawString(g, tmpStr, x, y, Graphics.TOP | Graphics.RIGHT);

            if (m_mp == true)
                DashResourceProvider.getImage(IMG_MP_TAGS).draw(g, x, 1, 0, Graphics.TOP | Graphics.RIGHT);
        }

        // Grade 0 draws the first frame twice, to the left and to the right of the box centre;
        // other grades draw frame grade-1 centred.
        if (pRD.grade == 0) {
            DashResourceProvider.getImage(IMG_LETTER_GRADES).draw(g, m_resultsBox.x + m_resultsBox.dx / 2,
                    m_resultsBox.y + m_resultsBox.dy / 2, Graphics.VCENTER | Graphics.RIGHT);
            DashResourceProvider.getImage(IMG_LETTER_GRADES).draw(g, m_resultsBox.x + m_resultsBox.dx / 2,
                    m_resultsBox.y + m_resultsBox.dy / 2, Graphics.VCENTER | Graphics.LEFT);
        } else {
        	DashResourceProvider.getImage(IMG_LETTER_GRADES).draw(g, m_resultsBox.x + m_resultsBox.dx / 2,
                    m_resultsBox.y + m_resultsBox.dy / 2, pRD.grade - 1, Graphics.VCENTER | Graphics.HCENTER);
        }

        // The max combo row begins three score-font lines plus 4 pixels from the top.
        y = m_fnt2.getHeight() * 3 + 4;

        tmpStr = stringValue(slideValue(m_activeT, m_activeT + 800, currT, m_results.maxCombo), -1);
        m_fnt2.drawString(g, tmpStr, x, y, Graphics.TOP | Graphics.RIGHT);

        //maxCombo price tag
        int maxComboTxtOffset = font.stringWidth("ombo");
        x -= m_fnt2.stringWidth(tmpStr);
        x += maxComboTxtOffset;
        if (x > DashResourceProvider.getScreenWidth() - 2)
            x = DashResourceProvider.getScreenWidth() - 2;
        font.drawString(g, RESULT_MAXCOMBO[DashResourceProvider.currentLanguage], x, y - (font.getHeight() / 2 + 2), Graphics.TOP | Graphics.RIGHT);

        y += m_fnt2.getHeight() + 2;
        repeatHorizontally(g, imgBorders, y, 1, Graphics.TOP | Graphics.LEFT);
        y += imgBorders.getHeight() * 3 / 4;
        repeatHorizontally(g, imgBorders, DashResourceProvider.getScreenHeight(), 2, Graphics.BOTTOM | Graphics.LEFT);

        // The judge counts fill the band between the lower border and the soft key line, including
        // 1/8 of a border height and 2 pixels of spacing.
        int middle_start = y;
        int middle_end = DashResourceProvider.getScreenHeight()
                - (imgBorders.getHeight() / 8 + DashEngine.softkeyFont.getHeight() + 2);
        int middle_height = middle_end - middle_start;

        DashImage imgJudge;
        // Language 1 uses the Portuguese judge labels and 2 the Spanish ones; any other value uses
        // the default image.
        switch (DashResourceProvider.currentLanguage) {
        case 1:
            imgJudge = DashResourceProvider.getImage(IMG_JUDGE_PT);
            break;
        case 2:
            imgJudge = DashResourceProvider.getImage(IMG_JUDGE_ES);
            break;
        default:
            imgJudge = DashResourceProvider.getImage(IMG_JUDGE);
            break;
        }
        int judgeMargin = DashResourceProvider.getScreenWidth() / 30;
        // Each cell holds a judge label and room for three digits plus 2 pixels; the row and
        // column counts are how many such cells fit in the band and across the screen.
        int judgeItemW = imgJudge.getWidth(0) + f2.stringWidth("000") + 2;
        int judgeItemH = m_fnt2.getHeight() + 3;
        int judgeDY = middle_height;
        int numRows = judgeDY / judgeItemH;
        int numCols = DashResourceProvider.getScreenWidth() / judgeItemW;
        int row;
        int col;

        // Seven rows hold all seven judge entries, so a single column is enough and the layout
        // never scrolls.
        if (numRows >= 7)
            numCols = 1;

        if (numCols == 1) {
            judgeItemW = DashResourceProvider.getScreenWidth() - judgeMargin;
        }

        //no hit scroll?
        if (numCols != 1 || numRows >= 7) {
            row = 0;
            col = 0;
            int jx;
            int jy;

            // Cells fill column by column, top to bottom, and the whole grid is centred in the
            // band. Drawing stops once columns run out, so no more than numRows*numCols entries
            // appear.
            for (i = 0; i < 7; i++) {
                jx = DashResourceProvider.getScreenWidth() / 2 - numCols * judgeItemW / 2 + col * judgeItemW;
                jy = y + judgeDY / 2 - numRows * judgeItemH / 2 + row * judgeItemH;
                imgJudge.draw(g, jx, jy + judgeItemH / 2, i, Graphics.VCENTER | Graphics.LEFT);
                f2.drawString(g, "" + m_results.hitQuality[i], jx + judgeItemW - 4, jy, Graphics.TOP | Graphics.RIGHT);

                if (row + 1 == numRows) {
                    row = 0;
                    col++;
                } else {
                    row++;
                }
                if (col >= numCols)
                    break;
            }
        }
        //if it will scroll, lets scroll it
        else {
            // The scroll clock starts the first time this branch draws, not when the screen opens.
            if (hitScrollTime == 0)
                hitScrollTime = DashResourceProvider.getAppTime();

            long holdPeriod = 4000;
            long scrollPeriod = 2000;

            // Each 6-second cycle holds for 4 seconds, then slides every row down by one cell over
            // 2 seconds. For example, at dt = 5000 the offset is judgeItemH*1000/2000, half a row.
            long dt = DashResourceProvider.getAppTime() - hitScrollTime;
            dt %= (holdPeriod + scrollPeriod);

            int yScroll = 0;

            if (dt > holdPeriod) {
                yScroll = (int) (judgeItemH * (dt - holdPeriod) / scrollPeriod);
                advance = true;
            } else {
                // When the cycle wraps back to the hold phase, the cursor steps back one entry.
                // The list then shows the earlier entry on top, with the others one row lower,
                // where the slide left them.
                if (advance == true) {
                    advance = false;
                    hitCursor--;
                    if (hitCursor < 0)
                        hitCursor = 6;
                }
            }

            int currDrawIdx = hitCursor;
            int jx;
            int jy;

            // Clipping to the band hides rows pushed below it by the slide; the caller's clip is
            // restored afterwards.
            AEERect saveClip = new AEERect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            g.setClip(0, y, DashResourceProvider.getScreenWidth(), judgeDY);
            for (i = 0; i < numRows; i++) {
                jx = DashResourceProvider.getScreenWidth() / 2 - 1 * judgeItemW / 2 + 0 * judgeItemW;
                jy = y + judgeDY / 2 - numRows * judgeItemH / 2 + i * judgeItemH;
                jy += yScroll;
                imgJudge.draw(g, jx, jy + judgeItemH / 2, currDrawIdx, Graphics.VCENTER | Graphics.LEFT);
                f2.drawString(g, "" + m_results.hitQuality[currDrawIdx], jx + judgeItemW - 4, jy, Graphics.TOP | Graphics.RIGHT);

                // Wrapping after index 6 keeps the seven entries in a continuous loop.
                if (++currDrawIdx >= 7)
                    currDrawIdx = 0;
            }
            g.setClip(saveClip.x, saveClip.y, saveClip.dx, saveClip.dy);
        }
    }

    public void Update() {
        // The flip timer starts on the first Update in multiplayer; in single-player games it
        // stays 0 and the check below never passes.
        if (m_mp == true && m_scoreFlipTimer == 0)
            m_scoreFlipTimer = DashResourceProvider.getAppTime();

        if (m_scoreFlipTimer != 0 && DashResourceProvider.getAppTime() - m_scoreFlipTimer > 2000) {
            // Restarting the timer from the current time gives one flip per period of just over 2
            // seconds.
            m_show1pScore = !m_show1pScore;
            m_scoreFlipTimer = DashResourceProvider.getAppTime();
        }
    }

    public void Pause() {
    }

    public void Resume() {
    }

    public boolean KeyPressed(int key) {
        if (mainMenuPromptVisible) {
            // While the prompt is up it takes all keys: the left soft key or select confirm and go
            // to the main menu, the right soft key cancels and restores the menu soft key, and any
            // other key is left unhandled.
            if (key == DashEngine.KEY_SOFTLEFT || key == DashEngine.KEY_SELECT) {
                mainMenuPromptVisible = false;
                DashEngine.setLeftSoftKey("");
                DashEngine.setRightSoftKey("");
                m_handler.RequestStateChange("gs_mainMenu");
            } else if (key == DashEngine.KEY_SOFTRIGHT) {
                mainMenuPromptVisible = false;
                DashEngine.setLeftSoftKey("");
                DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_MENU[DashResourceProvider.currentLanguage]);
            } else {
                return false;
            }
            return true;
        }

        sGameCircuit pGC = DashEngine.m_gameCircuit;

        // In multiplayer, state 0 accepts no OK or right-soft-key action here, and m_menu is null,
        // so such keys return false.
        if (DashEngine.avk_ok(key) || key == DashEngine.KEY_SOFTRIGHT) {
            if (m_state == 0) {
                if (m_mp == false) {
                    if (unlockedSomething == true) {
                        // Starts at the first queued unlock; the right soft key still reads Next
                        // until the last unlock has been passed.
                        m_state = 1;
                        m_subState = 0;
                        currUnlockShown = 0;
                        unlockTimer = DashResourceProvider.getAppTime();
                    } else {
                        // With nothing unlocked, the results view stays behind the menu
                        // (m_subState 0).
                        DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_MENU[DashResourceProvider.currentLanguage]);
                        m_state = 2;
                        m_subState = 0;
                    }
                    return true;
                }
            } else if (m_state == 1) //unlocking
            {
                // The last unlock stays behind the menu (m_subState 1), so currUnlockShown must
                // not move past it.
                if (currUnlockShown >= m_unlockedItems.size() - 1) {
                    DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_MENU[DashResourceProvider.currentLanguage]);
                    m_state = 2;
                    m_subState = 1;
                } else {
                    currUnlockShown++;
                    unlockTimer = DashResourceProvider.getAppTime();
                }

                // The right soft key stops here so it does not also reach the menu below; the OK
                // key falls through and is passed to the menu as well.
                if (key == DashEngine.KEY_SOFTRIGHT)
                    return true;
            } else {
                // In the menu, the right soft key opens the main-menu confirmation instead of
                // acting on the menu.
                if (key == DashEngine.KEY_SOFTRIGHT) {
                    mainMenuPromptVisible = true;
                    DashEngine.setLeftSoftKey(GameStrings.TXT_SOFTKEY_YES[DashResourceProvider.currentLanguage]);
                    DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_NO[DashResourceProvider.currentLanguage]);
                    return true;
                } else {
                    int result = m_menu.HandleAction(key);
                    switch (result) {
                    case 0: // to song select
                        m_handler.RequestStateChange("gs_SongSelect");
                        return true;
                    case 1: // retry
                        // The sound is stopped before the game state restarts the song.
                        DashResourceProvider.stopSound(); 
                            m_handler.RequestStateChange("gs_mainGame");
                        return true;
                    case 2: // main menu
                        mainMenuPromptVisible = true;
                        DashEngine.setLeftSoftKey(GameStrings.TXT_SOFTKEY_YES[DashResourceProvider.currentLanguage]);
                        DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_NO[DashResourceProvider.currentLanguage]);
                        return true;
                    }
                }
            }
        }

        // Keys not consumed above, such as navigation keys, are passed to the menu here; in
        // multiplayer the menu is null and this is skipped.
        if (m_menu != null) {
            m_menu.HandleAction(key);
        }

        return false;
    }

    public boolean KeyReleased(int key) {
        // Every release is reported as handled; releases have no effect on this screen.
        return true;
    }

    public void init(AppStateHandler handler) {
        m_handler = handler;
        DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_NEXT[DashResourceProvider.currentLanguage]);
    }

    //given a start and end time for a slide transition and the value, return the current slide value correspoding to currT
    public int slideValue(long startT, long endT, long currT, long value) {
        // Interpolates linearly from 0 to value over the time window and clamps at both ends. For
        // example, value 12000 with a window from 1000 to 1800 gives 12000*200/800 = 3000 at time
        // 1200. The long product is cast to int.
        int result = 0;

        if (currT < startT)
            result = 0;
        else if (currT >= endT)
            result = (int) value;
        else
            result = (int) (value * (currT - startT) / (endT - startT));

        return result;
    }

    //return the string rep of value, with commas
    public static String stringValue(int value, int numDigits) {
        // Pads with leading zeros up to numDigits; a negative numDigits, as all callers here pass,
        // never pads.
        String txtResult = "" + value;
        int numToPrepend = numDigits - txtResult.length();
        if (numToPrepend > 0) {
            for (int i = 0; i < numToPrepend; i++)
                txtResult = "0" + txtResult;
        }

        if (txtResult.length() > 3) {
            // Works for non-negative values. Each insert counts back from the current end, adding
            // i to skip the commas already inserted. For "1234567": the first insert at 7-3 = 4
            // gives "1234,567", then at 8-7 = 1 gives "1,234,567".
            int numCommas = (txtResult.length() - 1) / 3;

            StringBuffer buftxtResult = new StringBuffer(txtResult);

            for (int i = 0; i < numCommas; i++) {
                buftxtResult.insert(buftxtResult.length() - (3 * (i + 1) + 1 * i), ",");
            }

            txtResult = buftxtResult.toString();
        }

        return txtResult;
    }
    
    public void unload()
    {
    	// Clears DashEngine's shared isMenu flag as this state is unloaded.
    	DashEngine.isMenu = false;
    }
}
