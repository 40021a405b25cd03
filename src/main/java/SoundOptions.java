public class SoundOptions
{
	AppStateHandler m_handler;
	/**
	 * These ids index api_fqn and support_table. API_NONE has no row.
	 */
	public static final int
		API_NONE = -1,
		API_SPRINT = 0,
		API_SAMSUNG = 1,
		API_MMAPI = 2,
		API_NOKIA = 3,
		API_MOTOROLA = 4,
		API_LG = 5 ;

	public static int api = API_MMAPI;

	/**
	 * Class names, in the same order as the API_ ids 0 to 5.
	 */
	private static final String[] api_fqn = new String[]
		{
		"com.sprintpcs.media.Player",
		"com.samsung.util.AudioClip",
		"javax.microedition.media.Player",
		"com.nokia.mid.sound.Sound",
		"com.motorola.game.GameScreen",
		"mmpp.media.MediaPlayer"
		};

	public static final int FILETYPE_WAV				= 0;
	public static final int FILETYPE_MIDI				= 1;
	public static final int FILETYPE_MMF				= 2;
	public static final int FILETYPE_OTT				= 3;
	public static final int FILETYPE_MP3				= 4;
	public static final int FILETYPE_QCP				= 5;
	/**
	 * Both arrays are indexed by the FILETYPE_ constants, so their order must match those values.
	 */
	public static final String[] filetype_name = {"wav", "mid", "mmf", "ott", "mp3", "qcp"};
	public static final String[] filetype_mime = {"audio/x-wav", "audio/midi", "audio/mmf", "audio/ott", "audio/mpeg","audio/vnd.qcelp" };
	/**
	 * SoundPlayer_MMAPI takes the mime type from this, so the default creates Players as
	 * audio/midi.
	 */
	public static int filetype = FILETYPE_MIDI;

	public static boolean buffered = false;	// if true, buffer Players in a hashtable
	public static boolean stepped = false;	// if true, do same step for all chunks of an MP3
											// before moving onto next step
											// if false, do all steps for one chunk before moving
											// to the next chunk
	public static boolean threaded = false;	// if true, start each file loading in its own thread
											// on non-threading platforms, this has about the same effect
											// as buffered=true (since each file or MP3 chunk is load()ed
											// in turn, using a pre-load/cache mechanism).
	public static boolean prefetched = false;

	/**
	 * Each row lists the file types for the API of the same index. The last two rows cover
	 * Motorola and LG.
	 */
	private static int[][] support_table =
	{
		{ // support table to help guide our decisions for sprint
			FILETYPE_WAV,
			FILETYPE_QCP,
		},
		{ // samsung
			FILETYPE_MIDI,
			FILETYPE_MMF,
			FILETYPE_MP3,
		},
		{ // mmapi
			FILETYPE_WAV,
			FILETYPE_MIDI,
			FILETYPE_MMF,
			FILETYPE_MP3,
			FILETYPE_QCP,
		},
		{ // support table nokia
			FILETYPE_WAV,
			FILETYPE_OTT,
		},
		{
			FILETYPE_WAV,
			FILETYPE_MIDI,
		},
		{
			FILETYPE_WAV,
			FILETYPE_MIDI,
		},


	};
}
