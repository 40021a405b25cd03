/*
 * Loads a packed resource table from a header stream, then serves images and parsed metadata by
 * numeric id, caching each decoded image in its table node and evicting the least recently used
 * recyclable entries when image creation fails. getImageRaw is the central path: findFile locates
 * the node, a shared tick counter stamps its use, and the image is built either directly or
 * through paletteSwap, which patches a PNG's palette chunk in memory. loadFS must run before any
 * lookup, since findFile returns null while the table is absent. Palette swap requests live in a
 * shared list that invalidates cached images on every change. A second part stores byte pages in
 * record stores, fifteen per store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// memory and file control system for loading image data from rom

public class FS
{
	/**
	 * Tags that select how loadFS parses each metadata entry; values other than these are skipped
	 * with only their type word consumed.
	 */
	protected static final int METATYPE_INT				= 0;
	protected static final int METATYPE_STRING			= 1;
	protected static final int METATYPE_INT_ARRAY		= 2;
	protected static final int METATYPE_CLASS_IMAGESLICE= 3;
	protected static final int METATYPE_CLASS_ANIMATION	= 4;

	protected static final int FSNT_VOID			= 0;
	protected static final int FSNT_DATA			= 1;
	protected static final int FSNT_IMAGE			= 2;
	protected static final int FSNT_SOUND			= 3;
	protected static final int FSNT_FONT			= 4;
	protected static final int FSNT_STRING			= 5;
	protected static final int FSNT_STRARRAY		= 6;
	
	/**
	 * Running total of width times height over images cached in nodes, raised on load and lowered
	 * on eviction or unload.
	 */
	protected static long pixelsLoaded = 0;

	private static Class m_class = null;
	/**
	 * Lazily resolves the MIDlet class once and uses it only as the anchor for
	 * getResourceAsStream, so resource names beginning with a slash resolve from the jar root.
	 */
	private static Class get_class()
	{
		if( m_class == null )
		{
			try{ m_class = Class.forName( "javax.microedition.midlet.MIDlet" ); }
			catch( Exception ex ){ ex.printStackTrace(); }
		}
		return m_class;
	}

	public static int[] crcTable = new int[256];
	static {
	    // Builds the standard reflected CRC-32 table used by PNG chunk checksums; paletteSwap
	    // needs it to rewrite the palette chunk's CRC after editing it.
	    for (int n = 0; n < 256; n++)
	    {
	        int c = n;
	        for (int k = 0; k < 8; k++) {
	            if ((c & 1) != 0)
	                c = 0xedb88320 ^ (c >>> 1);
	            else
	                c = c >>> 1;
	        }
	        crcTable[n] = c;
	    }
	}
	
	/**
	 * One table entry; offset, length and unused come straight from the header, while data,
	 * rawObject and dashObject are caches that eviction and unload clear.
	 */
	protected static class FSNode
	{
		int id;
		int offset;
		int length;
		int unused;
		int type;
		/**
		 * Copy of the global tick at last access; dumpOldest evicts the node with the smallest
		 * value.
		 */
		long accessTick;
		/**
		 * Only recyclable nodes may be evicted by dumpOldest; setRecyclable changes this per id.
		 */
		boolean recyclable;
		
		byte[] data;

		Object rawObject;
		Object dashObject;
		
		Object[] meta;
		
		FSNode()
		{
			id = -1;
			type = FSNT_VOID;
			accessTick = 0;
			recyclable = true;
			data = null;
			rawObject = null;
			dashObject = null;
			meta = null;
		}
	}
	protected static FSNode[] fileTable = null;
	protected static long m_accessTick = 0;
	protected static boolean imageHeapIsSeparate = false;
	protected static boolean dontJitImages = false;
	
	protected static boolean usesConsecutiveIDs = true;
	
	protected FS() {}

	// chances are the resource ids consist of consecutive integers
	// so that the fileTable array can be used as a hashtable with id as the key
	// if not, fall back to a binary search on the id
	protected static FSNode findFile(int fileID)
	{
		if (fileTable == null) return null;
		if (usesConsecutiveIDs)
		{
			if ((fileID < 0) || (fileID >= fileTable.length))
				return null;
			return fileTable[fileID];
		}

		// try a binary search
		int low = 0;
		// Binary search over ids, which needs the table sorted by ascending id; hi is exclusive,
		// and on an empty table the loop is skipped and the bounds check below returns null.
		int hi = fileTable.length;
		while (hi > low + 1)
		{
			// check the middle
			int i = (low + hi) / 2;
			int cmp = fileTable[i].id - fileID;
			if (cmp == 0)
			{
				// Collapsing low onto the hit lets the shared check after the loop return it.
				hi = low = i;
				break;
			}
			if (cmp > 0 ) hi = i;
			else low = i + 1;

		}
		if (low < fileTable.length && fileTable[low].id == fileID)
			return fileTable[low];

		return null;
	}

	/**
	 * Every slot gets a fresh node, so findFile never meets a null element after loadFS.
	 */
	protected static void createTable(int count)
	{
		fileTable = new FSNode[count];
		for (int i = 0; i < count; i++)
			fileTable[i] = new FSNode();
	}

	protected static Image getImageRaw(int fileID)
	{
		FSNode file = findFile(fileID);
		if (file == null)
			throw new RuntimeException("Unable to load sp image " + fileID);
		// Stamped before the cache check so both hits and fresh loads count as recent use.
		file.accessTick = m_accessTick++;
		if (file.rawObject != null)
		{
			return (Image)file.rawObject;
		}
		try
		{
			Image img = null;
			// Only requests whose resID matches this file apply; with none, the image is loaded
			// untouched from "/" followed by the id.
			if( m_paletteSwapRequests.size() > 0 )
			{
				Vector matches = new Vector();
				for( int i = 0; i < m_paletteSwapRequests.size(); i++ )
				{
					colorPair swap = (colorPair)m_paletteSwapRequests.elementAt( i );
					if( swap.resID == fileID )
						matches.addElement( swap );
				}
				if( matches.size() > 0 )
				{
					colorPair[] matchArr = new colorPair[matches.size()];
					for( int j = 0; j < matches.size(); j++ ) matchArr[j] = (colorPair)matches.elementAt( j );
					img = paletteSwap( matchArr, "/" + fileID );
				}
				else
				{
					img = Image.createImage("/" + fileID);
				}
			}
			else
			{
				img = Image.createImage("/" + fileID);
			}
			file.rawObject = img;
			pixelsLoaded += img.getWidth() * img.getHeight();
		}
		catch (Throwable ex)
		{
			// Any failure, including out-of-memory errors, is treated as memory pressure and
			// handed to retryImage.
			return retryImage(fileID);
		}
		return (Image)file.rawObject;
	}

	private static Image retryImage(int fileID)
	{
		// One successful eviction triggers a batch of up to twelve more plus a collection, then a
		// recursive retry; the recursion ends when nothing recyclable is left to free, and then
		// this throws.
		if (dumpOldest() > 0)
		{
			for (int i = 0; i < 12; i++)
				dumpOldest();
			System.gc();
			return getImageRaw(fileID);
		}
		throw new RuntimeException("out of memory loading file " + fileID);
	}

	private static int dumpOldest()
	{
		int target_id = -1;
		// Starting at the current tick means only nodes stamped earlier qualify, and the strict
		// comparison keeps the first node found among equal ticks.
		long target_tick = m_accessTick;
		for (int i = 0; i < fileTable.length ; i++)
		{
			// A node is a candidate only if recyclable and holding a decoded object or raw bytes,
			// so empty nodes never count as progress.
			if (fileTable[i].recyclable && (fileTable[i].rawObject != null || fileTable[i].data != null) && (target_tick > fileTable[i].accessTick))
			{
				target_tick = fileTable[i].accessTick;
				target_id = i;
			}
		}

		if (target_id > -1)
		{
			if (fileTable[target_id].rawObject instanceof Image)
			{
				Image img = (Image)fileTable[target_id].rawObject;
				pixelsLoaded -= img.getWidth() * img.getHeight();
			}
			fileTable[target_id].rawObject = null;
			fileTable[target_id].data = null;
			// Returns a count of one or zero so retryImage can tell whether anything was freed.
			return 1;
		}
		return 0;
	}

	protected static Animation getAnimation(int fileID)
	{
		FSNode file = findFile(fileID);
		if (file == null) return null;
		if (file.meta == null) return null;
		// Returns the first Animation among the node's metadata entries, or null when there is
		// none.
		for (int i = 0; i < file.meta.length; i++)
		{
			if (file.meta[i] instanceof Animation)
				return (Animation)file.meta[i];
		}
		return null;
	}

	protected static ImageSlice getImageSlice(int fileID)
	{
		FSNode file = findFile(fileID);
		if (file == null) return null;
		if (file.meta == null) return null;
		for (int i = 0; i < file.meta.length; i++)
		{
			if (file.meta[i] instanceof ImageSlice)
				return (ImageSlice)file.meta[i];
		}
		return null;
	}

	protected static Object getMeta(int fileID, int metaIndex)
	{
		FSNode file = findFile(fileID);
		if (file == null) return null;
		if (file.meta == null) return null;
		// Negative indices are not checked here and would throw.
		if (metaIndex >= file.meta.length) return null;
		return file.meta[metaIndex];
	}

	protected static void loadFS(String headerFile) throws IOException
	{
		// Header layout is four ints, of which the second is the entry count and the fourth is the
		// metadata byte size, followed by sixteen bytes per entry.
		DataInputStream in= new DataInputStream(get_class().getResourceAsStream(headerFile));
		in.readInt();
		int count = in.readInt();
		in.readInt();
		int metadataSize = in.readInt();
		pixelsLoaded = 0;

		createTable(count);
		for (int i = 0; i < count; i++)
		{
			fileTable[i].id = in.readInt();
			fileTable[i].offset = in.readInt();
			fileTable[i].length = in.readInt();
			fileTable[i].unused = in.readInt();
			fileTable[i].data = null;
			fileTable[i].rawObject = null;
			fileTable[i].dashObject = null;
			fileTable[i].meta = null;
			// One id that differs from its slot index switches findFile to binary search.
			if (fileTable[i].id != i) usesConsecutiveIDs = false;
		}
		// metadataSize counts down by bytes consumed, so the loop ends once the declared block has
		// been read.
		while (metadataSize > 0)
		{
			int fileID = in.readInt();
			metadataSize -= 4;
			int numEntries = in.readInt();
			metadataSize -= 4;
			// Each metadata record is a file id, an entry count, then typed entries, and it
			// replaces any earlier meta for that id.
			FSNode file = findFile(fileID);
			int length;
			file.meta = new Object[numEntries];
			for (int i = 0; i < numEntries; i++)
			{
				int type = in.readInt();
				metadataSize -= 4;
				switch (type)
				{
					case METATYPE_INT:
						file.meta[i] = new Integer(in.readInt());
						metadataSize -= 4;
						break;
					case METATYPE_STRING:
						file.meta[i] = readString(in);
						// Strings are zero-terminated, hence the extra byte beyond the characters.
						metadataSize -= (((String)file.meta[i]).length() + 1);
						break;
					case METATYPE_INT_ARRAY:
						length = in.readInt();
						metadataSize -= 4;
						file.meta[i] = new int [length];
						for (int j = 0; j < length; j++)
						{
							((int[])file.meta[i])[j] = in.readInt();
							metadataSize -= 4;
						}
						break;
					// Image slices and animations share the int array layout, a length followed by
					// that many ints, and differ only in the class built from them.
					case METATYPE_CLASS_IMAGESLICE:
						length = in.readInt();
						metadataSize -= 4;
						int[] temp = new int[length];
						for (int j = 0; j < length; j++)
						{
							temp[j] = in.readInt();
							metadataSize -= 4;
						}
						file.meta[i] = new ImageSlice(temp);
						break;
					case METATYPE_CLASS_ANIMATION:
						length = in.readInt();
						metadataSize -= 4;
						temp = new int[length];
						for (int j = 0; j < length; j++)
						{
							temp[j] = in.readInt();
							metadataSize -= 4;
						}
						file.meta[i] = new Animation(temp);
						break;
				}
			}
		}
		in.close();
	}

	protected static byte[] getFile(String filename)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies the whole resource in 256-byte reads; on a read error the bytes gathered so far
		// are still returned.
		DataInputStream dis = new DataInputStream(get_class().getResourceAsStream(filename));
		if (dis == null) return null;
		byte[] buffer = new byte [256];
		try {
		    for (int bytesRead = dis.read(buffer); bytesRead > 0; bytesRead = dis.read(buffer)) {
		        baos.write(buffer, 0, bytesRead);
		    }
		    dis.close();
		}
		catch(Exception ex){
			try{
				dis.close();
				return baos.toByteArray(); 
			}
			catch(Exception e){
				return null;
			}
		}
		return baos.toByteArray(); 
	}

	protected static String readString(DataInputStream in)
	{
		String retval = "";
		try
		{
			int ch = 0;
			// zero-terminated; stop at end of stream as well
			while ((ch = in.read()) != 0 && ch != -1)
				retval += (char)ch;
		}
		catch (Exception ex) {}
		return retval;
	}

	public static boolean unloadResource(int fileID)
	{
		FSNode file = findFile(fileID);
		if (file == null) return false;
		// True only if something was actually released; type is reset either way.
		boolean retval = file.data != null || file.rawObject != null|| file.dashObject != null;
		if (file.rawObject instanceof Image)
			pixelsLoaded -= ((Image)file.rawObject).getWidth() * ((Image)file.rawObject).getHeight();
		file.data = null;
		file.rawObject = null;
		file.dashObject = null;
		file.type = FSNT_VOID;
		return retval;
	}

	public static void setRecyclable(int fileID, boolean recyclable)
	{
		FSNode file = findFile(fileID);
		if (file == null) return;
		file.recyclable = recyclable;
	}

	/*********RMS FUNCTIONS************************/

	protected static int writeRMS(int id, byte[] data)
	{
		try
		{
			setRecord(id, data, 0, data.length);
			return data.length;
		}
		catch (Exception ex)
		{
			DashError.setError("error writing rms " + id + ", " + ex);
			return -1;
		}
	}

	protected static byte[] readRMS(int id)
	{
		try
		{
			return getRecord(id);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	protected static boolean checkRecord(int page)
	{
		// Pages map to stores of fifteen records each, and record ids start at one; for example
		// page 17 goes to store "rmsrr1", record 17 % 15 + 1 = 3.
		int fileNum = page / PAGES_PER_FILE;
		int record = page % PAGES_PER_FILE;
		record++;
		RecordStore rs = openRS(fileNum);
		int size = -1;
		try
		{
			// Any failure, such as a record that was never written, leaves size at -1 and reports
			// the page as missing.
			size = rs.getRecordSize(record);
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Exception ex2) {}
		}
		// A deleted page is kept as an empty record, so it counts as missing.
		return (size > 0);
	}
		
	static private final int PAGES_PER_FILE = 15;
	static private final String RMS_BASE_FILE = "rmsrr";
	private static void setRecord(int page, byte[] data, int offset, int length) throws Exception
	{
		int fileNum = page / PAGES_PER_FILE;
		int record = page % PAGES_PER_FILE;
		record++;
		RecordStore rs = openRS(fileNum);
		try
		{
			// setRecord only replaces existing ids, so any gap up to the target is filled first.
			if (record >= rs.getNextRecordID()) writeEmpty(record, rs);
			rs.setRecord(record, data, offset, length);
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Exception ex2)
			{
			}
			throw ex;
		}
	}

	private static void writeEmpty(int key, RecordStore rs) throws RecordStoreException
	{
		byte[] data = null;
		int curr = rs.getNextRecordID();
		// Adds one-byte placeholder records until the target id exists; with next id 3 and key 5
		// it adds records 3, 4 and 5, and the caller then overwrites 5.
		while (key >= curr++)
		{
			if (data == null) data = new byte[1];
			rs.addRecord(data, 0, data.length);
		}
	}

	private static RecordStore openRS(int fileNum)
	{
		RecordStore retval = null;
		String storeName = RMS_BASE_FILE + fileNum;
		try
		{
			// Creates the store if absent; on failure this returns null and the callers' store
			// calls then throw.
			retval = RecordStore.openRecordStore(storeName, true);
		}
		catch(Exception ex)
		{
		}
		return retval;
	}

	private static byte[] getRecord(int page) throws Exception
	{
		int fileNum = page / PAGES_PER_FILE;
		int record = page % PAGES_PER_FILE;
		record++;
		RecordStore rs = openRS(fileNum);
		byte[] retval = null;
		try
		{
			// Throws when the record does not exist; readRMS turns that into null.
			retval = rs.getRecord(record);
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Exception ex2)
			{
			}
			throw ex;
		}
		return retval;
	}

	public static void deleteRecord(int page)
	{
		int fileNum = page / PAGES_PER_FILE;
		int record = page % PAGES_PER_FILE;
		record++;
		RecordStore rs = openRS(fileNum);
		try
		{
			// Record ids are never handed out again, so the page is emptied rather than deleted
			// and writeRMS can still set it.
			rs.setRecord(record, new byte[0], 0, 0);
			rs.closeRecordStore();
		}
		catch (Throwable th)
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Throwable th2)
			{
			}
		}
	}

	public static Vector m_paletteSwapRequests = new Vector();
	public static void killPaletteSwaps( int resID )
	{
		for( int i = 0; i < m_paletteSwapRequests.size(); i++ )
		{
			colorPair currPair = (colorPair)m_paletteSwapRequests.elementAt( i );
			if( currPair.resID == resID )
			{
				// Stepping back keeps the element that shifts into this index from being skipped.
				m_paletteSwapRequests.removeElementAt( i );
				i--;
			} 
		}
		// Drops the cached image so the next load comes back without swaps.
		unloadResource( resID );
	}
	
	public static void requestPaletteSwap( int resID, int colorFrom, int colorTo )
	{
		for( int i = 0; i < m_paletteSwapRequests.size(); i++ )
		{
			colorPair currPair = (colorPair)m_paletteSwapRequests.elementAt( i );
			// A new mapping for the same source colour replaces the old one.
			if( currPair.from == colorFrom && currPair.resID == resID )
			{
				m_paletteSwapRequests.removeElementAt( i );
				i--;
			}
			// Requesting the reverse of an existing pair cancels it instead of stacking both, so
			// the image returns to its earlier colours.
			if( (currPair.from == colorTo) && (currPair.to == colorFrom) && (currPair.resID == resID) )
			{
				m_paletteSwapRequests.removeElementAt( i );
				i--;
				unloadResource( resID );
				return;
			}
		}
		colorPair cp = new colorPair( resID, colorFrom, colorTo );
		m_paletteSwapRequests.addElement( cp );
		// Unloading forces getImageRaw to rebuild the image with the new swap list.
		unloadResource( resID );
	}
	
	public static int unsignByte(byte b)
	{
		// Maps signed bytes to 0 to 255; for example -1 becomes 255.
		if (b < 0) return 256 + b;
		else return b;
	}
	
	// walks the PNG chunks, recolours matching PLTE entries and rewrites the PLTE CRC
	public static Image paletteSwap( colorPair[] palette, String fileName ) 
	{
		try 
		{
			byte[] imgBytes = FS.getFile( fileName );
		
			int palChunkLen = 0;
	        // Skips the eight-byte PNG signature so index starts on the first chunk's length
	        // field.
	        int index = 8;    
	        int baseBufPalIndex = -1;
	        
	        while (true) 
	        {
	            // Skips the two high bytes of the four-byte length and reads only the low two.
	            index += 2;
	            int chunkLen = ((imgBytes[index++] & 0xFF) << 8) + (imgBytes[index++] & 0xFF);
	            if (imgBytes[index + 0] == (byte) 'P' && imgBytes[index + 1] == (byte) 'L'
	                            && imgBytes[index + 2] == (byte) 'T' && imgBytes[index + 3] == (byte) 'E') 
	            {
	                    palChunkLen = chunkLen;
	                    baseBufPalIndex = index + 4;
	                    
	                    // The PLTE length is in bytes, 3 per entry.
	                    for( int i = baseBufPalIndex; i < (baseBufPalIndex+palChunkLen); i+=3 )
	                    {
	                    	// Packs the entry as 0xRRGGBB to compare with each request's from
	                    	// colour; later matching requests overwrite earlier ones.
	                    	int colorRGB = (unsignByte( imgBytes[i] ) << 16) +(unsignByte( imgBytes[i + 1] ) << 8)+ unsignByte( imgBytes[i + 2] );
		                    for( int j = 0; j < palette.length; j++ )
		                    {
		                    	if( colorRGB == palette[j].from )
		                    	{
		                    		imgBytes[i] = (byte)(palette[j].to >> 16);
		                    		imgBytes[i+1] = (byte)((palette[j].to >> 8) & 0xFF);
		                    		imgBytes[i+2] = (byte)(palette[j].to & 0xFF);
		                    	}
		                    }
	                    }
	            } 
	            else if (imgBytes[index + 0] == (byte) 'I' && imgBytes[index + 1] == (byte) 'E'
	                            && imgBytes[index + 2] == (byte) 'N' && imgBytes[index + 3] == (byte) 'D') break;
	            // Moves past type, data and CRC to the next length field; for IHDR with length 13
	            // starting at 8, index goes to 12 after reading the length, then to 33.
	            index += chunkLen + 8;
	    	}
	
	        // Without a palette chunk there is nothing to recolour, so the file loads unchanged.
	        if (baseBufPalIndex < 0) return Image.createImage(fileName);
	
			// PNG chunk CRCs cover the four type bytes plus the data, so the range is widened back
			// over the type.
			palChunkLen += 4;
	        baseBufPalIndex -= 4;
	        
	        int crc = 0xFFFFFFFF;
	        // After the loop baseBufPalIndex sits on the chunk's CRC field, which is overwritten
	        // big-endian below.
	        for (int i = 0; i < palChunkLen; i++) crc = crcTable[(crc ^ imgBytes[baseBufPalIndex++]) & 0xFF] ^ (crc >>> 8);
	        crc = crc ^ 0xFFFFFFFF;
	        imgBytes[baseBufPalIndex++] = (byte) (crc >>> 24);imgBytes[baseBufPalIndex++] = (byte) (crc >>> 16);
			imgBytes[baseBufPalIndex++] = (byte) (crc >>> 8);imgBytes[baseBufPalIndex] = (byte) crc;
			
			return Image.createImage(imgBytes, 0, imgBytes.length);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			try
			{
				// On any parsing failure the unmodified image is loaded instead, and null results
				// only if that also fails.
				return Image.createImage(fileName);
			}
			catch (Exception ex)
			{
				return null;
			}
	    }
	}
}
