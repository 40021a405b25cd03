/*
 * Draws and measures text with either a platform Font or a bitmap strip loaded through FS, whose
 * glyphs sit in the order given by a format string read from the file's metadata. The bitmap
 * constructor runs init, which derives a fixed cell size and may load a force-case setting and an
 * ImageSlice of per-glyph rectangles. drawString and drawIndexedString first measure the text with
 * stringWidth or indexedStringWidth to apply the anchor, then advance x glyph by glyph. The case,
 * filter and spacing fields are shared state read by the lookup, measuring, drawing and wrapping
 * methods alike.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * This class is a wrapper to provide bitmap fonts to the system.
 */

public class DashFont {
    /**
     * File id used for every FS lookup; the image is fetched again on each draw instead of being
     * kept here.
     */
    private int m_img;
    /**
     * Glyph index equals a character's position in this string; init throws if it is null.
     */
    private String m_format;
    private int m_charWidth;
    private int m_charHeight;
    /**
     * When set, isValidChar also rejects characters absent from m_filter, so setFilter must run
     * before toggleFilter(true) or m_filter is null.
     */
    boolean m_useFilter;
    String m_filter;


    private boolean m_isSystemFont = false;
    private Font m_systemFont = null;
    /**
     * Used only by the system-font paths, which restore the caller's colour afterwards.
     */
    private int m_sysFontColor = 0xFFFFFF;
    private ImageSlice m_slice = null;
    /**
     * Adds one pixel after each drawn glyph.
     */
    public boolean m_spacify = false;

    private static final int META_FONT_FORMAT = 0;
    private static final int META_FONT_FORCECASE = 1;

    public static int FORCE_CASE_NONE = 0;
    public static int FORCE_CASE_UPPER = 1;
    public static int FORCE_CASE_LOWER = 2;

    /**
     * Read by getIndex, drawString, stringWidth and wrap; drawIndexedString takes indices that
     * were already folded by getIndex.
     */
    private int m_forceCase = FORCE_CASE_NONE;

    /**
     * The constructor has already applied any metadata value, so a call here overrides it.
     */
    public void forceCase(int force)
    {
        m_forceCase = force;
    }

    public DashFont(int fileID)
    {
        init(fileID,(String)FS.getMeta(fileID, META_FONT_FORMAT));
    }

    /**
     * m_format stays null in this mode, so getIndex and isValidChar need a font built from a file
     * id.
     */
    public DashFont(Font font)
    {
        m_isSystemFont = true;
        m_systemFont = font;
    }

    /**
     * Returns the sliced width of a glyph frame, or 0 when the font has no slice.
     */
    int getWidth(int frame)
    {
        if(m_slice!=null){
            return m_slice.frameData(frame)[2];
        }
        else return 0;
    }

    private void init(int fileID,String format)
    {
        m_img = fileID;
        m_format = format;

        if(m_format==null)
        {
            throw new Error("null formatted font, fileid "+fileID);
        }

        Image tmp = FS.getImageRaw(m_img);


        // With no image, the cell size stays 0 and the slice stays null, so widths come out 0 and
        // drawString falls back to the Graphics font.
        if(tmp==null) {

            return;
        }


        // The strip is one row of equal cells, e.g. a 240-pixel image with a 40-character format
        // gives 6-pixel cells.
        m_charWidth = tmp.getWidth() / m_format.length();
        m_charHeight = tmp.getHeight();
        Integer meta_force_case = (Integer)FS.getMeta(fileID, META_FONT_FORCECASE);
        if(meta_force_case!=null){
            m_forceCase = meta_force_case.intValue();
        }

        m_slice = FS.getImageSlice(fileID);
    }

    /**
     * Returns 0 for characters that are filtered out or missing, and for fonts without a slice.
     */
    public int getCharVarW(char letter)
    {
        int charWidth=0;

        if(m_slice!=null && isValidChar(letter)){
            int []data = m_slice.frameData(getIndex(letter));
            charWidth = data[2];
        }

        return charWidth;
    }

    public int indexedStringWidth(int [] idxs, int len)
    {
        // Index -1 marks a character not in the font and is measured with the fixed cell width,
        // as drawIndexedString advances it.
        if(m_slice!=null){
            int retval = 0;
            for(int i=0;i<len;i++){
                int frameTmp = idxs[i];

                // Unknown characters advance by the cell width; known ones use their own
                // sliced width, plus one pixel when spacing is on.
                if(frameTmp==-1){
                    retval+=m_charWidth;
                }
                else
                {
                    retval+=m_slice.frameData(frameTmp)[2];
                    if(m_spacify){
                        retval++;
                    }
                }
            }


            return retval;
        }
        else return len*m_charWidth;
    }

