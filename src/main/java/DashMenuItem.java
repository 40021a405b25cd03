/*
 * Holds one menu row: option 0 is the title and options 1 onward are the choices, with currOption
 * pointing at the choice shown. HandleAction cycles through the choices and returns the ID of the
 * new one. DashMenu reads getCurrOptionID to skip rows with ID -2 and calls draw or drawSimple to
 * paint the row. The height grows to fit the title plus the tallest choice, and is doubled for
 * leaderboard rows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DashMenuItem 
{
    
    /**
     * Pairs one line of scrollable text with the ID reported while it is current and an icon frame
     * index.
     */
    private class SubOption 
	{
		DashScrollableText m_dst;
        int m_ID;
		int m_iconIndex;

		SubOption(DashScrollableText dst, int id, int frame)
		{
			m_dst = dst;
			m_ID = id;
			m_iconIndex = frame;
		}
		SubOption(DashScrollableText dst, int id)
		{
			m_dst = dst;
			m_ID = id;
			m_iconIndex = 0;
		}
	}
	
    /**
     * Index 0 holds the title; indexes 1 onward hold the choices.
     */
    private Vector m_options = new Vector(2,1);
	public DashImage m_icons; 
    String m_name;
    /**
     * 0 while there are no choices, otherwise between 1 and size - 1.
     */
    int currOption = 0;
    
    private DashFont m_font;
    private int m_width;
    private int m_height;

   public int m_place;
   public int m_score;
   public boolean m_twoLineLeaderboard; 

    public DashMenuItem( String name, int id, int width, DashFont font) 
	{
		init( name, id, width, font ); 
    }

/**
 * Builds a leaderboard row whose text is the place followed by the name, so place 3 and name ABC
 * give "3 ABC". The height is doubled to leave room for the score line that drawSimple draws
 * below.
 */
public DashMenuItem( String name, int id, int width, DashFont font, int place, int score ) {
	m_twoLineLeaderboard = true;
	m_place = place;
	m_score = score;

	init (place + " " + name, -1, id, width, font);
	m_height *= 2;
}

	public void staticInit() {
	    // A fresh Vector means that running init again drops any earlier choices.
	    m_options = new Vector();
	    m_icons = null;
	    currOption = 0;
	}
    private void init( String name, int id, int width, DashFont font) 
	{
		staticInit();
		m_name = name;
		m_width = width;
		m_font = font;
		
		DashScrollableText newOption = new DashScrollableText( name, m_width, m_font );
		
		m_height = newOption.getHeight();
		m_options.addElement( new SubOption(newOption, id) );
    }

    public void init( String name, int iconImg, int id, int width, DashFont font) 
	{
		staticInit();
		m_name = name;
		m_width = width;
		m_font = font;

		if (iconImg != -1)
		    m_icons = DashResourceProvider.getImage(iconImg);

		DashScrollableText newOption = new DashScrollableText( name, m_width, m_font );
		
		m_height = newOption.getHeight();
		m_options.addElement( new SubOption(newOption, id, -1) );
    }
    
    public void setSelected(int s)
	{
		// s counts choices from 0 and maps to currOption s + 1; values out of range are ignored.
		if ( (s + 1) < 1 || (s + 1) >= m_options.size())
			return;
		currOption = s + 1;
    }
    
    public void addOption( String opt, int id ) 
	{
		DashScrollableText newOption = new DashScrollableText( opt, m_width, m_font );
		
		int headerH = ((SubOption)(m_options.elementAt( 0 ))).m_dst.getHeight();
		// The height covers the title plus the tallest choice; the first choice added becomes
		// current.
		m_height = Math.max( m_height, newOption.getHeight() + headerH );
		
		if( m_options.size() == 1 ) {
			currOption = 1;
		}
		m_options.addElement( new SubOption(newOption, id) );
    }
    
    /**
     * Left and right cycle through choices 1 to size - 1 with wrap and return the new ID, or -1
     * when there are no choices. Select advances like right but always returns the current ID,
     * which is the title's when there are no choices.
     */
    public int HandleAction( int key ) 
	{
                    switch( key )
                    {
                            case DashEngine.KEY_LEFT:
                                    if( hasOptions() )
                                    {
                                            currOption--;
											if( currOption < 1 )
											{
												currOption = m_options.size() - 1;
											}
											return getCurrOptionID();
                                    }
                                    break;
                            case DashEngine.KEY_RIGHT:
                                    if( hasOptions() )
                                    {
                                            currOption++;
										    if( currOption == m_options.size() )
												currOption = 1;
											
											return getCurrOptionID();
                                    }
                                    break;
                            case DashEngine.KEY_SELECT:
                            case DashEngine.KEY_5:
                                    if( hasOptions() )
                                    {
                                            currOption++;
											if( currOption == m_options.size() )
												currOption = 1;
                                    }
									return getCurrOptionID();
                            default:
                                    break;
                    }
                    return -1;
            }

            public int getCurrOptionID() 
	{
			return ((SubOption)m_options.elementAt( currOption )).m_ID;
            }

            public boolean hasOptions() 
	{
		return m_options.size() > 1;
            }
	    
            public void draw( Graphics g, int xoff, int yoff, int align ) 
	{
		SubOption titleItem = (SubOption)m_options.elementAt( 0 );
		titleItem.m_dst.draw( g, xoff, yoff, align );
		yoff += titleItem.m_dst.getHeight();
		// The current choice is drawn below the title, and only when choices exist.
		SubOption currentItem = (SubOption)m_options.elementAt( currOption );
		if( hasOptions() ) 
		    currentItem.m_dst.draw( g, xoff, yoff, align );
            }

	    void drawSimple(Graphics g, int xoff, int yoff, int align, DashFont font) 
	{
		if (font == null)
			return;
		font.drawString(g, m_name, xoff, yoff, align);
					font.drawString(g, m_name, xoff, yoff, align);
		  if (m_twoLineLeaderboard) {
            	   // The score goes one font line below the name, right-aligned at the screen
            	   // width.
            	   font.drawString(g, "" + m_score, DashResourceProvider.getScreenWidth(), yoff + font.getHeight(), Graphics.TOP | Graphics.RIGHT);
		}
	    }


	    public int getHeight() 
	{
			return m_height;
	    }
}
