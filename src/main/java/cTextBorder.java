import javax.microedition.lcdui.Graphics;

class cTextBorder implements DashMenuStyle, SPDefines 
{

	public DashFont getFont()                              
    { return DashResourceProvider.getFont(FONT_RABBIT); }
	public DashImage getSelector() { return null; }
	public void drawWindow( Graphics g, int x, int y, int dx, int dy ) 
	{
		// Save off clip
		AEERect cl = new AEERect( g.getClipX(), g.getClipY(),
									g.getClipWidth(), g.getClipHeight() );
        // BG tile
        DashImage imgMesh = DashResourceProvider.getImage(IMG_MESH);
		// fill background with mesh
        for(int sy = 0; sy < DashResourceProvider.getScreenHeight(); sy += imgMesh.getHeight())
            for(int sx = 0; sx < DashResourceProvider.getScreenWidth(); sx += imgMesh.getWidth())
                imgMesh.draw(g, sx, sy, (Graphics.LEFT|Graphics.TOP));

		// resize it bigger by the size of the borders
		// offset it by the width of the left border, and the height of the top border plus the
		// height of the bewel
        int borderDX = DashResourceProvider.getImage(IMG_HELP_FRAME).getWidth();
        int borderDY = DashResourceProvider.getImage(IMG_HELP_FRAME).getHeight();
        x -= borderDX;                                         
        dx += borderDX*2;                                         
        // Grow the box outward by one border tile on each side, plus room for one line of
        // FONT_SONGSELECT and 3 pixels of bevel above, so the caller's x,y,dx,dy stays the inner
        // content area.
        y -= borderDY + DashResourceProvider.getFont(FONT_SONGSELECT).getHeight() + 3;      // beveled on top.                                   
        // The height grows by the same extra (font height + 3) that y moved up, so the bottom edge
        // keeps only the border tile below it.
        dy += borderDY*2 + DashResourceProvider.getFont(FONT_SONGSELECT).getHeight() + 3;      // beveled on top and bottom.                                   

		// Set clip to the bordered box
		g.setClip( x, y, dx, dy );
		// fill black box
		g.setColor(DashEngine.MAKE_RGB(0,0,0));
		// Black fill covers the mesh inside the box, so only the margin outside it shows the tile
		// pattern.
		g.fillRect( x, y, dx, dy );
		// draw border -- dashimage box, frames 0-3 are corners, 4-7 are edges

        // get max number of tiles needed
        DashImage frame = DashResourceProvider.getImage(IMG_HELP_FRAME);
        // One extra tile covers the remainder of the integer division; the clip set above trims
        // the overhang.
        int numWide = dx/frame.getWidth() + 1;
        for(int i = 0; i < numWide; i++) {
            // Edge frames 6 and 7 run along the top and bottom; 4 and 5 run down the left and
            // right sides.
            frame.draw(g, x + i*frame.getWidth(), y, 6, (Graphics.LEFT|Graphics.TOP));
            frame.draw(g, x + i*frame.getWidth(), y + dy, 7, (Graphics.LEFT|Graphics.BOTTOM));
        }
        int numTall = dy/frame.getHeight() + 1;
        for(int i = 0; i < numTall; i++) {
            frame.draw(g, x, y + i*frame.getHeight(), 4, (Graphics.LEFT|Graphics.TOP));
            frame.draw(g, x + dx, y + i*frame.getHeight(), 5, (Graphics.RIGHT|Graphics.TOP));
        }
        // now corners over top.
        frame.draw(g, x, y, 0, (Graphics.LEFT|Graphics.TOP));
        // Corners are drawn after the edges so they sit over the tile ends. Right and bottom
        // anchors keep them inside x+dx and y+dy.
        frame.draw(g, x + dx, y, 2, (Graphics.RIGHT|Graphics.TOP));
        frame.draw(g, x, y + dy, 1, (Graphics.LEFT|Graphics.BOTTOM));
        frame.draw(g, x + dx, y + dy, 3, (Graphics.RIGHT|Graphics.BOTTOM));

		// Restore clip
		g.setClip( cl.x, cl.y, cl.dx, cl.dy );
	}


	// Draw scrollable region -- background doesn't need to be filled
	public void drawScrollBar(Graphics g, int x, int y, int dx, int dy,int scrollPosition, int contentHeight)
	{
		AEERect sb = new AEERect();
		sb.dx = 10;
		// The bar is shortened by two arrow heights (the up arrow counted twice) so it fits between
		// the up and down arrows.
		sb.dy = dy - (DashResourceProvider.getImage(IMG_UP_ARWICON).getHeight()
                    + DashResourceProvider.getImage(IMG_UP_ARWICON).getHeight());
		sb.y = y + DashResourceProvider.getImage(IMG_UP_ARWICON).getHeight();
		// Centres the 10-pixel bar on the right content edge, then moves it in by one border tile
		// width.
		sb.x = x + dx - sb.dx/2+1;
        sb.x -= DashResourceProvider.getImage(IMG_HELP_FRAME).getWidth();
		// draw scrollbar -- outlined rect
		g.setColor(0xffffff);
		g.drawRect( sb.x, sb.y, sb.dx, sb.dy );

		// thumb sized to the visible fraction of the content
		AEERect pi = new AEERect(sb);
		// Thumb height is the visible share of the content, e.g. bar 100, view 50, content 200
		// gives a thumb of 25. contentHeight must be nonzero.
		pi.dy = sb.dy*dy/contentHeight;
		// Maps scroll position over the range 0 to contentHeight-dy onto the free track;
		// contentHeight equal to dy divides by zero.
		pi.y += (sb.dy - pi.dy)*scrollPosition/(contentHeight-dy);
		// if out then snap into bar
		if (pi.y+pi.dy > sb.y+sb.dy )
			pi.y = sb.y+sb.dy - pi.dy;

		g.setColor(0xffffff);	
		g.fillRect( pi.x, pi.y, pi.dx, pi.dy );
	}

	// No highlight is drawn under text
	public void drawHighlight( Graphics g, int x, int y, int dx, int dy )
	{
	}
	// Draw righthand scroll arrows on boarders -- background doesn't need to be filled
	public void drawArrows(Graphics g, int x, int y, int dx, int dy, boolean drawTop, boolean drawBottom)
	{
		DashImage imgupArwicon = DashResourceProvider.getImage(IMG_UP_ARWICON);
		DashImage imgdwnArwicon = DashResourceProvider.getImage(IMG_DWN_ARWICON);

		if (drawTop)			
			imgupArwicon.draw( g, x + dx + 1, y, (Graphics.HCENTER | Graphics.VCENTER) );

		if (drawBottom)
			imgdwnArwicon.draw( g, x + dx + 1, y + dy, (Graphics.HCENTER | Graphics.VCENTER) );
	}
	
}
