/*
 * Hosts a child screen over a black-cleared screen with a centred background image, and builds
 * that child from a state name. RequestStateChange either creates the child locally (text screens,
 * menus, selection, results, catalogue) or forwards gameplay and main-menu names to the parent
 * handler. Render and Update reach the child only when one exists, while keys, Pause and Resume
 * are passed straight to it. The static currState records the last requested name, so text screens
 * can be told which state came before them. RequestDestroy decides whether a destroy goes up to
 * the parent or just returns to the main menu.
 */
import javax.microedition.lcdui.Graphics;

public class gs_AnimatedBackground implements AppState, AppStateHandler, SPDefines
{
    /**
     * Parent handler that receives forwarded state names and destroy requests; init can replace
     * it.
     */
    private AppStateHandler m_handler;
    /**
     * Current child screen; null after a change to a name that is forwarded to the parent or not
     * matched.
     */
    public  AppState m_AppState = null;
    /**
     * Each message array is indexed by DashResourceProvider.currentLanguage: 0 English, 1
     * Portuguese, 2 Spanish, judging by the text order.
     */
    private static final String [] TXT_REGACCTMSG = { 
        "This phone is not associated with an account. On the next screen you can register a new account or login to a pre-existing one. Press " + GameStrings.KEY_OK + " to continue",
        "Este telefone não está associado a uma conta. Na próxima tela, você pode registrar uma nova conta ou entrar em uma pré-existente. Pressione "+ GameStrings.KEY_OK + " para continuar",
        "Este teléfono no está asociado a una cuenta. En la siguiente pantalla se puede registrar una nueva cuenta o entrar enuna pre-existente. Presione " + GameStrings.KEY_OK + " para continuar"};

    private static final String [] TXT_DLDISCLAIMER = { 
        "Warning, service charges may apply. Press " + GameStrings.KEY_OK + " to continue or Right Softkey to cancel.",
        "Atenção, taxas de serviço podem ser aplicadas. Pressione " + GameStrings.KEY_OK + " para continuar ou tecla de atalho direita para cancelar.",
        "Advertencia, cargos por servicio pueden aplicarse. Presione " + GameStrings.KEY_OK + " para continuar o tecla de función derecha para cancelar."};
 
     private static final String [] TXT_NETDISCLAIMER = { 
        "Warning, service charges may apply.\n\nYou will not be able to restart a multi-player match once it has started.  Pausing a multi-player match will force you to forfeit your current match and return to the multiplayer menu.\n\n  Press " + GameStrings.KEY_OK + " to continue.",
        "Atenção, taxas de serviço podem ser aplicadas.\n\nVocê não será capaz de reiniciar um jogo multi-jogador após iniciado. Parando um jogo multi-jogador irá forçá-lo a perder o seu jogo atual e voltar ao menu multiplayer.\n\n Pressione " + GameStrings.KEY_OK + " para continuar.",
        "Advertencia, cargos por servicio pueden aplicar.\n\nNo podrá reiniciar un partido de varios jugadores una vez que ha comenzado. Pausa de un partido de varios jugadores le obligará a renunciar a tu pareja actual y volver al menú multijugador.\n\n Presione " + GameStrings.KEY_OK + " para continuar."};

    private static final String [] TXT_QUITCONFIRM = { 
        "Press " + GameStrings.KEY_OK + " to quit the game, or Right Softkey to cancel.",
        "Pressione " + GameStrings.KEY_OK + " para sair do jogo, ou a tecla de atalho direita para cancelar.",
        "Presione " + GameStrings.KEY_OK + " para salir del juego, o la tecla de función derecha para cancelar."};

    private static final String [] TXT_NETLOSSMSG = { 
        "You have lost connection to the network. Press " + GameStrings.KEY_OK + " or Right Softkey to continue.",
        "Você perdeu a conexão com a rede. Pressione " + GameStrings.KEY_OK + " ou a tecla de atalho direita para continuar.",
        "Ha perdido la conexión a la red. Presione " + GameStrings.KEY_OK + " o la tecla de función derecha para continuar."};

