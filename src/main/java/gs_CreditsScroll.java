/*
 * Shows the credits as text scrolling up a black screen, with columns of images added beside it as
 * it climbs, then scrolls a logo to the middle and waits for a key. Update advances one clock,
 * started on its first call; it sets the scroll length, decides when the credits are finished and
 * offscreen, and grows the side columns. Render turns the same clock into positions. When the
 * credits leave the screen the clock restarts, so the logo scrolls in from the bottom and a Press
 * OK line appears once it is centred.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class gs_CreditsScroll
    implements AppState, SPDefines
{
    /* timing */
private long            m_startTime;

    /**
     * Time per pixel of scroll; at 50 the text climbs 20 pixels per 1000 of app time.
     */
    private int             m_speed;
    /**
     * Finished means scrolling has passed the text and both columns, so no more images are added;
     * offscreen means the text has also left the screen and the clock has been restarted for the
     * logo.
     */
    private boolean         m_creditsFinished, m_creditsOffscreen;
    
    /* song */
    private int             m_songResID;
    
    /* text for credits      */
    private int             m_textDX, m_textDY;
    private DashScrollableText      m_dst;
	
    /* animations */
    private Vector          m_library = new Vector();
    /**
     * Height used so far by the left column, each image plus a 10 gap; a new image is placed at
     * this offset.
     */
    private int             m_leftLen;
    /**
     * Placed copies, drawn at their offsets below the scroll top.
     */
    private Vector          m_leftAnim = new Vector();
    private int             m_rightLen;
    private Vector          m_rightAnim = new Vector();
	
	/**
	 * Set to the app time at construction, and to -1 by Update once more than 300 has passed.
	 */
	long	m_haxTime;

	private AppStateHandler m_handler;

    /*---------------------------------------------------------------------------
     * instance methods
     *--------------------------------------------------------------------------*/

    public gs_CreditsScroll(AppStateHandler handler)
    {
		init(handler);
		
        // Three blank lines above and below pad the start and end of the scroll.
        String txt = "\n\n\n" + DashResourceProvider.getString(TXT_CREDITS) + "\n\n\n";
		
        // The text is as wide as the screen less two widths of the freeze arrow, which leaves room
        // for the side animations.
        m_textDX = DashResourceProvider.getScreenWidth() - DashResourceProvider.getImage(ARROW_FREEZE).getWidth() * 2;
        m_dst = new DashScrollableText(txt, m_textDX, DashResourceProvider.getFont(FONT_SONGSELECT));
        // The text height is the credits' scroll distance and the limit for growing the side
        // columns.
        m_textDY = m_dst.dy;
        
        m_creditsFinished = false;
        m_creditsOffscreen = false;
        
        /* animations */
        m_library.addElement(new cAnimObj(true, ARROW_FREEZE));
        // Library of six image animations that the side columns draw from.
        m_library.addElement(new cAnimObj(true, ARROW_FLASH));
        m_library.addElement(new cAnimObj(true, ARROW_ANIMATED));
        m_library.addElement(new cAnimObj(true, IMG_LETTER_GRADES));
        m_library.addElement(new cAnimObj(true, IMG_NET_ANIM));
        m_library.addElement(new cAnimObj(true, IMG_PUICONS));
	
		m_leftLen = 0;
        m_rightLen = 0;
		
        m_speed = 50; /* frame time per pixel */

        DashResourceProvider.stopSound();
		// The handler must be the engine, since its song list is read here; a random song's
		// resource id is kept in m_songResID.
		DashEngine engine = (DashEngine) m_handler;
		Song[] pSV = engine.m_songs;
		int numSongs = pSV.length;
		
		m_songResID = pSV[DashResourceProvider.getRand(0, numSongs - 1)].resID;

        // 0 means not started; the first Update sets the clock.
        m_startTime = 0;
		m_haxTime = DashResourceProvider.getAppTime();
    }

	/**
	 * Stores the handler used to leave, and labels the right soft key Skip.
	 */
	public void init(AppStateHandler handler)	{
		m_handler = handler;
		DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_SKIP[DashResourceProvider.currentLanguage]);
	}

    public void Render(Graphics g)
    {
    	/* fill background */
        g.setColor(DashEngine.MAKE_RGB(0, 0, 0));
        g.fillRect(0, 0, (DashResourceProvider.getScreenWidth()), (DashResourceProvider.getScreenHeight()));

        // Until the first Update starts the clock, only the black fill is drawn.
        if(m_startTime != 0) {

            /* scroll stuff in */

            long            now = DashResourceProvider.getAppTime();

            int             dt, scrollLen, scrollOffset, leftMargin, rightMargin;

            // For example, 5000 after the start scrollLen is 100, and the content top sits 100
            // above the bottom edge.
            dt = (int)(now - m_startTime);
            scrollLen = dt / m_speed;
            scrollOffset = (DashResourceProvider.getScreenHeight()) - scrollLen;

            if(m_creditsOffscreen) {
                /* render something that says press key */
				
				DashImage img = DashResourceProvider.getImage(IMG_HELP_LOGO);
				
				// The logo stops at the vertical centre, and the Press OK line is drawn from then
				// on; with a 208 high screen and a 48 high logo it stops at 80, after scrolling
				// 128.
				if(scrollOffset <= (DashResourceProvider.getScreenHeight() - img.getHeight()) / 2) {
					scrollOffset = (DashResourceProvider.getScreenHeight() - img.getHeight()) / 2;
					
					DashResourceProvider.getFont(FONT_RABBIT).drawString(g, PRESS_OK[DashResourceProvider.currentLanguage], (DashResourceProvider.getScreenWidth()) / 2, (DashResourceProvider.getScreenHeight()) - 1, Graphics.BOTTOM | Graphics.HCENTER);
				}

                img.draw(g, DashResourceProvider.getScreenWidth() / 2, scrollOffset, Graphics.TOP | Graphics.HCENTER);
            } else {
                /* still scrolling - render credits things */

                leftMargin = (DashResourceProvider.getScreenWidth() - m_textDX) / 2;
                rightMargin = (DashResourceProvider.getScreenWidth()) - leftMargin;

                /* animations */

                for(int i = 0; i < m_leftAnim.size(); ++i) {
                    DashResourceProvider.getImage(((cAnimObj)m_leftAnim.elementAt(i)).m_resID);
                    ((cAnimObj)m_leftAnim.elementAt(i)).render(g, leftMargin, scrollOffset + ((cAnimObj)m_leftAnim.elementAt(i)).m_yOffset, Graphics.TOP | Graphics.RIGHT);
                }

                for(int i = 0; i < m_rightAnim.size(); ++i) {
                    DashResourceProvider.getImage(((cAnimObj)m_rightAnim.elementAt(i)).m_resID);
                    ((cAnimObj)m_rightAnim.elementAt(i)).render(g, rightMargin, scrollOffset + ((cAnimObj)m_rightAnim.elementAt(i)).m_yOffset, Graphics.TOP | Graphics.LEFT);
                }

                /* text */
                m_dst.draw(g, leftMargin, scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }


    public void Update()
    {
	
		if(m_haxTime != -1) {
			if(DashResourceProvider.getAppTime() - m_haxTime > 300) {
				m_haxTime = -1;
			}
		}
		 
        int             dt, scrollLen;
        int 			finishedDY;

        // The clock starts on the first Update, which is why Render stays blank until then.
        if(m_startTime == 0) {
            m_startTime = DashResourceProvider.getAppTime();
        }

        if(m_startTime == 0)
            return;

        dt = (int)(DashResourceProvider.getAppTime() - m_startTime);
        scrollLen = dt / m_speed;
        
        /* check if we are finished scrolling        */
        finishedDY = m_textDY;
        // Finished waits for the longest of the text and both columns, since a column's last image
        // can end below the text.
        if(m_leftLen > finishedDY) finishedDY = m_leftLen;
        if(m_rightLen > finishedDY) finishedDY = m_rightLen;
        if(!m_creditsFinished && scrollLen > finishedDY) {
            m_creditsFinished = true;
        }

        /* now check if it's offscreen               */
        if(m_creditsFinished && !m_creditsOffscreen && scrollLen > m_textDY + (DashResourceProvider.getScreenHeight())) {
            // Offscreen once the text has scrolled its own height plus the screen; a 300 high text
            // on a 208 high screen needs more than 508 pixels, over 25400 at speed 50. Restarting
            // the clock here makes Render start the logo at the bottom.
            m_creditsOffscreen = true;
            m_startTime = DashResourceProvider.getAppTime();    /* press any key naow */
        }

        /* animation driver */
        
        if(!m_creditsFinished) {
            // A column gets at most one new image per Update, and only while it is shorter than
            // both the distance scrolled and the text.
            if(m_leftLen < scrollLen) {
                if(m_leftLen < m_textDY) {
                    /* add an object */
                    int rand;

                    rand = DashResourceProvider.getRand(0, (m_library.size() - 1));
                    if(m_leftAnim.size() > 0) {
                        // Rerolls while the roll's resource is the last object's, so an image
                        // never follows itself.
                        while(((cAnimObj)m_library.elementAt(rand)).m_resID == ((cAnimObj)m_leftAnim.elementAt(m_leftAnim.size() - 1)).m_resID)
                            rand = DashResourceProvider.getRand(0, (m_library.size() - 1));
                    }

                    // Each placement gets its own copy of the library object and its own offset.
                    cAnimObj picked = (cAnimObj)m_library.elementAt(rand);
                    cAnimObj temp = new cAnimObj(picked.m_frames, picked.m_resID);
                    // The image is placed 10 below the column's current end, and the column grows
                    // by the image height plus that gap; a 24 high image at length 0 sits at 10
                    // and leaves length 34.
                    temp.m_yOffset = m_leftLen + 10;
                    m_leftAnim.addElement(temp);

                    m_leftLen += DashResourceProvider.getImage(temp.m_resID).getHeight() + 10;
                }
            }
            
            // The right column follows the same rules as the left, independently.
            if(m_rightLen < scrollLen) {
                if(m_rightLen < m_textDY) {
                    /* add an object */
                    int rand;

                    rand = DashResourceProvider.getRand(0, (m_library.size() - 1));
                    if(m_rightAnim.size() > 0) {
                        // As on the left, this reroll ends only if the library holds an entry with
                        // another resource.
                        while(((cAnimObj)m_library.elementAt(rand)).m_resID == ((cAnimObj)m_rightAnim.elementAt(m_rightAnim.size() - 1)).m_resID)
                            rand = DashResourceProvider.getRand(0, (m_library.size() - 1));
                    }
                    
                    cAnimObj picked = (cAnimObj)m_library.elementAt(rand);
                    cAnimObj temp = new cAnimObj(picked.m_frames, picked.m_resID);
                    temp.m_yOffset = m_rightLen + 10;
                    m_rightAnim.addElement(temp);

                    m_rightLen += DashResourceProvider.getImage(temp.m_resID).getHeight() + 10;
                }
            }
        }
    }

    public boolean KeyPressed(int Key)
    {
        // Select and the right soft key leave the credits and stop the music.
        if(Key == DashEngine.KEY_SELECT || Key == DashEngine.KEY_SOFTRIGHT) {
            DashResourceProvider.stopSound();
			m_handler.RequestStateChange("gs_mainMenu");                  
			return true;
        }

        return false;
    }

    public boolean KeyReleased(int wParam)
    {
        // Key releases are not consumed.
        return false;
    }

	public void Pause() {}
	public void Resume() {}
	public void unload() {}

	/**
	 * Indexed by currentLanguage, so the order must match the language indices.
	 */
	private String[] PRESS_OK = {
				"Press OK",
				"Pressione OK",
				"Presione OK"};
}
