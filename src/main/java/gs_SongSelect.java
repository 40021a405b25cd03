/*
 * Shows the song-select screen: the current song's name and composer, the four instrument icons
 * with the saved grade for each, and an overall grade with a progress meter in single player. The
 * constructor caches the shared circuit, results, save and song objects from DashEngine.
 * KeyPressed changes the selected instrument and song in place on those shared objects. Render
 * reads them back each frame, so the next frame shows the new choice. Both always index the save
 * data as grades[pack][song][slot][difficulty], where slots 0 to 3 are instruments and slot 4 is
 * the overall score.
 */
import javax.microedition.lcdui.Graphics;

public class gs_SongSelect implements AppState, SPDefines {
	AppStateHandler m_handler;  

	//instrument names per language
	private String[] INSTRUMENT_LEADGUITAR =	{"lead",      "guitarra", "guitarra"};
	private String[] INSTRUMENT_BASS =			{"bass",      "baixo",    "bajo"};
	private String[] INSTRUMENT_DRUMS =			{"drums",     "bateria",  "bater\u00eda"};
	private String[] INSTRUMENT_VOCALS =		{"mic",       "microfone", "micr\u00f3fono"};

	private String[] SONG_OVERALL =				{"Overall", "M\u00e9dia",  "Media"};

	//convenience variables
	private sGameCircuit pGC;
	private sResultsData pRD;
	private SaveGame pSG;
	private Song[] pSongs;

	public gs_SongSelect(AppStateHandler handler) 
	{
		init(handler);
		pGC = DashEngine.m_gameCircuit;  
		pRD = DashEngine.m_resultsData;
		pSG = DashEngine.m_savedGame;
		pSongs = DashEngine.m_songs; 
	}    

	/**
	 * Maps an overall score onto a letter by checking the highest band first. For example, 50
	 * fails the 60 and 53 checks and passes the 47 check, giving "S". Zero or negative scores fall
	 * through to "-".
	 */
	public String overallGradeLetter( int overall )
	{
		if( overall >= 60 ) 
			return "SS";
		if( overall > 53 ) 
			return "S+";
		if( overall > 47 ) 
			return "S";
		if( overall > 45 ) 
			return "S-";
		if( overall > 43 ) 
			return "A+";
		if( overall > 37 ) 
			return "A";
		if( overall > 35 ) 
			return "A-";
		if( overall > 33 ) 
			return "B+";
		if( overall > 27 ) 
			return "B";
		if( overall > 25 ) 
			return "B-";
		if( overall > 23 ) 
			return "C+";
		if( overall > 17 ) 
			return "C";
		if( overall > 15 ) 
			return "C-";
		if( overall > 13 ) 
			return "D+";
		if( overall > 7 ) 
			return "D";
		if( overall > 5 ) 
			return "D-";
		if( overall > 3 ) 
			return "E+";
		if( overall > 0 ) 
			return "E";

		return "-";
	}

	/**
	 * Turns a stored per-instrument grade code from 0 to 7 into its letter. Any other value gives
	 * "?". The long is cast to int before the switch, so values beyond the int range wrap first.
	 */
	public String gradeLetter( long gradeVal )
	{
		String strGrade = "";
		switch( (int) gradeVal )
		{
		case 0: strGrade = "SS"; break;
		case 1: strGrade = "S"; break;
		case 2: strGrade = "A"; break;
		case 3: strGrade = "B"; break;
		case 4: strGrade = "C"; break;
		case 5: strGrade = "D"; break;
		case 6: strGrade = "E"; break;
		case 7: strGrade = "-"; break;
		default: strGrade = "?";
		}
		return strGrade;
	}

	/**
	 * Instrument IDs 0 to 3 match the order of the grade slots. Any other ID returns the empty
	 * string.
	 */
	public String instName( int instrumentID )
	{  
		String inst = "";
		switch( instrumentID )
		{

		case 0: inst = INSTRUMENT_LEADGUITAR[DashResourceProvider.currentLanguage]; break;
		case 1: inst = INSTRUMENT_BASS[DashResourceProvider.currentLanguage]; break;
		case 2: inst = INSTRUMENT_DRUMS[DashResourceProvider.currentLanguage]; break;
		case 3: inst = INSTRUMENT_VOCALS[DashResourceProvider.currentLanguage]; break;
		}
		return inst;
	}

