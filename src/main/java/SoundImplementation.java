/**
 * Playback contract: start a named or in-memory sound, optionally looping; stop; and periodic
 * update.
 */
interface SoundImplementation
{
	void play(String filename, boolean loop);
	void play(byte[] data, boolean loop);
	void stop();
	void update();
}
