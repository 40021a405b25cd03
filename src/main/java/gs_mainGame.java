/*
 * Runs one play of a rhythm chart from loading to results. Update first loads the chart and music
 * over several calls, one chunk per call, then drives gameplay. Gameplay turns a millisecond timer
 * into 150 Hz ticks and 1024-per-beat beat units through the time events, retires or misses arrows
 * as they pass, and ends at the last song event. KeyPressed and KeyReleased judge presses against
 * the few arrows at arrow_cursor, and Render draws the lanes for the current instrument from the
 * same arrow and timing state. A pause or help screen is held in m_AppState, and while it exists
 * it receives every update, key and draw call.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Implements AppState so the engine drives it, and AppStateHandler so its own pause or help screen
 * can ask it to change state.
 */
public class gs_mainGame implements AppState,AppStateHandler,SPDefines
{

	/**
	 * Outer handler that receives the final move to the results or upload screen and menu
	 * requests.
	 */
	AppStateHandler m_handler;
	/**
	 * Child screen shown over the game. When non-null, Update and the key handlers forward to it
	 * and return, so gameplay is frozen.
	 */
	AppState m_AppState;

	
	//rhythm subState
	int m_subState;
		/**
		 * Handled in Update: restores the per-play state and then returns to the loading substate
		 * 0.
		 */
		static final int SUBSTATE_RESETGAME	= 5;
	
	//life bar starting life
		int START_LIFE_B = 800;
		int START_LIFE_A = 650;
		
	//scoring
		static final byte JUDGE_PERFECT = 0;
		static final byte JUDGE_GREAT = 1;
		static final byte JUDGE_GOOD = 2;
		static final byte JUDGE_BOO = 3;
		static final byte JUDGE_MISS = 4;
		static final byte JUDGE_FREEZE_SUCCESS = 5;
		static final byte JUDGE_FREEZE_MISS = 6;
		
		/**
		 * Kinds of life change passed to getLifeAdd; any other value makes it return 0.
		 */
		static final byte LIFE_ADD_HIT_FLAT = 0;
		static final byte LIFE_ADD_FREEZE_PRESS = 1;
		static final byte LIFE_ADD_FREEZE = 2;	
	
	//loading
		
		byte[] preloadedsong;
		
		/**
		 * Loading chunk numbers handled by setupMods. Loading ends once m_loadingChunk reaches
		 * MIXER_FINAL, so only chunks 0..3 run.
		 */
		static final byte MIXER_TEMPO = 0;
		static final byte MIXER_REMIX = 1;
		static final byte MIXER_INSTRUMENTS = 2;
		static final byte MIXER_RR = 3;
		static final byte MIXER_FINAL = 4;
	
	// Powerup defines
		static final int PU__FADE = 0;
		static final int PU__DRUNK_L = 1;
		static final int PU__TIPSY_L = 2;
		static final int PU__SPEED_UP = 3;
		static final int PU__LIFE_REGAIN = 4;
		static final int PU__SPEED_LOW = 5;
		static final int PU__NO_MISS = 6;
		
		/**
		 * m_powerupStatus values. ON means the meter is full enough for canUsePowerup to allow a
		 * use.
		 */
		static final int PU_STATUS_OFF = 0;
		static final int PU_STATUS_ON = 1;
		static final int PU_STATUS_USED = 2;
		
		/**
		 * Meter value needed to arm each equipped powerup; the meter itself is capped at 1000.
		 * Index 7 has cost 0, and id 7 is excluded from use and from meter filling.
		 */
		int[] pu_meterCostValues = {1000,1000,1000,1000,1000,1000,1000,0};

	//miscallany data
			
		long[] inputMap = new long[4];
		/**
		 * Key labels drawn over the goal arrows while the key overlay is shown.
		 */
		String[] inputMapOverlay = new String[4];
		
		/**
		 * Lane count taken from the instrument table {3,2,4,3} in the constructor.
		 */
		int numLanes;	 

		/**
		 * Time the key overlay started. Labels show for 6000 ms after it, or for longer on
		 * difficulty 0 until maxCombo reaches 8.
		 */
		long keymapOverlayTimer;

		/**
		 * Time of a pause request made too soon after the music started, or -1. Update performs
		 * the pause once 500 ms have passed.
		 */
		long m_haxPauseDelay;
		
		/**
		 * Set to -1 on entering the end substate.
		 */
		int uiAnimState;
		
		//time
			long uiAnimTimer;
			/**
			 * Not read by the code here.
			 */
			String dummyScore;
		
	//time events
		TimeEvent[] timedata;
			/**
			 * Four beat positions read from the chart. Play ends once beat_count passes
			 * song_events[3].
			 */
			int[] song_events = new int[4];
			
	//arrow events
		Arrow[] arrowdata;
			
	//drawing state variables	
		int arrow_cursor;
		/**
		 * First arrow that has not scrolled above the top edge. Update advances it; drawLane
		 * starts from it unless a hold started earlier.
		 */
		int m_arrow_draw_cursor;

		 DashMenuStyle m_style;

			
	//timing variables
		// These counters will both be zero when the timer has been reset
		// relative to the note charts.
		long tick_count;	// 150Hz
		long beat_count;	// Beats, scaled by 1024
		/**
		 * Index of the first time event whose tick has not yet been passed. It stays 0 until the
		 * first event's tick is passed, and beat_count is held at 0 meanwhile.
		 */
		int current_time_event;
		/**
		 * False until the first gameplay Update starts the music and records songStartTime.
		 */
		boolean parseDone;
		/**
		 * Timer-1 reading when the music started. tick_count is measured from it.
		 */
		long songStartTime;
		
	//scoreboard data
		sResultsData pRD;
		/**
		 * Current circuit settings: instrument, difficulty, exit-on-death and multiplayer origin.
		 */
		sGameCircuit pGC;
	
	
	//objects
		ScoreDisplay sd;
		LifeBar lb;
	
	
	//temp vars
		long m_debugTime;
		/**
		 * Pixel offset below the life bar. getYPos adds it to arrow positions, and the pause area
		 * is placed under it.
		 */
		int m_yoff;
		
		/**
		 * Bit mask of lanes that have flashed, OR-ed in by setTargetFlash.
		 */
		int arrowFlash;
		/**
		 * Per-lane flash start time, or -1. Update clears a lane 800 ms after its flash starts.
		 */
		long[] arrowFlashStart = new long[4];
		/**
		 * Current run of hit arrows. Boos, misses and released holds reset it, and goods reset it
		 * too unless the arrow has the 0x10 powerup flag.
		 */
		int m_combo;
		int m_longest_combo;
		/**
		 * Consecutive misses. Boo and better reset it, and getLifeAdd uses it to soften repeated
		 * life losses.
		 */
		int m_missCombo;
		/**
		 * True for each lane whose hold is currently being held. It is set by hitting a freeze
		 * start and cleared by release, miss, powerups and resets.
		 */
		boolean[] m_freezeArrowActive = new boolean[4];
		/**
		 * Set by setupMods when a rewritten music track is to be used.
		 */
		boolean m_dsPlay;
		long m_soundSize;
		/**
		 * Tempo- or instrument-rewritten music bytes from MidiFileIn, or null. When present it is
		 * played in place of the song resource.
		 */
		byte[] m_modifiedSound;
		/**
		 * Empty method.
		 */
		void getBottomState(){}
		
		int cp_prevColor;
		int cp_currColor;
		
		Song m_currSong;
		int m_difficulty;
		int m_songFrame;
		/**
		 * Asks setupMods to request an instrument-rewritten track.
		 */
		boolean m_remix;
		/**
		 * 0 keeps the tempo. 1 makes the chart and music 20% faster, and any other nonzero value
		 * makes them 20% slower.
		 */
		int m_speed;
		/**
		 * When true, freeze arrows are scored through doCapsuleScore, and a released hold can be
		 * taken up again by pressing the lane.
		 */
		boolean m_recoverableHolds;
		/**
		 * Bit mask of lanes inside a hold, kept by the miss scan when recoverable holds are on.
		 * checkHoldRecover reads it.
		 */
		long m_holdOn;
		MidiFileIn m_mfi;

		/**
		 * Timer-1 time the music last started, or 0 after changeState(1).
		 */
		long m_soundLastStarted;
		/**
		 * Music time played before the last pause, accumulated by Pause.
		 */
		long m_soundTimer;
		
		/**
		 * Multiplayer mode. It disables exit-on-death and sends endGame to the upload screen.
		 */
		boolean m_mp;
		boolean m_firstScoreSend;
		/**
		 * Set to the music start time in multiplayer.
		 */
		long m_scoreSendTimer;
		
		/**
		 * Life 0..1000. Once it reaches 0, updateLife ignores every later change.
		 */
		int m_currLife;
		/**
		 * Sum of judge weights from doScore. calculateGrade compares it with the best possible
		 * total.
		 */
		int m_dancePoints;
		
		/**
		 * Maximum evaluation and combo scores from setupScoring, and the sums earned so far.
		 * updateScore maps them onto 700000 and 300000 points.
		 */
		long m_scoreBaseEvalMax;
		long m_scoreBaseComboMax;
		long m_scoreBaseEval;
		long m_scoreBaseCombo;
		/**
		 * Number of freeze-end arrows counted while loading. Each adds 250 to the evaluation
		 * maximum and replaces a tap in the dance-point maximum.
		 */
		int m_freezes;
		
		/**
		 * Layout values from the constructor: lane spacing of 1.1 outline widths, a centring
		 * offset, and the beat-to-pixel divisor.
		 */
		int m_xspacing;
		int m_xoff;
		int m_scalingDiv;

		/**
		 * Index into pu_meterCostValues, taken from the results data; 7 means no usable powerup.
		 */
		int m_powerupEquipped;
		/**
		 * Powerup currently in effect, or -1. updatePowerups clears it once arrow_cursor passes
		 * pu_endBeatCount.
		 */
		int m_powerupActive;
		long pu_endBeatCount;		
		/**
		 * While not -1, updatePowerupMeter drains 75 meter points for each second past this time.
		 */
		long m_powerupDepleteTimer;
		int m_powerupStatus;

		/**
		 * Time of the last powerup use; Render shows the powerup icon for 2000 ms after it.
		 */
		long m_powerupUsedTimer = 0;
		boolean m_powerupUsed = false;
		
		/**
		 * Meter 0..1000, starting at 200. It is filled by judged hits and emptied on use.
		 */
		int m_powerupMeterValue;

		/**
		 * Number of arrows drawLane stepped through in its last lane.
		 */
		int m_onScreenArrows;
		
		long m_bonusScore;
		long m_bonusScoreCombo;
		/**
		 * Added to the final score in changeState(3).
		 */
		long m_bs;
	
		/**
		 * Random judge picked in the constructor: 10% perfect, 10% good, 80% great.
		 */
		int m_autostepNextScore;
		
		/**
		 * Per-lane press animation frame for the goal outline. A key press sets it to 1, and
		 * drawLane steps it 1, 2, 3 and back to 0.
		 */
		int[] m_arrowScaleFrameOffset = new int[4];

		/**
		 * Next loading chunk, 0..3. Update handles one chunk per call.
		 */
		int m_loadingChunk;

		int m_currBG;
		/**
		 * Colour filled behind the background each gameplay frame.
		 */
		int m_bgFillColor;
		/**
		 * Tempo in beats per minute of the current time segment. It picks animation cycle lengths.
		 */
		int m_BPM;
		boolean m_pastLastArrow;
		/**
		 * Per-lane scroll offset of the lane fill image. It wraps at the fill width.
		 */
		int[] m_laneMoveOffset = new int[4];
		/**
		 * Index into drawBG's frameOrder, or -1 to restart the sequence on the next draw.
		 */
		int m_bgFrame;
		long m_bgFrameTimer;
		
		/**
		 * Crowd image id picked at random in the constructor.
		 */
		int m_currCrowd;
	
	//opponent score data
		long m_score;
		long m_oppScore;
		boolean m_mpOpponentAborted;

		
	/**
	 * Switches substate. 1 (gameplay) sets the pause soft key, stops any sound and clears sound
	 * timing; 3 (end) stops sound and writes the grade and final score into the results. Any other
	 * number is only stored.
	 */
	void changeState(int nextState)
	{
		switch(nextState)
		{
			case 1:
				DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_PAUSE[DashResourceProvider.currentLanguage]);
				DashResourceProvider.stopSound();
				m_soundLastStarted = 0;
				m_soundTimer = 0;
				m_subState = nextState;
				break;
			case 3:
				DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_NEXT[DashResourceProvider.currentLanguage]);
				uiAnimState = -1;
				m_subState = nextState;
				