    void setFilter(String filter)
    {
        m_useFilter=true;
        m_filter=filter;
    }

    void toggleFilter(boolean on)
    {
        m_useFilter=on;
    }

    public void setColor(int color)
    {
        m_sysFontColor = color;
    }




    /**
     * Case folding shifts only ASCII letters by 32, e.g. 'a' (97) becomes 'A' (65); any other
     * character is looked up unchanged, and -1 means absent.
     */
    public int getIndex(char ch)
    {
        if(m_forceCase!=FORCE_CASE_NONE){
            if(m_forceCase==FORCE_CASE_UPPER && ch>='a' && ch<='z'){
                ch-=32;
            }

            if(m_forceCase==FORCE_CASE_LOWER && ch>='A' && ch<='Z'){
                ch+=32;
            }
        }
        return m_format.indexOf(ch);
    }


    public boolean isValidChar(char ch)
    {
        if(m_useFilter && m_filter.indexOf(ch)==-1)
        {
            return false;
        }

        return getIndex(ch)!=-1;
    }



    /**
     * x is shifted by the measured width before drawing, e.g. a 30-pixel string at x=100 with
     * HCENTER starts at 85; RIGHT is checked before HCENTER. The result is always true.
     */
    public boolean drawIndexedString(Graphics g,int [] textIndices,int numChars, int x,int y,int align)
    {
         int len = indexedStringWidth(textIndices,numChars);
        if( (align & Graphics.RIGHT)!=0  )
        {
            x-= len;
        }
        else if((align & Graphics.HCENTER)!=0)
        {
            x-=(len/2);

        }


        if ((align & Graphics.BOTTOM)!=0)
        {
            y-=getHeight();
        }
        else if((align & Graphics.VCENTER)!=0)
        {
            y-=(getHeight()/2);
        }


        for(int i=0;i<numChars;i++)
        {
            int idx = textIndices[i];
            if(idx==-1) {
                // Missing glyphs advance by the fixed cell width, as indexedStringWidth measures them.
                x+=m_charWidth;
            }
            else if(m_slice!=null){
                int frame[] = m_slice.frameData(idx);

                Image img = FS.getImageRaw(m_img);

                // Each glyph is clipped to its frame[2] x frame[3] rectangle at source (frame[4],
                // frame[5]) and lowered by its own offset frame[1].
                DashImage.drawImage( g,img,   x, y+frame[1],  frame[4],frame[5],       frame[2],frame[3],  Graphics.TOP|Graphics.LEFT );

                x+=frame[2];
                if(m_spacify){
                    x++;
                }
            }
            else
            {
                // Without a slice, the index is used as a frame number of the DashImage for the
                // same file.
                DashImage img = DashResourceProvider.getImage(m_img);

                img.draw(g,x,y,idx,0);
                x+=m_charWidth;
                if(m_spacify){
                    x++;
                }
            }

        }

        return true;
    }

