import javax.microedition.lcdui.Graphics;

// This represents the Difficulty Select screen.  The possible difficulties (Basic / Advanced)
//
public class gs_DifficultySelect implements SPDefines,AppState
{
	// Store a pointer to the current Game Circuit
	//
	sGameCircuit		pGC;

	// Draw the screen with this border
	//
	cPauseBorder		m_style;

	// Which difficulty do we have highlighted? 0 or 1
	//
	int			cursor;
	
	// Is the advanced difficulty unlocked? This requires a grade above 27 on
	// every song
	//
	boolean 	advUnlocked;

	// Handler used to switch to the next screen
	//
	AppStateHandler	m_handler;
	
	//////////////////////////////////////////////////////////////////////////////////////////

	// Constructor (Pass the app state handler)
	//
	public gs_DifficultySelect(AppStateHandler handler)
	{
		// Runs before anything else so m_handler is set and the Back soft key label is shown as
		// soon as the screen exists.
		init(handler);
		
		// Keep track of the current game circuit
		//
		pGC = DashEngine.m_gameCircuit;
		
		// Build our screen border
		AEERect	area = new AEERect();
		
		// Size it to fit 1/2 of the screen
		area.dx = DashResourceProvider.getScreenWidth()/2;
		// Half the screen in each direction; on a 176x208 screen this gives an 88x104 area before
		// the minimum below is applied.
		area.dy = DashResourceProvider.getScreenHeight()/2;
		
		// Clip/bulge at certain sizes
		if (area.dx < 100) area.dx = 100;
		// Neither side is ever smaller than 100, so on screens under 200 pixels the area can be
		// wider or taller than half the screen.
		if (area.dy < 100) area.dy = 100;

		// Center the area we chose
		area.x = (DashResourceProvider.getScreenWidth()/2)-(area.dx/2);
		// Centres the area, so it has a negative origin when the screen is narrower than the 100
		// minimum.
		area.y = (DashResourceProvider.getScreenHeight()/2)-(area.dy/2);

		// Default to basic mode
		cursor = 0;
		
		/////////////////////////////////////////////////////////////
		// Determine if Advanced Difficulty is unlocked or not
		
		// Default to locked
		//
		advUnlocked = false;

		// Grab the current saved game
		//
		SaveGame pSG = DashEngine.m_savedGame;

		// The grade we'll be tracking
		//
		int		checkGrade, minGrade = 100;
		
		// Check every song and store its grade in checkGrade.
		// If the grade is below the current minimum grade, re-assign it
		// If it's equal, keep it. If it's higher, ignore it
		
		Song[] songs = DashEngine.m_songs;
		
		// The loop covers m_songs.length songs, so the grades table for the current pack must hold
		// at least that many entries.
		for (int i=0;i<songs.length;i++)
		{
			// Only the grade stored at index [4][0] of each song is checked; the other grade slots
			// for that song play no part in unlocking.
			checkGrade = pSG.grades[pSG.currDownloadPack][i][4][0];
			// minGrade starts at 100, so a song list with no entries leaves it at 100 and Advanced
			// unlocks.
			minGrade = Math.min(minGrade,checkGrade);
		}

		// Unlock only if the lowest grade is above 27
		//
		if (minGrade > 27)
		{
			// Every song has a high enough grade, we can play Advanced
			//
			advUnlocked = true;
		}
	}
	
	/**
	 * This constructor leaves pGC and m_handler null, so KeyPressed will fail until the other
	 * constructor or init has run.
	 */
	public gs_DifficultySelect()
	{
		// Do nothing
	}
	
	////////////////////////////////////////////////////////////////////////////////////////

