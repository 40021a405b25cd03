/*
 * Runs the tour download against a python3 http.server serving stubs/catalogue on a free local
 * port, with DOWNLOAD-PACK-URL pointed at it. Some tests drive gs_Catalogue through the running
 * game; others build one and call Update and KeyPressed themselves, so each download step happens
 * on the test's thread. The checks follow the screen's states (manifest fetch, catalogue, confirm,
 * download, complete or error), DashEngine.dlPack and the dialog text. Tests that change the URL
 * or the record store manager set them back in finally, since the device and server are shared.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import com.sun.net.httpserver.HttpServer;

/** The tour download, against the stand-in catalogue in stubs/catalogue. */
public class DownloadTest {
	/**
	 * One server process and port for the whole class. Later tests point the URL back at this
	 * port.
	 */
	static Process server;
	static int port;

	/**
	 * Binding port 0 makes the OS pick a port, which is closed and returned. It is used to start
	 * the server and, in the server-down test, as an address where nothing listens.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		port = freePort();
		// start returns before the server listens; its output goes to target/catalogue.log.
		server = new ProcessBuilder("python3", "-m", "http.server", "" + port, "--bind", "127.0.0.1",
				"--directory", "stubs/catalogue").redirectErrorStream(true).redirectOutput(new File("target/catalogue.log")).start();
		// Tries a plain socket connect every 50 ms, for up to 10 s, until the server accepts.
		Phone.until("the catalogue server", 10000, () -> {
			try {
				new Socket("127.0.0.1", port).close();
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		// device creates Phone.common, so it must run before setAppProperty. It returns at once if
		// the device already exists.
		Phone.device();
		// The URL ends in a slash because the game adds paths such as manifest.txt to it, as the
		// serve-based test shows.
		Phone.common.setAppProperty("DOWNLOAD-PACK-URL", "http://localhost:" + port + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** DOWNLOAD, OK on the notice, and the tour list once it has come. */
	static gs_Catalogue catalogue(Phone p) throws Exception {
		// From item 0, two UPs wrap to the DOWNLOAD entry. FIRE shows a notice and the second FIRE
		// accepts it.
		p.press(Phone.UP, Phone.UP, Phone.FIRE);
		p.waitFor(gs_TextDisplay.class);
		p.press(Phone.FIRE);
		final gs_Catalogue c = (gs_Catalogue) p.waitFor(gs_Catalogue.class);
		// Leaving STATE_MANIFEST_GET means either the list arrived (STATE_CATALOGUE) or the fetch
		// failed (STATE_ERROR).
		Phone.until("the tour list", 5000, () -> c.m_state != gs_Catalogue.STATE_MANIFEST_GET);
		return c;
	}

	@Test
	public void downloadedTourIsPlayedAfterTheNextStart() throws Exception {
		Phone p = Phone.boot();
		final gs_Catalogue c = catalogue(p);
		assertEquals(gs_Catalogue.STATE_CATALOGUE, c.m_state);
		assertEquals(1, c.m_menu.menuItems.size());
		p.press(Phone.FIRE);
		assertEquals(gs_Catalogue.STATE_CONFIRM, c.m_state);
		assertTrue(GameDefines.GSC_DIAG_OVERWRITE_CONFIRM[0].startsWith(c.m_dst.m_text[0]));
		p.press(Phone.FIRE);
		Phone.until("the download", 10000, () -> c.m_state == gs_Catalogue.STATE_COMPLETE);
		assertEquals(1, DashEngine.dlPack);
		p.press(Phone.FIRE);
		assertTrue(p.closed());

		p = Phone.restart();
		// Phone.restart resets DashEngine's statics. The pack number and the new first song name
		// can only come from storage.
		assertEquals(1, DashEngine.m_savedGame.currDownloadPack);
		assertEquals("Harbor Lights", DashEngine.m_songs[0].songName);
		p.songSelect(0);
		p.press(Phone.FIRE);
		gs_mainGame g = p.song();
		// Record 2 + resID holds the downloaded song, which must differ from the built-in resource
		// with the same ID.
		assertArrayEquals(DashStorage.loadData(2 + g.m_currSong.resID), g.preloadedsong);
		assertFalse(java.util.Arrays.equals(DashResourceProvider.getBinary(g.m_currSong.resID), g.preloadedsong));
		DataInputStream chart = new DataInputStream(new ByteArrayInputStream(DashStorage.loadData(2 + g.m_currSong.bin_resID_LG)));
		// The chart's first 16 bytes are skipped. The 32-bit value after them must equal the tick
		// of the song's second timing event.
		chart.skipBytes(16);
		assertEquals(g.read32(chart), g.timedata[1].tick);
		p.play(0);
		assertTrue(DashEngine.m_resultsData.grade <= 1);
		// The first grade index is the pack, so the result lands in pack 1. Pack 0's slot keeps
		// its unplayed 7.
		assertEquals(DashEngine.m_resultsData.grade, DashEngine.m_savedGame.grades[1][0][0][0]);
		assertEquals(7, DashEngine.m_savedGame.grades[0][0][0][0]);
	}

