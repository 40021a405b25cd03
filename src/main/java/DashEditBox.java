/*
 * Single-line text entry driven by four direction keys, drawn with a font and an arrow image.
 * HandleEvent edits only the last character: left and right shrink or grow the text, and up and
 * down step that character through the codes the font accepts, skipping uppercase letters. draw
 * puts each character in a fixed-width cell and marks the editable last cell with arrows above and
 * below.
 */
import javax.microedition.lcdui.Graphics;

class DashEditBox {
    

    protected   AEERect          m_rect;
    protected    DashImage        m_imgArrows;
    protected    DashFont         m_pFont;
    protected   StringBuffer     m_text;

    protected   int           m_numChars;

 
    public DashEditBox(   AEERect area, int numChars, int fontID, int imgArrowsID )
    {

        //set default text
        
        m_rect = new     AEERect( area );
        
        // Clamped to one so the starting character fits within the limit.
        m_numChars = numChars;
        if( m_numChars < 1 ) m_numChars = 1;
        m_pFont = DashResourceProvider.getFont(    fontID );
        m_imgArrows = DashResourceProvider.getImage(    imgArrowsID );

        // Starts as "a"; HandleEvent and draw both read the last character, so the text must hold
        // at least one.
        m_text = new StringBuffer( numChars );
        m_text.append("a");
    }
    
    public boolean HandleEvent( int wParam )
    {        
        char curChar = m_text.charAt( m_text.length() - 1);

        // Left removes the last character, but never the only one.
        if(wParam == DashEngine.KEY_LEFT)
        {
            if( m_text.length() > 1)
            {
                m_text = m_text.deleteCharAt(m_text.length() - 1);
                return true;
            }
            return false;
        }
        else if(wParam == DashEngine.KEY_RIGHT)
        {
            // At the limit the key is still consumed (returns true) but nothing is appended.
            if( m_text.length() < m_numChars)
            {
                m_text.append("a");
            }
            return true;
        }
        else if(wParam == DashEngine.KEY_UP)
        {
            // Stepping up wraps 0x7F to space and jumps from 'A' straight to '[', so uppercase is
            // skipped; e.g. '@' becomes '[' if the font accepts it. The loop ends only on a
            // character the font accepts.
            do
            {
                curChar++;
                
                if( curChar == '\u007f' )
                {
                    curChar = ' ';
                }                
                if( curChar == 'A')
                {
                    curChar = '[';
                }
                if( curChar > 'A' && curChar <= 'Z' )
                {
                    // convert to lowercase
                    curChar = ( char)( 'a' + curChar - 'A');
                }
            } while( !m_pFont.isValidChar( curChar ) );
            m_text.setCharAt(m_text.length() - 1, curChar);
            return true;
        }
        else if(wParam == DashEngine.KEY_DOWN)
        {
            // Mirror of the up step: 'Z' jumps to '@', so '[' goes down to '@', and reaching NUL
            // wraps to '~'.
            do
            {
                curChar--;
                
                if( curChar == '\0' )
                {
                    curChar = '~';
                }
                if( curChar == 'Z')
                {
                    curChar = '@';
                }
                if( curChar >= 'A' && curChar <= 'Z' )
                {
                    // convert to lowercase
                    curChar = ( char)( 'a' + curChar - 'A');
                }
            } while( !m_pFont.isValidChar( curChar ) );
            m_text.setCharAt(m_text.length() - 1, curChar);
            return true;
        }
        return false;
    }
    
    public void draw(Graphics g)
    {
        // The width of '@' is the cell width for every character; e.g. with 8 the third character
        // is centred at x + 20.
        int spacer = m_pFont.stringWidth("@");

        // The left arrow shows when a character can be removed, the right arrow when one can be
        // added.
        if( m_text.length() > 1)
        {
            m_imgArrows.draw(g,m_rect.x - m_imgArrows.getWidth() - spacer, m_rect.y + m_rect.dy / 2, 2, Graphics.VCENTER | Graphics.LEFT );            
        }

        if( m_text.length() < m_numChars)
        {
            m_imgArrows.draw(g, m_rect.x + m_rect.dx, m_rect.y + m_rect.dy / 2, 3, Graphics.VCENTER | Graphics.LEFT);
        }

        for( int i = 0; i < m_text.length(); i++)
        {
            m_pFont.drawString(g,"" +  m_text.charAt( i ), m_rect.x + i*spacer + spacer/2, m_rect.y + m_rect.dy / 2,Graphics.VCENTER| Graphics.HCENTER);
        }

        // arrows above and below the character being edited
        int cursorOffset = ( m_text.length() - 1) * spacer + spacer / 2;
        m_imgArrows.draw(g,m_rect.x + cursorOffset, m_rect.y, 0, Graphics.BOTTOM | Graphics.HCENTER);
        m_imgArrows.draw(g,m_rect.x + cursorOffset, m_rect.y + m_rect.dy, 1, Graphics.TOP | Graphics.HCENTER);
    }
    
    public String getText()
    {
        return m_text.toString();
    }    
    
    /**
     * Replaces the text as given, without checking it against the limit or for emptiness.
     */
    public void setText( String txt)
    {
    	m_text = new StringBuffer( m_numChars );
        m_text.append( txt );
    }
    
    public int getMaxChars()
    {
        return m_numChars;
    }
    public int getNumChars()
    {
        return m_text.length();
    }
}
