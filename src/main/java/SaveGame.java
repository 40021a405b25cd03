import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A class to handle the (un)serialization of SP save data
 *
 *
 */

public class SaveGame
{
	/**
	 * Public variables accessed/manipulated from SP (defaulted)
	 */
	public byte mode;
	public boolean registered;
	public String name = "";
	public String regName = "";
	public String pwd = "";
	public String tourName = "National Tour";

	/**
	 * Difficulty index 4 holds a separate value; indexes 0 to 3 hold grades.
	 */
	int[][][][] grades = new int[6][6][5][2]; //[pack][song][difficulty][type]

	public int unlockedPowerUps;
	public  int unlockedSongPacks;
	public  int unlockedSongModes;
	int mpWins;
	int mpLosses;
	public int currDownloadPack;

	/**
	 * SaveGame constuctor
	 *
	 */
	public SaveGame()
	{
		Init();
	}

	/**
	 * Init/reset variables for a new file
	 *
	 */
	public void Init()
	{
		mpWins = 0;
		mpLosses = 0;
		mode = 0;
		currDownloadPack = 0;

		unlockedPowerUps =0;
		unlockedSongPacks = 0;
		unlockedSongModes = 0;
		registered = false;

		for(int i = 0; i < 6; i++) //pack/state
		{
			for(int j = 0; j < 6; j++) //song
			{
				for(int k = 0; k < 4; k++) //difficulty
				{
					for(int l = 0; l < 2; l++) //single or double (or fullband)
					{
						// 7 is the starting grade for every real difficulty slot.
						grades[i][j][k][l] = 7;
					}
				}
			}
		}

		for(int i = 0; i < 6; i++) //pack/state
		{
			for(int j = 0; j < 6; j++) //song
			{
				for(int l = 0; l < 2; l++) //single or double (or fullband)
				{
					grades[i][j][4][l] = 0;
				}
			}
		}

	}

	/**
	 * Every difficulty is open, whatever is asked.
	 */
	public boolean iCanHasDifficulty(int songIDX, byte queryDifficulty)
	{
		return true;
	}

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
			// The field order here has to match unserialize exactly.
			dos.writeByte(mode);
			dos.writeInt(currDownloadPack);

			dos.writeBoolean(registered);

			dos.writeInt(unlockedPowerUps);
			dos.writeInt(unlockedSongPacks);
			dos.writeInt(unlockedSongModes);

			dos.writeInt(mpWins);
			dos.writeInt(mpLosses);

			int i=0;


			String temp = name;
			// Strings are padded with spaces to 16 characters and exactly 16 bytes are written, so a
			// longer name is cut instead of shifting every field after it.
			for(i= name.length(); i < 16; i++)
			{
				temp = temp + " ";
			}
			// The platform's default encoding is used, so non-ASCII characters can take more than
			// one byte each; the cut is by bytes.
			byte [] tempName = temp.getBytes();

			dos.write(tempName, 0, 16);


			temp = regName;
			for(i= regName.length(); i < 16; i++)
			{
				temp = temp + " ";
			}
			byte [] tempRegName = temp.getBytes();

			dos.write(tempRegName, 0, 16);


			temp = pwd;
			for(i= pwd.length(); i < 16; i++)
			{
				temp = temp + " ";
			}
			byte [] tempPwd = temp.getBytes();

			dos.write(tempPwd, 0, 16);


			temp = tourName;
			for(i= tourName.length(); i < 16; i++)
			{
				temp = temp + " ";
			}
			byte [] tempTour = temp.getBytes();

			dos.write(tempTour, 0, 16);

			// Writes 6*6*5*2 = 360 ints.
			for(i = 0; i < grades.length; i++)
			{
				for(int j = 0; j < grades[i].length; j++)
				{
					for(int k = 0; k < grades[i][j].length; k++)
					{
						for(int l = 0; l < grades[i][j][k].length; l++)
						{
							dos.writeInt(grades[i][j][k][l]);
						}
					}
				}
			}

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
			mode = dis.readByte();

			// The loaded pack is also copied into the engine.
			DashEngine.dlPack = currDownloadPack = dis.readInt();

			registered = dis.readBoolean();

			unlockedPowerUps = dis.readInt();
			unlockedSongPacks = dis.readInt();
			unlockedSongModes = dis.readInt();

			mpWins = dis.readInt();
			mpLosses = dis.readInt();

			int i = 0;

			//read in name
			byte[] temp = new byte[16];
			// A single read call may return fewer than 16 bytes.
			dis.read(temp,0,temp.length);
			StringBuffer tempBuf = new StringBuffer(new String(temp));

			// Only the trailing padding is removed, so "Ann Lee" loads as it was saved.
			for(i = tempBuf.length() - 1; i >= 0 && tempBuf.charAt(i) == ' '; i--)
			{
				tempBuf.deleteCharAt(i);
			}
			name = tempBuf.toString();

			//read in regName
			temp = new byte[16];
			dis.read(temp,0,temp.length);
			tempBuf = new StringBuffer(new String(temp));

			for(i = tempBuf.length() - 1; i >= 0 && tempBuf.charAt(i) == ' '; i--)
			{
				tempBuf.deleteCharAt(i);
			}
			regName = tempBuf.toString();

			//read in PWD
			temp = new byte[16];
			dis.read(temp,0,temp.length);
			tempBuf = new StringBuffer(new String(temp));

			for(i = tempBuf.length() - 1; i >= 0 && tempBuf.charAt(i) == ' '; i--)
			{
				tempBuf.deleteCharAt(i);
			}
			pwd = tempBuf.toString();

			//read in tour name
			temp = new byte[16];
			dis.read(temp,0,temp.length);
			tempBuf = new StringBuffer(new String(temp));
			//tournament name should not be trimmed!
			tourName = tempBuf.toString();

			for(i = 0; i < grades.length; i++)
			{
				for(int j = 0; j < grades[i].length; j++)
				{
					for(int k = 0; k < grades[i][j].length; k++)
					{
						for(int l = 0; l < grades[i][j][k].length; l++)
						{
							grades[i][j][k][l] = dis.readInt();
						}
					}
				}
			}

			dis.close();
			bais.close();

		}
		catch(Exception e)
		{
			throw e;
		}

	}

}
