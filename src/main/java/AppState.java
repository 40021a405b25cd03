import javax.microedition.lcdui.Graphics;

/**
 * The state handler calls these methods. Update and Render run every frame while the state is
 * active.
 */
public interface AppState 
{
	public void Update();
	public void Render(Graphics g);
	
	public void Pause();
	public void Resume();
	
	/**
	 * The return value tells whether the state consumed the key.
	 */
	public boolean KeyPressed( int keyCode);
	public boolean KeyReleased( int keyCode);
	
	// loads all assets that are needed by the state
	public void init(AppStateHandler appstate);
	
	// unloads all assets loaded
	public void unload();
}
