import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//this is a class drawing rectangles

public	  class MagicColorBox
{
	/**
	 * One animated cell: its rectangle, the colour it fades from and to, the time window of the
	 * fade, and whether it is skipped when drawing.
	 */
	private 	class cBox
	{
		AEERect area = null;
		int scale = 100;
		long startTime = 0;
		long endTime=0;
		int colorStart=0;
		int currColor=0;
		int colorEnd=0;
		boolean doNotDraw = false;

		public cBox(  AEERect inArea,
				 		long inStartTime,
				 		long inEndTime,
				 		int inColorStart,
				 		int inColorEnd)
		{
			startTime = inStartTime;
			endTime = inEndTime;
			// The cell shows its start colour until update() first interpolates it.
			currColor = inColorStart;
			colorStart = inColorStart;
			colorEnd = inColorEnd;
			area = inArea;
			doNotDraw = false;
		}
	}
	//input spec
	  int 		m_type;
	  int 		m_rows;
	  int 		m_columns;
	  int 		m_rowW;
	  int 		m_columnH;
	  long 		m_cycleTimeMS;
	  AEERect 	m_area;
	  int 		m_colorStart;
	  int 		m_colorEnd;
	  Vector 	m_boxes = new Vector();


	AEERect [] 	m_boxesIn;
	int       	m_boxesInSize;
	byte 		m_doNotDraw;



	  /**
	   * Recomputes each cell's colour from the app clock; a cell whose start time is still in the
	   * future keeps its last colour.
	   */
	  void update()
	{
		//set curr color for animations
		for(int i =0; i < m_boxes.size(); i++)
		{
			cBox currBox = (cBox)m_boxes.elementAt(i);

			//if the startTime has passed
			if(currBox.startTime <= DashResourceProvider.getAppTime())
			{
				//2 way graded
				currBox.currColor = DashResourceProvider.interpolateColors(	currBox.colorStart,
		                                                                    currBox.colorEnd,
		                                                                    currBox.startTime,
		                                                                    DashResourceProvider.getAppTime(),
		                                                                    currBox.endTime);
				// Types 0, 1 and 2 ping-pong every cell independently: when a fade ends it
				// restarts from now with start and end swapped.
				if(
				 	   m_type == 0
					|| m_type == 2
					|| m_type == 1)

				{

					if(DashResourceProvider.getAppTime() > currBox.endTime)
					{
						// With m_doNotDraw == 1, each finished cycle re-rolls whether this cell is
						// hidden, roughly half the time.
						if( m_doNotDraw == 1)
						{
							if(DashResourceProvider.getRand(0, 1) == 1)
							{
								currBox.doNotDraw = true;
							}
							else
							{
								currBox.doNotDraw = false;
							}
						}
						//restart the cycle from now
						currBox.startTime = DashResourceProvider.getAppTime();
		                currBox.endTime = DashResourceProvider.getAppTime() + m_cycleTimeMS;

		                //flip the two colors
		                int oldStart = currBox.colorStart;

		                //continuously move towards a random color
		                if(m_type == 1)
		                {
		                	// Type 1 replaces the old start colour with a random one, so the cell
		                	// keeps fading toward fresh colours instead of bouncing between two.
		                	oldStart = DashResourceProvider.getRand(0x000000, 0xffffff);
		                }

		                currBox.colorStart = currBox.colorEnd;
		                currBox.colorEnd = oldStart;
					}
				}

				else
				if(m_type == 3)
				{
					//reset everything if were at the last item and it has finished its fade
					if( i == m_boxes.size() - 1
							&& DashResourceProvider.getAppTime() > currBox.endTime)
					{
						// Type 3 rebuilds the whole list only once, when the loop reaches the last
						// cell, so every cell has been updated this frame first.
						int boxSize = m_boxes.size();

						//end of the color spectrum, yo! Time to go backward

						//DO NOT TOUCH!!!!!!!
						Vector tempBoxes = new Vector();

						// Fresh copies are taken before the list is cleared, since the list is
						// refilled from them in reverse order.
						for(int j = 0; j < m_boxes.size(); j++)
						{
							cBox oldBox = (cBox)m_boxes.elementAt(j);

							cBox newBox = new cBox( oldBox.area,
										oldBox.startTime,
											oldBox.endTime,
										 oldBox.colorStart,
												 oldBox.colorEnd);

							tempBoxes.addElement(newBox);

						}

						m_boxes.removeAllElements();

						long spectrumTimeOffset = 0;

						// Walking backward reverses the list, so the cell that finished last now
						// starts first and the wave runs the other way.
						for(int k = boxSize-1; k >=0; k--)
						{
							//flip every start and end
							cBox kBox = (cBox)tempBoxes.elementAt(k);

							int oldStart = kBox.colorStart;
							kBox.colorStart = kBox.colorEnd;
							kBox.colorEnd = oldStart;


							kBox.startTime =  DashResourceProvider.getAppTime() + spectrumTimeOffset;
							kBox.endTime = kBox.startTime + m_cycleTimeMS;

							m_boxes.addElement(kBox);

							// Each successive cell starts 20% of a cycle later; with a 1000 ms
							// cycle the offsets are 0, 200, 400 ms and so on.
							spectrumTimeOffset += (m_cycleTimeMS * 20)/100;
						}
					}

				}

				else
				if(m_type == 4)
				{
					//finished once the last box reaches its end color
					if( i == m_boxes.size() - 1
							&& currBox.currColor == currBox.colorEnd)
					{
						// Type 4 never restarts; it stops changing once the last cell equals its
						// end colour exactly.
						finished = true;
					}

				}

			}

		}
	}

