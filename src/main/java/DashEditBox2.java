/*
 * Four-key text entry that also takes number keys, starts from "A" and can hide its arrows or mask
 * the text. HandleEvent still edits only the last character, but up and down run through every
 * code from 1 to 126 that the font accepts, uppercase included. draw renders the text as one
 * proportional string, or, when masked, as filled dots for all but the last character. It then
 * places the cursor arrows over the centre of that last character.
 */
import javax.microedition.lcdui.Graphics;

class DashEditBox2 implements SPDefines
{

    protected   DashImage        m_imgArrows;
    protected   DashFont         m_pFont;
    protected   StringBuffer        m_text;
    protected   int           m_numChars;

    protected   boolean          m_showArrows;

    public boolean hideChars = false;
    public    AEERect          m_rect;

    public DashEditBox2(    AEERect area, int numChars, int fontID, int imgArrowsID )
    {
        //set default text

        m_rect = new     AEERect( area );

        // Clamped to one so the starting "A" fits within the limit.
        m_numChars = numChars;
        if( m_numChars < 1 ) m_numChars = 1;
        m_pFont = DashResourceProvider.getFont(    fontID );
        m_imgArrows = DashResourceProvider.getImage(    imgArrowsID );

        m_text = new StringBuffer( numChars );

        // HandleEvent and draw read the last character, so the text must hold at least one.
        m_text.append("A");

        m_showArrows = true;
    }
    
    /**
     * Masking can only be switched on here; hideChars is public, so callers clear it directly.
     */
    public void hide()
    {
        hideChars = true;
    }
    
    public String getText()
    {
        return m_text.toString();
    }
    
    /**
     * Replaces the text as given; neither its length nor emptiness is checked.
     */
    public void setText( String txt)
    {
        m_text = new StringBuffer( m_numChars );
        m_text.append( txt );
    }
    
    /**
     * Both edges are inclusive, so a rectangle of width dx accepts dx + 1 columns.
     */
    public boolean pointInRect(int x, int y)
    {
        if(x >= m_rect.x && x <= (m_rect.x+m_rect.dx))
        {
            if(y >= m_rect.y && y <= (m_rect.y+m_rect.dy))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    public int getMaxChars()
    {
        return m_numChars;
    }
    
    public int getNumChars()
    {
        return m_text.length();
    }
    
    public boolean HandleEvent( int wParam )
    {
        char curChar = m_text.charAt( m_text.length() - 1);

        // Each action takes two key codes. Key 4 also deletes.
        if(wParam == DashEngine.KEY_LEFT || wParam == DashEngine.KEY_4)
        {
            // Never removes the only character; returns false when nothing was deleted.
            if( m_text.length() > 1)
            {
                m_text = m_text.deleteCharAt(m_text.length() - 1);
                return true;
            }
            return false;
        }
        else if(wParam == DashEngine.KEY_RIGHT || wParam == DashEngine.KEY_6 )
        {
            // At the limit the key is still consumed but nothing is appended.
            if( m_text.length() < m_numChars)
            {
                m_text.append("A");
            }
            return true;
        }
        else if( DashEngine.avk_up( wParam ) )
        {
            // Steps up with no case folding, wrapping 0x7F to 0x01, and repeats until the font
            // accepts the character, so the loop ends only if the font accepts some code in that
            // range.
            do
            {
                curChar++;

                if( curChar == '\u007f' )
                {
                    curChar = '\001';
                }
            } while( !m_pFont.isValidChar( curChar ) );
            m_text.setCharAt(m_text.length() - 1, curChar);
            return true;
        }
        else if(wParam == DashEngine.KEY_DOWN || wParam == DashEngine.KEY_8)
        {
            // Steps down, wrapping NUL to '~'; together with the up step this cycles through codes
            // 1 to 126.
            do
            {
                curChar--;

                if( curChar == '\000' )
                {
                    curChar = '~';
                }
            } while( !m_pFont.isValidChar( curChar ) );
            m_text.setCharAt(m_text.length() - 1, curChar);
            return true;
        }
        return false;
    }
    
    public void toggleArrows( boolean show)
    {
        m_showArrows = show;
    }
    
    public void draw(Graphics g)
    {
        if( m_showArrows)
        {
            if( m_text.length() > 1 )
            {
                // text has more than 1 char, we will need an arrow to signal we can remove chars
                m_imgArrows.draw(g,m_rect.x - m_imgArrows.getWidth() , m_rect.y + m_rect.dy / 2, 0, Graphics.VCENTER | Graphics.LEFT );
            }

            if( m_text.length() < m_numChars)
            {
                // string can get larger, draw arrow to signify this
                m_imgArrows.draw(g, m_rect.x + m_rect.dx, m_rect.y + m_rect.dy / 2, 3, Graphics.VCENTER | Graphics.LEFT);
            }
        }

        if(hideChars)
        {
            // masked input: dots for all but the last char
            g.setColor(0x00FFFFFF);
            
            // Dot diameter is the font height minus two; e.g. height 10 with text "abc" puts dots
            // at x+1 and x+10 and the visible 'c' at x+19.
            int size = (m_pFont.getHeight() - 2);
            int tempY = (m_rect.y + (m_rect.dy - size)/2);
            int tempX = (m_rect.x+1);
            
            char lastChar = m_text.toString().charAt(m_text.toString().length()-1);
            
            for( int i = 0; i < m_text.toString().length()-1; i++ )
            {                
                g.fillArc(tempX, tempY, size, size, 0, 360);
                tempX += size+1;
            }    
            
            m_pFont.drawString(g,"" + lastChar, tempX, m_rect.y + m_rect.dy / 2,Graphics.VCENTER | Graphics.LEFT);
            
            if( m_showArrows)
            {    
                // Adding half the last character's width moves the arrows to its centre.
                tempX += (m_pFont.getCharVarW(lastChar)/2);
                        
                m_imgArrows.draw(g, tempX, m_rect.y, 2, Graphics.BOTTOM | Graphics.HCENTER );
                m_imgArrows.draw(g, tempX, m_rect.y + m_rect.dy, 1, Graphics.TOP | Graphics.HCENTER);
            }
        }
        else
        {
            m_pFont.drawString( g,m_text.toString(), m_rect.x, m_rect.y + m_rect.dy / 2, Graphics.VCENTER | Graphics.LEFT );
            
            if( m_showArrows)
            {
                // Centre of the last character is the full width less half its own width, e.g. 30
                // - 6/2 = 27.
                int cursorOffset = m_pFont.stringWidth(m_text.toString()) - m_pFont.stringWidth( "" +m_text.charAt( m_text.length() - 1))/2;
                m_imgArrows.draw(g,m_rect.x + cursorOffset, m_rect.y, 2, Graphics.BOTTOM | Graphics.HCENTER );
                
                m_imgArrows.draw(g,m_rect.x + cursorOffset, m_rect.y + m_rect.dy, 1, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
