/*
 * Builds and draws a scrolling status list with a Career section and a Power-ups section. Each row
 * has a label, an optional value or lock icon, and a description. The constructor fills four
 * parallel arrays once through addListItem, so the list does not change while the state is alive.
 * Render draws the rows inside a clipped viewport offset by y_shift, records the list's total
 * height on its first call, and shows the selected row's description underneath. KeyPressed moves
 * the cursor and the scroll offset together, clamping the offset against that recorded height.
 * DrawMarqueeText scrolls any text too wide for its box back and forth over time.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Status menu. Shows a scrollable list of unlock progress and power-ups.
 */
public class gs_Status implements SPDefines, AppState {
    
   
    /********************
    * Member Variables *
    ********************/
    
    //Gameplay
    public int NUM_STATUS_ITEMS;
    /**
     * Index of the next free slot used by addListItem. After the constructor it equals the number
     * of rows added.
     */
    public int currStatusItem = 0;
    
    //Our list
    private String[]  m_labels;
    private String[]  m_values;
    private String[]  m_descs;
    private boolean[] m_headers;
    /**
     * Index of the highlighted row. Its description is the one shown under the list.
     */
    private int      listCursor;
    /**
     * Vertical scroll offset of the list. It is zero or negative, and moves the rows upward.
     */
    private int      y_shift;
    private int      x_shift;
    /**
     * Total pixel height of the drawn list, including its top margin. It stays 0 until the first
     * Render fills it in.
     */
    private int      unlockListDY;
    /**
     * Height of the list viewport: the screen height minus a margin, two description-font lines,
     * an arrow icon and the softkey bar.
     */
    private int      viewListDY;
    private int      viewDescDX;
    /**
     * Time the cursor last moved. Marquee scrolling of the highlighted row and its description is
     * measured from here, so it restarts on every move.
     */
    private long     marqueeTimer;
    
    //System
    protected AppStateHandler m_handler;
    AppState m_gameState;
    
    
    /******************
    * Initialization *
    ******************/
    
