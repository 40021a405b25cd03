/*
 * Shows the accumulated error text as a scrolling full-screen state and also offers a static
 * helper that draws it line-wrapped. The text lives in static fields, so setError and appendError
 * drop both the cached wrapped lines and the scroll view, which drawError and init_dst rebuild on
 * next use. The scroll view can only be built after Render has supplied a Graphics to take the
 * font from. KeyPressed scrolls the view, and SELECT, the right soft key or 9 ask the handler to
 * destroy the application.
 */
import javax.microedition.lcdui.Graphics;

public class DashError implements AppState {

	private static String error = "ok\n";
	private static String[] errorMsg = null;

	private Graphics m_graphics = null;

	/**
	 * Fills black behind the wrapped lines and draws them in orange from the top; the wrapped
	 * lines are cached until the text changes.
	 */
	public static void drawError(Graphics g, int width) {
		DashFont f = new DashFont(g.getFont());
		int yoffset = 0;
		int yspacing = f.getHeight();
		int line = 0;
		if (errorMsg == null) {
			errorMsg = WordWrap.WrapString(width, error, f);
		}
		g.setColor(0x000000);
		g.fillRect(0,yoffset,width,(yoffset+yspacing*errorMsg.length));
		f.setColor(0xff6600);
		for (int i=0;i<errorMsg.length;i++) {
			f.drawString(g,errorMsg[i],0,yoffset+yspacing * line++, Graphics.TOP|Graphics.LEFT);
		}
	}
	private static DashScrollableText m_dst=null;
	public static void clearText() {
		setError(null);
	}
	public static void setError( String str) {
		if (str == null) str = "";
		error = str;
		errorMsg = null;
		m_dst = null;
	}
	public static void appendError( String str) {
		if (str == null) str = "";
		error += str;
		errorMsg = null;
		m_dst = null;
	}

	public static String getError() {return error;}
	public void Update() {

	}

	public void Pause() {

	}

	public void Resume() {

	}

	/**
	 * Keys 2 and 8 become up and down before scrolling. init must have run first so that m_ash is
	 * set.
	 */
	public boolean KeyPressed(int key) {
		init_dst();
		if (m_dst != null) {
			switch (key) {
			case DashEngine.KEY_2:
				m_dst.HandleAction(DashEngine.KEY_UP);
				break;
			case DashEngine.KEY_8:
				m_dst.HandleAction(DashEngine.KEY_DOWN);
				break;
			default:
				m_dst.HandleAction(key);
			}
		}
		if (key == DashEngine.KEY_SELECT || key == DashEngine.KEY_SOFTRIGHT || key == DashEngine.KEY_9) {
			m_ash.RequestDestroy();
		}
		return true;
	}

	public boolean KeyReleased(int key) {
		return true;
	}

	private AppStateHandler m_ash = null;

	public void init(AppStateHandler ash) {
		m_ash = ash;
		DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_QUIT[DashResourceProvider.currentLanguage]);
	}

	public void Render(Graphics g) {
		m_graphics = g;
		init_dst();
		m_dst.Draw(g);
	}

	private void init_dst() {
		if ( m_dst == null && m_graphics != null) {
			m_dst = new DashScrollableText(DashResourceProvider.getScreenArea(),0xffffff,0,new DashFont(m_graphics.getFont()));
			m_dst.addText(error);
		}
	}

	public void unload() {
	}

}
