/*
 * Plays one sound at a time through the Mobile Media API, doing all real work in update(). play()
 * and stop() only record a request. update() first performs any pending stop, then runs a step
 * machine that stops the current Player and creates and starts a new one, optionally on its own
 * thread and optionally reused from a cache keyed by file name. The current Player is static and
 * shared by all instances. As listener, playerUpdate tracks device availability and, in
 * manual-loop mode, queues the file again at end of media.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer_MMAPI implements SoundImplementation, PlayerListener, SPDefines
{
	public SoundPlayer_MMAPI()
	{
	}

	String queuedFile = null;
	private byte[] queuedData = null;
	boolean queuedLoop;
	private boolean queuedStop = false;
	private String	m_loop_file = null;
	private boolean m_set_volume = true;
	private boolean m_manual_loop = false;

	static Object player = null;
	static Hashtable player_cache = new Hashtable();

	public void play(String filename, boolean loop)
	{
		queuedFile = filename;
		m_loop_file = null;
		// Resetting step to 0 makes the next update stop the current sound before creating the new
		// one.
		step = 0;
		queuedLoop = loop;
	}

	public void play(byte[] data, boolean loop)
	{
		queuedData = data;
		if (queuedData== null)
			m_loop_file = null;
		step = 0;
		queuedLoop = loop;
	}

	public void stop()
	{
		queuedFile = null;
		queuedData = null;
		// Because the queue is cleared here, a play followed by a stop before the next update
		// plays nothing.
		queuedStop = true;
	}

	// Locked like the threaded start, so a stop waits for a start that is under way.
	private synchronized void p_stop()
	{
		if (player == null)
			return;

		// close it
		try
		{
			Player tmpPlayer = (Player) player;

			tmpPlayer.deallocate();
			// A cached Player is only deallocated, not closed, so its player_cache entry can be
			// started again.
			if (!SoundOptions.buffered)
				tmpPlayer.close();
			player = null;
		}
		catch (Throwable e)
		{
			player = null;
			e.printStackTrace();
		}
	}

	final void p_start(Player p, boolean loop) throws Exception
	{
		p.realize();
		if (SoundOptions.prefetched)
			p.prefetch();
		p.addPlayerListener(this);
		// In manual-loop mode the Player plays once, and m_loop_file tells playerUpdate to queue
		// the file again at end of media; otherwise a count of -1 loops it indefinitely.
		if(m_manual_loop)
		{
			p.setLoopCount(1);
			if(loop)
				m_loop_file = queuedFile;
			else
				m_loop_file = null;
		}
		else
			p.setLoopCount(loop?-1:1);
		p.start();
		player = p;
	}

	/**
	 * -1 means nothing has been queued yet. play sets 0 (stop), and a successful start moves it to
	 * 2, where the switch does nothing.
	 */
	int step = -1;
	public void update()
	{
		if (queuedStop)
		{
			p_stop();
			queuedStop = false;
		}

////////////////

		if ((queuedFile == null) && (queuedData == null))
			return;

		// The request stays queued, so it runs once a listener event marks the device available
		// again.
		if (!deviceAvailable)
		{
			return;
		}

		try
		{
			String mime = SoundOptions.filetype_mime[SoundOptions.filetype];
			String fullname = queuedFile;

			do
			{
				switch (step)
				{
					case 0:		// stop
						p_stop();

						step++;
						break;
					case 1:		// create and play
					{
						InputStream inputStream = null;
						Player tmpPlayer = null;
						// Only Players from files are cached; a byte array has no name to key it by.
						final boolean f_cached = SoundOptions.buffered && fullname != null;
						if (f_cached)
						{
							tmpPlayer = (Player) player_cache.get(fullname);
							if (tmpPlayer == null)
							{
								if (queuedFile != null)
									inputStream = getClass().getResourceAsStream(fullname);
								else if (queuedData != null)
									inputStream = new ByteArrayInputStream(queuedData);
								tmpPlayer = Manager.createPlayer(inputStream, mime);
								// In stepped mode a newly created cached Player is only stored
								// here. step stays 1, so the next update finds it in the cache and
								// starts it.
								player_cache.put(fullname, tmpPlayer);
								// don't start, it will be started later.
								if (SoundOptions.stepped)
									break;
							}
						}
						else
						{
							if (queuedFile != null)
								inputStream = getClass().getResourceAsStream(fullname);
							else if (queuedData != null)
								inputStream = new ByteArrayInputStream(queuedData);

							tmpPlayer = Manager.createPlayer(inputStream, mime);
						}
						// The start runs on its own thread, locked on this so that starts cannot
						// overlap. The Player is current at once, so the next stop closes it.
						if (SoundOptions.threaded)
						{
							final Player f_player = tmpPlayer;
							final Object f_lock = this;
							player = tmpPlayer;
							Thread starter = new Thread()
							{
								public void run()
								{
									try
									{
										synchronized(f_lock)
										{
											p_start(f_player, queuedLoop);
										}
									}
									catch(Throwable e)
									{
										queuedFile = null;
										// a Player that failed to start is closed, unless it is cached
										if (!f_cached)
											f_player.close();
										e.printStackTrace();
									}
								}
							};
							starter.start();
						}
						else
						{
							try
							{
								p_start(tmpPlayer, queuedLoop);
							}
							catch (Exception e)
							{
								// a Player that failed to start is closed, unless it is cached
								if (!f_cached)
									tmpPlayer.close();
								throw e;
							}
							finally
							{
								if (inputStream != null)
									inputStream.close();
							}
						}

						// Clearing the queue ends the do-while. In stepped mode the loop already
						// ends after every single step, so each update advances one step.
						step++;

						// repeat until all steps are done
						queuedFile = null;
						queuedData = null;
						continue;
					}
					default:
						break;
				}
			}
			while ( ((queuedFile != null) || (queuedData != null)) && !SoundOptions.stepped);
		}
		catch (Throwable e)
		{
			// On a device error the request and step are kept, so it retries once the device
			// returns. A failed start is likewise retried on the next update; any other error
			// drops the request.
			if ("device error".equals(e.getMessage()) || "error opening MIDI/tone device".equals(e.getMessage()))
			{
				deviceAvailable = false;
			}
			else if ("Player.start failed".equals(e.getMessage()))
			{//retry
			}
			else
			{
				queuedFile = null;
				queuedData = null;
			}
			e.printStackTrace();
		}
	}

	public static boolean deviceAvailable = true;

	public void playerUpdate(Player player, String event, Object eventData)
	{
		if ("deviceUnavailable".equals(event))
			deviceAvailable = false;
		if ("deviceAvailable".equals(event))
			deviceAvailable = true;
		if ("closed".equals(event))
			deviceAvailable = true;

		if ((event == PlayerListener.END_OF_MEDIA) &&(m_loop_file != null))
		{
			try
			{
				if(m_set_volume)
				{
					int volume=100;
					VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
					if (vc!=null) volume = vc.getLevel();
					if (vc!=null && volume!=-1) vc.setLevel(volume);
				}
				// play clears m_loop_file, and p_start sets it again because loop is true.
				play(m_loop_file, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
