import javax.microedition.lcdui.Graphics;

/**
 * gs_OptionsMenu
 *
 * The options menu screen: silence and language settings.
 *
 */
class gs_OptionsMenu implements AppState,SPDefines
{
	
	//Our app state handler
	private AppStateHandler m_handler;
	
	/// Enums for each of the MenuOptionsIDs
	//
	public static final byte EOM_SILENCE			= 0x00;
	/**
	 * Only the silence, language and exit values are used by this menu; the remix and speed IDs
	 * appear in no item.
	 */
	public static final byte EOM_SILENCE_ON		= 0x01;
	public static final byte EOM_SILENCE_OFF		= 0x02;
	public static final byte EOM_REMIX			= 0x03;
	public static final byte EOM_REMIX_ON			= 0x04;
	public static final byte EOM_REMIX_OFF		= 0x05;
	public static final byte EOM_SPEED			= 0x06;
	public static final byte EOM_SPEED_SLOW		= 0x07;
	public static final byte EOM_SPEED_NORMAL		= 0x08;
	public static final byte EOM_SPEED_FAST		= 0x09;
	public static final byte EOM_LANGUAGE			= 0x0A;
	public static final byte EOM_EXIT				= 0x0B;

	public static final byte EOM_COUNT			= 0x0C;

	/**
	 * Never set to true, so Back and Exit always go to the main menu.
	 */
	private boolean m_fromMP;

	/// Contains the menu
	//
	private DashMenu m_menu;

	/// The style of the menu border
	//
	private cPauseBorder m_style;
	
	/// Texts
	//
	private String TXT_OPT_TITLE[] = {"Options","Opções","Opciones"};
	/**
	 * Each string table is indexed by currentLanguage, which the language item keeps in the range
	 * 0 to 2; all tables need exactly 3 entries.
	 */
	private String TXT_OPT_SILENCE[] = {"SILENCE","SILÊNCIO","SILENCIO"};
	private String TXT_OPT_ON[] = {"ON","LIGADO","ENCENDIDO"};
	private String TXT_OPT_OFF[] = {"OFF","DESLIG.","APAGADO"};
	private String TXT_OPT_LANGUAGE[] = {"ENGLISH","PORTUGUÊS","ESPAÑOL"};
	
