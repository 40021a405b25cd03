/**
 * Stores ints, strings and byte arrays as numbered records through FS's RMS calls. Ints are
 * written as four little-endian bytes that loadInt reassembles. A write counts as successful only
 * when the byte count returned by FS.writeRMS equals the data length.
 */
public class DashStorage {
	
	private DashStorage() {
		
	}

	public static boolean storeInt(int id, int i) {
		return FS.writeRMS(id, toBytes(i)) == 4;
	}

	public static boolean storeString(int id, String str) {
		return storeData(id, str.getBytes());
	}

	public static boolean storeData(int id, byte[] data) {
		return FS.writeRMS(id, data) == data.length;
	}
	
	/**
	 * Returns -1 when the record is missing or shorter than 4 bytes; otherwise it rebuilds the
	 * value from bytes 0 to 3, lowest byte first.
	 */
	public static int loadInt(int id) {
		int retval = 0;
		byte[] data = FS.readRMS(id);
		if (data == null) {
			return -1; //record does not exist
		} else if (data.length >= 4) {
			retval |= (data[3] & 0xFF) << 24;
			retval |= (data[2] & 0xFF) << 16;
			retval |= (data[1] & 0xFF) << 8;
			retval |= data[0] & 0xFF;
			return retval;
		} else {
			return -1;
		}
	}
	
	public static String loadString(int id) {
		byte retval[] = FS.readRMS(id);
		if (retval == null) {
			return "";
		} else if (retval.length == 0 || retval[0] == 0) {
				return "";
		} else {
			return new String(retval);
		}
	}
	

	public static byte[] loadData(int id) {
		return FS.readRMS(id);
	}
	
	
	public static boolean init(int sizeInBytes) {
		return true;
	}

	public static boolean checkFile(int id) {
		return FS.checkRecord(id);
	}
	
	protected static byte[] toBytes(int i) {
		byte[] data = new byte[4];
		// Example: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
		data[0] = (byte)(i & 0xff);
		data[1] = (byte)((i >> 8) & 0xff);
		data[2] = (byte)((i >> 16) & 0xff);
		data[3] = (byte)((i >> 24) & 0xff);
		return data;
	}

	public static void deleteFile(int id) {
		FS.deleteRecord(id);
	}
	
}
