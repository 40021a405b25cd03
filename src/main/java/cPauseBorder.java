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
		return DashResourceProvider.getFont(FONT_RABBIT);
	}

	public DashImage getSelector()
	{
		return DashResourceProvider.getImage(IMG_DIF_ARWICON);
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
		DashImage imgMesh = DashResourceProvider.getImage(IMG_MESH);
		// The mesh is tiled over the whole screen before any clip is set.
		for ( int sy = 0; sy < DashResourceProvider.getScreenHeight(); sy += imgMesh.getHeight() )
		{
			for ( int sx = 0; sx < DashResourceProvider.getScreenWidth(); sx += imgMesh.getWidth() )
				imgMesh.draw(g, sx, sy, Graphics.TOP | Graphics.LEFT);
		}
		// unaware of clipping for images, so make sure we don't go over
		//	boundaries and overwrite the map and backdrop.
		int borderDX = DashResourceProvider.getImage(IMG_HELP_FRAME).getWidth();
		int borderDY = DashResourceProvider.getImage(IMG_HELP_FRAME).getHeight();
		// The window grows by one border tile on each side, and further upward by the title font
		// height plus 3. For example, dx 100 with 8-pixel tiles becomes 116.
		x -= borderDX;
		dx += borderDX * 2;
		y -= borderDY + DashResourceProvider.getFont(FONT_SONGSELECT).getHeight() + 3;
		dy +=  borderDY * 2 + DashResourceProvider.getFont(FONT_SONGSELECT).getHeight() + 3;
		// Edge loops draw one extra tile, and the clip cuts the overrun. For example, 116 / 8 + 1
		// = 15 tiles, which is 120 pixels.
		g.setClip(x, y, dx, dy);

		g.setColor(DashEngine.MAKE_RGB(0, 0, 0));
		g.fillRect(x, y, dx, dy);

		DashImage frame = DashResourceProvider.getImage(IMG_HELP_FRAME);
		int numWide = dx / frame.getWidth() + 1;
		for ( int i = 0;  i < numWide;  ++ i)
		{
			frame.draw(g, x + i*frame.getWidth(), y, 6, Graphics.TOP | Graphics.LEFT);
			frame.draw(g, x + i*frame.getWidth(), y + dy, 7, Graphics.BOTTOM | Graphics.LEFT);
		}
		int numTall = dy / frame.getHeight() + 1;
		for ( int i = 0;  i < numTall;  ++ i)
		{
			frame.draw(g, x, y + i*frame.getHeight(), 4, Graphics.TOP | Graphics.LEFT);
			// Right and bottom anchors keep the right and bottom edges inside the window.
			frame.draw(g, x + dx, y + i*frame.getHeight(), 5, Graphics.TOP | Graphics.RIGHT);
		}

		// Four Corners
		frame.draw(g, x, y, 0, Graphics.TOP | Graphics.LEFT);
		frame.draw(g, x + dx, y, 2, Graphics.TOP | Graphics.RIGHT);
		frame.draw(g, x, y + dy, 1, Graphics.BOTTOM | Graphics.LEFT);
		frame.draw(g, x + dx, y + dy, 3, Graphics.BOTTOM | Graphics.RIGHT);

		// Window Title
		DashFont font = DashResourceProvider.getFont(FONT_SONGSELECT);
		// The title is centred and sits 5 pixels below the top of the enlarged window.
		font.drawString(g, m_title, x + dx/2, y + 5, Graphics.TOP | Graphics.HCENTER);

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
		DashImage imgupArwicon = DashResourceProvider.getImage(IMG_UP_ARWICON);
		DashImage imgdwnArwicon = DashResourceProvider.getImage(IMG_DWN_ARWICON);
		if ( drawTop )
			imgupArwicon.draw(g, x + dx, y, Graphics.VCENTER | Graphics.HCENTER);
		if ( drawBottom )
			imgdwnArwicon.draw(g, x + dx, y + dy, Graphics.VCENTER | Graphics.HCENTER);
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
		// The selector is centred vertically on the highlight's left edge.
		getSelector().draw(g, x, y + dy/2, Graphics.VCENTER | Graphics.LEFT);
	}
}