    public void drawString(Graphics g, String str, int x, int y, int align)
    {
    
        if(m_isSystemFont)
        {
       
            // An anchor of 0 is replaced with TOP|LEFT before the platform call.
            if(align==0){
                align = Graphics.TOP|Graphics.LEFT;
            }
            g.setFont(m_systemFont);
            // Only the colour is saved and restored; the font set on g stays changed.
            int oldColor = g.getColor();

            g.setColor(m_sysFontColor);
            g.drawString(str,x,y,align);
            g.setColor(oldColor);

        }
        else
        {
            Image img = FS.getImageRaw(m_img);
            if(img==null)
            {
                g.drawString(str,x,y,align);
            }
            else {
                // Unlike drawIndexedString, HCENTER is tested before RIGHT, and vertical offsets
                // use the cell height.
                if( (align & Graphics.HCENTER)!=0  )
                {
                    x-=(stringWidth(str)/2);
                }
                else if((align & Graphics.RIGHT)!=0)
                {
                    x-=stringWidth(str);

                }


                if ((align & Graphics.VCENTER)!=0)
                {
                    y-=((m_charHeight/2));
                }
                else if((align & Graphics.BOTTOM)!=0)
                {
                    y-=(m_charHeight);
                }

                // Case is forced on the whole string here, the same way stringWidth does it, so
                // the measured width matches what is drawn.
                if(m_forceCase!=FORCE_CASE_NONE){
                    if(m_forceCase==FORCE_CASE_UPPER){
                        str=str.toUpperCase();
                    }
                    if(m_forceCase==FORCE_CASE_LOWER){
                        str=str.toLowerCase();
                    }
                }

                for(int i=0;i<str.length();i++)
                {
                    // Characters are looked up directly in m_format; the filter is not consulted.
                    int frameTmp = m_format.indexOf(str.charAt(i));
                    if(frameTmp==-1) {
                        x+=m_charWidth;
                    }
                    else if(m_slice!=null){
                        int frame[] = m_slice.frameData(frameTmp);


                        DashImage.drawImage( g,img,   x, y+frame[1],  frame[4],frame[5],       frame[2],frame[3],  Graphics.TOP|Graphics.LEFT );

                        // Sliced glyphs always advance by one extra pixel here, and one more when
                        // m_spacify is on; stringWidth counts the same pixels.
                        x+=frame[2]+1;
                    }
                    else
                    {
                        // Unsliced glyph n is cut from x = n * cell width, e.g. index 3 with
                        // 8-pixel cells starts at 24.
                        DashImage.drawImage( g,img,   x, y,  frameTmp*m_charWidth,0,       m_charWidth,m_charHeight,  Graphics.TOP|Graphics.LEFT );
                        x+=m_charWidth;
                    }
                    if(m_spacify && m_slice!=null){
                        x++;
                    }

                }
            }
        }
    }


    /**
     * Draws only fixed-width glyphs, top-left anchored, placing character i at x + i * cell width
     * so missing characters still leave a gap; the clip is left at the last cell drawn and sliced
     * fonts draw nothing.
     */
    protected void drawString_faster(Graphics g, String str, int x, int y )
    {
        if(m_isSystemFont)
        {
            g.setFont(m_systemFont);
            int oldColor = g.getColor();
            g.setColor(m_sysFontColor);
            g.drawString(str,x,y,Graphics.TOP|Graphics.LEFT);
            g.setColor(oldColor);

        }
        else
        {
            Image img = FS.getImageRaw(m_img);

            for(int i=0;i<str.length();i++)
            {

                int frameTmp = m_format.indexOf(str.charAt(i));

                if(frameTmp==-1) {
                    continue;
                }

                // only fixed-width fonts are drawn here
                if(m_slice==null){
                    int sx = x + (i*m_charWidth);
                    g.setClip(sx,y,m_charWidth,m_charHeight);
                    g.drawImage(img,-(frameTmp*m_charWidth) + sx,y ,Graphics.TOP|Graphics.LEFT);

                }
            }
        }
    }

    /**
     * A sliced width adds each glyph's width plus one pixel, plus one more per character when
     * spacing is on, e.g. widths 5 and 6 with spacing give 5+1+6+1+2 = 15.
     */
    public int stringWidth(String str)
    {
        if(m_isSystemFont)
        {
            return m_systemFont.stringWidth(str);
        }
        else{

            if(m_slice!=null){
                if(m_forceCase!=FORCE_CASE_NONE){
                    if(m_forceCase==FORCE_CASE_UPPER){
                        str=str.toUpperCase();
                    }
                    if(m_forceCase==FORCE_CASE_LOWER){
                        str=str.toLowerCase();
                    }
                }

                int retval = 0;
                for(int i=0;i<str.length();i++)
                {
                    int frameTmp = m_format.indexOf(str.charAt(i));

                    if(frameTmp==-1) {
                        retval+=m_charWidth;
                    }
                    else {
                        int frame[] = m_slice.frameData(frameTmp);

                        retval+=frame[2]+1;
                    }
                }
                if(m_spacify){
                    retval+=str.length();
                }
                return retval;
            }
            else return str.length()*m_charWidth;


        }
    }

    /**
     * The bitmap height is the full strip height, not the height of each sliced glyph.
     */
    public int getHeight()
    {
        if(m_isSystemFont)
        {
            return m_systemFont.getHeight();
        }
        else return m_charHeight;
    }






    /**
     * Case is forced first so that WordWrap, which measures through this font, splits the same
     * text that is later drawn.
     */
    public String[] wrap(String text,int width)
    {
        if(m_forceCase!=FORCE_CASE_NONE){
            if(m_forceCase==FORCE_CASE_UPPER){
                text=text.toUpperCase();
            }
            if(m_forceCase==FORCE_CASE_LOWER){
                text=text.toLowerCase();
            }
        }

        return WordWrap.WrapString(width, text, this);
    }









}
