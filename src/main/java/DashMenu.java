/*
 * Shows a vertical list of DashMenuItem rows inside the box px, py, dx, dy and tracks the selected
 * row in currItem. Rows are appended through addItem or addMenuItem. HandleAction moves the
 * selection with wrap-around, or passes left, right and select to the current item and returns
 * that item's result. draw lists rows top to bottom, scrolled so the selection stays centred,
 * using a DashMenuStyle when one is set and plain colours otherwise; drawCenterTheRightWay instead
 * draws a wheel around the selection. After enableAnimation, keys only start a scroll: updateAnim
 * must then run each frame to move the offsets and finally currItem, and KeyReleased ends repeated
 * scrolling.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DashMenu
	implements
		SPDefines
{

	/**
	 * Font given to rows created by addItem, and used for the centred row of the wheel layout when
	 * no scroll is running.
	 */
	DashFont font = null;
	/**
	 * Font the wheel layout uses for the surrounding rows, and for the centred row while it
	 * scrolls.
	 */
	DashFont fontGrey = null;
	/**
	 * When set, its height is the minimum row height in every layout pass, and its width indents
	 * the centred row in the wheel layout.
	 */
	DashImage selector_image = null;
    /**
     * When non-null, the window, arrows and highlight are drawn by the style instead of with the
     * colour fields.
     */
    DashMenuStyle m_style = null;
	/**
	 * For background and border, the value 0xff00ff means that fill or outline is skipped; a
	 * skipped border also makes the plain highlight use 0x9b9b9b.
	 */
	int bgColor = 0;
	int borderColor = 0;
	int selectColor = 0;
	
	/**
	 * The menu's box. Adding tall items and expandUp grow dy and move py up by the same amount, so
	 * the bottom edge stays where it was.
	 */
	int px;
	int py;
	int dx;
	int dy;

	
	public boolean animateScroll;
	public boolean scrolling;
	public int itemYOffset; 
	public int itemXOffset;
	/**
	 * Number of steps per item: each updateAnim call moves the wheel by one numFrames-th of the
	 * row pitch.
	 */
	public int numFrames = 8; 
	/**
	 * scrollDir is 0 when idle, 1 after an up key and 2 after a down key; scrolling stays true
	 * while that key is held, so updateAnim chains steps.
	 */
	public int scrollDir;

      /**
       * Set once a row with place and score is added; init clears it.
       */
      boolean m_hsStyle;
	/**
	 * Index of the selected row; HandleAction and updateAnim keep it within 0 to size - 1 by
	 * wrapping.
	 */
	int currItem = 0;
	Vector menuItems = new Vector(2,1);
	
	/**
	 * Uses the two-argument init, which skips staticInit and leaves the animation fields at their
	 * initial values. The selector image is always loaded, and both border and highlight take the
	 * foreground colour.
	 */
	public DashMenu( AEERect area, int foregroundColor, int backgroundColor, DashFont fnt, int selectorImageID ) 
	{
		init(area, fnt);
		selector_image = DashResourceProvider.getImage(selectorImageID);

		bgColor = backgroundColor;
		borderColor = foregroundColor;
		selectColor = foregroundColor;
	}

	public DashMenu( AEERect area, int foregroundColor, int backgroundColor, DashFont fnt, DashFont fnt2, int selectorImageID ) 
	{

		// init must run first because staticInit clears selector_image, so an image loaded earlier
		// would be lost. An ID of -1 leaves the menu without a selector image.
		init(area, fnt, fnt2);
		if (selectorImageID != -1)
		    selector_image = DashResourceProvider.getImage(selectorImageID);

		bgColor = backgroundColor;
		borderColor = foregroundColor;
		selectColor = foregroundColor;
	}

      private void init(AEERect area, DashFont fnt)
      {
		font = fnt;
		px = area.x;
		py = area.y;
		dx = area.dx;
		dy = area.dy;
      }

      public void staticInit() {
	  selector_image = null;
	  m_style = null;
	  font = null;
	  bgColor = 0;
	  borderColor = 0;
	  selectColor = 0;
	  currItem = 0;
	  m_last_pointerselect = -1;
      }
	public void init(AEERect area, DashFont fnt, DashFont fnt2) 
	{
	    staticInit();
	    font = fnt;
	    fontGrey = fnt2;
	    
	    px = area.x;
	    py = area.y;
	    dx = area.dx;
	    dy = area.dy;	
	    
            animateScroll = false;
            numFrames = 8;
            itemYOffset = 0;
            scrolling = false;
            m_hsStyle = false;
	}