	/**
	 * Tiles the image from x = 0 in steps of its own width until the screen width is reached, so
	 * the last tile may run past the right edge.
	 */
	public void repeatHorizontally(Graphics g, DashImage img, int y, int frame, long align )
	{
		for( int i = 0; i < DashResourceProvider.getScreenWidth() ; i += img.getWidth() )
		{
			img.draw( g, i, y, frame, (int) align );
		}
	}
	/**
	 * Stacks the characters vertically at half a font height apart. For example, with a font
	 * height of 10 and "bass": h = 5*4 = 20 and cy starts at y-10+5 = y-5, so the characters land
	 * at y-5, y, y+5 and y+10.
	 */
	public void fontHorizontal(Graphics g, DashFont fnt, String text, int x, int y, long align )
	{
		//draws the text one character per line, centered on y
		int h = fnt.getHeight() / 2 * text.length();
		int cy = y - h / 2;
		cy += fnt.getHeight() / 2;
		for( int i = 0; i < text.length(); i++ )
		{
			fnt.drawString( g, "" + text.charAt(i), x, cy, (int) align );
			cy+= fnt.getHeight() / 2;
		}
	}
	public void Render(Graphics g) {        
		DashFont font = DashResourceProvider.getFont(FONT_PRIMARY2);
		DashFont fntHeader = DashResourceProvider.getFont(FONT_PRIMARY);
		DashImage imgIcons = DashResourceProvider.getImage( IMG_INSTRUMENT_ICONS );
		DashImage imgBorders = DashResourceProvider.getImage( IMG_SONGSELECT_BORDERS );

		//main header
		repeatHorizontally( g, imgBorders, 0, 0, Graphics.TOP | Graphics.LEFT );

		// The header text starts a quarter of a border tile down. Each line then advances by the
		// font height plus 2, and the final y becomes the bottom of the header band.
		int y = imgBorders.getHeight() / 4;
		int x = 5;
		font.drawString( g, pSongs[pRD.songSelected].songName, x, y, Graphics.TOP | Graphics.LEFT );
		y+= font.getHeight() + 2;
		font.drawString( g, pSongs[pRD.songSelected].songComposer, x, y, Graphics.TOP | Graphics.LEFT );
		y+= font.getHeight() + 2;

		repeatHorizontally( g, imgBorders, y, 1, Graphics.BOTTOM | Graphics.LEFT );

		//display the up/down icons
		DashImage imgupArwicon = DashResourceProvider.getImage( IMG_UP_ARWICON );
		DashImage imgdwnArwicon = DashResourceProvider.getImage( IMG_DWN_ARWICON );
		imgupArwicon.draw(g , DashResourceProvider.getScreenWidth() - 1 ,imgBorders.getHeight()/2 , Graphics.TOP | Graphics.RIGHT);
		imgdwnArwicon.draw(g , DashResourceProvider.getScreenWidth() - 1 , imgBorders.getHeight()/2 + imgdwnArwicon.getHeight() + 2 ,  Graphics.TOP | Graphics.RIGHT);

		//footer bar
		int middle_start = y;
		int iconMargin = 3;
		int offsetY = 9;
		y = DashResourceProvider.getScreenHeight() - offsetY;        
		repeatHorizontally( g, imgBorders, y, 3, Graphics.BOTTOM | Graphics.LEFT );
		AEERect meter = null;
		{
			String strTourName = GameStrings.NATIONALTOUR[DashResourceProvider.currentLanguage];
			font.drawString( g, strTourName, 2, y - 1, Graphics.BOTTOM | Graphics.LEFT );
			y -= font.getHeight() + 2;

			// Slot 4 is the song's overall score for the chosen difficulty. The grade letter and
			// the meter below are both drawn from it.
			long overallGrade = pSG.grades[pSG.currDownloadPack][pRD.songSelected][4][pGC.difficultySelected];

			DashImage imgMeter = DashResourceProvider.getImage( IMG_SONGSELECT_METER );
			DashImage imgIcon = DashResourceProvider.getImage( IMG_SONGSELECT_ICON );
			int progMeterH = imgMeter.getHeight();
			int progMeterW = imgMeter.getWidth();
			// The grade column is reserved as one and a half header-font glyphs wide. The grade
			// and the meter together are then centred on the screen.
			int gradeW =  (int) (fntHeader.getWidth(0) * 1.5f);
			x = DashResourceProvider.getScreenWidth() / 2 - ( progMeterW + gradeW ) / 2 ;
			if( !pGC.isMP )
			{
				//draw meter for how close you are to S
				int meterX = x + gradeW;
				int meterY = y - iconMargin;
				imgMeter.draw( g, meterX , meterY, Graphics.BOTTOM | Graphics.LEFT);

				meter = new AEERect();
				meter.x = meterX;
				meter.y = meterY - 2;
				// The bar is scaled so that a score of 45 fills the meter. For example, a 60-pixel
				// meter with a score of 30 gives 30*60/45 = 40 pixels. Scores above 45 make the
				// bar longer than the meter image.
				meter.dx = (int) ( overallGrade * progMeterW / 45L );
				meter.dy = 2;
				g.setColor( DashEngine.MAKE_RGB( 255, 0, 0 ) );
				g.fillRect( meter.x, meter.y, meter.dx, meter.dy );
				int iconX = meter.x + meter.dx + imgIcon.getWidth() / 2;
				// The marker icon is clamped to the right screen edge, because long bars can push
				// it off screen.
				if( iconX > DashResourceProvider.getScreenWidth()  )
					iconX = DashResourceProvider.getScreenWidth();
				imgIcon.draw( g,iconX , y, Graphics.BOTTOM | Graphics.RIGHT);
			}            
			repeatHorizontally( g, imgBorders, y - (iconMargin * 2 + progMeterH ), 2, Graphics.BOTTOM | Graphics.LEFT );

			if( !pGC.isMP )
			{
				String strGrade = overallGradeLetter( (int) overallGrade );
				fntHeader.drawString( g, strGrade, x, y - (  iconMargin + progMeterH / 2 ), Graphics.VCENTER | Graphics.LEFT );
				// Spacing is turned off on the shared header font before the "Overall" label is
				// drawn. It stays off for all later text in this frame.
				fntHeader.m_spacify = false;
				fntHeader.drawString( g, SONG_OVERALL[DashResourceProvider.currentLanguage], iconMargin, y - (iconMargin * 3 + progMeterH), Graphics.BOTTOM | Graphics.LEFT );
			}

			y -= iconMargin * 2 + progMeterH;
			//main footer
			y -= imgBorders.getHeight();
			int middle_end = y;
			{
				// The icons' vertical centre line is the midpoint of the instrument area.
				int instY2 = middle_start + ( middle_end - middle_start ) / 2;
				//middle

				int instH = imgIcons.getHeight() + fntHeader.getHeight() + iconMargin * 2;

				int middleW = DashResourceProvider.getScreenWidth() - fntHeader.getWidth(0);

				int gradeYoff = 0;
				
				// Pushes the icons up and the grades down by a few pixels. The test holds whenever
				// the icon sheet is at least iconMargin/2 = 1 pixel tall.
				if( instY2 + iconMargin / 2 <= instY2 + imgIcons.getHeight() )
					gradeYoff = 5;
				// When the instrument area is shorter than an icon plus a grade line, the icons
				// are centred on the midline with the grade overlaid. Otherwise each icon sits
				// above the midline with its grade below it.
				if( (middle_end - middle_start ) <  instH )
				{
					//4 instrument icons in a row
					int instW = middleW/4 - iconMargin;
					for( int i = 0; i < 4 ; i++ ) 
					{
						x = (middleW / 2) - (instW * 4) / 2 + i * instW ;
						int frame = i ;
						// The second half of the icon sheet holds the alternate frames used for
						// instruments that are not selected.
						if( pGC.instrumentID != i )
							frame += imgIcons.getNumFrames() / 2;
						imgIcons.draw( g, x, instY2 - gradeYoff - gradeYoff / 2 , frame, Graphics.VCENTER | Graphics.LEFT );
						if( !pGC.isMP )
						{
							long instGrade = pSG.grades[pSG.currDownloadPack][pRD.songSelected][i][pGC.difficultySelected];
							String strGrade = gradeLetter( instGrade );
							fntHeader.drawString( g, strGrade, x + instW /2, instY2 +iconMargin/2 + gradeYoff *2, Graphics.VCENTER | Graphics.HCENTER);
						}

					}
				} else {

					int instW = middleW/4 - iconMargin;
					for( int i = 0; i < 4 ; i++ ) 
					{
						x = (middleW / 2) - (instW * 2)  + i * instW ;
						int frame = i ;
						if( pGC.instrumentID != i )
							frame += imgIcons.getNumFrames() / 2;
						imgIcons.draw( g, x, instY2 - iconMargin/2, frame,Graphics.BOTTOM | Graphics.LEFT );
						if( !pGC.isMP )
						{
							long instGrade = pSG.grades[pSG.currDownloadPack][pRD.songSelected][i][pGC.difficultySelected];
							String strGrade = gradeLetter( instGrade );
							fntHeader.drawString( g, strGrade, x + instW /2 - fntHeader.getWidth(0)/2, instY2 +iconMargin/2, Graphics.TOP | Graphics.HCENTER);
						}

					}

				}


			}
			// On portrait screens the instrument name is stacked down the right edge of the
			// instrument area. On landscape screens it is drawn as one line just above that area.
			if(DashResourceProvider.getScreenHeight() > DashResourceProvider.getScreenWidth())
			{
				//draw the instrument name vertically
				fontHorizontal( g, fntHeader, instName( pGC.instrumentID ), DashResourceProvider.getScreenWidth() - (fntHeader.getWidth(0) + 1), middle_start + ( middle_end - middle_start ) / 2, 7L );
			} else
			{
				fntHeader.drawString(g, instName( pGC.instrumentID ),DashResourceProvider.getScreenWidth() - 1,  middle_start - imgBorders.getHeight() / 4, Graphics.VCENTER | Graphics.RIGHT );
			} 
		}
	}

