/*
 * Holds text wrapped into lines by a DashFont and draws it, either at a given offset or inside a
 * sub-window with a fill, border or menu-style frame and a scroll bar. setText or addText fill
 * m_text and recompute dy, the total pixel height, which the scroll methods use to clamp
 * scrollPosition. Draw shifts the text up by scrollPosition and hands it to draw_faster, which
 * draws only the lines inside the current clip. HandleAction moves one line per key event, while
 * Update moves half a line on each call for as long as an arrow key is held.
 */
import javax.microedition.lcdui.Graphics;

public class DashScrollableText implements SPDefines {
	/**
	 * Static and set back to 10 by every init, so a change made for one object is overwritten when
	 * the next one is set up; Draw draws the plain border only while it is 10.
	 */
	public static int SCROLLBAR_WIDTH = 10;
	public static int VERTICAL_PADDING = 0;

	/**
	 * Pixels per line, taken from the font height plus VERTICAL_PADDING; one key press scrolls by
	 * this amount and Update by half of it.
	 */
	public int scroll_jump;
	
	String[] m_text;
	DashFont m_font;
	/**
	 * Width in pixels used for wrapping and for alignment offsets.
	 */
	int dx;
	/**
	 * Total text height: number of wrapped lines times line spacing.
	 */
	int dy;
	public AEERect m_subWindow;

	public DashMenuStyle m_style = null;
	
	public int m_fillColor;
	public int m_borderColor;
	
	public int scrollPosition;
	
	/**
	 * Extra upward offset subtracted in draw and draw_faster; setText resets it to zero.
	 */
	public int m_scrollCursor = 0;
	
	public void init(String text, int width, DashFont font) {
		SCROLLBAR_WIDTH = 10;
		m_font = font;
		scroll_jump = m_font.getHeight() + VERTICAL_PADDING;
		dx = width;
		if (text != null) {
			setText(text);
		} else {
			m_text = null;
			dy = 0;
		}		
	}

	public DashScrollableText(String text, int width, DashFont font) {
		init(text, width, font);
	}
	
	
	public DashScrollableText(AEERect area, int borderColor, int fillColor, DashFont font) {
		m_subWindow = area;
		// Leaves room for the scroll bar plus 4 more pixels on the right, while the style
		// constructor below leaves only the bar width.
		init(null, area.dx - SCROLLBAR_WIDTH-4, font);
		m_fillColor = fillColor;
		m_borderColor = borderColor;
	}
	
	public DashScrollableText(AEERect area, DashMenuStyle style) {
		m_subWindow = area;
		m_style = style;
		init(null, area.dx - SCROLLBAR_WIDTH, style.getFont());
	}
	
	public void setText(String text) {
		m_scrollCursor = 0;
		scrollPosition = 0;
		// Wraps 4 pixels narrower than dx, which matches the left margin Draw adds; addText wraps
		// at the full dx.
		m_text = m_font.wrap(text, dx-4);
		dy = m_text.length * (m_font.getHeight() + VERTICAL_PADDING);
	}
	
	public void addText(String text) {
		String[] newText = m_font.wrap(text, dx);
		if (m_text == null) {
			m_text = newText;
		} else {
			// Old and new lines are copied into a fresh array, and the scroll position is left
			// unchanged, so appending does not move the view.
			String[] completeText = new String[m_text.length + newText.length];
			int i;
			for (i=0; i<m_text.length; i++) {
				completeText[i] = m_text[i];
			}
			for (int j=0; j<newText.length;j++) {
				completeText[i++] = newText[j];
			}
			m_text = completeText;
		}
		dy = m_text.length * (m_font.getHeight() + VERTICAL_PADDING);
	}
	