	// Render the screen
	//
	public void Render(Graphics g)
	{
		// Pointers to the higlighted font and the non-highlighted font
		//
		DashFont	pFont;
		DashFont	pFontInactive;

		// Get the unhighlighted font always
		//
		pFont = DashResourceProvider.getFont(FONT_DDR);

		// Check if the Advanced difficulty is unlocked. If it is,
		// use the same menu item font for it,
		// otherwise, use a greyed out font for the Advanced item
		//
		if (advUnlocked)
		{
			pFontInactive = pFont;
		}
		else
		{
			// The locked Advanced entry is drawn with FONT_DDR_GREY, while Basic and an unlocked
			// Advanced both use FONT_DDR.
			pFontInactive = DashResourceProvider.getFont(FONT_DDR_GREY);
		}

		// Draw the bar over the correct menu item
		//
		g.setColor(DashEngine.MAKE_RGB(255,255,0));

		if (cursor == 0)
		{
			// The bar is sized from pFont even for the Advanced entry. It sits 4 pixels above the
			// centre line, matching the Basic text that is anchored on that line.
			g.fillRect(DashResourceProvider.getScreenWidth()/2-pFont.stringWidth(GameStrings.DIFFICULTY_BASIC[DashResourceProvider.currentLanguage])/2,DashResourceProvider.getScreenHeight()/2-(4+pFont.getHeight()), pFont.stringWidth(GameStrings.DIFFICULTY_BASIC[DashResourceProvider.currentLanguage]), pFont.getHeight());
		}
		else
		{
			// Starts 4 pixels below the centre line, matching the top edge of the Advanced text
			// drawn below.
			g.fillRect(DashResourceProvider.getScreenWidth()/2-pFont.stringWidth(GameStrings.DIFFICULTY_ADVANCED[DashResourceProvider.currentLanguage])/2,DashResourceProvider.getScreenHeight()/2+4, pFont.stringWidth(GameStrings.DIFFICULTY_ADVANCED[DashResourceProvider.currentLanguage]), pFont.getHeight());
		}
		
		// Draw the Basic difficulty
		// centered horizontally, above the center point
		pFont.drawString(g,GameStrings.DIFFICULTY_BASIC[DashResourceProvider.currentLanguage],DashResourceProvider.getScreenWidth()/2,DashResourceProvider.getScreenHeight()/2-4,Graphics.BOTTOM | Graphics.HCENTER);

		// Draw the Advanced difficulty in the appropriate font (depending on lock status)
		// centered horizontally, below the center point
		pFontInactive.drawString(g,GameStrings.DIFFICULTY_ADVANCED[DashResourceProvider.currentLanguage],DashResourceProvider.getScreenWidth()/2,DashResourceProvider.getScreenHeight()/2+4,Graphics.TOP | Graphics.HCENTER);
	}

	// Update the screen. This screen is static, nothing to do
	//
	public void Update()
	{
		// Do nothing
	}

	// Process the key press
	//
	public boolean KeyPressed(int wParam)
	{
		// The right soft key is Back. Up and down move the highlight and select confirms; any other
		// key falls through and returns false.
		if (wParam == DashEngine.KEY_SOFTRIGHT)
		{
			// Back to MP Menu or Game Modes
			//
			if (pGC.isMP == true)
			{
				m_handler.RequestStateChange("gs_multiplayerMenu");
			}
			else
			{
				m_handler.RequestStateChange("gs_mainMenu");
			}
			
			return true;
		}
		else if (wParam == DashEngine.KEY_UP)
		{
			// Only Highlight the first one if UP was pressed.
			//
			if (cursor == 1)
			{
				cursor = 0;
			}

			return true;
		}
		else if (wParam == DashEngine.KEY_DOWN)
		{
			// Only Highlight the second one if DOWN was pressed,
			// and then only if it hasn't been locked.
			//
			if ((cursor == 0) && (advUnlocked == true))
			{
				// While Advanced is locked the cursor can never reach 1, so pressing the confirm
				// key always stores difficulty 0.
				cursor = 1;
			}

			return true;
		}
		else if (wParam == DashEngine.KEY_SELECT)
		{
			// Store the highlighted difficulty
			//
			if (cursor == 0)
			{
				// Basic Difficulty
				//
				pGC.difficultySelected = 0;
			}
			else
			{
				// Advanced Difficulty
				//
				pGC.difficultySelected = 1;
			}
			
			// Set the next state. If we came from Multiplayer test mode,
			// go to the Select Powerups screen.  Otherwise do Song Select
			//
			if ((pGC.fromMultiplayer == 1)&&(pGC.mpType == 0))
			{
				// The powerup screen is shown only when fromMultiplayer is 1 and mpType is 0;
				// every other combination goes to song select.
				m_handler.RequestStateChange("gs_powerupSelect");
			}
			else
			{
				m_handler.RequestStateChange("gs_SongSelect");
			}
			
			return true;
		}
		
		return false;
	}
	
	public boolean KeyReleased(int wParam)
	{
		// No keys are processed when they are released
		//
		return false;
	}

	public void unload()
	{
	}
	
	/**
	 * Initialize the app state, set necessary variables
	 * 
	 */
	public void init(AppStateHandler handler)
	{
		m_handler = handler;
		
		DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage]);
	}
	
	//Nothing to do when resuming or pausing
	public void Pause()
	{
		
	}
	
	public void Resume()
	{
		
	}
}