    public gs_Status(AppStateHandler handler) 
    {
        //Initialize
        init( handler );
        
        //Create our list
        NUM_STATUS_ITEMS = 14;
        // The result is 11, which exactly matches the 11 addListItem calls below. Adding a row
        // without raising this count would overflow the arrays.
        NUM_STATUS_ITEMS -= 3;
        m_labels = new String[NUM_STATUS_ITEMS];
        m_values = new String[NUM_STATUS_ITEMS];
        m_descs = new String[NUM_STATUS_ITEMS];
        m_headers = new boolean[NUM_STATUS_ITEMS];
        
        //State
        x_shift = 0;
        y_shift = 0;
        unlockListDY = 0;
        viewListDY = DashResourceProvider.getScreenHeight() - (    4 + 2 * DashResourceProvider.getFont(FONT_RABBIT).getHeight() + 
                                                                        DashResourceProvider.getImage(IMG_UP_ARWICON).getHeight() + 
                                                                        DashEngine.softkeyFont.getHeight() );
        viewDescDX = DashResourceProvider.getScreenWidth() - 2;
        
        //Data
        SaveGame pSG = DashEngine.m_savedGame;
        
        // ----- STATISTICS -----
        addListItem( GameStrings.MODE_CAREER[DashResourceProvider.currentLanguage], "", "", true );
            
        //How many in Advanced mode?
        int numAdvUnlocked = 0;
        // A pack counts as advanced when every song's overall score at difficulty 0 is above 27,
        // which is a "B" or better on the overall grade scale. Packs 0 to unlockedSongPacks are
        // checked inclusively. The minimum starts at 100, so an empty song list would count every
        // pack.
        for( int p = 0; p <= pSG.unlockedSongPacks; p++ )
        {
            //Did we pass every song?
            int minGradeValue = 100;
            Song[] songs = DashEngine.m_songs;
            for( int i = 0; i < songs.length; i++ )
            {
                //Track the lowest overall grade in the pack
                minGradeValue = Math.min( minGradeValue, pSG.grades[p][i][4][0] );
            }
            //Good enough to count as advanced?
            if( minGradeValue > 27 )
            {
                numAdvUnlocked++;
            }
        }
        
        // unlockedSongPacks is a zero-based index, so one is added to show a count.
        addListItem( GameStrings.STATUS_BASIC_UNLOCKED[DashResourceProvider.currentLanguage], "" + (pSG.unlockedSongPacks + 1), GameStrings.STATUS_BASIC_UNLOCKED_2[DashResourceProvider.currentLanguage], false );
        addListItem( GameStrings.STATUS_ADVANCED_UNLOCKED[DashResourceProvider.currentLanguage], "" + numAdvUnlocked, GameStrings.STATUS_ADVANCED_UNLOCKED_2[DashResourceProvider.currentLanguage], false );
        
        // ----- POWER-UPS -----
        addListItem( GameStrings.EXTRA_POWERUPS[DashResourceProvider.currentLanguage], "", "", true );
        // Each power-up has its own bit in unlockedPowerUps, and the bits are not in list order. A
        // clear bit yields the value "L", which drawListItem renders as a lock icon.
        addListItem( GameStrings.g_powerupName[0][DashResourceProvider.currentLanguage], 
            (pSG.unlockedPowerUps & 0x80)==0?"L":"", 
            GameStrings.g_powerupDesc[0][DashResourceProvider.currentLanguage], false );
        addListItem( GameStrings.g_powerupName[1][DashResourceProvider.currentLanguage], 
            (pSG.unlockedPowerUps & 1)==0?"L":"", 
            GameStrings.g_powerupDesc[1][DashResourceProvider.currentLanguage], false );
        addListItem( GameStrings.g_powerupName[2][DashResourceProvider.currentLanguage], 
            (pSG.unlockedPowerUps & 2)==0?"L":"", 
            GameStrings.g_powerupDesc[2][DashResourceProvider.currentLanguage], false );
        addListItem( GameStrings.g_powerupName[3][DashResourceProvider.currentLanguage], 
            (pSG.unlockedPowerUps & 0x40)==0?"L":"", 
            GameStrings.g_powerupDesc[3][DashResourceProvider.currentLanguage], false );
        addListItem( GameStrings.g_powerupName[4][DashResourceProvider.currentLanguage], 
            (pSG.unlockedPowerUps & 0x10 )==0?"L":"", 
            GameStrings.g_powerupDesc[4][DashResourceProvider.currentLanguage], false );
        addListItem( GameStrings.g_powerupName[5][DashResourceProvider.currentLanguage], 
            (pSG.unlockedPowerUps & 0x20 )==0?"L":"", 
            GameStrings.g_powerupDesc[5][DashResourceProvider.currentLanguage], false );
        addListItem( GameStrings.g_powerupName[6][DashResourceProvider.currentLanguage], 
                (pSG.unlockedPowerUps & 4 )==0?"L":"", 
                GameStrings.g_powerupDesc[6][DashResourceProvider.currentLanguage], false );
        
        //Start list at top
        listCursor = 0;
    }
    
    /**
     * Add a new menu item to the list.
     */
    private void addListItem( String label, String value, String description, boolean isHeader )
    {
        m_labels[currStatusItem] = label;
        m_values[currStatusItem] = value;
        m_descs[currStatusItem] = description;
        m_headers[currStatusItem] = isHeader;
        currStatusItem++;
    }
    
    
    /********
    * Draw *
    ********/
    