	public void init(AppStateHandler handler) {
		m_handler = handler;
		DashEngine.setRightSoftKey( GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage] );
	}

	/**
	 * Only Back and Select report the key as consumed. The arrow keys change the shared selection
	 * but return false.
	 */
	public boolean KeyPressed(int key) {  

		if( key == DashEngine.KEY_SOFTRIGHT )
		{
			if( pGC.isMP )
				m_handler.RequestStateChange("gs_multiplayerMenu");
			else
				m_handler.RequestStateChange("gs_mainMenu"); 
			return true;

		}
		// Left and right cycle instrumentID through 0 to 3 with wrap-around. Left on 0 is first
		// raised to 4, so it then becomes 3.
		if( key == DashEngine.KEY_RIGHT )
		{
			pGC.instrumentID++;
			if( pGC.instrumentID >= 4 )
				pGC.instrumentID = 0;
		} else if( key == DashEngine.KEY_LEFT )
		{
			if( pGC.instrumentID == 0 ) 
				pGC.instrumentID = 4;
			pGC.instrumentID--;
		} else if( key == DashEngine.KEY_UP )
		{
			// Up and down cycle through the song list. Down on song 0 is first raised to
			// pSongs.length, so the decrement lands on the last song.
			pRD.songSelected ++;
			if( pRD.songSelected == pSongs.length )
				pRD.songSelected = 0;
		} else if( key == DashEngine.KEY_DOWN )
		{
			if( pRD.songSelected == 0 ) 
				pRD.songSelected = pSongs.length;
			pRD.songSelected--;
		}
		if( key == DashEngine.KEY_SELECT )
		{
			// A fromMultiplayer value of 5 sends Select to the leaderboard state instead of
			// power-up selection.
			if( pGC.fromMultiplayer == 5 )
			{
				m_handler.RequestStateChange("gs_getLeaderboards");
			} else
				m_handler.RequestStateChange("gs_powerupSelect");
			return true;
		}
		return false;
	}

	public boolean KeyReleased(int key) {return true;}

	public void Update() {        
	}

	public void Pause() {} 
	public void Resume() {}  
	public void unload() {
	}    
}
