/*
 * Shows a block of localized text, such as a notice, the about screen or the help pages, in a
 * bordered scrolling window, and handles the back and OK keys for it. Both constructors build the
 * text and then call init, which sizes the window from the screen and the frame images and creates
 * m_dst; setText must come after init. When m_isHelpTxt is set, left and right flip through four
 * help pages built by updateHelp. Update lifts the 250 ms flip block, and Render draws the text,
 * the page indicator, and a loading box once after each flip. Key presses either request a state
 * change or fall through to the scrolling text.
 */
import javax.microedition.lcdui.Graphics;

class gs_TextDisplay implements AppState, SPDefines
	{	
	
	// extra text to be displayed in certain game situations
	private String[] TXT_AUX1 = {
				"\n\nPlease note that pausing the game in the middle of a song will require you to quit or restart the song from the beginning.",
				"\n\nPor favor, note que pausar o jogo no meio de uma m\u00fasica requerer\u00e1 que voc\u00ea desista ou reinicie a m\u00fasica.",
				"\n\nPor favor observe que si pausas el juego durante una canci\u00f3n deber\u00e1 desistir o reiniciar la canci\u00f3n desde el inicio."
			};
	/**
	 * Used only on the help page whose resource ID equals the language's TXT_HELP2 value, followed
	 * by a blank line and TXT_AUX3.
	 */
	private String[] TXT_AUX2 = {
				"BASIC\n\nGet familiar with the songs in Basic difficulty. Each instrument has its own play style.\n\nADVANCED\n\nOnce unlocked, the User is able to play this more challenging difficulty.",
				"B\u00c1SICO\n\nFamiliarize-se com as m\u00fasicas no n\u00edvel B\u00e1sico. Cada instrumento tem sua pr\u00f3pria maneira de tocar.\n\nDIF\u00cdCIL\n\nUma vez desbloqueado, o jogador pode jogar neste n\u00edvel mais desafiador.",
				"BASICO\n\n Acostumbrese con las canciones en la dificultad basica. Cada instrumento pos\u00e9e su maniera de ser tocado.\n\nAVANZADO\n\nUna vez disponible, el usuario puede jugar esa dificultad m\u00e1s desafiante."
			};
	private String[] TXT_AUX3 = {
				"\n\nProgression\n\n- All songs are available in Basic difficulty. Play through Career in Basic to unlock Advanced difficulty.\n- To progress through the game you must play songs on both difficulty levels with all instruments.\n- Successfully completing a song in Career mode may unlock a Band Member Powerup and/or the next difficulty.\n- Try to play as many songs in either difficulty to see what you get.\n- When something is unlocked, it will be displayed at the post-song results screen.",
				"\n\nProgress\u00e3o\n\n- Todas as m\u00fasicas est\u00e3o dispon\u00edveis no n\u00edvel B\u00e1sico. Toque uma Carreira no n\u00edvel B\u00e1sico para destravar o n\u00edvel Dif\u00edcil.\n- Para progredir no jogo, voc\u00ea deve tocar m\u00fasicas nos dois n\u00edveis com todos os instrumentos.\n- Completar uma m\u00fasica com sucesso no modo Carreira pode destravar um Poder de Membro da Banda e/ou o pr\u00f3ximo n\u00edvel de dificuldade.\n- Tente tocar a maior quantidade de m\u00fasicas nos dois n\u00edveis para ver o que voc\u00ea consegue.\n- Quando algo \u00e9 desbloqueado, ele ser\u00e1 mostrado na tela de resultados logo ap\u00f3s a m\u00fasica.",
				"\n\nProgresi\u00f3n\n\n- Todas las canciones est\u00e1n disponibles en la dificultad Basica. Juegue el modo Carrera en el Basico para abrir la dificultad Avanzada\n- Para progredir en el juego debes tocar canciones en ambas dificultades con todos los instrumentos\n- Completar una canci\u00f3n satisfactoriamente en el modo Carrera puede abrir un Poder de Miembro de Grupo y/o la pr\u00f3xima dificultad.\n- Intente tocar lo m\u00e1ximo de canciones en cada dificultad para ver lo que consigues.\n- Cuando algo es abierto, ser\u00e1 exposto en la pantalla de resultados despu\u00e9s de la canci\u00f3n."
			};
	
	// delay before a new input can be entered
	public static final int GGSTD_INPUT_BLOCK_TIMER = 250;
	
	private DashScrollableText m_dst;
	private AppStateHandler m_handler;	
	/**
	 * Set to -1 once flipping is allowed again, otherwise it holds the app time of the last flip.
	 * The string constructor never sets it, so it starts at 0 and Update clears it as soon as app
	 * time passes 250.
	 */
	private long m_lastPageFlip;		// for avoiding double input
	private cTextBorder txtBorder;
	/**
	 * init resets this to false, so the caller must set it after construction; while it is true,
	 * OK stops sound and destroys the app.
	 */
	public boolean m_isQuitConfirm;
	/**
	 * Also reset by init; setting it turns on the page indicator and left/right flipping.
	 */
	public boolean m_isHelpTxt;
	/**
	 * Kept in the range 0 to m_numHelp - 1 by the wraparound in KeyPressed.
	 */
	public int m_helpPage;
	private int m_numHelp;
	private Graphics m_g;
	/**
	 * Starts true so the first Render draws the loading box, and each page flip sets it again.
	 */
	private boolean isDirty = true;
	
	/**
	 * When both names are equal, OK does not change state, and only the back key leaves.
	 */
	String m_prevState = "";
	String m_nextState = "";
	
	public gs_TextDisplay(AppStateHandler handler, String text, String prevState, String nextState)
		{
		m_prevState = prevState;
		m_nextState = nextState;
		init(handler);
		
		// m_dst exists only after init, so the text is set last.
		m_dst.setText(text);		
		}
	
	/**
	 * Picks the text by language, comparing the ID only with that language's own constant. For
	 * example, with language 1, only TXT_ABOUT_PT gets the version label and the MIDlet-Version
	 * property placed in front, and only TXT_HELP_PT gets TXT_AUX1 appended.
	 */
	public gs_TextDisplay(AppStateHandler handler, int textSPresID, String prevState, String nextState)
		{
		m_prevState = prevState;
		m_nextState = nextState;
		
		String txt;
		switch(DashResourceProvider.currentLanguage)
			{
			case 1:
				{ // Portuguese
				if (textSPresID == TXT_ABOUT_PT)
					txt = GameStrings.VERSION[DashResourceProvider.currentLanguage] + "\n" + DashEngine.getAppProperty("MIDlet-Version") + "\n\n" + DashResourceProvider.getString(textSPresID);
				else
					txt = DashResourceProvider.getString(textSPresID);
				
				if (textSPresID == TXT_HELP_PT)
					txt += TXT_AUX1[DashResourceProvider.currentLanguage];
				}
				break;
				
			case 2:
				{ // Spanish
				if (textSPresID == TXT_ABOUT_SP)
					txt = GameStrings.VERSION[DashResourceProvider.currentLanguage] + "\n" + DashEngine.getAppProperty("MIDlet-Version") + "\n\n" + DashResourceProvider.getString(textSPresID);
				else
					txt = DashResourceProvider.getString(textSPresID);
				
				if (textSPresID == TXT_HELP_SP)
					txt += TXT_AUX1[DashResourceProvider.currentLanguage];				
				}
				break;
				
			default:
				{ // English
				if (textSPresID == TXT_ABOUT)
					txt = GameStrings.VERSION[DashResourceProvider.currentLanguage] + "\n" + DashEngine.getAppProperty("MIDlet-Version") + "\n\n" + DashResourceProvider.getString(textSPresID);
				else
					txt = DashResourceProvider.getString(textSPresID);

				if (textSPresID == TXT_HELP)
					txt += TXT_AUX1[DashResourceProvider.currentLanguage];
				}
				break;
			}
		
		init(handler);
				
		m_dst.setText(txt);
		// Starts the 250 ms block, so a page flip cannot happen right after the screen opens.
		m_lastPageFlip = DashResourceProvider.getAppTime();
		}
	
	/**
	 * Resets the flags, sets the soft keys and creates the border, then fits the text window
	 * inside the screen area, shrunk by the frame.
	 */
	public void init(AppStateHandler handler)
		{  
		m_handler = handler;
		
		m_isQuitConfirm = false;
		
		m_isHelpTxt = false;
		m_helpPage = 0;
		
		txtBorder = new cTextBorder();
		
		DashEngine.setLeftSoftKey("");
		DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage]);
		
		m_numHelp = 4;	// help has 4 screens
		
		AEERect area = new AEERect(DashResourceProvider.getScreenArea());
		
		// The margin is the smaller of a quarter of the height and 20. On a 320 px tall screen,
		// 320/4 = 80 is capped to 20. If the shrunken height drops below 80, the full screen
		// height is used.
		int marginY = DashResourceProvider.getScreenHeight() / 4;
		if (marginY > 20)
			marginY = 20;
		
		area.dy -= marginY;	// leave a bit higher and lower
		if (area.dy < 80)
			area.dy = DashResourceProvider.getScreenHeight();
		
		// Same rule across: on a 240 px wide screen, 240/5 = 48 is capped to 20, so a 240 wide
		// area becomes 220. Below 100, the full width is used.
		int marginX = DashResourceProvider.getScreenWidth() / 5;
		if (marginX > 20)
			marginX = 20;
		
		area.dx -= marginX;	// leave a bit to left and right
		if (area.dx < 100)
			area.dx = DashResourceProvider.getScreenWidth();
		
		// Centers the reduced area: (240 - 220) / 2 = 10 px added to x.
		area.x += (DashResourceProvider.getScreenWidth() - area.dx) / 2;
		area.y += (DashResourceProvider.getScreenHeight() - area.dy) / 2;
		
		// shrink it so we don't overlap with the border
		int borderDX = DashResourceProvider.getImage(IMG_HELP_FRAME).getWidth();
		// The vertical inset adds the arrow icon's height to the frame's, leaving room for the
		// page indicator Render draws above the text.
		int borderDY = DashResourceProvider.getImage(IMG_HELP_FRAME).getHeight() + DashResourceProvider.getImage(IMG_DIF_ARWICON).getHeight();
		
		area.x += borderDX;
		// The inset applies on both sides, hence twice the border size.
		area.dx -= (borderDX * 2);
		
		area.y += borderDY;
		area.dy -= (borderDY * 2);
		
		m_dst = new DashScrollableText(area, txtBorder);		
		}
	
	/**
	 * Help page p shows the string whose resource ID is txtHelp + p, so the language's help
	 * strings must have consecutive IDs. Page 0 also gets TXT_AUX1 appended.
	 */
	public void updateHelp()
		{
		String temp = "";
		
		if (m_helpPage == 0)
			temp += TXT_AUX1[DashResourceProvider.currentLanguage];
		
		int txtHelp;
		int txtHelp2;
		
		switch(DashResourceProvider.currentLanguage)
			{
			case 1:
				{
					txtHelp = TXT_HELP_PT;
					txtHelp2 = TXT_HELP2_PT;
				}
				break;
				
			case 2:
				{
					txtHelp = TXT_HELP_SP;
					txtHelp2 = TXT_HELP2_SP;
				}
				break;
				
			default:
				{
					txtHelp = TXT_HELP;
					txtHelp2 = TXT_HELP2;
				}
				break;
			}
				
		
		// The page whose ID equals TXT_HELP2 gets the built-in difficulty and progression text
		// instead of its resource string.
		if (txtHelp + m_helpPage == txtHelp2)
			{
			temp += TXT_AUX2[DashResourceProvider.currentLanguage];
			temp += "\n\n";
			temp += TXT_AUX3[DashResourceProvider.currentLanguage];
			}
		
		
		if (txtHelp + m_helpPage == txtHelp2)
			m_dst.setText(temp);		
		else
			m_dst.setText(DashResourceProvider.getString(txtHelp + m_helpPage) + temp);
		}
	
	/**
	 * After more than 250 ms since the last flip, -1 re-enables flipping. Once it is -1, the test
	 * stays true, which is harmless.
	 */
	public void Update()
		{
		if (DashResourceProvider.getAppTime() - m_lastPageFlip > GGSTD_INPUT_BLOCK_TIMER)
			m_lastPageFlip = -1;
		
		m_dst.Update();						
		}
	
	/**
	 * The indicator is laid out right to left from the window's right edge: the arrow, then "pg N"
	 * with N one-based (page 0 shows "pg 1"), then a mirrored arrow, with 1 px gaps.
	 */
	public void Render(Graphics g) 
		{
		m_dst.Draw(g);
		
		if (m_isHelpTxt)
			{		
			AEERect area = m_dst.m_subWindow;
			DashImage img = DashResourceProvider.getImage(IMG_DIF_ARWICON);
			int ax = area.x + area.dx;
			int ay = area.y - 5;
			
			img.draw(g, ax, ay, Graphics.RIGHT | Graphics.TOP);
			ax -= img.getWidth() + 1;
			
			DashFont fnt = DashResourceProvider.getFont(FONT_RABBIT);
			fnt.drawString(g, "pg " + (m_helpPage + 1), ax, ay, Graphics.RIGHT | Graphics.TOP);			
			ax -= fnt.stringWidth("pg " + (m_helpPage + 1)) + 1;
			img.drawFlipped(g, ax, ay, 0, Graphics.RIGHT | Graphics.TOP);			
			}
		
		// A black box with the loading text is drawn at the top-left for one Render call after
		// creation or after a page flip, then cleared.
		if (isDirty)
			{
			DashFont f = DashResourceProvider.getFont(FONT_RABBIT);
			AEERect box = new AEERect(0, 0, f.stringWidth(GameStrings.LOADING[DashResourceProvider.currentLanguage]) + 2, f.getHeight() + 2);
			g.setColor(0, 0, 0);
			g.fillRect(box.x, box.y, box.dx, box.dy);
			f.drawString(g, GameStrings.LOADING[DashResourceProvider.currentLanguage], 1, 1, Graphics.LEFT | Graphics.TOP);
			isDirty = false;			
			}
	    }
	
	public boolean KeyPressed(int key)
		{
		// The right soft key always returns to the previous state before any quit or help handling.
		if (key == DashEngine.KEY_SOFTRIGHT)	// back
			{
			m_handler.RequestStateChange(m_prevState);
			return true;
			}
		
		// This branch does not return, so the key still goes through help handling and on to
		// m_dst, and the method returns false.
		if (DashEngine.avk_ok(key) && m_isQuitConfirm)
			{
			DashResourceProvider.stopSound();
			m_handler.RequestDestroy();
			}
		// OK on a notice that leads somewhere else goes on there. Help, about and credits lead
		// back to where they came from, so OK leaves them as they are.
		else if (DashEngine.avk_ok(key) && !m_nextState.equals(m_prevState))
			{
			m_handler.RequestStateChange(m_nextState);
			return true;
			}
		
		if (m_isHelpTxt)
			{
			// Left and right wrap around the 4 pages: back from page 0 goes to 3, and forward from 3
			// goes to 0. Within 250 ms of the last flip they are ignored.
			if (key == DashEngine.KEY_LEFT && m_lastPageFlip == -1)
				{
				// previous page
				m_helpPage--;
				if (m_helpPage < 0)
					m_helpPage = m_numHelp - 1;

				// Marks the screen for the loading box, restarts the 250 ms block, then rebuilds
				// the page text.
				isDirty = true;
				m_lastPageFlip = DashResourceProvider.getAppTime();
				updateHelp();				
				return true;
				}
			else
				{
				if (key == DashEngine.KEY_RIGHT && m_lastPageFlip == -1)
					{
					// next page
					m_helpPage++;
					if (m_helpPage > m_numHelp - 1)
						m_helpPage = 0;

					isDirty = true;
					m_lastPageFlip = DashResourceProvider.getAppTime();
					updateHelp();					
					return true;
					}
				}
			}
		// Any other key, such as up or down, goes to the scrolling text; the method returns false
		// even if the text used the key.
		m_dst.HandleAction(key);
		
		return false;
		}
	
	/**
	 * Releases are not handled here and are always reported as not consumed.
	 */
	public boolean KeyReleased(int key)
		{
		return false;
		}
	
	public void unload()
		{

		}
	
	public void Pause()
		{
		}
	
	public void Resume()
		{
		}
	
	}