    void DrawMarqueeText( Graphics g, DashFont fnt, String txt, int x, int y, int dx, long startTime, int speed, long holdPeriod )
    {
        //scroll the text back and forth if it is too wide
        int x_shift = 0;
        // These locals shadow the x_shift and marqueeTimer fields. The fields are not changed
        // here.
        long marqueeTimer = startTime;
        int marqueeDX = fnt.stringWidth( txt ) - dx;
        if( marqueeDX <= 0 )
                x_shift = 0;
        else
        {
            // One cycle is a hold at the start, a scroll out, a hold at the end and a scroll back.
            // For example, text 20 pixels too wide with speed 70 and hold 1500 gives period 2800
            // and a total cycle of 5800. From 0 to 1499 the shift is 0. From 1500 to 2900 it rises
            // from 0 to 20. From 2900 to 4400 it stays at 20. After that it falls back to 0 by
            // 5800.
            int period = marqueeDX * speed * 2;
            long dt = DashResourceProvider.getAppTime() - marqueeTimer;
            
            //wait at start until hold period is over
            long holdTime = holdPeriod;
            long totalPeriod = period + holdTime * 2;
            if (dt % totalPeriod < holdTime)
                x_shift = 0;
            else if( 
                    (dt % totalPeriod > holdTime + period / 2) 
                 && 
                    (dt % totalPeriod < holdTime * 2 + period / 2) )
            {
                x_shift = marqueeDX;
            } else
            {
                //wait again at end
                dt %= totalPeriod;
                if( dt % totalPeriod > holdTime * 2 + period / 2)
                {
                    dt -= holdTime * 2;
                } else {
                    dt -= holdTime;
                }

                if( dt % period > period / 2 )
                {
                    dt =  dt % period - period / 2;
                    x_shift = (int) (marqueeDX - dt / speed);
                } else {
                    dt %= period;
                    x_shift = (int) (dt / speed);

                }
            }
        }
        // The caller's clip is saved so it can be restored after the narrowed clip is applied.
        // Text that starts below the clip is skipped entirely.
        AEERect saveClip = new AEERect( g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() );
        if( y > saveClip.y + saveClip.dy )
            return;
        int clipDY = fnt.getHeight();
        // The clip height is trimmed so a row partly below the viewport is cut off at the
        // viewport's bottom.
        if( y + clipDY > saveClip.y + saveClip.dy )
            clipDY = saveClip.y + saveClip.dy - y;
        g.setClip( x, y, dx, clipDY );
        fnt.drawString( g, txt, x - x_shift, y, Graphics.TOP | Graphics.LEFT );
        g.setClip( saveClip.x, saveClip.y, saveClip.dx, saveClip.dy );
    }
    
