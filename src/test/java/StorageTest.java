/*
 * Exercises the storage layer and related helpers. Saved names must come back as saved, with a
 * 20-character name cut to 16. Deleted pages must be writable again, and stores must be left
 * closed even when a write fails for lack of room. A palette swap must recolour only the matching
 * colour. Unloading an image must lower the pixel count. A second network fetch must replace one
 * still running.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.RecordStoreManager;

import com.sun.net.httpserver.HttpServer;

/** Saves, storage pages, palette swaps and downloads. */
public class StorageTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.boot();
	}

	@Test
	public void namesComeBackAsTheyWereSaved() throws Exception {
		SaveGame sg = new SaveGame();
		sg.name = "Ann Lee";
		sg.regName = "Abcdefghijklmnopqrst";
		sg.pwd = "a b";
		sg.tourName = "Harbor Tour";
		sg.grades[1][2][3][1] = 5;
		SaveGame back = new SaveGame();
		back.unserialize(sg.serialize());
		assertEquals("Ann Lee", back.name);
		assertEquals("Abcdefghijklmnop", back.regName);
		assertEquals("a b", back.pwd);
		assertEquals(5, back.grades[1][2][3][1]);
		// A non-ASCII character must survive a round trip through page 6.
		assertTrue(DashStorage.storeString(6, "Zoë"));
		assertEquals("Zoë", DashStorage.loadString(6));
	}

	@Test
	public void aDeletedPageCanBeWrittenAgainAndStoresAreClosed() throws Exception {
		assertTrue(DashStorage.storeInt(5, 1));
		DashStorage.deleteFile(5);
		assertFalse(DashStorage.checkFile(5));
		assertTrue(DashStorage.storeInt(5, 2));
		assertEquals(2, DashStorage.loadInt(5));

		DashStorage.deleteFile(40); // never written
		// The RMS delete fails on a store that is absent or still open, so this passes only if
		// storage left the store closed.
		RecordStore.deleteRecordStore("rmsrr2");

		RecordStoreManager before = Phone.common.getRecordStoreManager();
		DownloadTest.Storage full = new DownloadTest.Storage();
		// Zero room makes every write fail, and storeInt must then return false rather than throw.
		full.room = 0;
		Phone.common.setRecordStoreManager(full);
		try {
			assertFalse(DashStorage.storeInt(50, 1));
			RecordStore.deleteRecordStore("rmsrr3");
		} finally {
			// Restored in finally so that later tests get normal storage back.
			Phone.common.setRecordStoreManager(before);
		}
	}

	@Test
	public void aPaletteSwapRecoloursTheImage() {
		// One pair maps 0x00FF00 to 0xFFFF00. The asserts expect the middle pixel recoloured and
		// the red and blue pixels left unchanged.
		Image img = FS.paletteSwap(new colorPair[] {new colorPair(0, 0x00FF00, 0xFFFF00)}, "/palette.png");
		assertEquals(0xFF0000, EngineTest.pixel(img, 0, 0));
		assertEquals(0xFFFF00, EngineTest.pixel(img, 1, 0));
		assertEquals(0x0000FF, EngineTest.pixel(img, 2, 0));

		FS.getImageRaw(107);
		long loaded = FS.pixelsLoaded;
		FS.unloadResource(107);
		// Unloading resource 107 must drop the loaded pixel count by exactly 64.
		assertEquals(loaded - 64, FS.pixelsLoaded);
	}

	@Test
	public void aNewFetchReplacesTheOneUnderWay() throws Exception {
		// Port 0 lets the system pick a free port, which is read back on the next lines.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/slow", e -> {
			try {
				// The delay makes the slow reply arrive after the second fetch has started.
				Thread.sleep(500);
			} catch (InterruptedException ie) {
			}
			e.sendResponseHeaders(200, 4);
			OutputStream o = e.getResponseBody();
			o.write("slow".getBytes());
			o.close();
		});
		s.createContext("/fast", e -> {
			e.sendResponseHeaders(200, 4);
			OutputStream o = e.getResponseBody();
			o.write("fast".getBytes());
			o.close();
		});
		s.start();
		try {
			String url = "http://127.0.0.1:" + s.getAddress().getPort();
			final DashNetwork net = new DashNetwork();
			net.fetch(url + "/slow");
			assertTrue(net.active());
			net.fetch(url + "/fast");
			// The test treats 100 as finished and -1 as failed.
			Phone.until("the download", 5000, () -> net.poll() == 100 || net.poll() == -1);
			assertEquals(100, net.poll());
			assertEquals("fast", new String(net.data()));
			// Waiting past the slow reply's 500 ms checks that the replaced fetch leaves behind no
			// error, no data and no active download.
			Thread.sleep(1000);
			assertNull(net.error());
			assertNull(net.data());
			assertFalse(net.active());
		} finally {
			s.stop(0);
		}
	}
}