	/**
	 * currState is set to lastState before the first change so that, inside RequestStateChange,
	 * oldState becomes lastState and text screens can name it.
	 */
	public  gs_AnimatedBackground( AppStateHandler handler, String stateName, String lastState)
	{
        this.m_handler = handler;
        this.currState = lastState;
		RequestStateChange( stateName );
	}
	
	/**
	 * The child renders after the background, so it draws on top of it.
	 */
	public  void Render( Graphics g ) 
	{
		// clear screen
		g.setColor( 0 );
		g.fillRect( 0, 0, DashResourceProvider.getScreenWidth(), DashResourceProvider.getScreenHeight() );
        // The screen is cleared to black, then the background image is drawn centred behind
        // whatever child state renders.
        DashResourceProvider.getImage(IMG_ANIM_BG).draw(g,DashResourceProvider.getScreenWidth()/2, DashResourceProvider.getScreenHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
        if( m_AppState != null )
            m_AppState.Render(g);
    }
	
	public  void Update()
	{
		if( m_AppState != null )
            m_AppState.Update();
	}
	
	/**
	 * Key handling goes to the child with no null check, unlike Render and Update.
	 */
	public  boolean KeyPressed( int KeyCode )
	{
		return m_AppState.KeyPressed( KeyCode );
	}
	
	public  boolean KeyReleased( int KeyCode )
	{
		return m_AppState.KeyReleased( KeyCode );
	}
	
	public  void Pause()
	{
		m_AppState.Pause();
	}
	
	public  void Resume()
	{
		m_AppState.Resume();
	}

    /**
     * Static, so every instance shares one record of the most recently requested state name.
     */
    public static String currState = "";
    /**
     * Softkeys are blanked first so each new child sets its own labels; the previous child is
     * dropped before the name is matched.
     */
    public  void RequestStateChange( String name )
    {
        DashEngine.setLeftSoftKey( "" ); // start out blank
        DashEngine.setRightSoftKey( "" ); // start out blank


        if( m_AppState != null )
        {
            m_AppState = null;
        }

        SaveGame pSG = DashEngine.m_savedGame;
        sResultsData pRD = DashEngine.m_resultsData;
        // The old name must be read before currState is overwritten; it is what the text screens
        // receive as their previous state.
        String oldState = currState;
        currState = name;

        if( name.equals("gs_powerupSelect") )
            m_AppState = new gs_powerupSelect(this, pSG.unlockedPowerUps);
        else if( name.equals("gs_mainGame") )
        {
            // Gameplay and main-menu names leave m_AppState null and hand control to the parent
            // handler.
            m_handler.RequestStateChange("gs_mainGame");
        }
        else if( name.equals("gs_mainGameMP") )
        {
            m_handler.RequestStateChange("gs_mainGameMP");
        }

        else if( name.equals("gs_mainMenu") )
            m_handler.RequestStateChange("gs_mainMenu");

        else if( name.equals("gs_Help") )
        {
            // language index: 1 = Portuguese, 2 = Spanish, otherwise English
            switch(DashResourceProvider.currentLanguage)
            {
                case 1:
                    m_AppState = new gs_TextDisplay( this, TXT_HELP_PT, oldState, oldState  );
                    break;
                case 2:
                    m_AppState = new gs_TextDisplay( this, TXT_HELP_SP, oldState, oldState  );
                    break;
                default:
                    m_AppState = new gs_TextDisplay( this, TXT_HELP, oldState, oldState );
                    break;
            }
            ((gs_TextDisplay)m_AppState).m_isHelpTxt = true;
        }

        else if( name.equals("gs_About") )
        {
           switch(DashResourceProvider.currentLanguage)
            {
                
                case 1:
                    m_AppState = new gs_TextDisplay( this, TXT_ABOUT_PT ,oldState, oldState  );
                    break;
                case 2:
                    m_AppState = new gs_TextDisplay( this, TXT_ABOUT_SP ,oldState, oldState  );
                    break;
                default:
                    m_AppState = new gs_TextDisplay( this, TXT_ABOUT,oldState, oldState );
                    break;
            }
        }

        else if( name.equals("gs_Credits") )
        {
            switch(DashResourceProvider.currentLanguage)
            {
                case 1:
                    m_AppState = new gs_TextDisplay( this, TXT_CREDITS_PT ,oldState, oldState  );
                    break;
                case 2:
                    m_AppState = new gs_TextDisplay( this, TXT_CREDITS_SP,oldState, oldState  );
                    break;
                default:
                    m_AppState = new gs_TextDisplay( this, TXT_CREDITS,oldState, oldState );
                    break;
            }
        }

        else if( name.equals("gs_OptionsMenu") )
            m_AppState = new gs_OptionsMenu(this);
    
        else if( name.equals("dlDisclaimer") )
            m_AppState = new gs_TextDisplay( this, TXT_DLDISCLAIMER[DashResourceProvider.currentLanguage], oldState, "gs_Catalogue" );

        else if( name.equals("netDisclaimer") )
        {
            // A regName longer than one character counts as registered and pairs the disclaimer
            // with "gs_multiplayerMenu"; otherwise it pairs it with "registerAcctMsg". Both cases
            // use "gs_mainMenu" as the other state.
            if (pSG.regName.length() > 1)
                m_AppState = new gs_TextDisplay( this, TXT_NETDISCLAIMER[DashResourceProvider.currentLanguage], "gs_mainMenu", "gs_multiplayerMenu" );    // using regName to check if registered
            else
                m_AppState = new gs_TextDisplay( this, TXT_NETDISCLAIMER[DashResourceProvider.currentLanguage], "gs_mainMenu", "registerAcctMsg" );    // using regName to check if registered
        }
        else if( name.equals("quitConfirm") )
        {
            // The quit flag set next is what RequestDestroy checks to pass the destroy up to the
            // parent.
            m_AppState = new gs_TextDisplay( this, TXT_QUITCONFIRM[DashResourceProvider.currentLanguage], oldState, "quit");
            ((gs_TextDisplay)m_AppState).m_isQuitConfirm = true;
        }

        else if( name.equals("gs_DifficultySelect") )
            m_AppState = new gs_DifficultySelect(this);

        else if( name.equals("gs_SongSelect") )
            m_AppState = new gs_SongSelect(this);

        else if( name.equals("gs_resultsScreen") )
            m_AppState = new gs_resultsScreen(this, pRD);

        else if( name.equals("gs_Status") )
            m_AppState = new gs_Status(this);
        
        else if( name.equals("gs_Catalogue") )
            m_AppState = new gs_Catalogue(pSG.unlockedSongPacks, this);

	    else if(name.equals("")){
	        // An empty name stops here with no child; currState has already been set to "" by this
	        // point.
	        return;	
		}
    }

    /**
     * A destroy from the quit confirmation or the catalogue goes to the parent; from any other
     * child, or with no child, it becomes a switch to the main menu.
     */
    public  void RequestDestroy()
    {
        if (m_AppState instanceof gs_TextDisplay && ((gs_TextDisplay)m_AppState).m_isQuitConfirm )
            m_handler.RequestDestroy();
        else if( m_AppState instanceof gs_Catalogue)
            m_handler.RequestDestroy();
        else
            m_handler.RequestStateChange("gs_mainMenu");
    }

    public Object getAsset(String asset_name)
    {
        return null;
    }

	public Object getBottomState()
	{
		return null;
	}

	public void unload()
	{
	}

	/**
	 * Only swaps the parent handler; the current child and currState are kept.
	 */
	public void init( AppStateHandler handler )
	{
		m_handler = handler;
	}

}
