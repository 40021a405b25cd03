public class Animation
{
	private long m_loopStartTime;
	
	// remaining loops; 0 loops forever, -1 once finished
	protected int m_loopcount; 
	// cumulative end time of each frame
	protected int m_frametimeout[];
	protected int m_frame_timeout_total;
	public Animation(int fileID)
	{
		m_loopStartTime = 0;
  		m_loopcount = 0;
  		m_frametimeout = null;
		m_frame_timeout_total = 0;
  		reuse(fileID);
	}

	// animation to resemble the given datas
	// data[0] = loopcount
	// data[n] (n >= 1) is the timeout of frame n-1
	protected Animation(int datas[])
	{
		m_loopStartTime = 0;
  		m_loopcount = 0;
  		m_frametimeout = null;
		m_frame_timeout_total = 0;
		init(datas);
	}

	protected void init(int datas[])
	{
		// Each entry is turned into a running sum, so frame i ends at m_frametimeout[i] ms after
		// loop start. For example, data {0, 100, 50, 200} gives {100, 150, 350} and a total of
		// 350.
		m_loopcount = datas[0];
  		m_frame_timeout_total = 0;
  		m_frametimeout = new int[datas.length - 1];
  		for(  int i = 0; i < datas.length - 1; i++)
  		{
  			m_frame_timeout_total += datas[i + 1];
  			m_frametimeout[i] = m_frame_timeout_total;
  		}
		reset();
	}

	public void reset()
	{
		m_loopStartTime = DashResourceProvider.getAppTime();
	}

	public void reuse(int fileID)
	{
		Animation src = FS.getAnimation(fileID);
		if(src == null)
		{
			throw new RuntimeException("Animation::reuse id " + fileID + " could not find animation object attached.");
		}
		m_frame_timeout_total = src.m_frame_timeout_total;
		// The timeout array is shared with the animation held by FS, not copied, so writing into
		// it would change every animation reused from the same file.
		m_frametimeout = src.m_frametimeout;
		m_loopcount = src.m_loopcount;
		reset();
	}

	public boolean done()
	{
		return m_loopcount == -1;
	}

	public long duration()
	{
		if(m_frametimeout != null)
		{
			return m_frametimeout[m_frametimeout.length - 1];
		}
		return 0;
	}

	public int getFrame()
	{
		int frame = 0;
  		// test for animation
  		if(m_frametimeout != null)
  		{
  			long currtime = DashResourceProvider.getAppTime();
  			// A start time of zero means the clock was never set, so the first call starts the
  			// loop now.
  			if(m_loopStartTime == 0)
			{
  				m_loopStartTime = currtime;
			}
  			long animtime = currtime - m_loopStartTime;

  			// Past the end of the last frame, the time wraps by the duration and the loop start
  			// moves forward, so a long pause still lands inside one cycle.
  			if(animtime > m_frametimeout[m_frametimeout.length - 1] )
  			{
  				// weird cases where game has been paused for a very long time
  				// this gets the time a bit more accurate rather than keep having it go off
				animtime = animtime % duration();
				m_loopStartTime = currtime - animtime;
				// check to see if we should loop
				if(m_loopcount > 0 )
				{
					// we are done
					if(m_loopcount == 1) // once we hit one, it should be the last one
					{
						m_loopcount = -1;
					}
					else
					{
						// animation is finished, restart
						m_loopcount--;
					}
				}
  			}
  			// Frames are found by the first cumulative end time past animtime. Once finished (-1),
  			// the last frame is held.
  			if(m_loopcount != -1 )
  			{
				for(  int i = 0; i < m_frametimeout.length; i++)
				{
					if( m_frametimeout[i] > animtime)
					{
						frame = i;
						break;
					}
				}
  			}
  			else
  			{
  				// finished, set to last frame
  				frame = m_frametimeout.length - 1;
  			}
  		}
		return frame;
	}
}
