import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A class to handle the (un)serialization of SP save data
 *
 *
 */

class SavePrefs
{

	boolean prefSoundOn;

	int prefLanguage;

	/**
	 * Take the class variables and turn them into a byte[] within a byte stream (for saving)
	 *
	 * @return byte[] filled with class variable byte data
	 * @throws Exception
	 */
	public byte[] serialize() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			// Saved as 1 byte for the boolean and then 4 for the int, 5 bytes in all, in the same
			// order unserialize reads them.
			dos.writeBoolean(prefSoundOn);
			dos.writeInt(prefLanguage);
			//save to stream
			dos.flush();

			//get byte array
			byte[] b = baos.toByteArray();

			//close streams
			dos.close();
			baos.close();

			return b;
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Take a byte stream, and fill/update the class variables
	 *
	 * @param b array of byte data, in the form of a byte stream
	 * @throws Exception
	 */
	public void unserialize(byte[] b) throws Exception
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		DataInputStream dis = new DataInputStream(bais);

		try
		{
			// A shorter array makes the reads throw, and the exception is passed on to the caller.
			prefSoundOn = dis.readBoolean();
			prefLanguage = dis.readInt();
			dis.close();
			bais.close();
		}
		catch(Exception e)
		{
			throw e;
		}
	}
}
