import javax.microedition.lcdui.Graphics;

/**
* Border used for pause menu.
*/
public class cPauseBorder implements SPDefines, DashMenuStyle
{
	private String m_title;

	/**
	* cPauseBorder() - constructor
	*
	* @param title
	*/
	public cPauseBorder(String title)
	{
		m_title = title;
	}

	public DashFont getFont()
	{
		return DashResourceProvider.getFont(31);
	}

	public DashImage getSelector()
	{
		return DashResourceProvider.getImage(95);
	}

	/**
	* called during OnDraw(), all drawing code for choice menus goes here
	*
	* @param g
	* @param x
	* @param y
	* @param dx
	* @param dy
	*/
	public void drawWindow( Graphics g, int x, int y, int dx, int dy )
	{
		// The caller's clip is saved here and restored at the end.
		AEERect saveClip = new AEERect( g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() );

		// Backdrop
		DashImage imgMesh = DashResourceProvider.getImage(99);
		// The mesh is tiled over the whole screen before any clip is set.
		for ( int sy = 0; sy < DashResourceProvider.getScreenHeight(); sy += imgMesh.getHeight() )
		{
			for ( int sx = 0; sx < DashResourceProvider.getScreenWidth(); sx += imgMesh.getWidth() )
				imgMesh.draw(g, sx, sy, 20);
		}
		// unaware of clipping for images, so make sure we don't go over
		//	boundaries and overwrite the map and backdrop.
		int borderDX = DashResourceProvider.getImage(108).getWidth();
		int borderDY = DashResourceProvider.getImage(108).getHeight();
		// The window grows by one border tile on each side, and further upward by the title font
		// height plus 3. For example, dx 100 with 8-pixel tiles becomes 116.
		x -= borderDX;
		dx += borderDX * 2;
		y -= borderDY + DashResourceProvider.getFont(39).getHeight() + 3;
		dy +=  borderDY * 2 + DashResourceProvider.getFont(39).getHeight() + 3;
		// Edge loops draw one extra tile, and the clip cuts the overrun. For example, 116 / 8 + 1
		// = 15 tiles, which is 120 pixels.
		g.setClip(x, y, dx, dy);

		g.setColor(DashEngine.MAKE_RGB(0, 0, 0));
		g.fillRect(x, y, dx, dy);

		DashImage frame = DashResourceProvider.getImage(108);
		int numWide = dx / frame.getWidth() + 1;
		for ( int i = 0;  i < numWide;  ++ i)
		{
			frame.draw(g, x + i*frame.getWidth(), y, 6, 20);
			frame.draw(g, x + i*frame.getWidth(), y + dy, 7, 36);
		}
		int numTall = dy / frame.getHeight() + 1;
		for ( int i = 0;  i < numTall;  ++ i)
		{
			frame.draw(g, x, y + i*frame.getHeight(), 4, 20);
			// Anchors 24 and 36 keep the right and bottom edges inside the window.
			frame.draw(g, x + dx, y + i*frame.getHeight(), 5, 24);
		}

		// Four Corners
		frame.draw(g, x, y, 0, 20);
		frame.draw(g, x + dx, y, 2, 24);
		frame.draw(g, x, y + dy, 1, 36);
		frame.draw(g, x + dx, y + dy, 3, 40);

		// Window Title
		DashFont font = DashResourceProvider.getFont(39);
		// The title is centred and sits 5 pixels below the top of the enlarged window.
		font.drawString(g, m_title, x + dx/2, y + 5, 17);

		g.setClip( saveClip.x, saveClip.y, saveClip.dx, saveClip.dy );
	}

	/**
	* called during OnDraw()
	*
	* @param g
	* @param x
	* @param y
	* @param dx
	* @param dy
	* @param scrollPosition
	* @param contentHeight
	*/
	public void drawScrollBar( Graphics g, int x, int y, int dx, int dy,
							int scrollPosition, int contentHeight )
	{
		// no scrollbars in this one
		return;
	}

	public void drawArrows( Graphics g, int x, int y, int dx, int dy,
							boolean drawTop, boolean drawBottom )
	{
		DashImage imgupArwicon = DashResourceProvider.getImage(96);
		DashImage imgdwnArwicon = DashResourceProvider.getImage(97);
		if ( drawTop )
			imgupArwicon.draw(g, x + dx, y, 3);
		if ( drawBottom )
			imgdwnArwicon.draw(g, x + dx, y + dy, 3);
	}

	/**
	* @param g
	* @param x
	* @param y
	* @param dx
	* @param dy
	*/
	public void drawHighlight( Graphics g, int x, int y, int dx, int dy )
	{
		g.setColor( DashEngine.MAKE_RGB(0, 197, 197) );
		g.fillRect( x, y, dx, dy );
		// Anchor 6 centres the selector vertically on the highlight's left edge.
		getSelector().draw(g, x, y + dy/2, 6);
	}
}