	boolean finished = false;

	  void draw(Graphics g)
	{
		for(int i =0; i < m_boxes.size(); i++)
		{
			cBox currBox = (cBox)m_boxes.elementAt(i);
			// Only this overload honours the per-cell hide flag; the offset overloads draw every
			// cell.
			if(currBox.doNotDraw) continue;
			DashEngine.fillRect(g,	currBox.area.x,
									currBox.area.y,
									currBox.area.dx,
									currBox.area.dy,
									currBox.currColor );
		}
	}

	  void draw(Graphics g, int offX, int offY)
	{
		for(int i =0; i < m_boxes.size(); i++)
		{
			cBox currBox = (cBox)m_boxes.elementAt(i);
			DashEngine.fillRect(g,	currBox.area.x + offX,
									currBox.area.y + offY,
									currBox.area.dx,
									currBox.area.dy,
									currBox.currColor );
		}
	}

	  /**
	   * Draws every cell at the given dx by dy size instead of its own size.
	   */
	  void draw(Graphics g, int offX, int offY, int dx, int dy)
	{
		for(int i =0; i < m_boxes.size(); i++)
		{
			cBox currBox = (cBox)m_boxes.elementAt(i);
			DashEngine.fillRect(g,	currBox.area.x + offX,
									currBox.area.y + offY,
									dx,
									dy,
									currBox.currColor );
		}
	}

	/**
	 * Builds a cell for one rectangle, choosing its colours and timing by m_type.
	 */
	cBox initColor(AEERect boxArea, long spectrumTimeOffset)
	{

		long sTime =  DashResourceProvider.getAppTime();
		long eTime = 0;

		int cs = m_colorStart, ce = m_colorEnd;

		//if the infinite random spawn, set a random start color for each box
		if(m_type == 0 || m_type == 1)
		{
			cs = DashResourceProvider.getRand(0x000000, 0xffffff);
			ce = DashResourceProvider.getRand(0x000000, 0xffffff);
		}
		else if(m_type == 2)
		{
			//random wipe in, flat OR gradient
			int csFlat = DashResourceProvider.getRand(0, 1);

			if(csFlat != 0)
			{

				// For type 2 one end is a pure endpoint colour and the other a random blend
				// between the two, with a coin flip picking which end is pure.
				cs = (DashResourceProvider.getRand(0, 1) == 1)
							? m_colorStart
							: m_colorEnd;

				ce = DashResourceProvider.interpolateColors(	m_colorStart,
				 												m_colorEnd,
																0,
																DashResourceProvider.getRand(0, 100),
																100);
			}
			else
			{
				ce = (DashResourceProvider.getRand(0, 1) == 1)
							? m_colorStart
							: m_colorEnd;

				cs = DashResourceProvider.interpolateColors(	m_colorStart,
						 										m_colorEnd,
																0,
																DashResourceProvider.getRand(0, 100),
																100);

			}
		}
		else if( m_type == 3
				|| m_type == 4)
		{
						//define timing of color triggers
			// The caller raises the offset by 20% of a cycle for each cell, so the cells start
			// one after another.
			sTime = DashResourceProvider.getAppTime() + spectrumTimeOffset;
		}

		eTime = sTime + m_cycleTimeMS;
		return new cBox(	boxArea,
		                     sTime,
		                     eTime,
		                     cs,
		                     ce );
	}

