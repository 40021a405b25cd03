/*
 * Shows nothing and waits for the right soft key or the OK key, then asks its handler to switch to
 * the main menu. init labels the right soft key "next" in the current language, so the handler
 * must be set through init before any key arrives.
 */
import javax.microedition.lcdui.Graphics;

public class gs_ArcadeEnded implements AppState, SPDefines
{
    public  AppStateHandler m_handler;
    
    /**
     * Mode byte given to the constructor.
     */
    byte m_mode;
    
	public gs_ArcadeEnded( AppStateHandler handler, byte mode )
	{
		init( handler );
		m_mode = mode;
	}
    
    public void init( AppStateHandler handler )
    {
        m_handler = handler;
        
        DashEngine.setRightSoftKey( GameStrings.TXT_SOFTKEY_NEXT[DashResourceProvider.currentLanguage] );

    }
    public void Render( Graphics g )
	{
		 
	}

	public void Update()
	{
		
	}

	public void Pause()
	{
		
	}

	public void Resume()
	{
		
	}

	public boolean KeyPressed( int KeyCode )
	{
        // The right soft key or the OK key goes to the main menu; other keys are not consumed.
        if(KeyCode == DashEngine.KEY_SOFTRIGHT || DashEngine.avk_ok(KeyCode))
        {
            // Done with message
            m_handler.RequestStateChange("gs_mainMenu");
            return true;
        }
		return false;
	}

	/**
	 * Reports every release as handled, whatever the key.
	 */
	public boolean KeyReleased( int KeyCode )
	{
		return true;
	}
    
    /**
     * Leaves m_handler null and the softkey unset until init is called.
     */
    public gs_ArcadeEnded()
    {
        
    }
    
    public void unload()
    {
        
    }
}
