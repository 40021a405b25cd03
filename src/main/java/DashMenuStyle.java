/*
 * Supplies a DashMenu's font and selector image, and draws its window, scroll arrows and highlight
 * in place of the menu's plain colour drawing.
 */
import javax.microedition.lcdui.Graphics;

public interface DashMenuStyle 
{
	DashFont getFont();
	DashImage getSelector();
	void drawWindow( Graphics g, int x, int y, int w, int h );
	void drawArrows( Graphics g, int x, int y, int w, int h, boolean drawTop, boolean drawBottom );
	void drawHighlight( Graphics g, int x, int y, int w, int h );
	void drawScrollBar( Graphics g, int x, int y, int w, int h, int total, int visible );
}