	/**
	 * Takes effect only when a cell next restarts its cycle, since existing end times are kept.
	 */
	void updateAnimCycle(long newCycle)
	{
		m_cycleTimeMS = newCycle;
	}

	public MagicColorBox(	byte type, AEERect area,
							int rows, int columns,
							long cycleSpeedMS,
							int colorStart, int colorEnd,
							AEERect[] boxesIn, int boxesInSize,
							byte doNotDraw)
	{
		m_boxesIn = boxesIn;
		m_boxesInSize = boxesInSize;
		m_doNotDraw = doNotDraw;

		finished = false;

		m_type = type;
		m_rows = rows;
		m_columns = columns;
		m_area = area;
		m_cycleTimeMS = cycleSpeedMS;
		m_colorStart = colorStart;
		m_colorEnd = colorEnd;

		int remainderW = 0;
		int remainderH = 0;

		// With no explicit rectangles the area is split into a rows by columns grid; rows and
		// columns must be nonzero or the division throws.
		if(m_boxesIn==null)
		{
			// Example: width 100 over 3 columns gives cells 33 wide and a remainder of 1.
			m_rowW = m_area.dx/m_columns;
			remainderW = m_area.dx % m_columns;

			m_columnH = m_area.dy/m_rows;
			remainderH = m_area.dy % m_rows;

			// When there are more columns than pixels the cell width is 0, so the grid is cut down
			// to a single column the width of the area; likewise for rows.
			if(m_columns > m_area.dx)
			{
				m_columns = 1;
				m_rowW = m_area.dx;
				remainderW = 0;
			}

			if(m_rows > m_area.dy)
			{
				m_rows = 1;
				m_columnH = m_area.dy;
				remainderH = 0;
			}
		}

		int rowOffsetX = m_area.x;
		int columnOffsetY = m_area.y;

		//compute the x and y positions we will generate boxes from

		//how much each box will up one another in the color spectrum
		long spectrumTimeOffset = 0;


		//fill the box array
		if(m_boxesIn == null)
		{
			for(int r = 0; r < m_rows; r++)
			{
				for(int c = 0; c < m_columns; c++)
				{
					int Hoffset = 0;
					int Woffset = 0;

					//the infinit number division adds the remainder to the last box
					if( r == m_rows-1 )
					{
						// The leftover pixels go to the last row and column so the grid covers the
						// whole area.
						Hoffset = remainderH;
					}

					if( c == m_columns-1 )
					{
						Woffset = remainderW;
					}

					AEERect boxArea = new AEERect(	rowOffsetX,
													columnOffsetY,
													m_rowW + Woffset,
													m_columnH + Hoffset);

					cBox cb = initColor(boxArea, spectrumTimeOffset);
					m_boxes.addElement(cb);
					spectrumTimeOffset += (m_cycleTimeMS * 20)/100;

					rowOffsetX += m_rowW;

				}
				rowOffsetX = m_area.x;
				columnOffsetY += m_columnH;
			}
		}
		else
		{
			// Explicit rectangles are copied, so later changes to the caller's array do not move
			// the cells.
			for(int j = 0; j < m_boxesInSize; j++)
			{
				AEERect boxArea = new AEERect(	m_boxesIn[j].x,
												m_boxesIn[j].y,
												m_boxesIn[j].dx,
												m_boxesIn[j].dy );

				cBox cb = initColor(boxArea, spectrumTimeOffset);
				m_boxes.addElement(cb);
				spectrumTimeOffset += (m_cycleTimeMS * 20)/100;

			}
		}


		//if not drawn ever other row
		if(m_doNotDraw == 2)
		{
			boolean drawYoN = true;
			// Reads the first cell, so mode 2 needs at least one cell.
			int prevY = ((cBox)m_boxes.elementAt(0)).area.y;

			for(int j = 0; j < m_boxes.size(); j++)
			{
				cBox currBox = (cBox)m_boxes.elementAt(j);

				// With an even number of columns, moving to a new row flips once more, which
				// offsets the alternating pattern from row to row, like a checkerboard.
				if(currBox.area.y != prevY && m_columns % 2 == 0)
				{
					drawYoN = !drawYoN;
				}

				currBox.doNotDraw = !drawYoN;
				drawYoN = !drawYoN;
				prevY = currBox.area.y;
			}
		}
	}

	public MagicColorBox()
	{

	}

}
