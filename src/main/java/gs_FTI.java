import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/** 
 * First screen of the app. Loads the stored preferences and
 * saved game, and reads in the song data and all data for
 * the songs.
 *
 */
class gs_FTI implements AppState, SPDefines
{
	/**
	 * Non-null only when storage failed; its presence keeps this screen up until OK is pressed.
	 */
	protected DashScrollableText m_text;

	/**
	 * Static so that the static songSetup can cast it to DashEngine to reach m_songs.
	 */
	protected static AppStateHandler m_handler;

	/**
	 * Returns false only when the preferences cannot be read or the defaults cannot be written. A
	 * saved game that fails to unserialize is ignored and whatever values m_savedGame holds are
	 * kept.
	 */
	protected boolean initStoreData()
	{
		if (DashStorage.checkFile(1))
		{
			SavePrefs	initSP;

			// Get a new copy of the preferences
			//
			initSP = new SavePrefs();

			// Attempt to unserialize the data we just loaded
			// from memory
			try
			{
				// File 1 holds the preferences and file 0 the saved game.
				initSP.unserialize(DashStorage.loadData(1));
			}
			catch (Exception e)
			{
				initSP = null;
				// On failure m_savedPrefs keeps its defaults, and the saved-game file is never
				// checked.
				return false;
			}

			// Success? Keep it!
			//
			DashEngine.m_savedPrefs = initSP;
			
			// Sound and language are applied only after a successful load, so a failed unserialize
			// leaves both at their defaults.
			DashResourceProvider.setSound(DashEngine.m_savedPrefs.prefSoundOn);
			
			DashResourceProvider.currentLanguage = DashEngine.m_savedPrefs.prefLanguage;
		}
		else
		{
			try
			{
	
				// No it doesn't. Save the default preferences
				//
				DashStorage.storeData(1, DashEngine.m_savedPrefs.serialize());
			}
			catch (Throwable t)
			{
				return false;
			}
		}
		
		if (DashStorage.checkFile(0))
		{
			SaveGame initSD;
			
			initSD =  DashEngine.m_savedGame;
			
			// Do we have the saved data?
			try
			{
				// Unserializes into the live m_savedGame object, so a load that fails partway can
				// leave some fields overwritten.
				initSD.unserialize(DashStorage.loadData(0));
			} catch (Throwable t)
			{
				// Play with defaults
			}
		}
		else
		{
			try
			{
		
				// No it doesn't. Save the default saved game
				//
				DashStorage.storeData(0, DashEngine.m_savedGame.serialize());
			}
			catch (Throwable t)
			{
				return false;
			}
		}
		
		// If we got here, we were able to load or save everything
		// or default
		//
		return true;
	}
	
	/// INIT
	public gs_FTI(AppStateHandler handler)
	{
		m_handler = handler;

		m_text = null;

		AEERect area;

		// Create a new screen to surround the game
		//
		area = new AEERect(DashResourceProvider.getScreenArea());

		int storageSize = 5000;
		
		// Reserve storage, then load or create the stored data
		//
		if (!DashStorage.init(storageSize) || !initStoreData())
		{
			String		buf;

			// Error creating initialization
			//
			
			buf = "ERROR: COULD NOT ALLOCATE ";
			// The required size is shown rounded up to whole K: with 5000 bytes, 5000/1024 + 1
			// gives "5K".
			buf = buf + (storageSize/1024 + 1);
			buf = buf + "K BYTES TO SAVE SETTINGS. PLEASE FREE UP MORE MEMORY.\n\n";
			buf = buf + "PRESS OK TO CONTINUE WITHOUT SAVING.";

			m_text = new DashScrollableText(area, 0x00FFFF, 0xFF0000, DashResourceProvider.getFont(FONT_RABBIT));
			m_text.setText(buf);

			m_text.SCROLLBAR_WIDTH = 8;
		}

		// Runs whether or not storage worked, so song data is present even when the user continues
		// without saving.
		songSetup();
	}

	public void init(AppStateHandler handler)
	{
		// Do nothing
	}

	public void Render(Graphics g)
	{

		// Clear the screen
		//
		g.setColor(0);
		g.fillRect(0,0,DashResourceProvider.getScreenWidth(), DashResourceProvider.getScreenHeight());

		// Not out of the initialization screen yet? Draw text on top.
		//
		if (m_text != null)
		{
			m_text.Draw(g, Graphics.TOP|Graphics.LEFT);
		}
	}

	public void Update()
	{
		// No error to show, go on to the Intro
		//
		if (m_text == null)
		{
			// Once the error text is shown, it never clears itself; only the OK key leaves this
			// screen.
			m_handler.RequestStateChange("gs_Intro");
		}
	}

	public boolean KeyPressed(int wParam)
	{
		// Press okay to get out of the intro screen
		//
		if (DashEngine.avk_ok(wParam))
		{
			m_handler.RequestStateChange("gs_Intro");

			return true;
		}

		// Pass along scrolling button presses to the text
		//
		if ((m_text != null) && ((wParam == DashEngine.KEY_UP) || (wParam == DashEngine.KEY_DOWN) || (wParam == DashEngine.KEY_2)|| (wParam == DashEngine.KEY_8)))
		{
			// Up, down, 2 and 8 scroll the error text. Key presses still return false.
			m_text.HandleAction(wParam);
		}

		return false;
	}

	public boolean KeyReleased(int wParam)
	{
		// Never process a release at this stage
		//
		return false;
	}
	