	@Test
	public void backDuringTheDownloadCancelsIt() throws Exception {
		Phone p = Phone.boot();
		gs_Catalogue c = catalogue(p);
		p.press(Phone.FIRE);
		// Confirm and cancel arrive with no frames between them, so the cancel hits a download
		// that has just begun.
		p.quick(Phone.FIRE, Phone.SOFT_RIGHT);
		Thread.sleep(300);
		assertEquals(gs_Catalogue.STATE_CATALOGUE, c.m_state);
		assertEquals(0, DashEngine.dlPack);
		assertEquals("Neon Drive", DashEngine.m_songs[0].songName);
	}

	@Test
	public void withTheServerDownTheNetworkErrorShows() throws Exception {
		Phone p = Phone.boot();
		// A port with nothing listening makes the manifest fetch fail. finally restores the server
		// URL for the tests after this one.
		Phone.common.setAppProperty("DOWNLOAD-PACK-URL", "http://localhost:" + freePort() + "/");
		try {
			gs_Catalogue c = catalogue(p);
			assertEquals(gs_Catalogue.STATE_ERROR, c.m_state);
			assertTrue(GameDefines.GSC_DIAG_NET_ERROR[0].startsWith(c.m_dst.m_text[0]));
		} finally {
			Phone.common.setAppProperty("DOWNLOAD-PACK-URL", "http://localhost:" + port + "/");
		}
		p.press(Phone.FIRE);
		p.waitFor(gs_mainMenu.class);
		assertEquals("Neon Drive", DashEngine.m_songs[0].songName);
	}

	/** A catalogue screen run by the test alone: each step of its download is one Update. */
	static gs_Catalogue standalone() throws Exception {
		// Built outside the engine, this screen advances only when the test calls Update. The two
		// SELECTs pick the single tour and confirm the overwrite.
		final gs_Catalogue c = new gs_Catalogue(0, null);
		Phone.until("the tour list", 5000, () -> {
			c.Update();
			return c.m_state == gs_Catalogue.STATE_CATALOGUE;
		});
		c.KeyPressed(DashEngine.KEY_SELECT);
		c.KeyPressed(DashEngine.KEY_SELECT);
		assertEquals(gs_Catalogue.STATE_DOWNLOAD, c.m_state);
		return c;
	}

	@Test
	public void aCancelledDownloadCanBeChosenAgain() throws Exception {
		Phone.boot();
		final gs_Catalogue c = standalone();
		// Cancelling returns to the list; choosing the same tour again must still run through to
		// STATE_COMPLETE.
		c.KeyPressed(DashEngine.KEY_SOFTRIGHT);
		assertEquals(gs_Catalogue.STATE_CATALOGUE, c.m_state);
		c.KeyPressed(DashEngine.KEY_SELECT);
		c.KeyPressed(DashEngine.KEY_SELECT);
		Phone.until("the download", 10000, () -> {
			c.Update();
			return c.m_state != gs_Catalogue.STATE_DOWNLOAD;
		});
		assertEquals(gs_Catalogue.STATE_COMPLETE, c.m_state);
	}

	/** Storage that can be made to run out of room, as a phone's can. */
	static class Storage extends MemoryRecordStoreManager {
		/**
		 * A negative value leaves free space to the in-memory store. Zero or more caps what every
		 * store reports as available.
		 */
		int room = -1;

		public int getSizeAvailable(RecordStoreImpl rs) {
			return room >= 0 ? room : super.getSizeAvailable(rs);
		}
	}