public void enableAnimation() {
    animateScroll = true;
    scrollDir = 0;
}		

	/**
	 * Takes the font and selector from the style; the colours stay 0 because the window and
	 * highlight are drawn through m_style.
	 */
	public DashMenu( AEERect area, DashMenuStyle style )
    	{
	    init(area, style.getFont());
			  	
	  selector_image = style.getSelector();
			  	
	    m_style = style;
	}
		
    public void setPosition( int newX, int newY ) 
	{
		px = newX;
		py = newY;
	}

	public void addMenuItem( DashMenuItem mi ) 
	{
		menuItems.addElement(mi);
		// Grows the box only to the height of the tallest single item. For example, py 100, dy 20
		// and an item 30 high give py 90, dy 30, keeping the bottom at 120; expandUp fits the
		// total height instead.
		if ( dy < mi.getHeight() ) 
		{
			py -= mi.getHeight() - dy;
			dy = mi.getHeight();
		}
	}
	
	public void addItem( String text, int id )
	{
		// The item width is copied from dx now, so later changes to dx do not resize existing
		// items.
		addMenuItem(new DashMenuItem( text, id, itemWidth(), font ));
	}

public void addItem( String text, int place, int score, int id )
{
    m_hsStyle = true;
    addMenuItem(new DashMenuItem( text, id, itemWidth(), font, place, score ));
}

	public void setSelectedOption( int idx )
	{
		if (idx < 0 || idx >= menuItems.size())
			return;
		// Rows whose current option ID is -2 cannot be selected; plain up and down navigation
		// skips them too.
		if (((DashMenuItem)menuItems.elementAt(idx)).getCurrOptionID() == -2)
		{
			return;
		}
		currItem = idx;
	}

    public DashMenuItem getCurrentOption()
    {
	return (DashMenuItem)menuItems.elementAt( currItem );
    }

    public DashMenuItem getOption( int idx )
    {
	return (DashMenuItem)menuItems.elementAt(  idx );
    }


    private int m_last_pointerselect = -1;
	public int HandleAction( int key )
	{
		// While an animated step is under way every key is ignored, so currItem changes only in
		// updateAnim.
		if (scrollDir != 0 && animateScroll)
			return -1;

		// In animated mode a single item has nowhere to scroll to, so scroll keys are dropped.
		if (menuItems.size() == 1 && animateScroll && key < 2) {
		    return -1;
		}
		switch( key )
		{
		case DashEngine.KEY_UP:
                    // Animated mode only starts the scroll, and updateAnim later moves currItem
                    // one forward. Plain mode moves one back, wraps to the last row and recurses
                    // to skip rows with ID -2.
                    if (animateScroll) {
                        scrollDir = 1;
                        scrolling = true;
                        itemYOffset = 0;
                    } else {
                        currItem--;
                        if( currItem < 0 )
				currItem = menuItems.size() - 1;
                        if (((DashMenuItem)menuItems.elementAt( currItem )).getCurrOptionID() == -2)
				return HandleAction(DashEngine.KEY_UP);
			break;
                    }
			break;
		case DashEngine.KEY_DOWN:
                    if (animateScroll) {
                        scrollDir = 2;
                        scrolling = true;
                        // The down scroll starts one pitch up, at minus 1.5 times the first row's
                        // height (for example -30 for height 20), and updateAnim raises it toward
                        // 0.
                        itemYOffset = -(((DashMenuItem)menuItems.elementAt( 0 )).getHeight()*3/2); 
                    } else {
                        currItem++;
                                            
                    if( currItem == menuItems.size() )
                        currItem = 0;
                        if (((DashMenuItem)menuItems.elementAt( currItem )).getCurrOptionID() == -2)
				return HandleAction(DashEngine.KEY_DOWN);
					break;
                    }
			break;
		case DashEngine.KEY_LEFT:
		case DashEngine.KEY_RIGHT:
		case DashEngine.KEY_SELECT:
			// Left, right and select keys are passed to the current item. Only these keys reach
			// this point, so the number-key remaps below never fire.
			DashMenuItem mi = (DashMenuItem)menuItems.elementAt( currItem );
							  if(key == DashEngine.KEY_4)
							    key = DashEngine.KEY_LEFT;
							  if (key == DashEngine.KEY_6)
							    key = DashEngine.KEY_RIGHT;
							  if (key == DashEngine.KEY_5)
							    key = DashEngine.KEY_SELECT;
			// Returns the item's option ID for these keys; the navigation keys return -1.
			return mi.HandleAction( key );
		default:
			break;
		}
		return -1;
	}

	public int KeyReleased(int key)
	{
		switch( key )
		{
		case DashEngine.KEY_UP:
                    // Only releasing the key that started the current direction clears scrolling,
                    // so the running step finishes and then stops.
                    if (animateScroll && scrollDir == 1) {
                        scrolling = false;
                    }
		    break;
		case DashEngine.KEY_DOWN:
                    if (animateScroll && scrollDir == 2) {
                        scrolling = false;
                    }
		default:
			break;
		}
		return -1;
	}

	/**
	 * Hit-tests a point using the same row heights and scroll offset as draw, and returns the row
	 * index or -1; its x range starts at px + 8 plus the selector width.
	 */
	private int itemAt( int x, int y )
	{
	    int total_height = 0;
	    int selector_yoff = 0;
	    int selector_height = 0;
	    
	    for( int i = 0; i < menuItems.size(); i++ )
		{
		    int item_height = ((DashMenuItem)menuItems.elementAt( i )).getHeight();
		    if (selector_image != null && item_height < selector_image.getHeight())
			item_height = selector_image.getHeight();
		    if (i == currItem)
			{
			    selector_yoff = total_height;			    
			    selector_height = item_height;
			}
		    total_height += item_height;
		}

	    // Keeps the selection centred. With dy 60 and three rows of 30, row 1 gives 30 + 15 >= 30
	    // and is not past 90 - 30, so the offset becomes 30 - (30 - 15) = 15. Row 2 is clamped to
	    // 90 - 60 = 30, and lists no taller than the box use 0.
	    if (selector_yoff + selector_height / 2 >= dy / 2 && total_height >= dy)
		{
		    if (selector_yoff + selector_height / 2 > total_height - dy / 2)
			selector_yoff = total_height - dy;
		    else 
			selector_yoff -=  dy / 2 - selector_height / 2;
		}
	    else
		selector_yoff = 0;

	    int xoff = px + 8;

	    
	    if( selector_image != null )
		xoff += selector_image.getWidth();
	    
	    int yoff = -selector_yoff;

	    for( int i = 0; i < menuItems.size(); i++ )
		{
		    DashMenuItem item = (DashMenuItem)menuItems.elementAt( i );
		    int item_height = item.getHeight();
		    if (selector_image != null && item_height < selector_image.getHeight())
			item_height = selector_image.getHeight();
		    if( item_height + yoff >= 0 && yoff <= dy)
			{
			    if (xoff < x && xoff + dx > x && py + yoff < y && py + yoff + item_height > y)
				{
				    return i;
				}
			    yoff += item_height;
			}
		    else
			{			
			    yoff += item_height;
			}
		}
	    return -1;			    
	}

    /**
     * Must be called once per frame while scrollDir is non-zero. Each call moves itemYOffset by
     * move_height / numFrames: with a row height of 20, move_height is 30 and the step is 3, so
     * direction 1 goes 0, -3, ..., -30 and the eleventh call completes the step.
     */
    public void updateAnim() {
        if (scrollDir == 0)
            return;
        int move_height = ((DashMenuItem)menuItems.elementAt( 0 )).getHeight()*3/2;

        if (scrollDir == 1) {
            if (Math.abs(move_height + itemYOffset) < move_height / numFrames) {                
                // The step is done: currItem advances with wrap, and if the key is still held
                // scrollDir stays set so the next call starts another step.
                currItem++;
                if (currItem == menuItems.size())
                    currItem = 0;   
                if (!scrolling)
                    scrollDir = 0;
                itemYOffset = 0;
                itemXOffset = 0;
            } else {
                itemYOffset -= move_height/numFrames;
                // The constructor that takes -1 leaves the selector image null.
                if (selector_image != null)
                    itemXOffset += selector_image.getWidth()*3/2/numFrames;
            }
        } else if (scrollDir == 2) {
            // Direction 2 ends when the offset is within one step of 0. currItem then goes back
            // with wrap, and if the key is still held the offset restarts at minus one pitch.
            if (Math.abs(itemYOffset) < move_height / numFrames) {
                currItem--;
                if( currItem < 0 )
                    currItem = menuItems.size() - 1;
                if (!scrolling) {
                    scrollDir = 0;
                    itemYOffset = 0;
                } else {
                    itemYOffset = -(((DashMenuItem)menuItems.elementAt( 0 )).getHeight()*3/2); 
                }
                itemXOffset = 0;
	    } else {
                itemYOffset += move_height/numFrames;
                // itemXOffset grows each frame by one numFrames-th of 1.5 selector widths and
                // returns to 0 when a step ends.
                if (selector_image != null)
                    itemXOffset += selector_image.getWidth()*3/2/numFrames;
            }
        }
    }

	/**
	 * Saves the clip and colour and restores both at the end. The first pass finds each row's
	 * height, never below the selector height, and the top of the selected row; the scroll offset
	 * is then chosen as in itemAt.
	 */
	public void draw( Graphics g, int align )
	{
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipw = g.getClipWidth();
		int cliph = g.getClipHeight();

		int oldColor = g.getColor();

		boolean draw_bottom_scroll_arrow = false;
		boolean draw_top_scroll_arrow = false;
		

 	  	int total_height = 0;
		int selector_yoff = 0;
		int selector_height = 0;
		
		for( int i = 0; i < menuItems.size(); i++ )
		{
			int item_height = ((DashMenuItem)menuItems.elementAt( i )).getHeight();

			if (selector_image != null && item_height < selector_image.getHeight())
			    item_height = selector_image.getHeight();
			
			if (i == currItem)
			{
				selector_yoff = total_height;
				selector_height = item_height;
			}			
			total_height += item_height;
		}

		// Arrows follow the offset: only the top arrow when clamped at the bottom, both when
		// centred mid-list, and only the bottom one when at the top. No arrow is drawn unless the
		// total height exceeds dy.
		if (selector_yoff + selector_height / 2 >= dy / 2 && total_height >= dy)
		{	
			if (selector_yoff + selector_height / 2 > total_height - dy / 2)
			{
				selector_yoff = total_height - dy;
				if(total_height > dy)
					draw_top_scroll_arrow = true;
			}
			else 
			{			
				selector_yoff -=  dy / 2 - selector_height / 2;
				if (total_height > dy) 
				{
					draw_bottom_scroll_arrow = true;
					draw_top_scroll_arrow = true;
				}
			}
		}
		else
		{
			selector_yoff = 0;
			if (total_height > dy)
				draw_bottom_scroll_arrow = true;
		}
		if (m_style != null) 
		{
			m_style.drawWindow(g, px, py, dx, dy);
			if (draw_top_scroll_arrow || draw_bottom_scroll_arrow)
				m_style.drawArrows(g, px, py, dx, dy, draw_top_scroll_arrow, draw_bottom_scroll_arrow);
		}
		else
		{				
			if (bgColor != 0xff00ff) 
			{
				g.setColor(bgColor);
				g.fillRect(px, py, dx, dy);
			}
			if (borderColor != 0xff00ff) 
			{
				g.setColor(borderColor);
				g.drawRect(px - 1, py - 1, dx + 1, dy + 1);
			}
			
			if (draw_top_scroll_arrow)
			{
			    DashImage imgupArwicon = DashResourceProvider.getImage(IMG_UP_ARWICON);
			    imgupArwicon.draw(g, px+dx-2, py+2, Graphics.TOP|Graphics.RIGHT );
			}
			if (draw_bottom_scroll_arrow)
			{
			    DashImage imgdwnArwicon = DashResourceProvider.getImage(IMG_DWN_ARWICON);
			    imgdwnArwicon.draw(g, px+dx -2, py+dy -2 , Graphics.BOTTOM|Graphics.RIGHT );
			}

		}

		int xoff = px;
		// Rows are clipped to the box; rows wholly outside it are skipped but still advance yoff.
		g.setClip(px, py, dx, dy);		
		int yoff = -selector_yoff;
		for( int i = 0; i < menuItems.size(); i++ )
 		{
			DashMenuItem item = (DashMenuItem)menuItems.elementAt( i );
			int item_height = item.getHeight();
			
			
 			// A row shorter than the selector is centred in it; for example, a row of 20 and a
 			// selector of 30 give a tweak of 5.
 			int y_align_tweak = 0;
 			if (selector_image != null && item_height < selector_image.getHeight())
 				{
 					y_align_tweak = (selector_image.getHeight() - item_height) / 2;
 					item_height = selector_image.getHeight();
 				}
 			if( item_height + yoff >= 0 && yoff <= dy)
 			{
				
				if( i == currItem )
				{
					if (m_style != null)
						m_style.drawHighlight(g, px, py + yoff, dx, item_height);
					else 
					{
						if (borderColor == 0xff00ff)
							g.setColor(0x9b9b9b);
						else
							g.setColor(borderColor);
						g.fillRect( px, py + yoff, dx, item_height);
					}
				}			
				item.draw( g, xoff, py + yoff + y_align_tweak, align );
				yoff += item_height;
     			}
 			else
 			{				
 				yoff += item_height;
  			}
 		}
		g.setClip(clipx, clipy, clipw, cliph);
		g.setColor(oldColor);
	}


    /**
     * Draws a wheel: the selected row sits in the middle, and neighbours go above and below at a
     * pitch of 1.5 times the tallest row, all clipped to the box. During a scroll the row being
     * scrolled to is centred, because currItem changes only when updateAnim ends the step.
     */
    void drawCenterTheRightWay(Graphics g, int align) 
    {
	int clipx = g.getClipX();
	int clipy = g.getClipY();
	int clipw = g.getClipWidth();
	int cliph = g.getClipHeight();

	int oldColor = g.getColor();

	g.setClip(px, py, dx, dy);		
	    int numItems =  menuItems.size();
	    if (numItems == 0) {
		g.setClip(clipx, clipy, clipw, cliph);
		return;
	    }
	    int currSelItem = currItem;
	    if (scrollDir == 1)
		currSelItem++;
	    if (scrollDir == 2)
		currSelItem--;

	    if( currSelItem < 0 )
		currSelItem = numItems - 1;
	    if( currSelItem >= menuItems.size() )
		currSelItem = 0;

	    int item_height = ((DashMenuItem)menuItems.elementAt( 0 )).getHeight();
	    for( int i = 1; i < numItems; i++ )
		{
		    DashMenuItem item = (DashMenuItem)menuItems.elementAt( i );
		    if (item.getHeight() > item_height)
			item_height = item.getHeight();
		}
	    item_height = 3 * item_height / 2;

	    // Items ordered from the selected one onwards, wrapping around
	    DashMenuItem[] circleBuffer = new DashMenuItem[numItems];

	    for (int i = 0; i < numItems; i++) 
		circleBuffer[i] = (DashMenuItem)menuItems.elementAt((currSelItem + i) % numItems);

           // Neighbours per side are dy / pitch / 2 + 1, at most numItems - 1; dy 120 and pitch 30
           // give 3. Rows above come from the end of the buffer and rows below from its start.
           int numMarginItems = dy / item_height / 2 + 1;
           if (numMarginItems > numItems - 1) 
		numMarginItems =  numItems - 1;		    

	   int selectionMarginX = selector_image.getWidth() * 3 / 2;
           int ipX = px;
           // Top of the middle row. scrollOffY slides the whole wheel: direction 1 starts one
           // pitch lower and reaches 0 as itemYOffset nears minus one pitch, while direction 2
           // starts one pitch higher.
           int ipY = py + dy / 2 - item_height / 2;
           // When idle, the centred row is indented past the selector by 1.5 selector widths;
           // while scrolling, itemXOffset takes its place.
           int scrollOffX = selectionMarginX;
           int scrollOffY = 0;
           if (scrollDir == 1) {
             scrollOffY += itemYOffset + item_height;
             scrollOffX = itemXOffset;
	   }
           if (scrollDir == 2) {
              scrollOffY += itemYOffset;
              scrollOffX = itemXOffset;
          }

           selector_image.draw(g, ipX, ipY + font.getHeight() / 2, scrollDir, Graphics.LEFT | Graphics.VCENTER);
           // The centred row uses font when idle and fontGrey while scrolling.
           circleBuffer[0].drawSimple(g, ipX + scrollOffX, ipY + scrollOffY, align, scrollDir==0 ? font: fontGrey);
           // Each entry is set to null once drawn, so in short lists, where the rows above and
           // below meet, each row is drawn once.
           circleBuffer[0] = null;
            
           for (int m = 1; m < numMarginItems + 1; m++) {
		   int pos = numItems - m;
                   if (circleBuffer[pos] != null) {                	   
                      int itemOffX = 0;
                      // The neighbour on the side being left keeps a shrinking indent, so it
                      // slides out as the new row slides in.
                      if (scrollDir == 1 && m == 1)
                         itemOffX = selectionMarginX - this.itemXOffset;
                      // A row above is drawn only if its top lies below the top of the box.
                      if (ipY + scrollOffY - m * item_height > py)
                         circleBuffer[pos].drawSimple(g, ipX + itemOffX, ipY + scrollOffY - m * item_height, align, fontGrey);
		      circleBuffer[pos] = null;
                   }

		   pos = m;
		   {
                   if (circleBuffer[pos] != null) {                	   
                  	 int itemOffX = 0;
                   	if (scrollDir == 2 && m == 1)
                    		itemOffX = selectionMarginX - this.itemXOffset;
                   	if (ipY + scrollOffY + m * item_height > py)
                    		circleBuffer[pos].drawSimple(g, ipX + itemOffX, ipY + scrollOffY + m * item_height, align, fontGrey);
		   	circleBuffer[pos] = null;
                   }
	       }
	    }
          circleBuffer = null;
		g.setClip(clipx, clipy, clipw, cliph);
		g.setColor(oldColor);
    }

    /**
     * Width handed to new rows.
     */
    public int itemWidth() 
	{
	 return dx;
    }
    
    /**
     * Grows the box upward to fit all rows, each at least the selector height; py 200, dy 40 and
     * three rows of 20 give py 180, dy 60.
     */
    public void expandUp() {
	int height = 0; 
	  for( int i = 0; i < menuItems.size(); i++ )
      {
          DashMenuItem item = (DashMenuItem)menuItems.elementAt( i );
          int item_height = item.getHeight();
          if (selector_image != null && item_height < selector_image.getHeight())
          item_height = selector_image.getHeight();
          height += item_height;
       }

	  if (dy < height) 
          {
            py -= height - dy;
            dy = height;
        }
   }

}