	//Set up the song db and data
	public static void songSetup()
	{
		// This is a pointer to the Song structure being
		// loaded
		//
		Song			tempSong = null;

		// This is the short read in for the number of songs
		//
		short				songCount = 0;

		// Length of the name and composer strings
		//
		int					strLen;

		// Make an input stream for reading in the song data
		//
		DataInputStream	songData = null;

		try
		{
			// A download pack is installed, read its stored song data
			if (DashEngine.dlPack != 0)
			{
				// File 2 holds the song list of an installed download pack; without one, binary
				// resource 0 is used.
				songData = new DataInputStream(new ByteArrayInputStream(DashStorage.loadData(2)));
			}
			else // Get the song data resource, it is binary and pre-org'ed
			{
				songData = new DataInputStream(new ByteArrayInputStream(DashResourceProvider.getBinary(SONGDATA)));
			}

			// Read the number of songs
			//
			songCount = DashResourceProvider.SHORT_little_endian_TO_big_endian(songData.readShort());

			// Allocate enough space for the correct number of songs
			//
			((DashEngine) m_handler).m_songs = new Song[songCount];

			// Skip the song pack number
			//
			songData.readShort();

			// Create a byte array stream for pulling in the
			// strings for names and composers
			//
			ByteArrayOutputStream	baos;

			// Allocate it
			//
			baos = new ByteArrayOutputStream();
			
			// The record layout is fixed, so any change in field order or size misreads every song
			// after it.
			for (int i=0;i<songCount;i++)
			{
				// Allocate a new entry for a song
				//
				tempSong = new Song();

				///////////////////////////////////////////
				// Song Name
				///////////////////////////////////////////

				// Find the length
				//
				strLen = songData.readByte();

				// Reset the stream
				//
				baos.reset();

				// Read the string in
				//
				for (int j=0;j<strLen;j++)
				{
					// Lengths come from signed bytes, so a length of 128 or more reads as negative
					// and the string is left empty.
					baos.write(songData.readByte());
				}

				// Store the name
				//
				tempSong.songName = baos.toString();

				///////////////////////////////////////////
				// Composer Name
				///////////////////////////////////////////

				// Find the length
				//
				strLen = songData.readByte();

				// Reset the stream
				//
				baos.reset();

				// Read the string in
				//
				for (int j=0;j<strLen;j++)
				{
					baos.write(songData.readByte());
				}

				// Store the name
				//
				tempSong.songComposer = baos.toString();

				///////////////////////////////////////////
				// Song Res ID
				///////////////////////////////////////////

				tempSong.resID = DashResourceProvider.SHORT_little_endian_TO_big_endian(songData.readShort());

				///////////////////////////////////////////
				// LG Res ID
				///////////////////////////////////////////

				tempSong.bin_resID_LG = DashResourceProvider.SHORT_little_endian_TO_big_endian(songData.readShort());

				///////////////////////////////////////////
				// BG Res ID
				///////////////////////////////////////////

				tempSong.bin_resID_BG = DashResourceProvider.SHORT_little_endian_TO_big_endian(songData.readShort());

				///////////////////////////////////////////
				// DR Res ID
				///////////////////////////////////////////

				tempSong.bin_resID_DR = DashResourceProvider.SHORT_little_endian_TO_big_endian(songData.readShort());

				///////////////////////////////////////////
				// VO Res ID
				///////////////////////////////////////////

				tempSong.bin_resID_VO = DashResourceProvider.SHORT_little_endian_TO_big_endian(songData.readShort());

				///////////////////////////////////////////
				// Anim Channel
				///////////////////////////////////////////

				tempSong.midiAnimChannel = songData.readByte();

				///////////////////////////////////////////
				// Genre
				///////////////////////////////////////////

				tempSong.genre = songData.readByte();

				///////////////////////////////////////////
				// BPM low, bpm high
				///////////////////////////////////////////
				//Fix Endianness for the BPM
				//
				
				tempSong.BPM_low = DashResourceProvider.SHORT_little_endian_TO_big_endian(songData.readShort());
				// Each short is stored little-endian and swapped on read, as are the count and the
				// resource IDs.
				tempSong.BPM_high = DashResourceProvider.SHORT_little_endian_TO_big_endian(songData.readShort());

				///////////////////////////////////////////
				// Chart Difficulty Ratings
				///////////////////////////////////////////

				tempSong.feet[0] = songData.readByte();
				tempSong.feet[1] = songData.readByte();
				tempSong.feet[2] = songData.readByte();

				///////////////////////////////////////////
				// Chart Groove Records
				///////////////////////////////////////////

				for (int l=0;l<3;l++)
				{
					for (int g=0;g<5;g++)
					{
						// Groove data is 3 charts by 5 values, read in chart-major order.
						tempSong.grooveData[l][g] = songData.readByte();
					}
				}

				// Save the song into its proper array
				//
				((DashEngine) m_handler).m_songs[i] = tempSong;
			}

			// Close the file stream and other streams
			//
			songData.close();
			// An exception anywhere stops the load; m_songs keeps its full length and any slots
			// not yet read stay null.
			baos.close();
		} catch (Throwable t)
		{
			// Print the error and keep going
			//
			t.printStackTrace();
		}
	}
	
	//Nothing to do when resuming or pausing
	public void Pause()
	{
		
	}
	
	public void Resume()
	{
		
	}
	
	public void unload()
	{
		
	}
}
