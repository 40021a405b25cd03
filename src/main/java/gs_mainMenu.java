/*
 * Shows the main menu of ten localized entries over a scene image and turns a chosen entry into a
 * state change or action. The constructor adds each row of PMenu_strings in the current language,
 * with the row index as the item id. KeyPressed sends the right soft key to the quit confirmation
 * and maps each id returned by the menu to its target. Career and free play first write flags into
 * the shared results data and game circuit, then go to difficulty select.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public class gs_mainMenu implements SPDefines, AppState
	{
	DashMenu m_menu;
	AEERect m_window;
	/**
	 * Rows are in menu order, with columns by language 0 to 2. Each row index becomes the item id
	 * that the switch in KeyPressed tests, so rows and cases must stay in the same order.
	 */
	private String[][] PMenu_strings = 
		{
			{"CAREER", "CARREIRA", "CARRERA"},
			{"FREE PLAY", "JOGO R\u00c1PIDO", "JUEGO SIMPLE"},
			{"STATUS", "STATUS", "ESTATUS"},
			{"OPTIONS", "OP\u00c7\u00d5ES", "OPCIONES"},
			{"ABOUT", "SOBRE", "ACERCA DE"},
			{"CREDITS", "CR\u00c9DITOS", "CREDITOS"},
			{"HELP", "AJUDA", "AYUDA"},
			{"MORE GAMES", "MAIS JOGOS", "M\u00c1S JUEGOS"},
			{"DOWNLOAD", "BAIXAR", "DESCARGAR"},
			{"EXIT", "SAIR", "SALIR"}
		};
	protected AppStateHandler m_handler;
	AppState m_gameState;
	
	/**
	 * Leaves m_menu null, which Pause checks for.
	 */
	public gs_mainMenu()
	{}
	
	public gs_mainMenu(AppStateHandler handler)
		{
		m_handler = handler;
		
		DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_EXIT[DashResourceProvider.currentLanguage]);		
		
		m_menu = null;
		int x = 2;
		int y = 101;
		int w = DashResourceProvider.getScreenWidth() - 4;
		// The menu fills the space from y = 101 down to 2 px above the soft key font. On a 320 px
		// screen with a 14 px font, h = 320 - (101 + 14 + 2) = 203.
		int h = DashResourceProvider.getScreenHeight() - (y + DashEngine.softkeyFont.getHeight() + 2);
		AEERect tmpRect = new AEERect(x, y, w, h);
		
		m_menu = new DashMenu(tmpRect, 0xFF00FF, 0xFF00FF, DashResourceProvider.getFont(FONT_DDR), -1);
		
		for (int i = 0; i < PMenu_strings.length; i++)
			{
			m_menu.addItem(PMenu_strings[i][DashResourceProvider.currentLanguage], i);
			}	
		}
	
    public void init(AppStateHandler handler)
		{
		m_handler = handler;		
		}
	
	public void unload()
		{
		}
	
	public void Update()
	    {							
	    }
	
	public void Pause()
    	{
    	if (m_menu == null) return;
    	
    	// Clear out the "hold buttons" - since we don't get any up events
    	m_menu.KeyReleased(DashEngine.KEY_UP);
    	m_menu.KeyReleased(DashEngine.KEY_DOWN);
    	}
	
	public void Resume()
    	{
		}
	
	public void Render(Graphics g)
    {					
		g.setColor(0);
		g.fillRect(0, 0, DashResourceProvider.getScreenWidth(), DashResourceProvider.getScreenHeight());
		
		DashResourceProvider.getImage(IMG_MENU_SCENE1).draw(g, DashResourceProvider.getScreenWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
		
		m_menu.draw(g, Graphics.VCENTER | Graphics.HCENTER);
    }
	
	public boolean KeyPressed(int key)
		{
		if (key == DashEngine.KEY_SOFTRIGHT)	// quit
			{
			m_handler.RequestStateChange("quitConfirm");
			return true;
			}
					
		sGameCircuit pGC = DashEngine.m_gameCircuit;
		int retval = m_menu.HandleAction(key);
		
		
		// HandleAction returns -1 when no item was chosen; then the key is not consumed.
		if (retval != -1)
			{
			sResultsData pRD = DashEngine.m_resultsData;
					
				switch (retval)
					{
					// Career: resets the arcade counter, turns off practice and the pack unlock
					// flag, and sets exitOnDeath.
					case 0:
						pRD.arcadeGameCounter = 0;
	
						pRD.practiceMode = false;
						pRD.arcadeSongPackUnlocked = false;
	
						pGC.exitOnDeath = true;
						pGC.fromMultiplayer = 0;
	
						m_handler.RequestStateChange("gs_DifficultySelect");
						break;
	
					// Free play: practice mode with exitOnDeath off. The arcade counter is left as
					// it is.
					case 1:
						pRD.practiceMode = true;
	
						pGC.exitOnDeath = false;
						pGC.fromMultiplayer = 0;
	
						m_handler.RequestStateChange("gs_DifficultySelect");
						break;
	
					case 2:
						m_handler.RequestStateChange("gs_Status");
						break;
	
					case 3:
						m_handler.RequestStateChange("gs_OptionsMenu");
						break;
	
					case 4:
						m_handler.RequestStateChange("gs_About");
						break;
	
					case 5:
						m_handler.RequestStateChange("gs_Credits");
						break;
	
					case 6:
						m_handler.RequestStateChange("gs_Help");
						break;
						
					case 7:
						try
							{
							// open the "more games" page and close the app
							DashEngine.myMidlet.platformRequest( "http://games.example/" );
							DashEngine.myMidlet.notifyDestroyed();
							}
						catch (ConnectionNotFoundException ex)
							{
							// If the request fails, the error is printed and the menu stays open.
							ex.printStackTrace();
							}
						break;
						
						
					case 8:
						m_handler.RequestStateChange("dlDisclaimer");
						break;

					case 9:
						m_handler.RequestStateChange("quitConfirm");
						break;
					}
					
				return true;
				}
		
		return false;
		}
	
	public boolean KeyReleased(int key)
    {
    // Passes every release to the menu so held keys stop repeating, and always reports it as
    // consumed.
    m_menu.KeyReleased(key);
	return true;
    }
	}