	public void draw(Graphics g, int xoff, int yoff, int align) {
		if (m_text==null) {
			return;
		}
		int clipx=g.getClipX();
		int clipy=g.getClipY();
		int clipw=g.getClipWidth();
		int cliph=g.getClipHeight();
		
		// The clip is narrowed to the text block, but the visible line range below comes from the
		// clip saved above, taken before the scroll cursor is applied.
		g.clipRect(xoff, yoff, dx, dy);
		
		int yspacing = m_font.getHeight() + VERTICAL_PADDING;
		int line = (clipy - yoff) / yspacing;
		int lastLine = line+(cliph / yspacing);
		
		yoff-=m_scrollCursor;
		
		
		if (line<0)
			line = 0;
		if (lastLine > m_text.length)
			lastLine = m_text.length;
		
		if ((align & (Graphics.HCENTER)) != 0) {
			xoff += dx / 2;
		} else if ((align & (Graphics.RIGHT)) != 0) {
			xoff += dx;
		}
		
		// Vertical anchor bits are cleared so each line is placed by its top edge at yoff plus
		// line times spacing.
		align &= ~(Graphics.BOTTOM | Graphics.VCENTER);

		for (;line<lastLine;line++) {
			m_font.drawString(g, m_text[line], xoff, yoff+(yspacing*line), align);
		}
		g.setClip(clipx, clipy, clipw, cliph);
	}

	int m_align = Graphics.TOP | Graphics.HCENTER;
	
	public void draw_faster(Graphics g, int xoff, int yoff) {
		yoff-=m_scrollCursor;
		int clipx=g.getClipX();
		int clipy=g.getClipY();
		int clipw=g.getClipWidth();
		int cliph=g.getClipHeight();
		int yspacing = m_font.getHeight() + VERTICAL_PADDING;
		
		int firstLine = (clipy - yoff) / yspacing;
		
		int lastLine = firstLine+(cliph / yspacing) + 1;
		
		if (firstLine<0)
			firstLine = 0;
		if (lastLine > m_text.length)
			lastLine = m_text.length;
		
		for (int line=firstLine; line<lastLine;line++) {
			if (line==firstLine || line==lastLine - 1) {
				g.setClip(clipx, clipy, clipw, cliph);
				m_font.drawString(g, m_text[line], xoff, yoff+(yspacing*line), m_align);
			} else {
				//Save some cycles here by not resetting clip.
				m_font.drawString(g, m_text[line], xoff, yoff+(yspacing*line), m_align);
			}
			
			if (lastLine > m_text.length)
				lastLine = m_text.length;
		}
		g.setClip(clipx, clipy, clipw, cliph);
	}
	
	public void Draw(Graphics g) {
		Draw(g, Graphics.TOP | Graphics.HCENTER );
	}
	
