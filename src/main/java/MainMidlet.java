import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Entry point: creates the engine once and hands it the screen; later resumes only notify it.
 */
public final class MainMidlet extends MIDlet
{
	/////////////////////////////////////////////////////////////////////////////
	// MEMBERS
	/////////////////////////////////////////////////////////////////////////////
	static Display 		display 			= null;
	static DashEngine 	ash = null;
	boolean 			started				= false;

	//debug options
	static public boolean DEBUG_CHEATS = false;
	////////////////////////////////////////////////////////////////////////////////
	// StartApp()
	////////////////////////////////////////////////////////////////////////////////
	public void startApp() throws MIDletStateChangeException
	{

		//enable cheats when the Cheats property is set to true
		if(getAppProperty("Cheats") != null)
		{
			// Only the exact text "true" turns the cheats on; any other value leaves the earlier
			// setting in place.
			if(getAppProperty("Cheats").equals("true"))
			{
				//if its truly set, set the cheats
				DEBUG_CHEATS = true;
			}
		}


		// startApp is called again after every resume, so the engine must not be rebuilt.
		if(started)
		{
			if (ash != null)
			{
				ash.showNotify();
			}

			return;
		}

		started = true;

		display = Display.getDisplay(this);

		// Object creation
		ash = new DashEngine();

		// Game START!
		ash.go(this);

		// Pass display controll to the game engine
		display.setCurrent(ash);
	}

	////////////////////////////////////////////////////////////////////////////////
	// PauseApp()
	////////////////////////////////////////////////////////////////////////////////
	public void pauseApp()
	{

		if(ash != null)
		{
			ash.hideNotify();
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// DestroyApp()
	////////////////////////////////////////////////////////////////////////////////
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		//clean up (don't bother if the engine was never started)
		if(ash != null)
		{
			ash.terminate();
			// Clearing the reference keeps a later pause from reaching an engine that has already
			// been terminated.
			ash = null;
		}
	}

	/**
	 * Lets the engine ask the platform to end the app.
	 */
	public void RequestDestroy()
	{
		notifyDestroyed();
	}
}

/////////////////////////////////////////////////////////////////////////////////
// EOF
/////////////////////////////////////////////////////////////////////////////////
