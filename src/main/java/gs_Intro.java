import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements the intro screen.  An animated logo sequence followed by a logo image.
 * Then goes to the menu
 *
 */
class gs_Intro implements AppState,SPDefines
{
	/// How long each logo frame is shown in ms
	//
	public static final int KONAMI_FADEINSPEED = 200;
	/// How long the whole intro lasts in ms
	//
	public static final int TOURNAME_HOLDTIME = 6000;

	DashFont m_pFont;
	AEERect m_screen;

	/// For timing the animation
	//
	public long m_startTime;
	
	protected AppStateHandler m_handler;
	
	/// For rendering the tour name
	//
	String []	tourName;
	int			tourLength;

	/// Logo image shown at the end of the intro
	//
	Image		ttsLogoImg;

	//////////////////////////////////////////////////////////////////////////////////////////
	public gs_Intro(AppStateHandler handler)
	{
		init(handler);
		
		// Set startTime to the current time
		//
		m_startTime = DashResourceProvider.getAppTime();

		// FONT_DDR is used to word-wrap and draw the tour name.
		m_pFont = DashResourceProvider.getFont(FONT_DDR);

		String		strTourName;

		// Tour name, get it from the string lib
		//
		strTourName = GameStrings.NATIONALTOUR[DashResourceProvider.currentLanguage];

		// Do word wrapping on the tour theme
		//
		tourName = WordWrap.WrapString(DashResourceProvider.getScreenWidth(), strTourName, m_pFont);

		// Don't count the blank lines
		//
		tourLength = tourName.length;

		for (int i=0;i<tourName.length;i++)
		{
			// Blank lines from the word wrap are not counted in tourLength; this assumes they come
			// at the end.
			if (tourName[i].compareTo("") == 0)
			{
				tourLength--;
			}
		}

		// Load the logo image
		//

		try
		{
			// If the image fails to load, ttsLogoImg stays null.
			ttsLogoImg = Image.createImage("/ttd.png");
		} catch (Exception e)
		{
			// Leave the image unset
		}
		
		//Nothing else to do.
	}
	
	/**
	 * Initialize the app state, set necessary variables
	 * 
	 */
	public void init(AppStateHandler handler)
	{
		m_handler = handler;
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	/// Render
	///	g: Graphics
	public void Render(Graphics g)
	{
		// Clear the screen with the current color
		//
		g.fillRect(0, 0, DashResourceProvider.getScreenWidth(), DashResourceProvider.getScreenHeight());

		// How long ago did we start?
		//
		long	dt = DashResourceProvider.getAppTime() - m_startTime;

		// The intro runs on a timeline:
		// dt < KONAMI_FADEINSPEED
		//		White background only
		// then one logo frame per step until 800 ms,
		// the last logo frame until 2000 ms, another image until 4000 ms,
		// then the logo image until TOURNAME_HOLDTIME.
		// After TOURNAME_HOLDTIME go to the main menu.
		//
		if (dt < TOURNAME_HOLDTIME)
		{
			// White baby!
			//
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, DashResourceProvider.getScreenWidth(), DashResourceProvider.getScreenHeight());

			// The result is not used; the call only loads the first logo frame ahead of the 200 ms
			// point.
			DashResourceProvider.getImage(IMG_KONAMI_FADE_0);

			if (dt < KONAMI_FADEINSPEED)
			{
				// ... Don't do anything
			}
			else if (dt < 2*KONAMI_FADEINSPEED)
			{
				// Draw logo frame 1
				//
				DashResourceProvider.getImage(IMG_KONAMI_FADE_0).draw(g,DashResourceProvider.getScreenWidth()/2,DashResourceProvider.getScreenHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			else if (dt < 3*KONAMI_FADEINSPEED)
			{
				// Draw logo frame 2
				//
				DashResourceProvider.getImage(IMG_KONAMI_FADE_1).draw(g,DashResourceProvider.getScreenWidth()/2,DashResourceProvider.getScreenHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			else if (dt < 4*KONAMI_FADEINSPEED)
			{
				// Draw logo frame 3
				//
				DashResourceProvider.getImage(IMG_KONAMI_FADE_2).draw(g,DashResourceProvider.getScreenWidth()/2,DashResourceProvider.getScreenHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			else if (dt < 10*KONAMI_FADEINSPEED)
			{
				// Draw logo frame 4
				//
				DashResourceProvider.getImage(IMG_KONAMI_FADE_3).draw(g,DashResourceProvider.getScreenWidth()/2,DashResourceProvider.getScreenHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			else if (dt < 20*KONAMI_FADEINSPEED)
			{
				// Draw the next image
				//
				DashResourceProvider.getImage(IMG_NICALIS).draw(g,DashResourceProvider.getScreenWidth()/2,DashResourceProvider.getScreenHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			else if (dt < TOURNAME_HOLDTIME)
			{
				// During this screen we need to keep the logo fixed
				//
				g.drawImage(ttsLogoImg,DashResourceProvider.getScreenWidth()/2,DashResourceProvider.getScreenHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			else if (dt < TOURNAME_HOLDTIME)
			{
				// How tall we need to draw the bar for the tour name
				// Add 2 for a small border, add 1 per line for spacing
				//
				int		infoRectHeight = tourLength*(m_pFont.getHeight()+1)+2;

				// Draw a light grey rectangle, then draw the string in it
				//
				g.setColor(DashEngine.MAKE_RGB(200,200,200));
				// This branch has the same condition as the one above it, so the tour name bar is
				// never drawn.
				g.fillRect(0, DashResourceProvider.getScreenHeight()/2-infoRectHeight/2, DashResourceProvider.getScreenWidth(), infoRectHeight);

				// Remember the current position
				//
				int		y = DashResourceProvider.getScreenHeight()/2-infoRectHeight/2+1;

				// Only draw the correct number of lines, skip the whitespace
				//
				for (int i=0;i<tourLength;i++)
				{
					m_pFont.drawString(g,tourName[i],DashResourceProvider.getScreenWidth()/2,y,Graphics.TOP | Graphics.HCENTER);

					// Next level down
					//
					y += m_pFont.getHeight()+1;
				}
			}
		}
		else
		{
			// Else we exceeded the hold time, we're transitioning to the menu
			//
			
			m_handler.RequestStateChange("gs_mainMenu");
		}
	}
	
	//Nothing to do when resuming or pausing
	public void Pause()
	{
		
	}
	
	public void Resume()
	{
		
	}
	
	/**
	 * The switch to the main menu happens in Render after 6000 ms, so it depends on frames being
	 * drawn.
	 */
	public void Update()
	{
		//Not needed.
	}
	
	public boolean KeyPressed(int wParam)
	{
		// Keys are ignored, so the intro cannot be skipped.
		return false;
	}
	
	public boolean KeyReleased(int wParam)
	{
		return false;
	}
	
	public void unload()
	{
		//Clear out the logo image if not already cleared out
		ttsLogoImg = null;
		
		//Unload the logo frame images
		FS.unloadResource(IMG_KONAMI_FADE_0);
		FS.unloadResource(IMG_KONAMI_FADE_1);
		FS.unloadResource(IMG_KONAMI_FADE_2);
		// The Nicalis logo is not unloaded here, while the four fade frames are.
		FS.unloadResource(IMG_KONAMI_FADE_3);
	}
	////////////////////////////////////////////////////////////////////////////////////////
}