	/**
	 * Initialize the app state, set necessary variables
	 * 
	 */
	public void init(AppStateHandler handler)
	{
		m_handler = handler;
		
		DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage]);
	}
	
	/// gs_OptionsMenu constructor
	public gs_OptionsMenu(AppStateHandler handler)
	{
		super();
		
		init(handler);

		m_style = new cPauseBorder(TXT_OPT_TITLE[DashResourceProvider.currentLanguage]);

		m_fromMP = false;

		m_menu = null;

		int		w = 0;

		AEERect	area = new AEERect(DashResourceProvider.getScreenArea());

		// The vertical margin is a quarter of the screen height, capped at 20. If the area then
		// falls below 80, the full height is used instead.
		int		marginY = DashResourceProvider.getScreenHeight()/4;

		if (marginY > 20)
		{
			marginY = 20;
		}

		area.dy -= marginY;

		if (area.dy < 80)
		{
			area.dy = DashResourceProvider.getScreenHeight();
		}

		// The horizontal margin is a fifth of the screen width, capped at 20. If the area then
		// falls below 100, the full width is used instead.
		int		marginX = DashResourceProvider.getScreenWidth()/5;

		if (marginX > 20)
		{
			marginX = 20;
		}

		area.dx -= marginX;

		if (area.dx < 100)
		{
			area.dx = DashResourceProvider.getScreenWidth();
		}

		// Centres the shrunk area; with a 176-wide screen the margin is 20, so the area is 156
		// wide and x moves by 10.
		area.x += (DashResourceProvider.getScreenWidth()-area.dx)/2;
		area.y += (DashResourceProvider.getScreenHeight()-area.dy)/2;

		int		borderDX, borderDY;

		// The frame image is a border piece that is trimmed from both sides and from top and bottom.
		borderDX = DashResourceProvider.getImage(IMG_HELP_FRAME).getWidth();
		borderDY = DashResourceProvider.getImage(IMG_HELP_FRAME).getHeight();

		area.x += borderDX;
		area.dx -= borderDX*2;

		// Move the menu down to account for the title bar stuff
		//
		area.y += borderDY + DashResourceProvider.getImage(IMG_HELP_LOGO).getHeight();
		area.dy -= borderDY*2 + DashResourceProvider.getImage(IMG_HELP_LOGO).getHeight();

		// Set the width of all menu items
		//
		w = area.dx;

		// Make a new menu with the border and
		// the current area, save it
		//
		m_menu = new DashMenu(area,m_style);

		DashMenu pMenu = m_menu;

		DashMenuItem		item = null;
		
		DashFont	font = DashResourceProvider.getFont(FONT_SONGSELECT);

		// Grab a pointer to the saved preferences data
		//
		SavePrefs		pSP = DashEngine.m_savedPrefs;

		item = new DashMenuItem(TXT_OPT_SILENCE[DashResourceProvider.currentLanguage],-1,w,font);
		item.addOption(TXT_OPT_ON[DashResourceProvider.currentLanguage],EOM_SILENCE_ON);
		item.addOption(TXT_OPT_OFF[DashResourceProvider.currentLanguage],EOM_SILENCE_OFF);
		// Option 0 is ON, meaning silent, so sound on selects index 1 (OFF).
		item.setSelected(pSP.prefSoundOn ? 1 : 0);
		pMenu.addMenuItem(item);

		item = new DashMenuItem(TXT_OPT_LANGUAGE[DashResourceProvider.currentLanguage],EOM_LANGUAGE,w,font);
		pMenu.addMenuItem(item);

		item = new DashMenuItem(GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage],EOM_EXIT,w,font);
		pMenu.addMenuItem(item);
	}
	
	/**
	 * Same layout as the constructor, rebuilt so every label uses the new language. It must stay
	 * in step with the constructor.
	 */
	private void reloadScreen()
	{
		m_style = new cPauseBorder(TXT_OPT_TITLE[DashResourceProvider.currentLanguage]);
		
		m_menu = null;
		
		int		w = 0;

		AEERect	area = new AEERect(DashResourceProvider.getScreenArea());

		int		marginY = DashResourceProvider.getScreenHeight()/4;

		if (marginY > 20)
		{
			marginY = 20;
		}

		area.dy -= marginY;

		if (area.dy < 80)
		{
			area.dy = DashResourceProvider.getScreenHeight();
		}

		int		marginX = DashResourceProvider.getScreenWidth()/5;

		if (marginX > 20)
		{
			marginX = 20;
		}

		area.dx -= marginX;

		if (area.dx < 100)
		{
			area.dx = DashResourceProvider.getScreenWidth();
		}

		area.x += (DashResourceProvider.getScreenWidth()-area.dx)/2;
		area.y += (DashResourceProvider.getScreenHeight()-area.dy)/2;

		int		borderDX, borderDY;

		borderDX = DashResourceProvider.getImage(IMG_HELP_FRAME).getWidth();
		borderDY = DashResourceProvider.getImage(IMG_HELP_FRAME).getHeight();

		area.x += borderDX;
		area.dx -= borderDX*2;

		// Move the menu down to account for the title bar stuff
		//
		area.y += borderDY + DashResourceProvider.getImage(IMG_HELP_LOGO).getHeight();
		area.dy -= borderDY*2 + DashResourceProvider.getImage(IMG_HELP_LOGO).getHeight();

		// Set the width of all menu items
		//
		w = area.dx;

		// Make a new menu with the border and
		// the current area, save it
		//
		m_menu = new DashMenu(area,m_style);

		DashMenu pMenu = m_menu;

		DashMenuItem		item = null;
		
		DashFont	font = DashResourceProvider.getFont(FONT_SONGSELECT);

		// Grab a pointer to the saved preferences data
		//
		SavePrefs		pSP = DashEngine.m_savedPrefs;

		item = new DashMenuItem(TXT_OPT_SILENCE[DashResourceProvider.currentLanguage],-1,w,font);
		item.addOption(TXT_OPT_ON[DashResourceProvider.currentLanguage],EOM_SILENCE_ON);
		item.addOption(TXT_OPT_OFF[DashResourceProvider.currentLanguage],EOM_SILENCE_OFF);
		item.setSelected(pSP.prefSoundOn ? 1 : 0);
		pMenu.addMenuItem(item);

		item = new DashMenuItem(TXT_OPT_LANGUAGE[DashResourceProvider.currentLanguage],EOM_LANGUAGE,w,font);
		pMenu.addMenuItem(item);

		item = new DashMenuItem(GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage],EOM_EXIT,w,font);
		pMenu.addMenuItem(item);
		
		// Keep the language item selected
		//
		m_menu.setSelectedOption(1);
		
		DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage]);
	}
	
	/// Update
	///
	public void Update()
	{
		// Do nothing for now
	}

	/// Render
	///	g: Graphics
	public void Render(Graphics g)
	{
		m_menu.draw(g,Graphics.HCENTER|Graphics.VCENTER);
	}
	
	/// KeyPressed
	///	wParam: Key code
	//
	public boolean KeyPressed(int wParam)
	{
		int retVal;
		
		// Back out of this screen
		//
		if (wParam == DashEngine.KEY_SOFTRIGHT)
		{
			// Next state depends on where we came from
			//
			if (m_fromMP == false)
			{
				m_handler.RequestStateChange("gs_mainMenu");
			}
			else
			{
				m_handler.RequestStateChange("gs_multiplayerMenu");
			}
			
			return true;
		}

		retVal = m_menu.HandleAction(wParam);

		// Only process events if the user actually did something worthwhile
		//
		if (retVal != -1)
		{

			switch (retVal)
			{
				case EOM_SILENCE_ON:
				{
					// Silence on: turn the sound off, save and apply
					//
					SavePrefs pSP = DashEngine.m_savedPrefs;
					// Silence ON means the sound is off, so the stored flag is inverted relative
					// to the option name.
					pSP.prefSoundOn = false;
					DashResourceProvider.setSound(false);

					// Save failures are ignored; the setting still applies for this session.
					try
					{
						// Save the changes to the preferences
						//
						DashStorage.storeData(1, pSP.serialize());
					} catch (Throwable t)
					{
						// Doesn't matter
					}
				}
				break;

				case EOM_SILENCE_OFF:
				{
					// Silence off: turn the sound on, save and apply
					//
					SavePrefs pSP = DashEngine.m_savedPrefs;
					pSP.prefSoundOn = true;
					DashResourceProvider.setSound(true);

					try
					{
						// Save the changes to the preferences
						//
						DashStorage.storeData(1, pSP.serialize());
					} catch (Throwable t)
					{
						// Doesn't matter
					}
				}
				break;

				case EOM_LANGUAGE:
				{
					// Increment current language
					//
					DashResourceProvider.currentLanguage++;
					
					// Cycles through the 3 languages: 0, 1, 2, then back to 0.
					if(DashResourceProvider.currentLanguage > 2)
					{
						DashResourceProvider.currentLanguage = 0;
					}
					
					// Save and apply
					//
					SavePrefs pSP = DashEngine.m_savedPrefs;
					pSP.prefLanguage = DashResourceProvider.currentLanguage;

					try
					{
						// Save the changes to the preferences
						//
						DashStorage.storeData(1, pSP.serialize());
					} catch (Throwable t)
					{
						// Doesn't matter
					}
					
					// The rebuild also resets the Back soft key label into the new language.
					reloadScreen();
				}
				break;

				case EOM_EXIT:
					// Return to the menu that called us
					//
					if (m_fromMP == false)
					{
						m_handler.RequestStateChange("gs_mainMenu");
					}
					else
					{
						m_handler.RequestStateChange("gs_multiplayerMenu");
					}
					
					return true;

				default:
					break;
			}
		}
		
		//No keys are processed if it gets here.
		return false;
	}
	
	//Not needed.
	public boolean KeyReleased(int wParam)
	{
		return false;
	}
	
	public void unload()
	{
		
	}
	
	//Nothing to do when resuming or pausing
	public void Pause()
	{
		
	}
	
	public void Resume()
	{
		
	}
}
