/**
 * Front end that always uses the MMAPI backend and forwards each call to it.
 */
public class SoundPlayer
{
////////////////////////////////////////////////////////////////////////////////////////////////////
// implementation handling

	SoundImplementation impl = null;

	public SoundPlayer() throws Exception
	{
		try
		{
			// Throwable is caught so that a missing media class also reaches the caller as a plain
			// Exception.
			impl = new SoundPlayer_MMAPI();
		}
		catch (Throwable e)
		{
			throw new Exception ("sound implementation error " + e);
		}

		if(impl == null)
			throw new Exception ("sound implementation error");
	}

	/**
	* open and play a sound file
	*/
	public void play(String filename, boolean loop)
	{
		if(impl != null)
			impl.play(filename, loop);
	}

	/**
	* open and play a sound chunk
	*/
	public void play(byte[] data, boolean loop)
	{
		if(impl != null)
			impl.play(data, loop);
	}

	/**
	* stop audio playback
	*/
	public void stop()
	{
		if(impl != null)
			impl.stop();
	}

	/**
	* update, usually pump pending requests
	*/
	public void update()
	{
		if(impl != null)
			impl.update();
	}
}