				DashResourceProvider.stopSound();
				// The grade needs the final life and dance points, so it is taken here at the
				// moment play ends.
				pRD.grade = calculateGrade();
				pRD.score = m_score + m_bs;
				break;
			default:
				m_subState = nextState;
				break;
		}
	}
	



	/**
	 * Draws the whole chart as one vertical strip scaled to the screen height. Song events are
	 * pink ticks, each arrow is a 3-pixel mark per lane, and time segments are alternating bars
	 * labelled in beats and then in ticks. The second-to-last time event sets the scale, so for
	 * example with sh 316 and max_beat 102400 an arrow at beat 51200 lands at y 158.
	 */
	void drawStrip(Graphics g)
	{
		int sh = DashResourceProvider.getScreenHeight()-4;
		int max_beat = timedata[timedata.length-2].beat;
		long max_tick = timedata[timedata.length-2].tick;
		
		
		g.setColor(0xFF80FF);
		for(int i=0; i<4; i++)
		{
			// Pink ticks at x 16 mark the four song events.
			g.fillRect(16,song_events[i]*sh/max_beat,24,1);
		}
			
		
		for(int i=0; i<arrowdata.length; i++)  
		{
			int y = arrowdata[i].beat*sh/max_beat;
			
			// Arrows with any bit set in the upper nibble of id are drawn white, others black.
			if((arrowdata[i].id&0xF0) != 0)
				g.setColor(0xFFFFFF);
			else
				g.setColor(0);
				
			for(int j=0; j<4; j++)
			{
				// One 3-pixel mark per lane bit, 5 pixels apart starting at x 20.
				if((arrowdata[i].id & 1<<j) != 0)
					g.fillRect(20+j*5,y,3,1);
			}
		}
		
		for(int i=1; i<timedata.length; i++)
		{
			
			// Bars alternate white and black so that neighbouring segments can be told apart.
			if((i&1) != 0)
				g.setColor(0xFFFFFF);
			else
				g.setColor(0);
				
			int y = timedata[i-1].beat*sh/max_beat;
			int dy = timedata[i].beat*sh/max_beat - y;
			g.fillRect(40,y,3,dy);
			
			g.drawString(""+timedata[i].beat,45,y+dy/2, Graphics.BOTTOM|Graphics.LEFT);
			
			// A second bar at x 84 shows the same segment scaled by ticks instead of beats.
			y = (int) (timedata[i-1].tick*sh/max_tick);
			dy = (int) (timedata[i].tick*sh/max_tick - y);
			
			g.fillRect(84,y,3,dy);
		
			g.drawString(""+timedata[i].tick,89,y+dy/2,Graphics.BOTTOM|Graphics.LEFT);
		
		}
	}

	
	//scroll functions
	int getYPos(long beat)
	{
		// Converts a beat into a screen y: (beat - beat_count) * screenHeight / m_scalingDiv +
		// m_yoff. With a 320-pixel screen and m_scalingDiv 9000, an arrow one beat (1024) ahead is
		// 36 pixels below m_yoff, and past arrows give negative offsets.
		return ((int)(beat-beat_count))*DashResourceProvider.getScreenHeight()/m_scalingDiv+ m_yoff;
	}
	
	//G_DIR 4 right
	//G_DIR 8 left
	//G_DIR 16 down
	//G_DIR 32 up
	
	int getAlignedPos(long beat, int goal_margin,int G_DIR)
	{
		// Distance along a lane from the goal to a beat, in pixels. Directions 4 and 16 give
		// positive values for future beats, and 8 and 32 negate them so that future arrows lie
		// left of or above the goal. Direction 24 uses 1.5 times the larger screen side as its
		// length, and any other direction returns 0.
		int aligned_pos = 0;
		if (G_DIR == 4)
		{
				aligned_pos = ((int)(beat-beat_count))*DashResourceProvider.getScreenWidth()/m_scalingDiv;
		}
		if (G_DIR == 8)
		{
				aligned_pos = - ((((int)(beat-beat_count))*DashResourceProvider.getScreenWidth()))/m_scalingDiv;
		}
		if (G_DIR == 16)
		{
				aligned_pos = ((int)(beat-beat_count))*DashResourceProvider.getScreenHeight()/m_scalingDiv;
		}
		if (G_DIR == 32)
		{
				aligned_pos = - (((int)(beat-beat_count))*DashResourceProvider.getScreenHeight())/m_scalingDiv;
		}
		if (G_DIR == 24)
		{
			int diag = Math.max(DashResourceProvider.getScreenHeight(),DashResourceProvider.getScreenWidth());
			diag = diag*3/2;
			
			aligned_pos = ((int)(beat-beat_count))*diag/m_scalingDiv;
		}
		return aligned_pos;
	}
	
	/**
	 * Returns the offset only for horizontal lanes; yAlignOffset does the same for vertical lanes.
	 * Adding both to the goal point moves a sprite along its lane axis only.
	 */
	int xAlignOffset(int G_DIR,int offset)
	{
		if (G_DIR == 4 || G_DIR == 8)
		{
				return offset;
		}
		return 0;
	}
	int yAlignOffset(int G_DIR,int offset)
	{
		if (G_DIR == 16 || G_DIR == 32) 
		{
				return offset;
		}
		return 0;
	}
	/**
	 * Loop test for tiling a freeze body: true while the current position is still before the end
	 * position.
	 */
	boolean drawFreezeHelper(int G_DIR,int ap_t,int ap_e)
	{
		if ((ap_t < ap_e))
		{
			return true;
		}
		return false;
	}

	/**
	 * Draws one lane for the given direction. It draws the scrolling fill and borders from the
	 * goal to the screen edge, places the judge sprite for the lane, and draws the goal outline,
	 * hit flash and explosion. It then draws the arrows and hold bodies from the draw cursor until
	 * they leave the lane, marks a held lane, and advances the press animation. laneIdx selects
	 * the bit in each arrow id and the frame column, and numBros is the number of frame columns
	 * per animation step.
	 */
	void drawLane(Graphics g,int goalX, int goalY,int G_DIR,int laneIdx,int numBros, int laneBGFrame, int moveOffset)
	{
		int arrowNum = numBros;
		// Half the outline width, negated for directions 8 and 16. It is the starting value of the
		// arrow loop's position test.
		int goal_margin = DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()/2;
		if (G_DIR == 8 || G_DIR ==16) goal_margin *= -1;
		
		
		boolean horiz = (G_DIR == 4 || G_DIR ==8);
		
		int modX = 0, modY = 0,startX = 0, endX = 0, startY = 0, endY = 0;
		
		// Sets the lane's start and end points and the judge sprite position. Right and left lanes
		// place the judge midway between the goal and the edge, above the lane; down and up lanes
		// place it midway along the lane. Direction 24 has no case, so its points stay 0.
		switch (G_DIR)
		{
			case 4:
				startX = goalX;
				startY = goalY;
				endY = goalY;
				endX = DashResourceProvider.getScreenWidth();
				sd.setJudgePos(laneIdx,goalX+ (DashResourceProvider.getScreenWidth() - goalX)/2 - DashResourceProvider.getImage(IMG_JUDGE).getWidth()/2,goalY - DashResourceProvider.getImage(IMG_JUDGE).getHeight());
				break;
			case 8:
				startX = goalX;
				startY = goalY;
				endY = goalY;
				endX = 0;				
				sd.setJudgePos(laneIdx,goalX/2 - DashResourceProvider.getImage(IMG_JUDGE).getWidth()/2,goalY - DashResourceProvider.getImage(IMG_JUDGE).getHeight());
				break;
			case 16:
				startX = goalX;
				endX = goalX;
				startY = goalY;
				endY = DashResourceProvider.getScreenHeight();
				sd.setJudgePos(laneIdx,goalX, goalY+ (DashResourceProvider.getScreenHeight()- goalY)/2);
				break;
			case 32:
				startX = goalX;
				endX = goalX;
				startY = goalY;
				endY = 0;
				sd.setJudgePos(laneIdx,goalX, goalY/2);
				break;
			
		}
		
		// end is the screen-edge coordinate along the lane axis.
		int iter = 0, end = (G_DIR == 8 || G_DIR ==4) ? endX : endY;
		DashImage imgBorder = horiz? DashResourceProvider.getImage(IMG_LANE_BORDER_H) : DashResourceProvider.getImage(IMG_LANE_BORDER);
		DashImage imgBody = horiz ? DashResourceProvider.getImage(IMG_LANE_FILL_H) : DashResourceProvider.getImage(IMG_LANE_FILL);
		DashImage imgTarget = DashResourceProvider.getImage(IMG_OUTLINE_ARROW);
		
		// Fixed gap in pixels between the goal and where the lane fill begins.
		int haxOffset = 11;
		
		
		// Number of border tiles in one fill tile. The fill is redrawn on every div-th border
		// step, so fill and borders stay aligned.
		int div = (horiz?imgBody.getWidth():imgBody.getHeight())/(horiz?imgBorder.getWidth():imgBorder.getHeight()); 
		int i = 0;
		
		// Right and down lanes grow in +x or +y. The first fill tile is clipped to its length
		// minus moveOffset and shifted back by moveOffset, so the fill seems to scroll toward the
		// goal as moveOffset grows.
		if (G_DIR == 4 || G_DIR == 16)
		{
			int normalL = G_DIR == 4 ? imgBody.getWidth() : imgBody.getHeight();
			int clippedL = G_DIR == 4 ? normalL - moveOffset : normalL - moveOffset;
			g.setClip(startX+(G_DIR == 4 ? iter + haxOffset : 
							-imgBody.getHeight()/2),
					startY+(G_DIR == 16 ? iter + haxOffset : 
							-imgBody.getHeight()/2),
							G_DIR == 4 ?  clippedL : imgBody.getHeight(), 
							G_DIR == 16 ?  clippedL : imgBody.getWidth());
			imgBody.draw(	g, 
							startX+(G_DIR == 4 ? iter + haxOffset - moveOffset: 0),
							startY+(G_DIR == 16 ? iter + haxOffset - moveOffset : 0),
							laneBGFrame, 
							(G_DIR == 4 ?  Graphics.VCENTER : Graphics.HCENTER));
			
			// The clip must be restored, or every later draw this frame would be cut to the first
			// tile.
			g.setClip(0,0,DashResourceProvider.getScreenWidth(),DashResourceProvider.getScreenHeight());
			
			iter += clippedL;
			
			// Runs one clipped length past the edge so that the last partial tile is still drawn.
			while (iter < end  + clippedL)
			{
				if (i%div==0)
				{
					imgBody.draw(	g, 
									startX+(G_DIR == 4 ? iter + haxOffset : 0),
									startY+(G_DIR == 16 ? iter + haxOffset : 0),
									laneBGFrame,
									(G_DIR == 4 ?  Graphics.VCENTER : Graphics.HCENTER));
				}
				// Border frames 0 and 1 are the two sides of the lane, offset by half the outline
				// size across the lane axis.
				imgBorder.draw(	g,
								startX+(G_DIR == 4 ? iter + haxOffset - clippedL : - imgTarget.getWidth()/2 ),
								startY+(G_DIR ==  16 ? iter + haxOffset - clippedL : - imgTarget.getHeight()/2 ),
								0,
								(G_DIR == 4 ?  Graphics.HCENTER : Graphics.VCENTER));
				imgBorder.draw(	g, 
								startX+(G_DIR == 4 ? iter + haxOffset - clippedL : imgTarget.getWidth()/2 - imgBorder.getWidth()),
								startY+(G_DIR ==  16 ? iter + haxOffset - clippedL : imgTarget.getHeight()/2  - imgBorder.getHeight() ),
								1,
								(G_DIR == 4 ?  Graphics.HCENTER : Graphics.VCENTER));
				iter += G_DIR == 4 ? imgBorder.getWidth() : imgBorder.getHeight();
				i++;
			}
		}
		else
		{
			int normalL = G_DIR == 8 ? imgBody.getWidth() : imgBody.getHeight();
			int clippedL = G_DIR == 8 ? normalL - moveOffset : normalL - moveOffset;
			g.setClip(startX+(G_DIR == 8 ? iter - haxOffset - normalL + moveOffset: 
							-imgBody.getHeight()/2),
					startY+(G_DIR == 32 ? iter - haxOffset - normalL + moveOffset: 
							-imgBody.getHeight()/2),
							G_DIR == 8 ?  clippedL : imgBody.getHeight(), 
							G_DIR == 32 ?  clippedL : imgBody.getWidth());
			imgBody.draw(	g, 
							startX+(G_DIR == 8 ? iter - haxOffset + moveOffset - normalL : 0)
							,startY+(G_DIR == 32 ? iter - haxOffset + moveOffset - normalL : 0),
							laneBGFrame, 
							(G_DIR == 8 ? Graphics.VCENTER : Graphics.HCENTER));
			
			g.setClip(0,0,DashResourceProvider.getScreenWidth(),DashResourceProvider.getScreenHeight());
			iter -= clippedL;
			
			while ((G_DIR == 8 ? startX : startY) + iter > end - clippedL)
			{
				if (i%div==0)
				{
					imgBody.draw(	g, 
									startX+(G_DIR == 8 ? iter - haxOffset - imgBody.getWidth() : 0),
									startY+(G_DIR == 32 ? iter - haxOffset - imgBody.getHeight() : 0),
									laneBGFrame,  
									(G_DIR == 8 ? Graphics.VCENTER : Graphics.HCENTER));
				}

						
						
				imgBorder.draw(	g,	
								startX+(G_DIR == 8 ? iter - haxOffset + clippedL  : -imgTarget.getWidth()/2),
								startY+(G_DIR == 32 ? iter - haxOffset + clippedL  : -imgTarget.getHeight()/2),
								0,
								(G_DIR == 8 ?  Graphics.HCENTER : Graphics.VCENTER));
				imgBorder.draw(	g, 
								startX+(G_DIR == 8 ? iter - haxOffset + clippedL  : imgTarget.getWidth()/2 - imgBorder.getWidth()),
								startY+( G_DIR == 32 ? iter - haxOffset + clippedL : imgTarget.getHeight()/2  - imgBorder.getHeight() ),
								1,
								(G_DIR == 8 ? Graphics.HCENTER : Graphics.VCENTER));
				iter -= G_DIR == 8 ? imgBorder.getWidth() : imgBorder.getHeight();
				i++;
			}
		}
		
		
		
		
		// end draw lane
		
		DashResourceProvider.getImage(IMG_OUTLINE_ARROW).draw(g,goalX,goalY, m_arrowScaleFrameOffset[laneIdx],(Graphics.VCENTER | Graphics.HCENTER));
		
		// Flash frame index = elapsed ms / (800 / frames per lane). With 16 frames and 4 columns
		// each lane has 4 frames of 200 ms. Frames are stored column-interleaved as lane + step *
		// arrowNum, and drawing stops once the index runs past the image.
		if (arrowFlashStart[laneIdx] > 0)
		{
			int frame = (int)(DashResourceProvider.getTime(1) - arrowFlashStart[laneIdx]) / (800/(DashResourceProvider.getImage(ARROW_FLASH).getNumFrames()/arrowNum));
			if (laneIdx+frame*arrowNum < DashResourceProvider.getImage(ARROW_FLASH).getNumFrames())
				DashResourceProvider.getImage(ARROW_FLASH).draw(g,goalX,goalY, laneIdx+frame*arrowNum,(Graphics.VCENTER | Graphics.HCENTER));
		
			// The explosion moves through frameOrder steps of 100 ms. Step 0 and entries of -1
			// draw nothing, and yOffset shifts each explosion frame vertically.
			int[] explosionFrames = {-1,0,1,2,3,2,1,0}; 
			int[] yOffset = {2,2,-6,-1};
			int exframe = (int)(DashResourceProvider.getTime(1) - arrowFlashStart[laneIdx]) / 100;
			if (exframe < 8 && exframe > 0 && explosionFrames[exframe] >= 0)
			DashResourceProvider.getImage(NOTE_EXPLOSION).draw(g,goalX,goalY+ yOffset[explosionFrames[exframe]], laneIdx+explosionFrames[exframe]*arrowNum,(Graphics.VCENTER | Graphics.HCENTER));
				
			
		}
		
		int aligned_pos = 0;
		int aligned_length = DashResourceProvider.getScreenHeight();
		if (horiz) aligned_length = DashResourceProvider.getScreenWidth(); 
		
		// Direction 24 uses the same 1.5 times larger screen side as getAlignedPos, so the visible
		// test matches the position scale.
		if (G_DIR == 24)
		{	
				aligned_length = Math.max(DashResourceProvider.getScreenHeight(),DashResourceProvider.getScreenWidth());
				aligned_length = aligned_length*3/2;
		}
			
				
		int beatframe = 0;
		
		
		DashImage freezeArrow;
		if (horiz)
		{
			freezeArrow = DashResourceProvider.getImage(ARROW_FREEZE_H);
		}
		else
		{	
			freezeArrow = DashResourceProvider.getImage(ARROW_FREEZE);
		}
		
		
		// Looks ahead from arrow_cursor while arrows are still on screen. When a visible freeze
		// end belongs to a start before arrow_cursor, drawing begins at that start so its hold
		// body is still drawn after the start has passed.
		i = m_arrow_draw_cursor;
		//check for freeze pairs off screen
		int k = arrow_cursor;
		while(	Math.abs(aligned_pos) <= aligned_length)
		{
			
			if (k >= arrowdata.length)
				break;
			
			if (arrowdata[k].freezeEnd)
			{
				if (arrowdata[k].freezePair < arrow_cursor)
					i = arrowdata[k].freezePair;
			}
			aligned_pos = getAlignedPos(arrowdata[k].beat,goal_margin,G_DIR);
			k++;
		}
		
		// The draw loop starts at the goal and stops once an arrow position runs past the lane
		// length.
		aligned_pos = goal_margin;
		m_onScreenArrows = 0;

		while(	Math.abs(aligned_pos) <= aligned_length)
		{
			if (i >= arrowdata.length)
				break;
			
			m_onScreenArrows++;
			DashImage steparrow;
			// Arrows with any powerup flag use the powerup sprite sheet.
			if ((arrowdata[i].powerupFlags) ==0)
				steparrow = DashResourceProvider.getImage(ARROW_ANIMATED);
				else
				steparrow = DashResourceProvider.getImage(ARROW_POWERUP);
					
			int frame = laneIdx;

		// Only arrows on this lane are drawn, and arrows hidden by powerup flag bit 1 are left
		// out.
		if (((arrowdata[i].id&(1<<frame)) != 0) &&  (arrowdata[i].powerupFlags&1) == 0)
			{
				
				aligned_pos = getAlignedPos(arrowdata[i].beat,goal_margin,G_DIR);
				
				if ((arrowdata[i].freezeFlag&(1<<frame)) != 0)
				{
					
					//draw start freeze
					
					if (arrowdata[i].freezeStart)
					{
						// Once the hold's end has been triggered, the start and its body are no
						// longer drawn.
						if (arrowdata[arrowdata[i].freezePair].trigger_tick > -1)
						{
							i++;
							continue;
						}
					
						// Left lanes tile the body from the end arrow's position toward the start,
						// because their positions are negated and the end is the smaller value.
						if (G_DIR == 8)
							aligned_pos = getAlignedPos(arrowdata[arrowdata[i].freezePair].beat,goal_margin,G_DIR);
						
						int alignedPos_tmp = aligned_pos;
						int alignedPos_end;
						boolean freezeActive = false;
						// While the hold is active on this lane, the body begins at the goal
						// instead of at the start arrow, so it shortens into the goal as the song
						// plays. This also applies to a recoverable hold that was marked missed
						// (-2).
						if ((arrowdata[i].trigger_tick > -1
							|| (m_recoverableHolds && arrowdata[i].trigger_tick == -2))
							&& m_freezeArrowActive[frame])
						{
							if (G_DIR != 8)
								alignedPos_tmp = goal_margin + (G_DIR == 4 ? -freezeArrow.getHeight()/2: freezeArrow.getHeight()/2);
							freezeActive = true;
						}
						// Sprites are drawn centred, so both ends are moved by half a tile to line
						// up with the arrow centres.
						alignedPos_tmp += freezeArrow.getHeight()/2;
						
						
						if (G_DIR == 8)
						{
							if (freezeActive)
								alignedPos_end = goal_margin + freezeArrow.getHeight()/2;
							else
								alignedPos_end = getAlignedPos(arrowdata[i].beat,goal_margin,G_DIR);
						}
						else
							alignedPos_end = getAlignedPos(arrowdata[arrowdata[i].freezePair].beat,goal_margin,G_DIR);
						
						alignedPos_end += freezeArrow.getHeight()/2;
						while (drawFreezeHelper(G_DIR,alignedPos_tmp,alignedPos_end)
						)
						{
							// Body frame set: 1 normal, 5 when either end was missed (-2), and 4
							// while held, which overrides 5.
							int arrFrame=1;
							int tempDelta;
							if (arrowdata[i].trigger_tick == -2 || arrowdata[arrowdata[i].freezePair].trigger_tick == -2)
								arrFrame=5;
							
							if (freezeActive)
								arrFrame = 4;
							
									tempDelta = alignedPos_end - alignedPos_tmp;
							
							// The last tile is drawn at the exact remaining length tempDelta so
							// that the body stops at the end arrow instead of overshooting it.
							if (alignedPos_tmp + freezeArrow.getHeight() >= alignedPos_end)
							{
								
									freezeArrow.draw(g,
										goalX + xAlignOffset(G_DIR,alignedPos_tmp),
										goalY + yAlignOffset(G_DIR,alignedPos_tmp),
										horiz ? tempDelta:freezeArrow.getWidth(),
										horiz ? freezeArrow.getWidth() : tempDelta
										,frame+arrFrame*arrowNum,
										(Graphics.VCENTER | Graphics.HCENTER));
							}
							else
								freezeArrow.draw(g,
										goalX + xAlignOffset(G_DIR,alignedPos_tmp),
										goalY + yAlignOffset(G_DIR,alignedPos_tmp),
										frame+arrFrame*arrowNum,
									(Graphics.VCENTER | Graphics.HCENTER));
							
							alignedPos_tmp += freezeArrow.getHeight();
						}
					}
					
					
					//draw step
					if (G_DIR == 8)
					{
						aligned_pos = getAlignedPos(arrowdata[i].beat,goal_margin,G_DIR);
					}
					// A freeze start is still drawn unless it was hit and its pair was not missed.
					// A freeze end is drawn until triggered, using frame set 2 instead of 0.
					if (!arrowdata[i].freezeStart 
							|| !(
									arrowdata[i].trigger_tick > -1 
									&& arrowdata[arrowdata[i].freezePair].trigger_tick != -2
									)) //only draw freeze start when unscored
					{
						if (!(arrowdata[i].freezeEnd && arrowdata[i].trigger_tick > -1))
						{
								freezeArrow.draw(g,
										goalX + xAlignOffset(G_DIR,aligned_pos),
										goalY + yAlignOffset(G_DIR,aligned_pos),
											frame+(arrowdata[i].freezeEnd ? 2:0)*arrowNum,
										(Graphics.VCENTER | Graphics.HCENTER));
							
						}
					}
						
				}
				else
				{
					// A tap arrow disappears once triggered. Its frame cycles with its beat
					// distance: |beat - beat_count| * framesPerLane / 1024 % framesPerLane. With 2
					// frames per lane, a distance of 1536 gives 3 % 2 = 1, and for an arrow still
					// ahead it is mirrored to 2 - 1 - 1 = 0.
					if (arrowdata[i].trigger_tick <= -1)
					{
						beatframe  = Math.abs(arrowdata[i].beat - (int)beat_count) 
							* (steparrow.getNumFrames()/arrowNum) 
							/ 1024 
							% (steparrow.getNumFrames()/arrowNum);
						if ((beat_count) < arrowdata[i].beat)
							beatframe = steparrow.getNumFrames()/arrowNum-1 - beatframe;
						
							steparrow.draw(g,
							goalX + xAlignOffset(G_DIR,aligned_pos),
							goalY + yAlignOffset(G_DIR,aligned_pos),
							frame + beatframe*arrowNum,
									(Graphics.VCENTER | Graphics.HCENTER));
					}
				}
			}
			i++;
		}
		
		
		// A held lane shows frame set 3 of the freeze sheet on top of its goal.
		if (m_freezeArrowActive[laneIdx])
		{
			DashResourceProvider.getImage(ARROW_FREEZE).draw(g,
				goalX,
				goalY,
				laneIdx+3*arrowNum,
					(Graphics.VCENTER | Graphics.HCENTER));
		}
		// Steps the press animation once per lane draw, so a press shows frames 1..3 and then
		// returns to the rest frame 0.
		if (m_arrowScaleFrameOffset[laneIdx] > 0)
		{
			m_arrowScaleFrameOffset[laneIdx]++;
			if (m_arrowScaleFrameOffset[laneIdx] > 3)
				m_arrowScaleFrameOffset[laneIdx] = 0;
		}
	}
	
	/**
	 * Builds the top-right HUD from three images at y 18: part 2 against the right edge, part 1 to
	 * its left, and part 3 below part 2.
	 */
	void drawHudTr(Graphics g)
	{
		DashResourceProvider.getImage(IMG_HUD_TR_2).draw(g,
			DashResourceProvider.getScreenWidth(),
			18,
			(Graphics.RIGHT | Graphics.TOP));
		DashResourceProvider.getImage(IMG_HUD_TR_1).draw(g,
			DashResourceProvider.getScreenWidth()-DashResourceProvider.getImage(IMG_HUD_TR_2).getWidth() ,
			18,
			(Graphics.RIGHT | Graphics.TOP));
		DashResourceProvider.getImage(IMG_HUD_TR_3).draw(g,
			DashResourceProvider.getScreenWidth(),
			DashResourceProvider.getImage(IMG_HUD_TR_2).getHeight() + 18,
			(Graphics.RIGHT | Graphics.TOP));
			
	}
	/**
	 * Places two HUD images side by side from the bottom-left corner.
	 */
	void drawHudBl(Graphics g)
	{
		
			DashResourceProvider.getImage(IMG_HUD_BL_1).draw(g,
			0,
			DashResourceProvider.getScreenHeight(),
			(Graphics.LEFT | Graphics.BOTTOM));
			
			DashResourceProvider.getImage(IMG_HUD_BL_2).draw(g,
			DashResourceProvider.getImage(IMG_HUD_BL_1).getWidth(),
			DashResourceProvider.getScreenHeight(),
			(Graphics.LEFT | Graphics.BOTTOM));
			
	}
	
	
	/**
	 * Reads a chart binary in little-endian order: a time-event count and that many pairs, four
	 * song-event values, then one block per difficulty. Each block is a 32-bit arrow count, a
	 * 32-bit beat per arrow, then one flag byte per arrow. Blocks before the requested difficulty
	 * are skipped at 5 bytes per arrow, and freeze starts and ends are paired up from the flag
	 * bytes. The method also sets up scoring and the opening BPM.
	 */
	void load_ssqm(int file,int difficulty)
	{
		byte[] filedata = null;
		// With a downloaded pack the chart comes from storage slot 2 + file; otherwise it comes
		// from the bundled resources.
		if(DashEngine.dlPack!=0)
		{		
			filedata = DashStorage.loadData(2+file);
		}
		else
		{
			filedata = DashResourceProvider.getBinary(file);
		}
		DataInputStream din = new DataInputStream(new ByteArrayInputStream(filedata));
		
		int timingsize = read32(din);
		
		timedata = new TimeEvent[timingsize];
		for(int i=0; i<timingsize; i++)
		{
			timedata[i] = new TimeEvent(read32(din), read32(din));
		}

			
		song_events[0] = read32(din);
		song_events[1] = read32(din);
		song_events[2] = read32(din);
		song_events[3] = read32(din);
		
		
		int difficulty_cursor = 0;
		
		int arrowsize;
		while(true)
		{
			arrowsize = read32(din);
			arrowdata = new Arrow[arrowsize];
	
		
			// A negative count ends the difficulty list. Past the end of the data read8 returns -1
			// for every byte, so read32 gives -1 - 256 - 65536 - 16777216 = -16843009, and running
			// out of blocks also lands here.
			if(arrowsize < 0)
				throw new RuntimeException(
						"error: could not find difficulty level " + difficulty + ", max " + (difficulty_cursor-1));
			
			if(difficulty_cursor >= difficulty)
				break;
			
			difficulty_cursor++;
			
			try
			{
				// Any error while skipping is ignored, so a short file shows up as the negative
				// count on the next pass.
				din.skip(arrowdata.length*5);
			}
			catch(Exception e)
			{
			}
		}
		
		
	
		// Called again after the freeze count is known; this first call uses the m_freezes value
		// from before loading.
		setupScoring(arrowdata.length);
		
		
		for(int i=0; i<arrowdata.length; i++)
			arrowdata[i] = new Arrow(read32(din),0);
		
	
		
		pRD.songNoteCount = arrowdata.length;
		
		for(int i=0; i<arrowdata.length; i++)
		{
			// The low nibble holds the lanes of the arrow. A nonzero high nibble marks the arrow
			// as the end of a hold on those lanes.
			int arrowflags = read8(din);
			int freezeflags = arrowflags>>4;
			arrowflags = arrowflags & 0xF;
			Arrow currArrow = arrowdata[i];
			currArrow.id = arrowflags;
			boolean[] laneHit = {false,false,false,false};
	
			if((arrowflags & 1) != 0)
				laneHit[0] = true;
			if((arrowflags & 2) != 0)
				laneHit[1] = true;
			if((arrowflags & 4) != 0)
				laneHit[2] = true;
			if((arrowflags & 8) != 0)
				laneHit[3] = true;
	
			
			int laneCount = 0;
			
			for(int lane=0; lane<4; lane++)
			{
				if(laneHit[lane] == true)
				{
					laneCount++;
					// Records the first and last lanes of a multi-lane arrow. With three lanes the
					// middle one is overwritten. An unset slot is -1.
					if(currArrow.doubleTriggerIdx[0] == -1)
						currArrow.doubleTriggerIdx[0] = lane;
					else
						currArrow.doubleTriggerIdx[1] = lane;
				}
			}
		
			if(laneCount > 1)
				currArrow.doubleArrow = true;
		
			// Searches back for the nearest earlier arrow whose lanes include every hold lane;
			// partial overlaps are passed over. For example, flags 0x12 give id 2 and hold lane 1,
			// which pairs with an earlier arrow whose id is 3.
			if(freezeflags != 0)
			for(int j=i-1; j>=0; j--)
			{
				Arrow jArrow = arrowdata[j];
				if((jArrow.id & freezeflags) != 0)
				{
					if((jArrow.id & freezeflags) == freezeflags)
					{
						jArrow.freezeStart = true;
						jArrow.freezePair = i;
						jArrow.freezeFlag = freezeflags;
						
						currArrow.freezeEnd = true;
						currArrow.freezePair = j;
						currArrow.freezeFlag = freezeflags;
						break;
					}
				}
			}
	
		}
		
		for(int i=0; i<arrowdata.length; i++)
		{
			Arrow currArrow = arrowdata[i];
			
			if(currArrow.freezeEnd)
			{
				// Counted after pairing, since only then are freeze ends known.
				m_freezes++;
			}
		}
		
		setupScoring(arrowsize);
		
		TimeEvent currTE = timedata[1];
		TimeEvent prevTE = timedata[0];
		
		// Opening BPM from the first segment. Ticks are 1/150 s and beats 1024 units, so BPM =
		// 9000 * dbeat / dtick / 1024. For example, 1024 beat units over 75 ticks gives 120.
		m_BPM = (int)(9000*(currTE.beat-prevTE.beat) / (currTE.tick-prevTE.tick))/1024;
		try
		{
			din.close();
		}
		catch(Throwable e)
		{
		}
	}	 
	
	/**
	 * Returns one byte as 0..255, or -1 at the end of the stream. An exception leaves 0.
	 */
	int read8(DataInputStream din)
	{
		int value=0;
		try
		{
			value = din.read();
		}
		catch(Exception e)
		{
		}
		return value;
	}
	
	/**
	 * Little-endian 32-bit read. Bytes 0x10 0x27 0x00 0x00 give 10000.
	 */
	int read32(DataInputStream din)
	{
		int i = read8(din);
		i+=(read8(din)<<8);
		i+=(read8(din)<<16);
		i+=(read8(din)<<24);
		return i;
	}
	
	/**
	 * Evaluation maximum is 100 per arrow plus 250 per counted freeze. Combo maximum is 100 per
	 * arrow plus 1 + 2 + ... + n, the combo bonus when every arrow is hit in one run. For 3 arrows
	 * and 1 freeze that is 550 and 306.
	 */
	void setupScoring(int arrowsize)
	{
		m_scoreBaseEvalMax = arrowsize*100;
		
		m_scoreBaseEvalMax += m_freezes*250;
		int sum = 0;
		for(int i=1; i<=arrowsize; i++)
		{
			sum += i;
		}
		m_scoreBaseComboMax = arrowsize*100;
		m_scoreBaseComboMax += sum*1;
	}
	
	
	
	/**
	 * Records a judge on an arrow and updates the hit counts, dance points, base scores and judge
	 * display. Perfect and great also earn a combo bonus of 100 plus the current combo, 1 less for
	 * a double arrow. A freeze miss is only counted and shown, and it returns before dance points
	 * and base scores change.
	 */
	void doScore(int judge, int arrow)
	{
		//the weights each judgement gets for dance points
		//						 0	1  2  3  4  5   6
		int[] scoreAdjustments = {4, 2, 1,-2,-4, 6,  0};
		
		int adjustment = 0;
		int scoreAdjustment = 0;

		arrowdata[arrow].judge = (byte) judge;
		
		switch(judge)
		{
		case JUDGE_PERFECT:
			adjustment = scoreAdjustments[0];
			scoreAdjustment = 100;
			break;
		case JUDGE_GREAT:
			adjustment = scoreAdjustments[1];
			scoreAdjustment = 49;
			break;
		case JUDGE_GOOD:
			adjustment = scoreAdjustments[2];
			scoreAdjustment = 24;
			break;
		case JUDGE_BOO:
			adjustment = scoreAdjustments[3];
			scoreAdjustment = 11;
			break;
		case JUDGE_MISS:
			adjustment = scoreAdjustments[4];
			scoreAdjustment = 0;
			break;
		case JUDGE_FREEZE_SUCCESS:
			adjustment = scoreAdjustments[5];
			scoreAdjustment = 250;
			
			// doCapsuleScore returns at once unless holds are recoverable, so a freeze success
			// otherwise scores 250 here like a tap.
			doCapsuleScore(judge,arrow,scoreAdjustment);
			break;
		case JUDGE_FREEZE_MISS:
			pRD.hitQuality[judge]++;
			
			doCapsuleScore(judge,arrow,scoreAdjustment);
			sd.startJudge(judge,maskToArrow(arrowdata[arrow].id));
			return;
		}
		
			pRD.hitQuality[judge]++;
			m_dancePoints += adjustment;
			
			// With recoverable holds, freeze starts and ends are scored only through
			// doCapsuleScore, so here they add dance points but no base score.
			if(!m_recoverableHolds || 
					!(arrowdata[arrow].freezeStart || arrowdata[arrow].freezeEnd))
			{
				// A double arrow is one chart entry covering two lanes, so its evaluation points
				// count twice.
				long evScore = scoreAdjustment * (arrowdata[arrow].doubleArrow ? 2 : 1);
				m_scoreBaseEval += evScore;
				if(judge == JUDGE_PERFECT || judge == JUDGE_GREAT)
				{
					long cmbScore = 100+1*(m_combo+(arrowdata[arrow].doubleArrow ? -1 : 0));
					m_scoreBaseCombo += cmbScore;
				}
				
				updateScore();
			}
			
		sd.startJudge(judge,maskToArrow(arrowdata[arrow].id));
	}
	
	/**
	 * Starts the goal flash on both lanes of a double arrow, or on the pressed lane otherwise.
	 */
	void setTargetFlash(int arrowMask,int arrow)
	{
		arrowFlash |= arrowMask;
		Arrow currArrow = arrowdata[arrow];
	
		if(currArrow.doubleArrow)
		{
			arrowFlashStart[currArrow.doubleTriggerIdx[0]] = DashResourceProvider.getTime(1);
			arrowFlashStart[currArrow.doubleTriggerIdx[1]] = DashResourceProvider.getTime(1);
		}
		else
			arrowFlashStart[maskToArrow(arrowMask)] = DashResourceProvider.getTime(1);
	}

	/**
	 * Returns the highest lane whose bit is set in the low four bits, or -1 if none. Mask 0b0101
	 * gives 2.
	 */
	int maskToArrow(int arrowMask)
	{
		int arr = -1;
			if((arrowMask&1)!=0)
				arr = 0;
			
			if((arrowMask&2)!=0)
				arr = 1;
			
			if((arrowMask&4)!=0)
				arr = 2;
			
			if((arrowMask&8)!=0)
				arr = 3;
		return arr;
	}
	
	/**
	 * Maps a key to the bit of its lane. Lanes 2 and 3 count only when the instrument has that
	 * many lanes, a later matching lane wins, and an unmapped key gives -1.
	 */
	int keyToMask(int avkKey)
	{
		int mask = -1;
			if(inputMap[0]==avkKey)
				mask = 1;
			if(inputMap[1]==avkKey)
				mask = 2;
			if(inputMap[2]==avkKey && numLanes > 2)
				mask = 4;
			if(inputMap[3]==avkKey && numLanes > 3)
				mask = 8;			
		return mask;
	}
	
	/**
	 * Two-lane combinations are checked before single lanes, so a mask with lanes 0 and 2 maps to
	 * KEY_1, not to KEY_LEFT.
	 */
	int maskToKey(int arrowMask)
	{
		int key = -1;
			if((arrowMask&1)!=0 && (arrowMask&4)!=0)
				key = DashEngine.KEY_1;
			else if((arrowMask&8)!=0 && (arrowMask&4)!=0)
				key = DashEngine.KEY_3;
			else if((arrowMask&1)!=0 && (arrowMask&2)!=0)
				key = DashEngine.KEY_7;
			else if((arrowMask&8)!=0 && (arrowMask&2)!=0)
				key = DashEngine.KEY_9;			
			else if((arrowMask&1)!=0)
				key = DashEngine.KEY_LEFT;
			else if((arrowMask&2)!=0)
				key = DashEngine.KEY_DOWN;
			else if((arrowMask&4)!=0)
				key = DashEngine.KEY_UP;
			else if((arrowMask&8)!=0)
				key = DashEngine.KEY_RIGHT;
		return key;
	}
	
	/**
	 * Only the first numLanes slots are checked, so the zero fillers in unused slots never match.
	 */
	boolean isArrowKey(int key)
	{
		for(int i=0; i<numLanes; i++)
		{
			if(inputMap[i] == key)
				return true;
		}
		return false;

	}
	
	/**
	 * Judges a press (freeze false) or a release (freeze true) against the first untriggered
	 * arrows among the four at arrow_cursor. Nothing is judged until the first time event has
	 * passed. near is the distance in ticks between the arrow and now, and the window is 30 ticks
	 * (200 ms). Each call judges at most one arrow and then returns.
	 */
	void checkArrowHit(int key,boolean freeze,int forcedScore)
	{
		for(int arrow=arrow_cursor; arrow<arrow_cursor+4; arrow++)
		{
			if(arrow < arrowdata.length && arrowdata[arrow].trigger_tick <= -1 && current_time_event != 0)
			{
				long beat = arrowdata[arrow].beat;
				// Interpolates the arrow's tick inside the current time segment. With the previous
				// event at tick 300 and beat 2048, the next at tick 450 and beat 4096, an arrow at
				// beat 3072 falls at 300 + 1024 * 150 / 2048 = 375.
				long tick = timedata[current_time_event-1].tick + (beat-timedata[current_time_event-1].beat)
					* (timedata[current_time_event].tick - timedata[current_time_event-1].tick)
					/ (timedata[current_time_event].beat - timedata[current_time_event-1].beat);
				// The current tick uses the same ms * 150 / 1000 conversion as Update.
				int near = (int)Math.abs(tick - (DashResourceProvider.getTime(1) - songStartTime)*150/1000);
				if(near < 0)
					near *= -1;
				
				int mask = keyToMask(key);
				// For single arrows, a key that does not map to exactly one lane stops the whole
				// check.
				if(!arrowdata[arrow].doubleArrow && mask != 1 && mask != 8 && mask != 4 && mask != 2)
					return;
				
				if(!freeze)
				{
					// A press must fall in the window, be on one of the arrow's lanes, not be a
					// hold end and not be hidden by a powerup. A forcedScore other than -1 skips
					// all these tests.
					if((30 > near && arrowdata[arrow].trigger_tick == -1 && (arrowdata[arrow].id & mask) != 0
						&& !arrowdata[arrow].freezeEnd && (arrowdata[arrow].powerupFlags&1) == 0)
						|| forcedScore != -1)
					{
						if(arrowdata[arrow].doubleArrow)
							scoreDoubleTrigger(near,mask,arrow);
						else
							arrowdata[arrow].trigger_tick = near;
						
						boolean score = true;
						if(arrowdata[arrow].doubleArrow)
						{
							//both lanes of a double must be hit before it is scored
							if(arrowdata[arrow].doubleTrigger[0] != -1 && arrowdata[arrow].doubleTrigger[1] != -1)
							{
								// A double is judged only once both lanes have a time, using the
								// later (worse) one.
								near = Math.max(arrowdata[arrow].doubleTrigger[0],arrowdata[arrow].doubleTrigger[1]);
								arrowdata[arrow].trigger_tick = near;
							}
							else
								score = false;
						}
						
						if(score)
						{
							if(forcedScore != -1)
							{
								// forcedScore 0..3 picks a timing of 9, 19, 24 or 29 ticks:
								// perfect, great, good and boo.
								int[] fsTimes = {9,19,24,29};
								near = fsTimes[forcedScore];
							}
							
							int judge;
							// Thresholds in ticks: under 10 perfect (about 67 ms), under 20 great,
							// under 25 good, otherwise boo.
							if(near < 10)
							{
								judge = JUDGE_PERFECT;
								m_combo++;
								m_missCombo = 0;
							}
							else if(near < 20)
							{
								judge = JUDGE_GREAT;
								// Powerup flag 0x10 (PU__NO_MISS) upgrades a great or good to
								// perfect, and the good then keeps the combo.
								if((arrowdata[arrow].powerupFlags&0x10) != 0)
									judge = JUDGE_PERFECT;
								m_combo++;
								m_missCombo = 0;
							}
							else if(near < 25)
							{
								judge = JUDGE_GOOD;
								if((arrowdata[arrow].powerupFlags&0x10) != 0)
								{
									judge = JUDGE_PERFECT;
									m_combo++;
								}
								else
									m_combo = 0;
								m_missCombo = 0;
							}
							else
							{
								judge = JUDGE_BOO;
								m_combo = 0;
								m_missCombo = 0;
							}
							
							if(m_combo > m_longest_combo)
							{
								m_longest_combo = m_combo;
								pRD.maxCombo = m_longest_combo;
							}
							
							doScore(judge,arrow);
							setTargetFlash(mask,arrow);
							sd.startCombo(m_combo);
							// Hitting a freeze start gives the largest gain, since
							// LIFE_ADD_FREEZE_PRESS counts it as zero timing error.
							updateLife(getLifeAdd(
								arrowdata[arrow].freezeStart ? LIFE_ADD_FREEZE_PRESS : LIFE_ADD_HIT_FLAT,arrow,arrowdata[arrow].doubleArrow ? 2:1,false
								));
							
							// Only arrows without powerup flags fill the meter, and never while id
							// 7 is equipped.
							if(arrowdata[arrow].powerupFlags == 0 && m_powerupEquipped != 7)
								addToPowerupMeter(judge);
						}
						
						if(arrowdata[arrow].freezeStart && score)
						{
							// Marks the hold's lanes as held; release checks and drawLane read
							// this.
							if((arrowdata[arrow].id & 1) != 0) m_freezeArrowActive[0] = true;
							if((arrowdata[arrow].id & 8) != 0) m_freezeArrowActive[3] = true;
							if((arrowdata[arrow].id & 4) != 0) m_freezeArrowActive[2] = true;
							if((arrowdata[arrow].id & 2) != 0) m_freezeArrowActive[1] = true;
						}
						return;
					}
				}
				else
				{
					// A release completes a hold only in the window of a freeze end on a held
					// lane.
					if(30 > near && arrowdata[arrow].trigger_tick == -1 && (arrowdata[arrow].id & mask) != 0
						&& arrowdata[arrow].freezeEnd && m_freezeArrowActive[maskToArrow(mask)]
						&& (arrowdata[arrow].powerupFlags&1) == 0)
					{
						arrowdata[arrow].trigger_tick = near;
						doScore(JUDGE_FREEZE_SUCCESS,arrow);
						if(m_recoverableHolds)
						{
							m_combo++;
							sd.startCombo(m_combo);
						}
						setTargetFlash(mask,arrow);
						return;
					}
					
					// Releasing a held lane when the next arrows include that lane's freeze end,
					// outside its window, fails the hold. The end is marked -2 so it is not judged
					// again.
					if(!m_recoverableHolds)
					{
						//released before the end of the freeze
						if(m_freezeArrowActive[maskToArrow(mask)] && arrowdata[arrow].freezeEnd
							&& (arrowdata[arrow].id & mask) != 0)
						{
							doScore(JUDGE_FREEZE_MISS,arrow);
							arrowdata[arrow].trigger_tick = -2;
							return;
						}
					}
					else
					if(m_freezeArrowActive[0] || m_freezeArrowActive[3] || m_freezeArrowActive[2] || m_freezeArrowActive[1])
					{
						m_combo = 0;
					}
				}
			}
		}
	}
	
	/**
	 * Pressing a lane that m_holdOn shows is still inside a hold marks that lane as held again.
	 */
	void checkHoldRecover(int key)
	{
		int msk = keyToMask(key);
		if((m_holdOn & msk) != 0)
		{
			if((msk & 1) != 0) m_freezeArrowActive[0] = true;
			if((msk & 8) != 0) m_freezeArrowActive[3] = true;
			if((msk & 4) != 0) m_freezeArrowActive[2] = true;
			if((msk & 2) != 0) m_freezeArrowActive[1] = true;
		}
	}
	
	/**
	 * Stores per-lane timings for a double arrow. A multi-lane key mask sets both slots, but only
	 * if it equals the arrow's lanes exactly. A single lane fills the slot recorded for that lane,
	 * and a lane not on the arrow is ignored.
	 */
	void scoreDoubleTrigger(int near,int mask,int arrow)
	{
		int dt = -1;
		int maskNum = 0;
		if((mask & 1) != 0) maskNum++;
		if((mask & 8) != 0) maskNum++;
		if((mask & 4) != 0) maskNum++;
		if((mask & 2) != 0) maskNum++;
		
		Arrow currArrow = arrowdata[arrow];
		if(maskNum > 1)
		{
			if(currArrow.id == mask)
			{
				currArrow.doubleTrigger[0] = near;
				currArrow.doubleTrigger[1] = near;
			}
		}
		else
		{
			if(currArrow.doubleTriggerIdx[0] == maskToArrow(mask))
				dt = 0;
			else if(currArrow.doubleTriggerIdx[1] == maskToArrow(mask))
				dt = 1;
			
			if(dt >= 0)
				currArrow.doubleTrigger[dt] = near;
		}
	}
	
	/**
	 * Stretches or shrinks every tick segment by modPercent and rebuilds the cumulative ticks from
	 * the first event's tick, so beats stay and only timing moves. A 150-tick segment made 20%
	 * faster becomes 150 - 30 = 120. Each segment is truncated on its own.
	 */
	void scaleArrowTempo(boolean faster,int modPercent)
	{
		int ticksInChunk = 0;
		long[] tickHolder = new long[timedata.length-1];
		for(int i=1; i<timedata.length; i++)
		{
			ticksInChunk = (int)(timedata[i].tick - timedata[i-1].tick);
			long modT = ticksInChunk*modPercent/100;
			if(faster)
				ticksInChunk = (int)(ticksInChunk - modT);
			else
				ticksInChunk = (int)(ticksInChunk + modT);
			tickHolder[i-1] = ticksInChunk;
		}
		
		timedata[0].beat = 0;
		for(int i=1; i<timedata.length; i++)
		{
			timedata[i].tick = tickHolder[i-1] + timedata[i-1].tick;
		}
	}
	

	/**
	 * Life change for one arrow, positive for a good hit and negative for a miss. Timing error is
	 * compared with a threshold of 12 half-ticks, or 24 with powerup flag 0x10, and the result is
	 * scaled by combo, current life, difficulty and place in the song. Reads
	 * timedata[current_time_event - 1], so a time event must have been passed, and m_difficulty
	 * must be 0..2.
	 */
	public long getLifeAdd(byte lifeAddType,int tag,int nbFoot,boolean help)
	{
		int s_plussDifMc = ((25*((arrowdata[tag].powerupFlags&0x10)!=0 ? 2:1)) - 1) >> 1;
		int s_levelMax = 64;
		TimeEvent currTE = timedata[current_time_event];
		TimeEvent prevTE = timedata[current_time_event-1];
		long curMc = prevTE.tick + (arrowdata[tag].beat-prevTE.beat) * (currTE.tick-prevTE.tick) / (currTE.beat-prevTE.beat);
		int curBc = arrowdata[tag].beat;
		final int s_Mid = 62;
		final int s_Pl1 = 125;
					
		long rtn = 0;
		
		int[] lifeAddFactor = {40,70,100};
		
		
		int level = s_levelMax * lifeAddFactor[m_difficulty]/100;
		
		long difMc=0;
		switch( lifeAddType )
		{
		case LIFE_ADD_HIT_FLAT:
			if(arrowdata[tag].doubleArrow)
				difMc = Math.max(arrowdata[tag].doubleTrigger[0],arrowdata[tag].doubleTrigger[1]);
			else
				difMc = arrowdata[tag].trigger_tick;
			// An unjudged arrow (-1 or -2) is given 31 ticks, or 61 with flag 0x10. After halving
			// this is 15 or 30, above the threshold, so it always loses life.
			if(difMc == -2 || difMc == -1)
				difMc = 30 * ((arrowdata[tag].powerupFlags&0x10)!=0 ? 2:1) +1;
			// Halves the tick error. A hit 5 ticks off becomes 2.
			difMc = (difMc-1) >> 1;
			if(difMc < 0)
				difMc = -difMc;
			break;
		case LIFE_ADD_FREEZE_PRESS:
			difMc = 0;
			break;
		case LIFE_ADD_FREEZE:
			difMc = 25;
			break;
		default:
			return 0;
		}
		if( difMc < s_plussDifMc )
		{
			// The shift applies to the whole sum. For error 2: (12 - 2 + 11) >> 1 = 10.
			rtn = s_plussDifMc - difMc + 11 >> 1;
			int combo;
			
			// Combo factor = combo * (combo + 1) / (longest + 1). Above 20 it grows a tenth as
			// fast, and it is capped at 30 before squaring.
			if( 1024 < m_combo )
				combo = 30;
			else
				combo = m_combo*(m_combo+1)/(m_longest_combo+1);
			
			if( 20 < combo )
				combo =	20+(combo-20)/10;
			
			if( 30 < combo )
				combo =	30;
			
			combo *= combo;			
			// Worked through from 10 with combo 0, life 650 and difficulty 0 (level 25): 10 * 400
			// / 500 = 8, 8 * 2000 / 1650 = 9, 9 * 142 / 192 = 6. So gains shrink as life rises and
			// on harder levels, with a floor of 2.
			rtn = (rtn*(combo+400))/500;
			rtn = (rtn*2000)/(m_currLife+1000);
			rtn = (rtn*(s_levelMax*3-level*2))/(s_levelMax*3);
			if( rtn < 2 )
				rtn = 2;
			if( 1 < nbFoot )
				rtn += rtn>>1;
			if( help )
				rtn += s_Mid;
		}
		else
		{
			// A miss with error 15 starts at (15 - 12 + 9) * 4 = 48 and is then raised by the
			// longest combo, current life and difficulty.
			rtn = (difMc-s_plussDifMc+9)*4;
			int combo;			
			combo = m_longest_combo;
			
			if( combo > 30 )
				combo = 30;
			
			combo *= combo;
			rtn = rtn * (combo+700)/ 700;
			rtn = rtn * (1000+m_currLife*2) / 3000;
			rtn = rtn*(s_levelMax+level*3) / s_levelMax;
			int missCombo = m_missCombo;
			// The miss-run divisor is ignored for long runs once the combo is low, and is capped
			// at 8, so losses shrink as misses repeat: rtn * 3 / (2 + missCombo).
			if( missCombo > 12-m_combo && missCombo > 4 )
				missCombo = 0;
			if( missCombo > 8 )
				missCombo = 8;
			rtn = rtn * 3 / (2+missCombo);
			if( 1 < nbFoot )
				rtn += rtn>>1;
			// A loss that would take life from above 125 to below 62 is cut to leave exactly 62.
			if( m_currLife - rtn < s_Mid && s_Pl1 < m_currLife )
				rtn = m_currLife - s_Mid;
			if( help )
				rtn = 0;
			rtn = -rtn;
		}
		// Weights by position in the song. i runs from -64 at the start through 0 at the middle to
		// 64 at the end, 4096 - i² falls to 0 at the ends, and the change is scaled from full at
		// the middle down to half at the start and end.
		long lenMc = timedata[timedata.length-1].tick - timedata[0].tick;
		lenMc >>= 1;
		if( 0 < lenMc )
		{
			long i = (curMc-lenMc)*64/lenMc;
			i = (1<<12) - i*i;
			if( i < 0 )
				i = 0;
			rtn	= rtn * ((1<<12)+i)/(1<<13);
		}
		// Flag 8 (PU__SPEED_UP) raises gains by half, and flag 4 (PU__SPEED_LOW) cuts losses to
		// two fifths.
		if( (arrowdata[tag].powerupFlags&8) != 0 && rtn > 0)
		rtn = rtn * 3 / 2;
		if( (arrowdata[tag].powerupFlags&4) != 0 && rtn < 0)
		rtn = rtn * 2 / 5;
		
		return rtn;
	}
	
	
	/**
	 * Applies a life change clamped to 0..1000 and passes it to the life bar. Once life is 0 every
	 * later call returns at once, so life cannot come back.
	 */
	void updateLife(long lifeAdjustment)
	{
		if(m_currLife == 0)
			return;
		
		m_currLife += lifeAdjustment;
		
		if(m_currLife < 0)
			m_currLife = 0;
		else
		if(m_currLife > 1000)
			m_currLife = 1000;
		lb.lifeAdjust(m_currLife);
		
		// In single player with exit-on-death set, running out of life ends the song.
		if(pGC.exitOnDeath && !m_mp && m_currLife <= 0)
		{
			
			changeState(3);
		}

	}
	
	/**
	 * Score = evaluation share of 700000 plus combo share of 300000, each truncated to hundreds
	 * and exact when full. Evaluation 275 of 550 gives 275 * 7000 / 550 * 100 = 350000.
	 */
	void updateScore()
	{

		if(m_scoreBaseEval == m_scoreBaseEvalMax)
			m_score = 700000;
		else
			m_score = (m_scoreBaseEval*7000/m_scoreBaseEvalMax)*100;
		
		if(m_scoreBaseCombo == m_scoreBaseComboMax)
			m_score += 300000;
		else
			m_score += (m_scoreBaseCombo*3000/m_scoreBaseComboMax)*100;


		sd.updateScore(m_score);
		
	}
	
	/**
	 * Applies the equipped powerup to the arrows ahead, then empties the meter and disarms it. The
	 * use time drives the icon shown by Render.
	 */
	void usePowerup(int powerupType)
	{

		
		if(!canUsePowerup()) 
			return;
		
		m_powerupUsedTimer = System.currentTimeMillis();
		m_powerupUsed = true;
		
		switch(powerupType)
		{
			case PU__FADE:
			{

				 // Fade hides a third of the arrows in the next 5 measures, picked at random. 30
				 // arrows give 10 hidden. Already hidden picks are retried, hidden freeze arrows
				 // are marked missed with their pair hidden too, and every held lane is released.
				 int totalNotes = getNoteCount(5);
				 
				int removedNotes = (totalNotes/3);
				int markedNotes = 0;
				
				while(markedNotes < removedNotes)
				{
					int idx = DashResourceProvider.getRand(arrow_cursor,arrow_cursor+totalNotes);
					
					if(idx >= arrowdata.length)
						break;
					
					if( (arrowdata[idx].powerupFlags&1) != 0)
						continue;
					
					arrowdata[idx].powerupFlags |= 1;
					markedNotes++;
					
					if(arrowdata[idx].freezeStart || arrowdata[idx].freezeEnd)
					{
						arrowdata[idx].trigger_tick = -2;
						arrowdata[arrowdata[idx].freezePair].powerupFlags |= 1;
					}
				}
				
				int j =0;
				while(j < 4)
				{
					m_freezeArrowActive[j] = false;
					j++;
				}
				
				break;
			}
			case PU__DRUNK_L:
			case PU__TIPSY_L:
			{
				// Drunk hides one random lane for 4 measures, and tipsy hides every lane for 3
				// measures. The lane range comes from the instrument's lane count.
				long end = getFutureBeat(powerupType==PU__DRUNK_L ? 4 : 3);
				int lane = 0;
				int[] lanes = {3,2,4,3};
				lane =  DashResourceProvider.getRand(0,lanes[pGC.instrumentID]-1);
				for(int i=arrow_cursor; i<arrowdata.length; i++)
				{
					if(arrowdata[i].beat > end)
						break;
					if(powerupType == PU__DRUNK_L)
					{
						if((arrowdata[i].id & 1<<lane)!=0)
							arrowdata[i].powerupFlags |= 1;
					}
					else
						arrowdata[i].powerupFlags |= 1;
					if( (arrowdata[i].powerupFlags&1) != 0 && (arrowdata[i].freezeStart||arrowdata[i].freezeEnd))
					{
						arrowdata[i].trigger_tick = -2;
						arrowdata[arrowdata[i].freezePair].powerupFlags |= 1;						
					}
				}
				
				// Drunk releases only the hidden lane's hold, tipsy releases all of them.
				if(powerupType == PU__DRUNK_L)
					m_freezeArrowActive[lane] = false;
				else
				{
					int j=0;
					while(j < 4)
					{
						m_freezeArrowActive[j] = false;
						j++;
					}
				}
				
				pu_endBeatCount = end;
				
				break;
			}
			case PU__SPEED_UP:
			{
				long end = getFutureBeat(5);
				for(int i=arrow_cursor; i<arrowdata.length; i++)
				{
					if(arrowdata[i].beat > end)
						break;
					// Flag 8 makes getLifeAdd raise life gains by half for 5 measures.
					arrowdata[i].powerupFlags |= 8;
				}
				pu_endBeatCount = end;
				
				break;
			}
			case PU__LIFE_REGAIN:
			{
				// Ignored if life is already 0, like every updateLife call.
				updateLife(300);
				break;
			}
			case PU__SPEED_LOW:
			{
				long end = getFutureBeat(6);
				for(int i=arrow_cursor; i<arrowdata.length; i++)
				{
					if(arrowdata[i].beat > end)
						break;
					// Flag 4 makes getLifeAdd cut life losses to two fifths for 6 measures.
					arrowdata[i].powerupFlags |= 4;
				}
				pu_endBeatCount = end;
				
				break;
			}
			case PU__NO_MISS:
			{
				long end = getFutureBeat(6);
				for(int i=arrow_cursor; i<arrowdata.length; i++)
				{
					if(arrowdata[i].beat > end)
						break;
					// Flag 0x10 turns greats and goods into perfects and doubles the life timing
					// threshold for 6 measures.
					arrowdata[i].powerupFlags |= 0x10;
				}
				pu_endBeatCount = end;
				
				break;
			}
		}
		
		m_powerupActive = powerupType;
		m_powerupStatus = PU_STATUS_OFF;
		lb.powerupFlash(false);
		m_powerupMeterValue = 0;
	}
	
	/**
	 * Ends the active powerup once the arrow cursor has passed its end beat or run out of arrows.
	 */
	void updatePowerups()
	{
		if(m_powerupActive == -1)
			return;
		
		if(arrow_cursor >= arrowdata.length || arrowdata[arrow_cursor].beat > pu_endBeatCount)
		{
			m_powerupActive = -1;
		}		
	}
	
	/**
	 * Adds 20 for a perfect, 10 for a great, 5 for a good and 0 for a boo, capped at 1000. 50
	 * perfects fill the meter.
	 */
	void addToPowerupMeter(int judge)
	{
		int[] scores = {20,10,5,0,0,10};
		
		if(m_powerupStatus == PU_STATUS_USED)
			return;
		
		m_powerupMeterValue += scores[judge]; 
		if(m_powerupMeterValue > 1000)
			m_powerupMeterValue = 1000;
	}
	
	/**
	 * Called every gameplay update. It arms the powerup and flashes the bar once the meter reaches
	 * the equipped cost, drains the meter while the deplete timer runs, disarms it when the meter
	 * is empty, and pushes the value to the life bar.
	 */
	void updatePowerupMeter()
	{
		if(m_powerupMeterValue >= pu_meterCostValues[m_powerupEquipped] && m_powerupStatus != PU_STATUS_USED)
		{
			m_powerupStatus = PU_STATUS_ON;
			lb.powerupFlash(true);
		}
		//drain the meter once a second while the deplete timer runs
		if(m_powerupDepleteTimer != -1 && DashResourceProvider.getTime(1) > m_powerupDepleteTimer 
			&& (DashResourceProvider.getTime(1) - m_powerupDepleteTimer > 1000))
		{
			
			if( 75 >= m_powerupMeterValue )
				m_powerupMeterValue = 0;
			else
				m_powerupMeterValue -= 75;
			m_powerupDepleteTimer = DashResourceProvider.getTime(1);
		}
		
		//finished going down
		if(m_powerupDepleteTimer != -1 && m_powerupMeterValue == 0)
			m_powerupDepleteTimer = -1;
		
		if(m_powerupStatus == PU_STATUS_ON && m_powerupMeterValue <= 0)
		{
			m_powerupStatus = PU_STATUS_OFF;
			lb.powerupFlash(false);
		}
		
		lb.puMeterAdjust(m_powerupMeterValue);
	}
	
	/**
	 * 6 when life is 0. Otherwise 0 when perfects cover every non-freeze-end arrow, else the first
	 * dance-point band reached: at least 100%, 93%, 80%, 65%, 45% or 0% of the maximum gives 0..5.
	 * With a maximum of 400 and 330 points, 330 ≥ 320 (80%) gives grade 2.
	 */
	byte calculateGrade()
	{
		int dp;
		
		if(m_currLife <= 0)
			return 6;
		
		// The best case is 4 points for each tap and 6 for each freeze end.
		long maxDancePoints = 4*(arrowdata.length-m_freezes)+6*m_freezes;
		long[] bounds = new long[6];
		
		bounds[0] = maxDancePoints;
		bounds[1] = maxDancePoints*93/100;
		bounds[2] = maxDancePoints*80/100;
		bounds[3] = maxDancePoints*65/100;
		bounds[4] = maxDancePoints*45/100;
		bounds[5] = 0;
		dp = m_dancePoints;
		// Clamping to 0 means the 0% band is always reached, so the final return is only hit
		// through the life check.
		if(dp < 0)
			dp = 0;
		
		
		if(pRD.hitQuality[0] >= arrowdata.length-m_freezes)
			return 0;
		for(int i=0; i<6; i++)
		{
			if(dp >= bounds[i])
			{
				return (byte) i;
			}
		}
		
		return 6;
	}

	void oppUpdateScore(long oppScore)
	{
		m_oppScore = oppScore;
		sd.showOpponentScore(m_oppScore);
		
	}
	
	
	void doFreezeScore(int startArrow)
	{
		if(arrowdata[startArrow].trigger_tick == -2 && arrowdata[startArrow].trigger_tick == -2)
		{
				//both missed
					
		}
		else
		{
			if(arrowdata[startArrow].trigger_tick != -2 && arrowdata[startArrow].trigger_tick == -2)
			{
					
			}
			else
			{
				//both there
				
			}
		}
		
		return;
	}
	
	/**
	 * 4 beats per measure of 1024 units, so 5 measures is 20480 units ahead of beat_count.
	 */
	long getFutureBeat(int measures)
	{
		return beat_count + measures*1024*4;
	}
	
	/**
	 * Counts arrows from the cursor up to that beat, inclusive; relies on beats ascending.
	 */
	int getNoteCount(int measures)
	{
			long end = getFutureBeat(measures);
				int count = 0;
			for(int i=arrow_cursor; i<arrowdata.length; i++)
			{
				if(arrowdata[i].beat > end)
					break;
				count++;
			}
			return count;
	}
	
	/**
	 * Allowed only while the meter is armed (ON) and a real powerup (not -1 or 7) is equipped.
	 */
	boolean canUsePowerup()
	{
		if(m_powerupStatus != PU_STATUS_USED
		&& m_powerupStatus != PU_STATUS_OFF
		&& m_powerupEquipped != -1
		&& m_powerupEquipped != 7)
		return true;
		return false;
	}
	
	
	void triggerAnimEvent(int event)
	{
	}

	/**
	 * -1 makes drawBG restart its frame sequence on the next draw.
	 */
	void resetAnimTimers()
	{
		m_bgFrame = -1;
		m_bgFrameTimer = DashResourceProvider.getTime(1);
	
	}
	
	void addAnimObjects()
	{
	
	}
	
	/**
	 * Single player, unless the circuit came from multiplayer mode 6, goes to results. Otherwise
	 * the opponent's score is copied and the score is uploaded.
	 */
	void endGame()
	{
		if(!m_mp && pGC.fromMultiplayer != 6)
		{
			m_handler.RequestStateChange("gs_resultsScreen");
		}
		else
		{
			pRD.oppScore = m_oppScore;
			m_handler.RequestStateChange("gs_uploadScore");
		}
	}
	
	/**
	 * Steps through frameOrder every 250 ms. -1 draws nothing, -2 fills white (only with no
	 * overlay open), and other values are background frames. Crowd rows depend on life: above 400
	 * the lower row, above 750 both rows, and the white fill then stops at the lower row.
	 */
	void drawBG(Graphics g,int resID)
	{
		int[] frameOrder = {-1,0,-1,0,-1,-2,1,-1,1,-1,-2};
		
		int posBG_x_BC = DashResourceProvider.getScreenWidth()/2;
		int posBG_y_BC = DashResourceProvider.getScreenHeight()*3/5;
		int crowdPosY1 = posBG_y_BC;
		int crowdPosY2 = crowdPosY1 + DashResourceProvider.getImage(m_currCrowd).getHeight();
		
		int frme;
		
		if((DashResourceProvider.getTime(1)-m_bgFrameTimer > 250) || m_bgFrame == -1)
		{
			m_bgFrame++;
			if (m_bgFrame >= frameOrder.length)
				m_bgFrame = 0;
			
			m_bgFrameTimer = DashResourceProvider.getTime(1);
		}
		
		frme = frameOrder[m_bgFrame];
		
		if (frme == -2 && m_AppState == null)
		{
			g.setColor(DashEngine.MAKE_RGB(0xFF,0xFF,0xFF));
			g.fillRect(0,0,DashResourceProvider.getScreenWidth(),
					m_currLife > 750 ? crowdPosY2:DashResourceProvider.getScreenHeight());
		}
		else
		if(frme != -1)
		{
			DashResourceProvider.getImage(resID).draw(g,
			posBG_x_BC,posBG_y_BC,frme,(Graphics.BOTTOM | Graphics.HCENTER));
		}
		
		if(m_currLife > 750)
			drawCrowd(g,crowdPosY1,0);
		
		if(m_currLife > 400)
			drawCrowd(g,crowdPosY2,-DashResourceProvider.getImage(m_currCrowd).getWidth()/2);
	}
	
	//bpm to converter functions (converts BPM to cycle length for animations)
	long BPMtoTVCycleLength()
	{
		long animCycle;
				if (m_BPM < 100)
					animCycle = 800;
				else if (m_BPM < 110)
					animCycle = 700;
				else if (m_BPM < 120)
					animCycle = 600;
				else if (m_BPM < 130)
					animCycle = 500;
				else if (m_BPM < 140)
					animCycle = 350;
				else if (m_BPM < 150)
					animCycle = 250;
				else if (m_BPM < 200)
					animCycle = 150;
				else //over 200 bpm
					animCycle = 80;
					
				return animCycle;	
	}
	
	
	long BPMtoSunsetCycleLength()
	{
				long animCycle;	
				if (m_BPM < 100)
					animCycle = 45000;
				else if (m_BPM < 110)
					animCycle = 30000;
				else if (m_BPM < 120)
					animCycle = 25000;
				else if (m_BPM < 130)
					animCycle = 20000;
				else if (m_BPM < 140)
					animCycle = 15000;
				else if (m_BPM < 150)
					animCycle = 10000;
				else if (m_BPM < 200)
					animCycle = 5000;
				else //over 200 bpm
					animCycle = 3000;
					
				return animCycle;
	}
	
	
	long BPMtoStarCycleLength()
	{
				long animCycle;		
				if (m_BPM < 100)
					animCycle = 1200;
				else if (m_BPM < 110)
					animCycle = 900;
				else if (m_BPM < 120)
					animCycle = 600;
				else if (m_BPM < 130)
					animCycle = 400;
				else if (m_BPM < 140)
					animCycle = 300;
				else if (m_BPM < 150)
					animCycle = 200;
				else if (m_BPM < 200)
					animCycle = 100;
				else //over 200 bpm
					animCycle = 50;
					
				return animCycle;
	}
	
	
	long BPMtoDanceCycleLength()
	{
				long animCycle;	
				if (m_BPM < 100)
					animCycle = 400;
				else if (m_BPM < 110)
					animCycle = 350;
				else if (m_BPM < 120)
					animCycle = 300;
				else if (m_BPM < 130)
					animCycle = 250;
				else if (m_BPM < 140)
					animCycle = 200;
				else if (m_BPM < 150)
					animCycle = 150;
				else if (m_BPM < 200)
					animCycle = 100;
				else //over 200 bpm
					animCycle = 50;
					
				return animCycle;
	}
	
	/**
	 * Tiles the crowd image across the screen from xOffset. The half-width negative offset
	 * staggers the second row.
	 */
	void drawCrowd(Graphics g,int y,int xOffset)
	{
			int x = xOffset;
			while (x  < DashResourceProvider.getScreenWidth())
			{	
				DashResourceProvider.getImage(m_currCrowd).draw(g,
					x,
					y,
					(Graphics.TOP | Graphics.LEFT));
			x += DashResourceProvider.getImage(m_currCrowd).getWidth();
			}

	}
	
	
	/**
	 * Scores a hold as one unit when holds are recoverable, combining the end's result with its
	 * start's judge (0x7F, unjudged, counts as a miss). Both failed scores 0, one side failed
	 * halves the sum, and success with a perfect or great start adds two combo steps. Success
	 * after a great start gives 250 + 49 = 299; after a missed start, (250 + 0) / 2 = 125.
	 */
	void doCapsuleScore(int judge,int arrow, int sa)
	{	
		if(!m_recoverableHolds)
			return;
		
		int pairJudge = arrowdata[arrowdata[arrow].freezePair].judge;
		
		if(pairJudge == 0x7F)
			pairJudge = JUDGE_MISS;
		
		int[] sas = {100,49,24,11,0,250,0};
		int evScore = sa + sas[pairJudge];
		if(pairJudge == JUDGE_MISS && judge == JUDGE_FREEZE_MISS)
			evScore = 0;
		else
		if((pairJudge < JUDGE_MISS && judge == JUDGE_FREEZE_MISS) || 
			(judge == JUDGE_FREEZE_SUCCESS && pairJudge == JUDGE_MISS))
			evScore /= 2;
		
		m_scoreBaseEval += evScore;
		if(judge == JUDGE_FREEZE_SUCCESS && (pairJudge == JUDGE_PERFECT || pairJudge == JUDGE_GREAT))
		{
			long cmbScore = 100+1*(m_combo)+(100+1*(m_combo-1));
			m_scoreBaseCombo += cmbScore;
		}
		updateScore();
	}
	
	
	
	/**
	 * Builds a play of one song from engine globals. It sets the lane keys for the instrument,
	 * creates the life bar and score display, derives layout sizes from the outline arrow image,
	 * resets both timers and picks a random stage and crowd. The chart itself is loaded later by
	 * Update.
	 */
	public gs_mainGame(AppStateHandler handler,int song_no,int difficulty,boolean remix,int speed,boolean multiplayer)
	{
		m_handler = handler;
		
		DashResourceProvider.stopSound();
		
		arrow_cursor = 0;
		m_arrow_draw_cursor = 0;
		
		cp_prevColor = 0xFFFFFF;
		cp_currColor = 0;
		m_bgFillColor = cp_currColor;
	
		pGC = DashEngine.m_gameCircuit;
		pRD = DashEngine.m_resultsData;
		pRD.maxCombo = 0;
		for(int i=0; i<pRD.hitQuality.length; i++)
		pRD.hitQuality[i] = 0;
		
		// Lanes per instrument id 0..3; the same table appears in usePowerup.
		int[] nlanes = {3,2,4,3};
		numLanes = nlanes[pGC.instrumentID];
				
	
				// Per-instrument key codes and labels for each lane. Zero entries fill unused
				// lanes.
				int[][] kmap = {
					{DashEngine.KEY_1,DashEngine.KEY_2,DashEngine.KEY_3,0},	
					{DashEngine.KEY_9,DashEngine.KEY_3,0,0},
					{DashEngine.KEY_1,DashEngine.KEY_2,DashEngine.KEY_4,DashEngine.KEY_7},
					{DashEngine.KEY_8,DashEngine.KEY_5,DashEngine.KEY_2,0}					
				
				};
				String[][] skmap = {
					{"1","2","3","0"},	
					{"3","9","0","0"},
					{"1","2","7","4"},
					{"2","5","8","0"}		
					};
					
				int[] pkmap = kmap[pGC.instrumentID];
				String[] pskmap = skmap[pGC.instrumentID];
				
		for(int lane=0; lane<numLanes; lane++) 
		{	
			inputMap[lane] = pkmap[lane];
			inputMapOverlay[lane] = pskmap[lane];
		}
		tick_count = 0;
		beat_count = 0;
		
		current_time_event = 0;
		parseDone = false;
		m_pastLastArrow = false;
		
		m_remix = remix;
		m_speed = speed;
		
		m_mp = multiplayer;
		m_firstScoreSend = true;
		m_score = 0;
		m_bonusScore = 0;
		m_bonusScoreCombo = 0;
		m_bs =0;
		
		
		m_currLife = (difficulty == 0 ? START_LIFE_B : START_LIFE_A);
		m_dancePoints = 0;
		
		for(int i=0; i<4; i++)
		{
			arrowFlashStart[i] = -1;
			m_freezeArrowActive[i] = false;
		}
		m_recoverableHolds = false;
		
		m_combo = 0;
		m_longest_combo = 0;
		
		m_missCombo = 0;
		
		m_scoreBaseCombo = 0;
		m_scoreBaseEval = 0;
		
		m_scoreBaseComboMax = 0;
		m_scoreBaseEvalMax = 0;
		
		Song[] pSV = DashEngine.m_songs;
		m_currSong = pSV[song_no];  
		m_difficulty = difficulty;
		
		m_songFrame = 0;
		m_freezes = 0;
		
		m_powerupActive = -1;
	 	m_powerupEquipped = pRD.powerupSelected;
	 
	 	
	 	lb = new LifeBar(m_currLife, m_powerupEquipped);
	 	lb.setPowerupTargetValue(pu_meterCostValues[m_powerupEquipped]);
	 	byte[] ipos = {1,0,1,0};
	 	lb.setPUIconPos(ipos[pGC.instrumentID]);

	 	sd = new ScoreDisplay(m_mp,lb.lifeBarX,lb.lifeBarY);
	 	
		m_onScreenArrows = 0;
			
		m_powerupMeterValue = 200;
		m_powerupDepleteTimer = -1;
		m_powerupStatus = PU_STATUS_OFF;
		
		for(int i=0;i<4;i++)
		{
			m_arrowScaleFrameOffset[i] = 0;
		}
	
		int autoRand = DashResourceProvider.getRand(0,99);
		
		if(autoRand < 10)
			m_autostepNextScore = JUDGE_PERFECT; //perfects
		else if(autoRand < 20)
			m_autostepNextScore = JUDGE_GOOD; //goods
		else
			m_autostepNextScore = JUDGE_GREAT; //greats
		// Free width split into 7 gaps, capped at 13, used as the gap under the life bar.
		int space = (DashResourceProvider.getScreenWidth() - DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()*4)/7;
		
		if(space > 13)
			space = 13;
		
		m_xspacing = DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()+DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()/10;
		m_xoff = DashResourceProvider.getScreenWidth()/2-m_xspacing*2+DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()/2;

	 	m_yoff = lb.getBottom()+space;
	 	m_scalingDiv = 9000;
	 	// Beat units per screen length, derived from the arrow height. With a 36-pixel arrow it is
	 	// 9000, so on a 320-pixel screen one beat scrolls about one arrow height (36 pixels).
	 	m_scalingDiv = 4*9000*9 / DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getHeight();
		m_loadingChunk = 0;
		
		m_subState = 0;
		
		// getTime returns -1 while timer 1 does not exist, so timers are added until it does.
		while(DashResourceProvider.getTime(1) == -1)
			DashResourceProvider.addTimer();
		
		////////////////////////////////
		//START TIMERS
		////////////////////////////////
		
		DashResourceProvider.resetTimer(0);
		DashResourceProvider.resetTimer(1);
		
		songStartTime = 0;
		
		keymapOverlayTimer = DashResourceProvider.getTime(1);
		
		int[] bgresIDs = {IMG_BG_STAGE,IMG_BG_STAGE1,IMG_BG_STAGE2,IMG_BG_STAGE3};
		
		m_currBG = bgresIDs[DashResourceProvider.getRand(0,3)];
		
		int[] crowdresIDs = {IMG_BG_CROWD,IMG_BG_CROWD2};
		
		m_currCrowd = crowdresIDs[DashResourceProvider.getRand(0,1)];
		
		m_bgFrame = -1;
		m_bgFrameTimer = DashResourceProvider.getTime(1);
		
		m_haxPauseDelay = -1;
		
		}
	
	
	/**
	 * Performs one loading chunk's audio work. Tempo applies a 20% chart and music change when
	 * m_speed is nonzero and otherwise loads the song into MidiFileIn. Remix asks for an
	 * instrument-rewritten track. The last chunk makes sure MidiFileIn exists and sets m_dsPlay.
	 * Load errors are printed and loading continues.
	 */
	void setupMods(int loadingChunk)
	{
			switch (loadingChunk)
					{
					case MIXER_TEMPO:				
							m_dsPlay = false;
							m_soundSize = 0;
							m_modifiedSound = null;
							
						    if (m_speed != 0)
							{
								scaleArrowTempo(m_speed == 1,20);
								if (m_mfi == null) m_mfi = new MidiFileIn();
								m_modifiedSound = m_mfi.getTempoModifiedTrack(m_currSong.resID,m_speed == 1,20);
								m_dsPlay = true;
							}
						    else
						    {
							    if (m_mfi == null) m_mfi = new MidiFileIn();
							    
								try
								{
								m_mfi.Load(m_currSong.resID,null);
								} 
								catch (Throwable tr) 
								{
							    	tr.printStackTrace();
								}
						    }
					    
					    break;
					
					case MIXER_REMIX:
			    					if (m_remix)
			    					{
										if (m_mfi == null) m_mfi = new MidiFileIn();
										m_modifiedSound = m_mfi.getInstrumentModifiedTrack(m_currSong.resID,m_modifiedSound);
	
				    					if (m_modifiedSound == null) m_dsPlay =true;
			    					}
					    break;
					
					case MIXER_INSTRUMENTS:
							boolean useMidi = true && false;
							if(useMidi)
							{										
								if (m_mfi == null) m_mfi = new MidiFileIn();
								try 
								{
									
									if (m_dsPlay) m_mfi.Load(0,m_modifiedSound); 
										else m_mfi.Load(m_currSong.resID,null);
								} 
								catch (Throwable tr) 
								{
							    	tr.printStackTrace();
								}
							}
					    break;
					
					case MIXER_RR:
					    if (m_mfi == null) m_mfi = new MidiFileIn();
					    m_dsPlay = true;			    
					    break;
					
					default:
					break;
				    }
	}
	/**
	 * Returns the value unchanged; read32 assembles the byte order itself.
	 */
	public int Swap32BE(int value)
	{
		return value;
	}

	public void init(AppStateHandler handler)
	{


	}
	
	/**
	 * Closing the overlay schedules a reset, so the chart is replayed from the start.
	 */
	public void RequestDestroy()
	{
		if (m_AppState != null)
		{
			m_AppState.unload();
			m_AppState = null;
			changeState(SUBSTATE_RESETGAME);
		}
		m_AppState = null;
	}
	public static String currState = "";

	/**
	 * Called by the overlay. It is always closed first, then restart and difficulty requests go to
	 * the outer handler, help opens a text screen in the current language, backToPause rebuilds
	 * the pause screen, and other names are forwarded.
	 */
	public void RequestStateChange(String state_name) 
	{
		currState = state_name;
		
		
		m_AppState.unload();
		m_AppState = null;
		
		if (state_name == "gs_DifficultySelect" || state_name == "gs_mainGame")
		{
			
			DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_PAUSE[DashResourceProvider.currentLanguage]);
			
			// Replaying needs the reset substate before the outer handler sees the request.
			if (state_name == "gs_mainGame") changeState(SUBSTATE_RESETGAME);
			
			m_handler.RequestStateChange(state_name);		
		}
		else
		{
			if (state_name == "gs_Help") 
			{
				switch(DashResourceProvider.currentLanguage)
				{
					case 0: m_AppState = new gs_TextDisplay(this, TXT_HELP, "backToPause", "backToPause"); break;
					case 1: m_AppState = new gs_TextDisplay(this, TXT_HELP_PT, "backToPause", "backToPause");break;
					case 2: m_AppState = new gs_TextDisplay(this, TXT_HELP_SP, "backToPause", "backToPause");break;
				}
				((gs_TextDisplay)m_AppState).m_isHelpTxt = true;
				
			}
			else
			if (state_name.equals("backToPause"))
			{
				AEERect suggestedArea = new AEERect();
				// Same pause area as Pause: below the goal row and above a score-font line, two
				// thirds of the screen wide and centred.
				suggestedArea.y = m_yoff + DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getHeight() + 4;
				suggestedArea.dy = DashResourceProvider.getScreenHeight() - (suggestedArea.y + DashResourceProvider.getFont(FONT_SCORE_RR).getHeight() + 4);
				suggestedArea.dx = DashResourceProvider.getScreenWidth()*2/3;
				suggestedArea.x = DashResourceProvider.getScreenWidth()/6;
				m_AppState = new ss_Pause(suggestedArea,this);
				sd.m_spin_timer = -1;
			}
			else
			if (state_name == "gs_mainMenu" || state_name == "gs_multiplayerMenu")
			{

				m_handler.RequestStateChange(state_name);			
			}
			else
			{
				m_handler.RequestStateChange(state_name);
			}
		}
	}

	public Object getAsset(String asset) 
	{
		// No assets are provided.
		return null;
	}



	/**
	 * Substates 0 and 5 show the loading text; substate 3 calls endGame and returns without
	 * drawing the overlay. Gameplay draws the background and HUD, then lays out the lanes for the
	 * instrument. Instrument 0 has three down lanes along the top, 1 two left lanes at the right
	 * edge, 2 two up lanes and two right lanes, and 3 three stacked right lanes.
	 */
	public void Render(Graphics g) 
	{
		//Note jump overs , remove break; at your own risk!
		switch(m_subState)
		
		{
		//internal substate
		case SUBSTATE_RESETGAME:
		//load substate
		case 0:
			g.setColor(0x000000);
			g.fillRect(0,0,DashResourceProvider.getScreenWidth(),DashResourceProvider.getScreenHeight());
			DashResourceProvider.getFont(FONT_RABBIT).drawString( g, GameStrings.LOADING[DashResourceProvider.currentLanguage],
				DashResourceProvider.getScreenWidth() / 2, DashResourceProvider.getScreenHeight()/2, 
				Graphics.BOTTOM | Graphics.HCENTER);
		break;
		
		
		
		//gameplay substate
		case 1:
		
			g.setColor(m_bgFillColor);
			g.fillRect(0,0,DashResourceProvider.getScreenWidth(),DashResourceProvider.getScreenHeight());
			drawBG(g,m_currBG);
			drawHudTr(g);
			drawHudBl(g);
			DashFont fntOverlay = DashResourceProvider.getFont(FONT_RABBIT);
			int diff = pGC.difficultySelected;
			
			lb.draw(g,m_yoff/2-DashResourceProvider.getImage(IMG_LIFEBAR).getHeight(0)/2);
			
			
			switch(pGC.instrumentID)
			{
			
					case 0:
							int xPos = DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()/2;
						int yPos = DashResourceProvider.getImage(ARROW_ANIMATED).getHeight()+DashResourceProvider.getImage(ARROW_ANIMATED).getHeight()/2;
						int x1 = xPos;
						int x2 = x1 + DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth();
						int x3 = x2 + DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth();
						
						int y1 = yPos, y2, y3;
						
						// laneIdx picks the arrow bit, and laneBGFrame picks the lane fill frame.
						drawLane(g,x1,y1,16,0,4,0,m_laneMoveOffset[0]);
						drawLane(g,x2,y1,16,1,4,1,m_laneMoveOffset[1]);
						drawLane(g,x3,y1,16,2,4,2,m_laneMoveOffset[2]);
						// Key labels show on difficulty 0 until maxCombo reaches 8, or for the
						// first 6000 ms.
						if(
							(diff == 0 && pRD.maxCombo < 8) || (DashResourceProvider.getTime(1)-keymapOverlayTimer) < 6000
						)
						{
							fntOverlay.drawString(g, inputMapOverlay[0], x1, y1, Graphics.VCENTER | Graphics.HCENTER);
							fntOverlay.drawString(g, inputMapOverlay[1], x2, y1, Graphics.VCENTER | Graphics.HCENTER);
							fntOverlay.drawString(g, inputMapOverlay[2], x3, y1, Graphics.VCENTER | Graphics.HCENTER);		
						}
						sd.setComboPos(
							xPos + DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()*3,
							DashResourceProvider.getScreenHeight()*2/3
						);
					
						
						break;
						
					case 1:
						xPos = DashResourceProvider.getScreenWidth()-DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()/2;
						yPos = DashResourceProvider.getScreenHeight()/2;
						
						// On short, wide screens the two lanes move down one arrow height.
						if (DashResourceProvider.getScreenHeight() < 290 && DashResourceProvider.getScreenWidth() > 300)
							yPos += DashResourceProvider.getImage(ARROW_ANIMATED).getHeight();
						
						x1 = xPos;
						y1 = yPos;
						y2 = y1 + DashResourceProvider.getImage(ARROW_ANIMATED).getHeight();
						
						// Lane bit 1 is drawn on the upper row and bit 0 below, matching the label
						// order from the key map.
						drawLane(g,x1,y1,8,1,4,0,m_laneMoveOffset[0]);
						drawLane(g,x1,y2,8,0,4,2,m_laneMoveOffset[1]);
						if(
							(diff == 0 && pRD.maxCombo < 8) || (DashResourceProvider.getTime(1)-keymapOverlayTimer) < 6000
						)
						{
							fntOverlay.drawString(g, inputMapOverlay[0], x1, y1, Graphics.VCENTER | Graphics.HCENTER);
							fntOverlay.drawString(g, inputMapOverlay[1], x1, y2, Graphics.VCENTER | Graphics.HCENTER);
						}
						sd.setComboPos(
							DashResourceProvider.getScreenWidth()/2-DashResourceProvider.getImage(IMG_COMBO_BG).getWidth()/2,
							yPos+DashResourceProvider.getImage(ARROW_ANIMATED).getHeight()*2
						);
						
						break;
					case 2:
					
						xPos = DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()/2;
						yPos = DashResourceProvider.getScreenHeight()-DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getHeight()/2-DashEngine.softkeyFont.getHeight();
						
						int yPos2 = yPos - DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getHeight()*2;
						
						x1 = xPos;
						x2 = x1 + DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth();
						y1 = yPos2;
						y2 = yPos;
						y3 = y2 - DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getHeight();
						
						drawLane(g,x1,y1,32,0,4,0,m_laneMoveOffset[0]);
						drawLane(g,x2,y1,32,1,4,2,m_laneMoveOffset[1]);
						drawLane(g,x1,y2,4,3,4,2,m_laneMoveOffset[3]);
						drawLane(g,x1,y3,4,2,4,0,m_laneMoveOffset[2]);
						if(
							(diff == 0 && pRD.maxCombo < 8) || (DashResourceProvider.getTime(1)-keymapOverlayTimer) < 6000
						)
						{
							fntOverlay.drawString(g, inputMapOverlay[0], x1, y1, Graphics.VCENTER | Graphics.HCENTER);
							fntOverlay.drawString(g, inputMapOverlay[1], x2, y1, Graphics.VCENTER | Graphics.HCENTER);
							fntOverlay.drawString(g, inputMapOverlay[2], x1, y2, Graphics.VCENTER | Graphics.HCENTER);
							fntOverlay.drawString(g, inputMapOverlay[3], x1, y3, Graphics.VCENTER | Graphics.HCENTER);
						}
						sd.setComboPos(
						xPos + DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()*2
						+(DashResourceProvider.getScreenWidth() - (xPos+DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()*2))/2 
						- DashResourceProvider.getImage(IMG_COMBO_BG).getWidth()/2,
						yPos - DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getHeight()*2
						- DashResourceProvider.getImage(IMG_COMBO_BG).getHeight()
						);
						break;
						
					case 3:

						xPos = DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth()/2;
						yPos = DashResourceProvider.getScreenHeight()*2/3-DashResourceProvider.getImage(ARROW_ANIMATED).getHeight();
						x1 = xPos;
						y1 = yPos;
						y2 = y1 + DashResourceProvider.getImage(ARROW_ANIMATED).getHeight();
						y3 = y2 + DashResourceProvider.getImage(ARROW_ANIMATED).getHeight();
						
						drawLane(g,x1,y1,4,2,4,0,m_laneMoveOffset[0]);
						drawLane(g,x1,y2,4,1,4,1,m_laneMoveOffset[1]);
						drawLane(g,x1,y3,4,0,4,2,m_laneMoveOffset[2]);
						if(
							(diff == 0 && pRD.maxCombo < 8) || DashResourceProvider.getTime(1)-keymapOverlayTimer < 6000
						)
						{
							fntOverlay.drawString(g, inputMapOverlay[0], x1, y1, Graphics.VCENTER | Graphics.HCENTER);
							fntOverlay.drawString(g, inputMapOverlay[1], x1, y2, Graphics.VCENTER | Graphics.HCENTER);
							fntOverlay.drawString(g, inputMapOverlay[2], x1, y3, Graphics.VCENTER | Graphics.HCENTER);
						}
						sd.setComboPos(
							DashResourceProvider.getScreenWidth()/2-DashResourceProvider.getImage(IMG_COMBO_BG).getWidth()/2,
							yPos-DashResourceProvider.getImage(IMG_COMBO_BG).getHeight()-DashResourceProvider.getImage(ARROW_ANIMATED).getHeight()
							);
					

						break;
					
			}						
			
						
		sd.draw(g);
		// Shows the used powerup's icon for 2000 ms, then clears the flag.
		if(m_powerupUsed)
		{
			if(System.currentTimeMillis() - m_powerupUsedTimer < 2000)
			{
				int x = DashResourceProvider.getScreenWidth() / 2 + 5;
				int y = lb.puBarY - 5;
				
				DashResourceProvider.getImage(IMG_PUICONS).draw(g,x,y,m_powerupEquipped,Graphics.TOP | Graphics.HCENTER);				
			}
			else
				m_powerupUsed = false;
		}

		break;
		case 3:
			endGame();
			return;
		}
		// The overlay is drawn last so it sits on top of the game.
		if(m_AppState!=null)
			m_AppState.Render(g);

		}
	
	/**
	 * Loading handles one chunk per call: the chart for the instrument on chunk 0, audio setup,
	 * and preloading resources. After chunk 3 it chooses the music bytes and enters gameplay.
	 * Gameplay advances the clock, ends the song and retires passed arrows, scoring a miss for
	 * each unhit arrow and applying its life loss. Reset restores per-play state.
	 */
	public void Update() 
	{
		
		if(m_AppState!=null)
		{
			m_AppState.Update();
			return;
		}

		switch(m_subState)
		{
		case 0:
				// Each instrument has its own chart binary for the same song.
				if(m_loadingChunk == 0)
				{
					int binID=-1;
					switch(pGC.instrumentID)
					{
						case 0: binID = m_currSong.bin_resID_LG; break;
						case 1: binID = m_currSong.bin_resID_BG; break;
						case 2: binID = m_currSong.bin_resID_DR; break;
						case 3: binID = m_currSong.bin_resID_VO; break;
						
					}
					load_ssqm(binID,m_difficulty);
				}
					
				
				setupMods(m_loadingChunk);
				switch(m_loadingChunk)
				{
					case 0:
						DashResourceProvider.preloadFont(FONT_COMBO);
						DashResourceProvider.preloadImage(ARROW_ANIMATED);
						DashResourceProvider.preloadImage(ARROW_POWERUP);
						DashResourceProvider.getImage(NOTE_EXPLOSION);
						
						DashResourceProvider.getImage(IMG_HUD_BL_1);
						DashResourceProvider.getImage(IMG_HUD_BL_2);
						break;
					case 1:
						DashResourceProvider.preloadFont(FONT_RABBIT);	
						DashResourceProvider.preloadImage(ARROW_FREEZE);
						DashResourceProvider.preloadImage(ARROW_FREEZE_H);		
						DashResourceProvider.getImage(IMG_HUD_TR_2);
						DashResourceProvider.getImage(IMG_HUD_TR_1);
						DashResourceProvider.getImage(IMG_HUD_TR_3);
						break;
					case 2:
						DashResourceProvider.preloadFont(FONT_RABBIT);	
						DashResourceProvider.preloadImage(IMG_PUICONS);
						
						switch(DashResourceProvider.currentLanguage)
						{
							case 1: DashResourceProvider.preloadImage(IMG_JUDGE_PT); break;
							case 2: DashResourceProvider.preloadImage(IMG_JUDGE_ES); break;
							default: DashResourceProvider.preloadImage(IMG_JUDGE); break;
						}
						DashResourceProvider.getImage(IMG_LANE_BORDER_H);
						DashResourceProvider.getImage(IMG_LANE_BORDER);
						break;
					case 3:
						DashResourceProvider.preloadFont(FONT_SONGSELECT);
						DashResourceProvider.preloadImage(IMG_OUTLINE_ARROW);				
						DashResourceProvider.preloadImage(ARROW_FLASH);
						DashResourceProvider.getImage(IMG_LANE_FILL_H);
						DashResourceProvider.getImage(IMG_LANE_FILL);
						break;
				}

				m_loadingChunk++;
				if (m_loadingChunk >= MIXER_FINAL)
				{
					// A changed tempo plays the rewritten song. With a tour installed the music
					// comes from storage, like its charts.
					if (m_modifiedSound != null)
						preloadedsong = m_modifiedSound;
					else if(DashEngine.dlPack!=0)
						preloadedsong = DashStorage.loadData(2+m_currSong.resID);
					else
						preloadedsong = DashResourceProvider.getBinary(m_currSong.resID);
					changeState(1);
				}
					
				break;

		case 1:
			
			// The first gameplay update starts the music. If timer 1 is paused it is reset and the
			// start waits one update.
			if(!parseDone)
			{
				if(DashResourceProvider.isTimerPaused(1))
				{
					DashResourceProvider.resetTimer(1);
					return;
				}
				
				parseDone = true;
				
				DashResourceProvider.playSound(preloadedsong,false,false);

				
				if(m_mp)	
					m_scoreSendTimer = DashResourceProvider.getTime(1);
				
				songStartTime = DashResourceProvider.getTime(1);
				
				m_soundLastStarted = songStartTime;
			
				m_debugTime = songStartTime;
			}
			
			// Carries out a pause that was deferred because the music had only just started.
			if(m_haxPauseDelay > 0 && DashResourceProvider.getTime(1) - m_haxPauseDelay > 500)
			{
				m_haxPauseDelay = -1;
				Pause();
				return;
			}
			
			if(!DashResourceProvider.isTimerPaused(1))
			{
				sd.update();
				lb.update();
				
				updatePowerups();
				updatePowerupMeter();

				// Ticks since the music started, at 150 per second; 2000 ms gives 300 ticks.
				tick_count = (DashResourceProvider.getTime(1) - songStartTime) * 150 / 1000;
				
				// Moves on at most one time event per update, then recomputes the BPM for the new
				// segment.
				if(tick_count > timedata[current_time_event].tick)
				{
					current_time_event++;
					
					if(current_time_event > 0 && current_time_event < timedata.length && (timedata[current_time_event].tick - timedata[current_time_event-1].tick) != 0)
					{
						TimeEvent currTE = timedata[current_time_event];
						TimeEvent prevTE = timedata[current_time_event-1];
						
						m_BPM = (int)(9000*(currTE.beat-prevTE.beat) / (currTE.tick-prevTE.tick))/1024;
					}
					
					// Passing the last time event ends the song.
					if(current_time_event >= timedata.length) // song end reached
					{
						current_time_event = 0;
						tick_count = 0;					
						beat_count = song_events[3]+1;
						changeState(3);
						return;
					}
				}
					if(current_time_event > 0 && current_time_event < timedata.length)
					{
						// Interpolates the beat inside the segment. With events at tick 300 / beat
						// 2048 and tick 450 / beat 4096, tick 375 gives beat 3072.
						beat_count = timedata[current_time_event-1].beat + 
						(
							(tick_count-timedata[current_time_event-1].tick) * (timedata[current_time_event].beat-timedata[current_time_event-1].beat)
							/ (timedata[current_time_event].tick - timedata[current_time_event-1].tick)
						);
					}
					
					
					if(!(current_time_event==0))
					{
						if (
								arrow_cursor < arrowdata.length
								&& current_time_event < timedata.length
							)
						{
							int ac = arrow_cursor;
							// The 30-tick hit window converted to beat units for this segment. For
							// 1024 beat units over 75 ticks it is 30 * 1024 / 75 = 409.
							int beat_cutoff_buffer = (int) (
								30 *
									(timedata[current_time_event].beat-timedata[current_time_event-1].beat) / (timedata[current_time_event].tick - timedata[current_time_event-1].tick)
							);
							int beat_cutoff = (int)(beat_count - beat_cutoff_buffer);
							int cutoff_plus_score_area = (int)(beat_count + beat_cutoff_buffer);
							//check for misses
							while( 
								arrowdata[arrow_cursor].beat <= beat_cutoff
								&& ac < arrowdata.length
								&& arrowdata[ac].beat <= cutoff_plus_score_area
							)
							{
								// Lanes whose hold has started are added and lanes reaching a
								// freeze end removed, so m_holdOn shows which lanes are between a
								// start and its end.
								if(m_recoverableHolds){
									m_holdOn |= arrowdata[ac].freezeFlag;
									if(arrowdata[ac].freezeEnd)
										m_holdOn &= ~arrowdata[ac].id;
								}
								
								if(arrowdata[ac].beat > beat_cutoff)
								{
									ac++;
									continue;
								}
								
								if (arrowdata[ac].freezeStart)
								{
									if (arrowdata[ac].trigger_tick == -1) //stepped on start but not end
									{
										arrowdata[ac].trigger_tick = -2;
										
									m_freezeArrowActive[maskToArrow(arrowdata[ac].freezeFlag)] = false;
									}
									
								}
								
								ac++;
							}
							
							
							
							
							// The cursor arrow is retired one beat (1024 units) after its beat,
							// and only then is it scored as a miss.
							if (arrow_cursor < arrowdata.length && arrowdata[arrow_cursor].beat+1024 < beat_count)
							{
								
								// With recoverable holds an unjudged hold end or start scores a
								// freeze miss or a miss, with half the usual life loss.
								if(m_recoverableHolds && (arrowdata[arrow_cursor].freezeEnd || arrowdata[arrow_cursor].freezeStart))
								{
									if(
										(arrowdata[arrow_cursor].trigger_tick == -1 || arrowdata[arrow_cursor].trigger_tick == -2)
										&& !((arrowdata[arrow_cursor].powerupFlags&1) != 0)
										)
									{
										
										if(arrowdata[arrow_cursor].freezeEnd)
										{
											doScore(JUDGE_FREEZE_MISS,arrow_cursor);
											m_combo = 0;
											updateLife(getLifeAdd(LIFE_ADD_FREEZE,arrow_cursor,1,false)/2);
										}
										else
										if(arrowdata[arrow_cursor].freezeStart)
										{
											doScore(JUDGE_MISS,arrow_cursor);
											m_combo = 0;
											m_missCombo++;
											updateLife(getLifeAdd(LIFE_ADD_HIT_FLAT,arrow_cursor,1,false)/2);
										}
									}									
									
								}
								else
								
								if(arrowdata[arrow_cursor].trigger_tick == -1
									 && arrowdata[arrow_cursor].judge == 0x7F)
								{
									boolean skip = false;
									
									switch(pGC.instrumentID) //lanes the instrument doesn't use are never missed
									{
										case 0:
										case 3:
											if((arrowdata[arrow_cursor].id&8)!=0)
												skip = true; break;
										case 1:
											if((arrowdata[arrow_cursor].id&4)!=0 || (arrowdata[arrow_cursor].id&8)!=0)
												skip = true; break;
									}
									
									// Arrows hidden by a powerup and lanes the instrument does not
									// use are marked done without any penalty.
									if(!((arrowdata[arrow_cursor].powerupFlags&1)!=0) && !skip)
									{
										doScore(JUDGE_MISS,arrow_cursor);
										m_combo = 0;
										m_missCombo++;
										
										updateLife(getLifeAdd(
										arrowdata[arrow_cursor].freezeStart ? LIFE_ADD_FREEZE_PRESS : LIFE_ADD_HIT_FLAT,arrow_cursor,arrowdata[arrow_cursor].doubleArrow ? 2:1,false
										));
										arrowdata[arrow_cursor].trigger_tick = -2;		
										
										//turn off spirit if you're in between or it was the last one.
										if(arrowdata[arrow_cursor].freezeEnd)
										{
											if(arrow_cursor >= arrowdata.length-1 ||
												((arrowdata[arrow_cursor+1].id&arrowdata[arrow_cursor].freezeFlag)==0)
												|| arrowdata[arrow_cursor+1].judge >= JUDGE_MISS)
												m_freezeArrowActive[maskToArrow(arrowdata[arrow_cursor].freezeFlag)] = false;
											// A missed freeze end also costs the hold's own life
											// loss.
											updateLife(getLifeAdd(LIFE_ADD_FREEZE,arrow_cursor,arrowdata[arrow_cursor].doubleArrow ? 2:1,false));
										}	
									}
									else
									arrowdata[arrow_cursor].trigger_tick = -2;
									
								}
								arrow_cursor++;
							}
						}
					}
					else
						beat_count = 0;
					
				
				// Skips arrows more than one arrow height above the top edge, so drawing does not
				// start with off-screen arrows.
				while (m_arrow_draw_cursor < arrowdata.length && getYPos(arrowdata[m_arrow_draw_cursor].beat)
					< 0-DashResourceProvider.getImage(ARROW_ANIMATED).getHeight()
				)
				{
					m_arrow_draw_cursor++;
				}
				for(int i = 0; i < 4; i++)
				{
					if(arrowFlashStart[i] != -1 && DashResourceProvider.getTime(1) - arrowFlashStart[i] > 800)
					{
						arrowFlashStart[i] = -1;
					}
				}
				
				// Pixels per update that each lane fill scrolls, by instrument and lane; the
				// offset wraps at the fill image width.
				int[][] scrollPPF = {
					{5,3,5,0},
					{4,4,0,0},
					{6,6,6,6},
					{5,3,5,0}
				};
				
				for(int l = 0 ; l < 4; l++)
				{
					m_laneMoveOffset[l] += scrollPPF[pGC.instrumentID][l];
					if(m_laneMoveOffset[l] > DashResourceProvider.getImage(IMG_LANE_FILL_H).getWidth())
						m_laneMoveOffset[l] = m_laneMoveOffset[l]-DashResourceProvider.getImage(IMG_LANE_FILL_H).getWidth();
				}
						
				
				// beat_count past the last arrow's beat sets m_pastLastArrow.
				if(beat_count>(arrowdata[arrowdata.length-1].beat))
					m_pastLastArrow = true;
								
				// The fourth song event marks the end of play, even while the music may still run.
				if(beat_count>song_events[3])
				{
					//song end reached
					changeState(3);
					return;
				}
			}
		break;

		case 2:
			uiAnimTimer = DashResourceProvider.getTime(1);
			changeState(3);
			uiAnimTimer = DashResourceProvider.getTime(1);
		break;

		case 3:
		break;

		// Restores the per-play state so the same chart can be replayed without reloading. Every
		// arrow is made unjudged again by Arrow.reset below.
		case SUBSTATE_RESETGAME:
			lb.reset();
			sd.reset();
			arrow_cursor = 0;
			m_arrow_draw_cursor = 0;
			pRD.maxCombo = 0;
			for(int i=0; i<7; i++)
				pRD.hitQuality[i] = 0;
			
			tick_count = 0;
			beat_count = 0;
			current_time_event = 0;
			parseDone = false;
			m_firstScoreSend = true;
			m_score = 0;
			m_bonusScore = 0;
			m_bonusScoreCombo = 0;
			m_bs = 0;
			
			m_currLife = (m_difficulty == 0 ? START_LIFE_B : START_LIFE_A);
			m_dancePoints = 0;
			
			for(int i=0; i<4; i++)
			{
				arrowFlashStart[i] = -1;
				m_freezeArrowActive[i] = false;
			}
			
			m_combo = 0;
			m_longest_combo = 0;
			m_missCombo = 0;
			m_scoreBaseCombo = 0;
			m_scoreBaseEval = 0;
			m_songFrame = 0;
			
			m_powerupActive = -1;
			lb.setPowerupTargetValue(pu_meterCostValues[m_powerupEquipped]);
			m_onScreenArrows = 0;
			m_powerupMeterValue = 200;
			m_powerupDepleteTimer = -1;
			m_powerupStatus = PU_STATUS_OFF;
			
			for(int i=0; i<arrowdata.length; i++)
				arrowdata[i].reset();
			
			DashResourceProvider.resumeTimer(1);
			if(DashResourceProvider.getTime(0) == -1)
				DashResourceProvider.addTimer();
			else
				DashResourceProvider.resetTimer(0);
			
			if(DashResourceProvider.getTime(1) == -1)
				DashResourceProvider.addTimer();
			else
				DashResourceProvider.resetTimer(1);
			
			songStartTime = 0;
			resetAnimTimers();
			changeState(0);
		break;

		// Any other substate steps to the next number; 4 steps into the reset substate 5.
		default:
			changeState(m_subState+1);
		break;
		
	}
	}
	
	/**
	 * Only gameplay can be paused. It adds the music time played so far, pauses the game timer,
	 * stops the music and opens the pause screen. With an overlay open, the pause goes to the
	 * overlay instead.
	 */
	public void Pause() 
	{
		if(m_AppState!=null)
			m_AppState.Pause();	
		else
		{
			if(m_subState == 1)
			{
				if (m_soundLastStarted == 0)
				{
					m_soundTimer = 0;
				}
				else m_soundTimer = DashResourceProvider.getTime(1) - m_soundLastStarted + m_soundTimer;
				
				DashResourceProvider.pauseTimer(1);
				
				DashResourceProvider.stopSound();				
				DashResourceProvider.soundMainLoop();
				
				AEERect suggestedArea = new AEERect();
				suggestedArea.y = m_yoff + DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getHeight() + 4;
				suggestedArea.dy = DashResourceProvider.getScreenHeight() - (suggestedArea.y + DashResourceProvider.getFont(FONT_SCORE_RR).getHeight() + 4);
				suggestedArea.dx = DashResourceProvider.getScreenWidth()*2/3;
				suggestedArea.x = DashResourceProvider.getScreenWidth()/6;
				m_AppState = new ss_Pause(suggestedArea,this);
				sd.m_spin_timer = -1;
			}
		}
	}
	
	public void Resume() 
	{
		if(m_AppState!=null)
			m_AppState.Resume();
	}

	/**
	 * In gameplay an arrow key starts the press animation and judges a hit, 0 or select uses the
	 * powerup, and the right soft key pauses. In the end substate select or the right soft key
	 * leaves, and in other substates only the right soft key is consumed.
	 */
	public boolean KeyPressed(int wParam) 
	{
		if(m_AppState!=null)
			return m_AppState.KeyPressed(wParam);
		
		boolean handled = true;
		switch(m_subState)
		{
			case 1:
					if (isArrowKey(wParam))
					{
						int msk = keyToMask(wParam);
						if ((msk & 1) != 0) m_arrowScaleFrameOffset[0] = 1;
						if ((msk & 8) != 0) m_arrowScaleFrameOffset[3] = 1;
						if ((msk & 4) != 0) m_arrowScaleFrameOffset[2] = 1;
						if ((msk & 2) != 0) m_arrowScaleFrameOffset[1] = 1;
						
						checkArrowHit(wParam,false,-1);
						if(m_recoverableHolds)
							checkHoldRecover(wParam);
					}
					else
					if(wParam == DashEngine.KEY_0 || wParam == DashEngine.KEY_SELECT)
					{
						usePowerup(m_powerupEquipped);
					}
					else
					if (wParam == DashEngine.KEY_SOFTRIGHT)
					{
						// Pausing is allowed once the music has played 500 ms; before that the
						// request is stored and Update pauses later. A second request is ignored
						// while one is pending.
						if (parseDone && DashResourceProvider.getTime(1) - m_soundLastStarted >= 500)
						{
							Pause();
						}
						else
						{
							if(m_haxPauseDelay > 0)
								break;
							
							//delayed pause
							m_haxPauseDelay = DashResourceProvider.getTime(1);
						}
					}

					break;

			case 3:
				if (wParam == DashEngine.KEY_SELECT || wParam == DashEngine.KEY_SOFTRIGHT)
				{
					endGame();
				}
				else
					handled = false;
				break;

			
			default:
			
			if(wParam != DashEngine.KEY_SOFTRIGHT)	
				handled = false;
		break;
		}
		
				
		return handled;
	}

	/**
	 * Judges a release, then, if the released lane was holding, clears held state on every lane.
	 * Releasing any held lane therefore ends all holds at once.
	 */
	public boolean KeyReleased(int wParam) 
	{

		if(m_AppState!=null)
			return m_AppState.KeyReleased(wParam);
		
		boolean handled = false;
		switch(m_subState)
		{
		case 1:
			if(isArrowKey(wParam))
			{
				checkArrowHit(wParam,true,-1);
				
				int active = 0;
				if(m_freezeArrowActive[0])
				{
					active |= 1;
				}
				
				if(m_freezeArrowActive[3])
				{
					active |= 8;
				}
				
				if(m_freezeArrowActive[1])
				{
					active |= 2;
				}
				
				if(m_freezeArrowActive[2])
				{
					active |= 4;
				}
				
				if((active&keyToMask(wParam)) != 0)
				{
					for(int j=0; j<4; j++)
					{	
						m_freezeArrowActive[j] = false;
					}
				}
			}
			handled = true;
		break;

		default:
		break;
		}
		return handled;
	}
	
	
	/**
	 * Nothing to release.
	 */
	public void unload()
	{
	}

}