    private int drawListItem( Graphics g, String txt, int x, int y, int dx, int xTabOffset, DashFont fnt, String val, boolean highlight )
    {
        int dy = fnt.getHeight()+2;
        // Label width for the marquee: the row width minus the indent, minus room for the lock
        // icon (its width + 2) or the value text (its width + 3).
        int mdx = dx - xTabOffset;
        //leave room for the value
        if( val.length() > 0 )
        {
            // Compares references, which matches here because the "L" passed in by the constructor
            // is the same interned literal.
            if( val == "L" )
            {
                mdx -= DashResourceProvider.getImage(IMG_LOCK).getWidth() + 2;
            } else {
                mdx -= fnt.stringWidth( val ) + 3;
            }
        }
        //draw the label
        if( highlight )
        {
            // Rows drawn in the description font get an orange highlight bar and header rows get a
            // grey one.
            if( fnt == DashResourceProvider.getFont(FONT_RABBIT) )
            {
                g.setColor( DashEngine.MAKE_RGB( 255, 155, 0 ) );
                g.fillRect( x, y - 1, dx, dy );
                // The highlighted row scrolls from the time the cursor last moved.
                DrawMarqueeText( g, fnt, txt, x + xTabOffset, y, mdx, marqueeTimer, 70, 1500 );
            } else {
                g.setColor( DashEngine.MAKE_RGB( 100, 100, 100 ) );
                g.fillRect( x, y - 1, dx, dy );
                DrawMarqueeText( g, fnt, txt, x + xTabOffset, y, mdx, marqueeTimer, 70, 1500 );
            }
        } else {
                // Passing the current time makes dt zero, so rows that are not highlighted always
                // show the start of their label.
                DrawMarqueeText( g, fnt, txt, x + xTabOffset, y, mdx, DashResourceProvider.getAppTime(), 70, 1500 );
        }
        //draw the value
        if( val.length() > 0 )
        {
            if( val == "L" )
            {
                DashResourceProvider.getImage(IMG_LOCK).draw( g, x + dx, y, Graphics.TOP | Graphics.RIGHT );
            } else {
                fnt.drawString( g, val, x + dx, y, Graphics.TOP | Graphics.RIGHT );
            }
        }
        // The row height, font height plus 2, lets Render stack rows by summing these return
        // values.
        return dy;
    }

    
    public void Render(Graphics g) 
    {
        //Font
        DashFont fntDesc = DashResourceProvider.getFont(FONT_RABBIT);
        DashFont fntHeader = DashResourceProvider.getFont(FONT_PRIMARY);

        //Set the drawing area to exclude the softkey
        AEERect saveClip = new AEERect( g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() );
        g.setClip( 0, 0, DashResourceProvider.getScreenWidth(), viewListDY );
        
        //Start at 2,2
        int y = 2 + y_shift;
        int x = 2;
        int x2 = DashResourceProvider.getScreenWidth() - 2;
        // Rows that are not headers are indented by the width of one header-font glyph.
        int tabX = fntHeader.getWidth(0);
        
        for( int i = 0; i < NUM_STATUS_ITEMS; i++ )
        {
            if( m_labels[i] != null )
            {
                    y += drawListItem(  g, m_labels[i], x, y, x2 - x,
                                                                m_headers[i] ? 0 : tabX, 
                                                                m_headers[i] ? fntHeader : fntDesc, 
                                                                m_values[i], listCursor == i );
            }
        }

        //How far long is the list?
        if( unlockListDY == 0 )
            unlockListDY = y - y_shift;
            
        //Reset the clip
        g.setClip( saveClip.x, saveClip.y, saveClip.dx, saveClip.dy );
        
        //Draw scroll arrows
        y = DashResourceProvider.getScreenHeight() - (fntDesc.getHeight() * 3 / 2 ) - DashEngine.softkeyFont.getHeight();
        // The up arrow shows once the list is scrolled. The down arrow shows while the list's
        // bottom is still below the viewport.
        if( y_shift < 0 )
            DashResourceProvider.getImage(IMG_UP_ARWICON).draw( g, DashResourceProvider.getScreenWidth() / 2 - 1, y + 2, Graphics.BOTTOM | Graphics.RIGHT );
        if( y_shift + unlockListDY > viewListDY )
            DashResourceProvider.getImage(IMG_DWN_ARWICON).draw( g, DashResourceProvider.getScreenWidth() / 2 + 1, y + 2, Graphics.BOTTOM | Graphics.LEFT );
        
        //Draw selected description
        DrawMarqueeText( g, fntDesc, m_descs[listCursor], x, y + 2, viewDescDX, marqueeTimer, 70, 3000 );
        
        //Reset the clip
        g.setClip( saveClip.x, saveClip.y, saveClip.dx, saveClip.dy );
        
        
    }

    
    /**********
    * Events *
    **********/
    
    public void Update() {        
    }

    public boolean KeyPressed(int key) 
    {
        
        //Back to main menu
        if( key == DashEngine.KEY_SOFTRIGHT )
        {
            m_handler.RequestStateChange("gs_mainMenu");
            return true;

        }
        //Scroll up/down the list
        int scrollDY = DashResourceProvider.getFont(FONT_RABBIT).getHeight() + 2;
        if( key == DashEngine.KEY_DOWN ) //DOWN
        {
            y_shift -= scrollDY;
            // Stops the list bottom from rising above the viewport bottom. A list that fits inside
            // the viewport is always pinned at offset 0.
            if( y_shift + unlockListDY < viewListDY )
                y_shift = viewListDY - unlockListDY;
            if( viewListDY >= unlockListDY )
                y_shift = 0;
            if( listCursor < NUM_STATUS_ITEMS - 1 )
            {
                listCursor++;
                marqueeTimer = DashResourceProvider.getAppTime();
            }
        }
        if( key == DashEngine.KEY_UP ) //UP
        {
            y_shift += scrollDY;
            if( y_shift > 0 )
                y_shift = 0;
            if( listCursor > 0 )
            {
                listCursor--;
                marqueeTimer = DashResourceProvider.getAppTime();
            }
        }

        // Up and down are handled but not reported as consumed.
        return false;
    }

    public boolean KeyReleased(int key) {return true;}

    public void Pause() {} 
    public void Resume() {}  
    public void init(AppStateHandler handler) {
        
        //Init
        m_handler = handler;
        DashEngine.setRightSoftKey( GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage] );
    }
    
    public void unload() {
    }    
}