	//Draw with scroll position.
	public void Draw(Graphics g, int align) {
		m_align = align;
		if (m_subWindow == null)
			return;

		if (m_text==null)
			return;
		
		int oldColor = g.getColor();
		
		int clipx=g.getClipX();
		int clipy=g.getClipY();
		int clipw=g.getClipWidth();
		int cliph=g.getClipHeight();
		
		if (m_style != null) {
			m_style.drawWindow(g, m_subWindow.x, m_subWindow.y, m_subWindow.dx, m_subWindow.dy);
		} else {
			// 0xFF00FF stands for none for both colors: when a color has that value, its fill or
			// border is skipped.
			if (m_fillColor!=0xFF00FF) {
				g.setColor(m_fillColor);
				g.fillRect(m_subWindow.x, m_subWindow.y, m_subWindow.dx, m_subWindow.dy);
			}
			if (m_borderColor!=0xFF00FF && SCROLLBAR_WIDTH==10) {
				g.setColor(m_borderColor);
				g.drawRect(m_subWindow.x, m_subWindow.y, m_subWindow.dx - 1, m_subWindow.dy - 1);
			}
		}
		
		//Draw text
		g.clipRect(m_subWindow.x, m_subWindow.y, m_subWindow.dx, m_subWindow.dy);

		// Left-aligned text gets a 2-pixel margin and other alignments get 4; HCENTER and RIGHT
		// then move the anchor to the middle or the right edge of the wrapped width dx.
		int xoff = m_subWindow.x + ((m_align & Graphics.LEFT)!=0 ? 2 : 4);
		
		if ((m_align & (Graphics.HCENTER)) != 0) {
			xoff += dx / 2;
		} 
		if ((m_align & (Graphics.RIGHT)) != 0) {
			xoff += dx;
		} 
		
		// Adds a 1-pixel top margin and shifts the whole block up by scrollPosition.
		draw_faster(g,xoff, m_subWindow.y + 1 - scrollPosition);	
		
		//-----
		//Draw scroll bar
		g.setClip(clipx, clipy, clipw, cliph);
		
		// A scroll bar is drawn only when the text is taller than the window.
		if (m_subWindow.dy < dy) {
			if (m_style!=null) {
				boolean uparrow = true;
				boolean downarrow = true;
				if (scrollPosition <= 0) {
					uparrow = false;
				}
				if (scrollPosition >= dy - m_subWindow.dy) {
					downarrow = false;
				}
				m_style.drawScrollBar(g,m_subWindow.x + 1, m_subWindow.y, m_subWindow.dx, m_subWindow.dy, scrollPosition, dy);
				m_style.drawArrows(g,m_subWindow.x- SCROLLBAR_WIDTH/2, m_subWindow.y, m_subWindow.dx, m_subWindow.dy, uparrow, downarrow);
			} else {
				if (m_borderColor!=0xFF00FF) {
					//Draw bar here.
					g.setColor(m_borderColor);
					g.drawRect(m_subWindow.x + m_subWindow.dx - SCROLLBAR_WIDTH - 1, m_subWindow.y, SCROLLBAR_WIDTH, m_subWindow.dy);
					// Thumb length and offset are the window's share of the total height: a window
					// of 100 with text of 400 gives a 25-pixel thumb, and scrollPosition 300 puts
					// it 75 pixels down.
					int dyFill = m_subWindow.dy * m_subWindow.dy / dy;
					int startY = (scrollPosition * m_subWindow.dy / dy);  
					g.fillRect(m_subWindow.x + m_subWindow.dx - SCROLLBAR_WIDTH - 1, m_subWindow.y + startY, SCROLLBAR_WIDTH, dyFill);
				}
			}
		}
		
		g.setColor(oldColor);
	}
	
	public int getHeight() {
		return dy;
	}

	public int m_pointer_scroll = 0;
	
	//Up scrolls up, down scrolls down
	public void HandleAction(int key) {
		if (m_subWindow==null) {
			return;
		}
		if (key == DashEngine.KEY_UP) {
			
			if (scrollPosition <= 0) {
				return;
			}
			scrollPosition-=scroll_jump;
			if (scrollPosition < 0) {
				scrollPosition = 0;
			}
			
		} else if (key == DashEngine.KEY_DOWN) {

			// Each press moves one line and is clamped to the range 0 to dy minus window height.
			// If the text fits the window, that bound is negative, and the final clamp holds the
			// position at 0.
			if (scrollPosition >= dy - m_subWindow.dy) {
				return;
			}
			scrollPosition+=scroll_jump;
			
			if (scrollPosition >= dy - m_subWindow.dy) {
				scrollPosition = dy - m_subWindow.dy;			
			}
			if (scrollPosition < 0) {
				scrollPosition = 0;
			}
		}
	}
	
	public void scroll(int pixels) {
		scrollPosition+=pixels;

		// Unlike HandleAction, this bound allows one line past the end of the text before
		// clamping, and the position is then floored at 0.
		if (scrollPosition >= dy - m_subWindow.dy + scroll_jump) {
			scrollPosition = dy - m_subWindow.dy + scroll_jump;			
		}
		if (scrollPosition < 0) {
			scrollPosition = 0;
		}
	}
	
	public void resetPosition() {
		scrollPosition = 0;
	}
	
	public void Update() {
		
		if (m_subWindow==null) {
			return;
		}

		if (DashEngine.isKeyPressed(DashEngine.KEY_UP)) {
			// Called once per frame: while an arrow is held, the text moves half a line per call,
			// for example 6 pixels with a 12-pixel line.
			scroll(-scroll_jump/2);
		}
		if (DashEngine.isKeyPressed(DashEngine.KEY_DOWN)) {
			scroll(scroll_jump/2);
		}
	}
	
}
