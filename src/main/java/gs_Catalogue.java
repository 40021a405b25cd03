/*
 * Runs the pack download screen as a small state machine: it fetches a manifest of downloadable
 * tour packs, lists the unlocked ones in a menu, asks for confirmation, then downloads the chosen
 * pack file by file into storage and records it in the saved game. Update polls the shared
 * DashNetwork each frame and moves between states through gotoState, and KeyPressed drives the
 * user's choices. Render draws the scrollable text if it is set and the menu otherwise, plus
 * rising arrow decorations and a network icon. gotoState reads m_state as the previous state and
 * assigns the new one only at its end, so its cases can branch on where they came from. Every path
 * into the error state resets the saved game to the built-in tour.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class gs_Catalogue implements AppState, SPDefines {
	/*
	 GAME FLOW MODULE
	 */
	AppStateHandler m_handler;
	/**
	 * parseManifest keeps at most this value plus one entries; for example 2 allows manifest
	 * entries 0, 1 and 2.
	 */
	int			m_numPacksUnlocked;

	/*
	 DATA
	 */
	public class sManifestEntry {
		/**
		 * Shown as the menu item, and saved as the tour name when the download completes.
		 */
		String title;
		/**
		 * Path appended to serverURL; the pack's files are fetched from uri + "/metainfo.bin" and
		 * uri + "/" + index + ".bin".
		 */
		String uri;
	}

	/**
	 * Holds sManifestEntry objects in manifest order; menu item ids and m_selectedPackIdx are
	 * indices into it.
	 */
	Vector		m_manifest = new Vector();
	/**
	 * One connection shared by the manifest fetch and every pack file: poll() returning 100 means
	 * a fetch finished, -1 means it failed, and other values are taken as progress.
	 */
	DashNetwork	m_web = new DashNetwork();

	/**
	 * Read from the DOWNLOAD-PACK-URL app property; every request appends its path directly, so
	 * the value must end with its own separator.
	 */
	String serverURL;

	/*
	 GRAPHICS & ANIM
	 */
	DashImage	m_title;
	DashImage	m_arrows;

	/**
	 * Holds the menu and text, shrunk in the constructor to sit inside the frame border and below
	 * the logo.
	 */
	AEERect		m_contentArea = new AEERect();
	/**
	 * Strip to the right of the content where the arrow columns and the network icon are drawn.
	 */
	AEERect		m_arrowsArea = new AEERect();

	cPauseBorder m_style = new cPauseBorder("DOWNLOAD");
	/**
	 * Render draws m_dst whenever it is set and the menu only otherwise, so gotoState reveals the
	 * menu by clearing m_dst.
	 */
	DashMenu	m_menu;
	DashScrollableText m_dst;

	/**
	 * Values for m_state; after the constructor sets the first one, only gotoState changes it.
	 */
	public static final byte STATE_MANIFEST_GET	= 0;
	public static final byte STATE_CATALOGUE	= 1;
	public static final byte STATE_CONFIRM		= 2;
	public static final byte STATE_DOWNLOAD		= 3;
	public static final byte STATE_COMPLETE		= 4;
	public static final byte STATE_ERROR		= 5;

	byte		m_state;

	/**
	 * File count read from the pack's metainfo.bin; 0 means that file has not been read yet, which
	 * Update uses to decide what to fetch and how to treat the next finished fetch.
	 */
	public int		m_numFiles		= 0;
	/**
	 * Index of the next pack file to fetch; file i is stored in record 2 + i.
	 */
	public int		m_numDloaded	= 0;
	/**
	 * Set from poll() while a fetch runs and to 99 after a finished one; the next request goes out
	 * only when the freshly polled value is 99 and the connection is idle.
	 */
	public int		m_currentProgress = 0;

	/**
	 * Index into m_manifest of the chosen pack, taken from the menu result.
	 */
	int			m_selectedPackIdx;

	/**
	 * Spawn times of the arrows rising in the left and right columns; Render drops each one 3000
	 * after its spawn.
	 */
	Vector		m_arrowSpawn_L = new Vector();
	Vector		m_arrowSpawn_R = new Vector();
	/**
	 * Time of the last spawn roll, whether or not that roll added an arrow.
	 */
	long		m_lastArrowSpawn;

	/*
	 ===========================================================================================

	 INITIALIZATION & TERMINATION

	 ===========================================================================================
	 */
	public gs_Catalogue(int numPacksUnlocked, AppStateHandler handler)	{
		// Sets the handler and the Back soft key before anything else.
		init(handler);
		DashEngine.isMenu = true;

		m_numPacksUnlocked = numPacksUnlocked;

		m_title = DashResourceProvider.getImage(IMG_OUTLINE_ARROW);
		m_arrows = DashResourceProvider.getImage(IMG_OUTLINE_ARROW);

		m_lastArrowSpawn = 0;

		m_dst = null;
		m_menu = null;

		// Lower bound on the content width before the frame border is taken off.
		int minDX = 100;

		// The content sits 2 below the title image and ends 15 above the bottom; it is as wide as
		// the screen less two arrow widths and 4. For example a 176 wide screen with 20 wide
		// arrows gives dx 132, so the arrows strip starts at x 136 with width 40, room for the
		// left arrow at x and the right one at x + 20.
		m_contentArea.y = m_title.getHeight() + 2;
		m_contentArea.dy = DashResourceProvider.getScreenHeight() - m_contentArea.y - 15;
		m_contentArea.x = 4;
		m_contentArea.dx = DashResourceProvider.getScreenWidth() - (DashResourceProvider.getImage(IMG_OUTLINE_ARROW).getWidth() * 2 + 4);


		if (m_contentArea.dx < minDX)
			{ m_contentArea.dx = minDX; }

		// Starts as the whole screen, so y stays 0 and dy the screen height, which puts the
		// network icon at the bottom edge; only x and dx are narrowed.
		m_arrowsArea = new AEERect(0, 0, DashResourceProvider.getScreenWidth(), DashResourceProvider.getScreenHeight());
		// Computed before the border is taken off the content area, so the arrows start at the
		// outer edge of the frame.
		m_arrowsArea.x = m_contentArea.x + m_contentArea.dx;
		m_arrowsArea.dx = DashResourceProvider.getScreenWidth() - m_arrowsArea.x;

		int borderDX = DashResourceProvider.getImage(IMG_HELP_FRAME).getWidth();
		int borderDY = DashResourceProvider.getImage(IMG_HELP_FRAME).getHeight();

		// Insets the content by one frame width on each side, by the frame height plus the logo at
		// the top, and by one frame height at the bottom.
		m_contentArea.x += borderDX;
		m_contentArea.dx -= (borderDX * 2);

		m_contentArea.y += borderDY + DashResourceProvider.getImage(IMG_HELP_LOGO).getHeight();
		m_contentArea.dy -= (borderDY * 2 + DashResourceProvider.getImage(IMG_HELP_LOGO).getHeight());

		// Set directly rather than through gotoState, so the soft key keeps the Back label that
		// init set.
		m_state = STATE_MANIFEST_GET;

		serverURL = DashEngine.getAppProperty("DOWNLOAD-PACK-URL");
		// Starts the manifest fetch at once; Update collects the result while in
		// STATE_MANIFEST_GET.
		m_web.fetch(serverURL + "manifest.txt");

		// Render shows this wait text until the manifest has been handled.
		m_dst = new DashScrollableText(m_contentArea, m_style);
		m_dst.addText(GameDefines.GSC_DIAG_PLEASE_WAIT[DashResourceProvider.currentLanguage]);
	}


	/**
	 * Stores the handler that state changes and destroy requests go through, and labels the right
	 * soft key Back.
	 */
	public void init(AppStateHandler handler)	{
		m_handler = handler;
		DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage]);
	}


	/**
	 * Does not call init or start a fetch, so m_handler stays null until init is called.
	 */
	public gs_Catalogue ()	{}


	public void unload ()	{}

	/*
	 ===========================================================================================

	 STATE DRIVER

	 ===========================================================================================
	 */
	void gotoState (byte newState) {
		// The label is set before the switch; when COMPLETE fails to store, its nested ERROR call
		// sets it back to Back.
		if(newState == STATE_COMPLETE)
			DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_RESTART[DashResourceProvider.currentLanguage]);
		else
			DashEngine.setRightSoftKey(GameStrings.TXT_SOFTKEY_BACK[DashResourceProvider.currentLanguage]);

		switch(newState) {

		case gs_Catalogue.STATE_CATALOGUE:
		{
			// Coming back from CONFIRM keeps the same menu object and only drops the confirm text;
			// from any other state the menu is rebuilt from the manifest.
			if(m_state != STATE_CONFIRM) {

				if(m_menu != null) { 
					m_menu = null; 
				}
				if(m_dst != null) { 
					m_dst = null;
				}

				m_menu = new DashMenu(m_contentArea, m_style);

				for(int i=0; i < m_manifest.size(); i++) {
					sManifestEntry sme = (sManifestEntry)m_manifest.elementAt(i);
					// Each item's id is its manifest index, which HandleAction hands back as the
					// chosen pack.
					m_menu.addItem(sme.title, i);
				}

			} else {
				m_dst = null;
			}
		}
			break;

		case gs_Catalogue.STATE_CONFIRM:
		{ 
			// The confirm text reuses m_dst when set and is drawn in place of the menu, which
			// stays built for the way back.
			if(m_dst == null) { 
				// first time here
				m_dst = new DashScrollableText(m_contentArea, m_style); 
			}

			int cdp = DashEngine.m_savedGame.currDownloadPack;
			// The message differs depending on whether the chosen pack is the one already recorded
			// as downloaded. Saved pack numbers are list index + 1, as 0 is the built-in tour.
			if(m_selectedPackIdx + 1 == cdp) {
				m_dst.setText(GameDefines.GSC_DIAG_REPLACE_CONFIRM[DashResourceProvider.currentLanguage]);
			} else {
				m_dst.setText(GameDefines.GSC_DIAG_OVERWRITE_CONFIRM[DashResourceProvider.currentLanguage]);
			}
		}
			break;


		case gs_Catalogue.STATE_DOWNLOAD:
		{
			// reset download variables, and drop the error a cancelled download left behind
			m_web.error();
			m_numFiles = 0;
			m_numDloaded = 0;
			m_currentProgress = 0;

			// m_dst is always set here, because DOWNLOAD is entered only from CONFIRM, which
			// creates it.
			m_dst.setText(GameDefines.GSC_DIAG_BUSY_DOWNLOADING[DashResourceProvider.currentLanguage]);
		}
			break;

		case gs_Catalogue.STATE_COMPLETE:
		{
			// update saved data with new tour
			SaveGame pSG = DashEngine.m_savedGame;

			// The pack and tour name are saved only after every file has been stored. The pack is
			// saved as list index + 1, as 0 means the built-in tour.
			DashEngine.dlPack = pSG.currDownloadPack = m_selectedPackIdx + 1;

			// The manifest title becomes the saved tour name.
			pSG.tourName = ((sManifestEntry)m_manifest.elementAt(m_selectedPackIdx)).title;

			try {
				// Record 0 holds the serialized saved game; a false return is turned into an
				// exception so both kinds of failure take the catch path.
				if (!DashStorage.storeData(0, pSG.serialize()))
					throw new Exception(DashError.getError());
			} catch (Throwable e) {
				DashError.setError("error storing save data" + e.toString());
				m_web.setError("FILE");
				// Storing failed, so the error state is entered instead, and it stays.
				gotoState(STATE_ERROR);
				return;
			}


			m_dst.setText(GameDefines.GSC_DIAG_DOWNLOAD_COMPLETE[DashResourceProvider.currentLanguage]);
		}
			break;

		case gs_Catalogue.STATE_ERROR:
		{
			if(m_menu != null) {
				m_menu = null;
			}

			if(m_dst == null) { m_dst = new DashScrollableText(m_contentArea, m_style); }

			// Only the exact string FILE selects the storage message; NETWORK or any other value
			// shows the network message.
			if (m_web.error().equals("FILE"))
				{ m_dst.setText(GameDefines.GSC_DIAG_FILE_ERROR[DashResourceProvider.currentLanguage]); }
			else
				{ m_dst.setText(GameDefines.GSC_DIAG_NET_ERROR[DashResourceProvider.currentLanguage]); }

			// revert to default
			DashEngine.m_savedGame.currDownloadPack = 0;
			DashEngine.dlPack = 0;
			gs_FTI.songSetup();

			try {
				DashStorage.storeData(0, DashEngine.m_savedGame.serialize());
			} catch (Throwable e) {
				DashError.setError("error storing save data" + e.toString());
				// A failed save shows the storage error in this same state.
				m_dst.setText(GameDefines.GSC_DIAG_FILE_ERROR[DashResourceProvider.currentLanguage]);
			}
		} // END CASE		
			break;
		}

		// Assigned last so the cases above can still see the previous state; the nested ERROR call
		// in COMPLETE returns before reaching this line.
		m_state = newState;
	}


	/*
	 ===========================================================================================

	 RENDER

	 ===========================================================================================
	 */
	void drawArrow(long dt, int x, int frame) {

	}


	/*
	 ===========================================================================================

	 DATA PROCESSING

	 ===========================================================================================
	 */
	boolean parseManifest(byte[] buffer) {
		// Clears earlier entries so a reparse starts empty. The manifest is text: a "numFiles"="N"
		// line, then one line per pack holding a quoted title, a single separator character and a
		// quoted uri.
		m_manifest.removeAllElements();

		int		tokenStart = 0, tokenEnd = 0;
		String	data = new String(buffer);


		// find numFiles token
		int numFilesToken = data.indexOf("\"numFiles\"=");
		// A missing count rejects the manifest, which Update reports with the NETWORK error
		// string.
		if(numFilesToken == -1) return false;

		// With "numFiles"="3" at index 0, the value's opening quote is at 11, so this gives 12,
		// the first digit; the closing quote at 13 makes deltaCH 1.
		numFilesToken += 12; // identifier + separator + opening quote

		int deltaCH = data.indexOf('\"', numFilesToken) - numFilesToken;
		// A value over 256 characters rejects the whole manifest; the same limit applies to every
		// title and uri below.
		if(deltaCH > 256) return false;

		// Continuing the example, buffIter becomes 15, past the closing quote at 13 and one more
		// character (the CR of a CRLF ending), and the LF after it is then skipped; with a bare LF
		// ending it lands on the next opening quote instead.
		int numFiles = Integer.parseInt(data.substring(numFilesToken, numFilesToken + deltaCH));

		// increment buffIter
		int buffIter = numFilesToken + deltaCH + 2;

		// skip CR/LF characters
		if(data.charAt(buffIter) == '\r' || data.charAt(buffIter) == '\n')
			buffIter++;

		// read title/uri pairs until all files are read or the unlocked pack limit is reached
		for(int i=0; i < numFiles && i <= m_numPacksUnlocked; i++) {
			// Reads at most numFiles entries and stops after index m_numPacksUnlocked, so packs
			// past the unlocked count never reach the menu.
			sManifestEntry entry = new sManifestEntry();

			// parse tour title
			// skip opening quote
			tokenStart = buffIter+1;
			// The title runs from after its opening quote up to the next quote.
			tokenEnd = data.indexOf('\"', tokenStart);

			deltaCH = tokenEnd - tokenStart;
			if(deltaCH > 256) return false; 

			entry.title = data.substring(tokenStart,tokenEnd);

			// increment buffIter
			buffIter = tokenStart + deltaCH + 1 + 1; // ++ after +CH.size() to pass over quote

			// parse tour uri
			tokenStart = buffIter+1;
			// buffIter was left two past the title's closing quote, skipping it and the separator,
			// and +1 here skips the uri's opening quote, so exactly one character must separate
			// the two quoted fields.
			tokenEnd = data.indexOf('\"', tokenStart);

			deltaCH = tokenEnd - tokenStart;
			if(deltaCH > 256) return false; 

			entry.uri = data.substring(tokenStart, tokenEnd);

			// increment buffIter
			buffIter = tokenStart + deltaCH + 2; // ++ after +CH.size() to pass over quote

			// skip out CR/LF characters
			if(data.charAt(buffIter) == '\r' || data.charAt(buffIter) == '\n')
				buffIter++;

			// Entries are appended in manifest order, which the menu ids rely on.
			m_manifest.addElement(entry);
		}

		return true;
	}


	/*
	 ===========================================================================================

	 UPDATE

	 ===========================================================================================
	 */
	public void Update () {
		long currTime = DashResourceProvider.getAppTime();

		// Rows of arrows that fit above the soft key bar; rolls are spaced so a column can hold
		// about one arrow per row over the 3000 rise. For example a 208 high screen, a 14 high
		// font and 24 high arrows give 192 / 24 = 8 rows, so one roll every 375.
		int numRows = (DashResourceProvider.getScreenHeight() - (DashEngine.softkeyFont.getHeight() + 2)) / m_arrows.getHeight();

		if(currTime - m_lastArrowSpawn > 3000 / numRows) {
			// spawn some arrows (left, right, both or none)
			int spawn = DashResourceProvider.getRand(0, 3);

			// Case 3 adds nothing, so a roll can leave both columns unchanged.
			switch(spawn) {
			case 0:
				m_arrowSpawn_L.addElement(new Long(currTime));
				break;
			case 1:
				m_arrowSpawn_R.addElement(new Long(currTime));
				break;
			case 2:
				m_arrowSpawn_L.addElement(new Long(currTime));
				m_arrowSpawn_R.addElement(new Long(currTime));
				break;
			case 3:
				break;
			}

			// Updated after every roll, including empty ones, so rolls keep a steady pace.
			m_lastArrowSpawn = currTime;
		}

		// Both widgets animate whenever they are set, whatever the state.
		if(m_dst != null)
			m_dst.Update();

		if(m_menu != null)
			m_menu.updateAnim();

		switch(m_state) {
		case gs_Catalogue.STATE_MANIFEST_GET:
			// A finished manifest is parsed; if parsing fails, the NETWORK string is set so the
			// error screen shows the network message.
			if(m_web.poll() == 100) { // buffer to manifest
				if (parseManifest(m_web.data())) {
					gotoState(STATE_CATALOGUE);
				} else {
					m_web.setError("NETWORK");
					gotoState(STATE_ERROR);
				}
			} else if (m_web.poll() == -1) {
				gotoState(STATE_ERROR);
			}
			break;

		case gs_Catalogue.STATE_DOWNLOAD:
			try {
				if(m_web.poll() == 100) {
					// With no count yet, the finished fetch is metainfo.bin, whose second int is
					// the number of pack files.
					if(m_numFiles == 0) {
						byte[] b = m_web.data();
						DataInputStream in = new DataInputStream( new ByteArrayInputStream(b));

						// skip leading int
						in.readInt();

						m_numFiles = in.readInt();

						m_currentProgress = 99;

						in.close();
						b = null;
						in = null;
					} else {
						// buffer these data to selected tour
						try {
							byte[] b = m_web.data();

							// File i of the pack goes to record 2 + i; a false return and a throw
							// both set the FILE error and enter ERROR.
							if (!DashStorage.storeData(2+m_numDloaded, b)) {
								m_web.setError("FILE");
								gotoState(STATE_ERROR);
							}

						} catch (Throwable t) {
							m_web.setError("FILE");
							gotoState(STATE_ERROR);
						}

						// The count still advances after a failed store, but only a download that
						// has not switched to ERROR can complete.
						m_numDloaded++;
						m_currentProgress = 99;

						if(m_state == STATE_DOWNLOAD && m_numDloaded >= m_numFiles)
							gotoState(STATE_COMPLETE);
					}
				} else if (m_web.poll() == -1) {
					gotoState(STATE_ERROR);
				} else {
					// Any other poll value is treated as progress.
					m_currentProgress = m_web.poll();
					if(!m_web.active() && m_currentProgress == 99) { // intermediate progress
						if(m_numFiles == 0) {
							// fetch file count from /metainfo.bin
							m_web.fetch(serverURL + ((sManifestEntry)m_manifest.elementAt(m_selectedPackIdx)).uri + "/metainfo.bin");				
						}
						else if (m_numDloaded < m_numFiles) {
							// fetch current file index
							m_web.fetch(serverURL + ((sManifestEntry)m_manifest.elementAt(m_selectedPackIdx)).uri + "/" + m_numDloaded + ".bin");
						} else if(m_numDloaded >= m_numFiles) {
							// Second route to COMPLETE, for when the idle branch finds every file
							// already stored.
							gotoState(STATE_COMPLETE);
						}
					}
				}
			} catch (Throwable t) {
				// A short or malformed file ends the download with the network error.
				m_web.setError("NETWORK");
				gotoState(STATE_ERROR);
			}
			break;

		}


	}


	/*
	 ===========================================================================================

	 HANDLERS

	 ===========================================================================================
	 */
	public void Pause () {
		// Pausing mid-download abandons it: the connection is cancelled, the save reverts to the
		// built-in tour and is stored, and the error screen shows the network message. A failed
		// store is ignored here; the ERROR state stores the save again.
		if(m_state == STATE_DOWNLOAD) {
			m_web.cancel();
			DashEngine.m_savedGame.tourName = GameStrings.NATIONALTOUR[DashResourceProvider.currentLanguage];
			DashEngine.m_savedGame.currDownloadPack = 0;
			DashEngine.dlPack = 0;

			try {
				DashStorage.storeData(0, DashEngine.m_savedGame.serialize());
			} catch (Throwable e) {}

			m_web.setError("NETWORK");

			gotoState(STATE_ERROR);
		}
	}


	public void Resume () {}


	public void Render(Graphics g) {
		long currTime = DashResourceProvider.getAppTime();

		// Each left arrow rises from the bottom edge to the top over 3000 after its spawn; at dt
		// 1500 on a 200 high screen, y is 200 - 200 * 1500 / 3000 = 100. Expired arrows are
		// removed and i is stepped back so the next element is not skipped.
		for(int i=0; i < m_arrowSpawn_L.size(); i++) {
			long dt = currTime - ((Long)m_arrowSpawn_L.elementAt(i)).longValue();

			if(dt > 3000) {
				m_arrowSpawn_L.removeElementAt(i);
				i--;
			} else {
				int y = DashResourceProvider.getScreenHeight();
				y -= (DashResourceProvider.getScreenHeight() * dt / 3000);

				m_arrows.draw(g, m_arrowsArea.x, y, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Same for the right column, one arrow width further right and drawn with frame 1.
		for(int i=0; i < m_arrowSpawn_R.size(); i++) {
			long dt = currTime - ((Long)m_arrowSpawn_R.elementAt(i)).longValue();

			if(dt > 3000) {
				m_arrowSpawn_R.removeElementAt(i);
				i--;
			} else {
				int y = DashResourceProvider.getScreenHeight();
				y -= (DashResourceProvider.getScreenHeight() * dt / 3000);

				m_arrows.draw(g, m_arrowsArea.x + m_arrows.getWidth(), y, 1, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Text takes priority over the menu; only one of them is drawn per frame.
		if(m_dst != null)
			m_dst.Draw(g);
		else if(m_menu != null)
			m_menu.draw(g, Graphics.HCENTER | Graphics.VCENTER);

		DashResourceProvider.getFont(FONT_RABBIT);

		switch(m_state) {
		case gs_Catalogue.STATE_MANIFEST_GET:
		case gs_Catalogue.STATE_DOWNLOAD:
			// The network icon shows only in the two fetching states, at the bottom of the arrows
			// strip, animated by absolute app time.
			drawNetLoadIcon(g, m_arrowsArea.x, m_arrowsArea.y + m_arrowsArea.dy - DashResourceProvider.getImage(IMG_NET_ANIM).getHeight(), DashResourceProvider.getAppTime());
		}
	}


	public boolean KeyPressed (int Key) {
		switch(m_state) {
		case gs_Catalogue.STATE_MANIFEST_GET:
			// The right soft key is Back everywhere in this state machine.
			if(Key == DashEngine.KEY_SOFTRIGHT) {
				m_web.cancel();
				// Leaving during the manifest fetch cancels it first.
				m_handler.RequestStateChange("gs_mainMenu");
				return true;
			}
			break;

		case gs_Catalogue.STATE_CATALOGUE:
			if(Key == DashEngine.KEY_SOFTRIGHT) {
				m_handler.RequestStateChange("gs_mainMenu");
				return true;
			} else if(DashEngine.avk_ok(Key)) {
				int result = m_menu.HandleAction(Key);
				if(result != -1) {
					m_selectedPackIdx = result;
					gotoState(STATE_CONFIRM);
				}
				return true;
			}
			break;

		case gs_Catalogue.STATE_CONFIRM:
			if(Key == DashEngine.KEY_SOFTRIGHT) {
				// Back from the confirmation returns to the menu kept from before.
				gotoState(STATE_CATALOGUE);
				return true;
			} else if(DashEngine.avk_ok(Key)) {
				gotoState(STATE_DOWNLOAD);
				return true;
			}
			break;

		case gs_Catalogue.STATE_DOWNLOAD:
			// Cancelling a download reverts and stores the save like Pause does, but returns to a
			// rebuilt catalogue instead of the error screen.
			if(Key == DashEngine.KEY_SOFTRIGHT) {
				m_web.cancel();
				DashEngine.m_savedGame.currDownloadPack = 0;
				DashEngine.dlPack = 0;
				DashEngine.m_savedGame.tourName = GameStrings.NATIONALTOUR[DashResourceProvider.currentLanguage];
				gs_FTI.songSetup();

				try {
					DashStorage.storeData(0, DashEngine.m_savedGame.serialize());
				} catch (Throwable e) {}

				gotoState(STATE_CATALOGUE);
				return true;
			}
			break;
		case gs_Catalogue.STATE_COMPLETE:
			if(Key == DashEngine.KEY_SOFTRIGHT || DashEngine.avk_ok(Key)) {
				// Both OK and the Restart soft key request destroy rather than a return to the
				// main menu.
				m_handler.RequestDestroy();
				return true;
			}
			break;

		case gs_Catalogue.STATE_ERROR:
			if(Key == DashEngine.KEY_SOFTRIGHT || DashEngine.avk_ok(Key)) {
				m_handler.RequestStateChange("gs_mainMenu");
				return true;
			}
			break;

		default:
			// unknown state, return to mainmenu
			m_handler.RequestStateChange("gs_mainMenu");
			return true;
		} // end STATE SWITCH

		// Keys not handled above are passed to the menu and the text, and are reported as not
		// handled.
		if(m_menu != null)
			m_menu.HandleAction(Key);

		if(m_dst != null)
			m_dst.HandleAction(Key);

		return false;
	}

	public boolean KeyReleased (int Key) {
		return true;  // trap key released
	}

	/**
	 * Uses a frame sequence that runs 0, 1, 2, 3 and back, 200 per step over 7 entries; deltaT
	 * 1700 gives 1700 / 200 = 8, and 8 % 7 = 1, so frame 1. The caller passes absolute app time.
	 */
	public static void drawNetLoadIcon(Graphics g, int x, int y, long deltaT) {
		DashImage img = DashResourceProvider.getImage(IMG_NET_ANIM);
		int frames[] = {0, 1, 2, 3, 2, 1, 0};
		int frameSpeed = 200; // delta t
		int frame = (int)(deltaT / frameSpeed % frames.length);

		img.draw(g, x, y, frames[frame], Graphics.TOP | Graphics.LEFT);
	}

}
