import javax.microedition.lcdui.Graphics;

/**
* AnimObj is part of GraphicsDisplay
*/
class cAnimObj
{
	/**
	* m_frames: indicates if the image has frames
	*/
	public boolean m_frames;
	/**
	* m_counter: used to step through frames of animation
	*/
	public int	 m_counter;
	/**
	* m_resID: resource ID of the image for the element
	*/
	public int   m_resID;

	// used for explosion animations
	public int m_yOffset;

	/**
	* constructor - requires a frame indicator and the resID of the image
	*/
	public cAnimObj(boolean frames, int resID)
	{
		m_frames = frames;
		m_counter = 0;
		m_resID = resID;
		m_yOffset = 0;
	}

	/**
	 * Each render advances one frame, so animation speed follows the draw rate. With 4 frames it
	 * shows 0, 1, 2, 3, then 0 again.
	 */
	public void render(Graphics g, int x, int y, int align)
	{
		DashImage img = DashResourceProvider.getImage(m_resID);

		if (m_frames)
		{
			img.draw(g, x, y, m_counter, align);
			m_counter++;
			if (m_counter >= img.getNumFrames())
				m_counter = 0;
		}
		else
			img.draw(g, x, y, align);
	}
}