	@Test
	public void whenTheLastFileOrTheTourCannotBeStoredTheDownloadFails() throws Exception {
		Phone.boot();
		RecordStoreManager before = Phone.common.getRecordStoreManager();
		// no room at all for the last file; room for the last file, not for the save after it
		for (final int room : new int[] {0, 1000}) {
			final Storage storage = new Storage();
			Phone.common.setRecordStoreManager(storage);
			try {
				final gs_Catalogue c = standalone();
				Phone.until("the download", 10000, () -> {
					// Room is cut only once the last file's fetch polls at 100, just before the
					// Update that stores it. Earlier files still save normally.
					if (c.m_numFiles > 0 && c.m_numDloaded == c.m_numFiles - 1 && c.m_web.poll() == 100)
						storage.room = room;
					c.Update();
					return c.m_state != gs_Catalogue.STATE_DOWNLOAD;
				});
				assertEquals(gs_Catalogue.STATE_ERROR, c.m_state);
				assertEquals(0, DashEngine.dlPack);
				assertTrue(GameDefines.GSC_DIAG_FILE_ERROR[0].startsWith(c.m_dst.m_text[0]));
			} finally {
				// Puts back the manager that boot set up, so later tests have normal storage.
				Phone.common.setRecordStoreManager(before);
			}
		}
	}

	/** A catalogue server of the test's own, serving the given bodies at the given paths. */
	static HttpServer serve(String... pathsAndBodies) throws Exception {
		// Port 0 lets the OS choose. Arguments come as path, body pairs, and ISO-8859-1 turns each
		// character into one byte.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (int i = 0; i < pathsAndBodies.length; i += 2) {
			final byte[] body = pathsAndBodies[i + 1].getBytes("ISO-8859-1");
			s.createContext(pathsAndBodies[i], e -> {
				// The exact body length is declared, so each reply is a fixed-length 200 response.
				e.sendResponseHeaders(200, body.length);
				OutputStream o = e.getResponseBody();
				o.write(body);
				o.close();
			});
		}
		s.start();
		return s;
	}

	@Test
	public void aBadManifestOrTourFileShowsTheNetworkError() throws Exception {
		Phone.boot();
		// The bad manifest has no quoted key lines. The short one lists one tour whose
		// metainfo.bin is only 4 bytes, so reading it fails.
		HttpServer s = serve("/bad/manifest.txt", "no tours here\r\n",
				"/short/manifest.txt", "\"numFiles\"=\"1\"\r\n\"Short Tour\"=\"t\"\r\n", "/short/t/metainfo.bin", "1234");
		String url = "http://127.0.0.1:" + s.getAddress().getPort();
		try {
			Phone.common.setAppProperty("DOWNLOAD-PACK-URL", url + "/bad/");
			final gs_Catalogue bad = new gs_Catalogue(0, null);
			Phone.until("the tour list", 5000, () -> {
				bad.Update();
				return bad.m_state != gs_Catalogue.STATE_MANIFEST_GET;
			});
			assertEquals(gs_Catalogue.STATE_ERROR, bad.m_state);

			Phone.common.setAppProperty("DOWNLOAD-PACK-URL", url + "/short/");
			final gs_Catalogue c = standalone();
			Phone.until("the download to fail", 5000, () -> {
				c.Update();
				return c.m_state != gs_Catalogue.STATE_DOWNLOAD;
			});
			assertEquals(gs_Catalogue.STATE_ERROR, c.m_state);
			assertTrue(GameDefines.GSC_DIAG_NET_ERROR[0].startsWith(c.m_dst.m_text[0]));

			String many = "\"numFiles\"=\"12\"\r\n";
			for (int i = 0; i < 12; i++)
				many += "\"Tour " + i + "\"=\"t" + i + "\"\r\n";
			// parseManifest is called directly here, and all twelve entries must be kept.
			gs_Catalogue all = new gs_Catalogue(11, null);
			assertTrue(all.parseManifest(many.getBytes()));
			assertEquals(12, all.m_manifest.size());
		} finally {
			Phone.common.setAppProperty("DOWNLOAD-PACK-URL", "http://localhost:" + port + "/");
			// Stops the test's own server at once, with no delay for open exchanges.
			s.stop(0);
		}
	}
}
