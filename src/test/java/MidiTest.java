/*
 * Builds small format 0 MIDI files in memory and checks MidiFileIn: the tempo it reads, note times
 * in game ticks, and rewrites that keep every byte in place. It also checks how SoundPlayer_MMAPI
 * handles byte arrays. Game ticks run at 150 per second, the rate Phone.hit uses to turn ticks
 * into milliseconds.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The MIDI reader and rewriter, and the sound player that plays its results. */
public class MidiTest {

	/** A format 0 file, 96 ticks a beat, with the given track bytes. */
	static byte[] midi(int... track) throws Exception {
		// Header: MThd, length 6, format 0, one track, 96 ticks per beat, then MTrk and the
		// track's byte count. That makes 22 bytes before the first track byte. Each int is written
		// as its low byte.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeBytes("MThd");
		d.writeInt(6);
		d.writeShort(0);
		d.writeShort(1);
		d.writeShort(96);
		d.writeBytes("MTrk");
		d.writeInt(track.length);
		for (int i = 0; i < track.length; i++)
			d.writeByte(track[i]);
		return b.toByteArray();
	}

	/** Tempo 0x07C520 (its middle byte looks like a program change), program 5 and two notes on channel 1. */
	static final int[] SONG = {0, 0xFF, 0x51, 3, 0x07, 0xC5, 0x20, 0, 0xC1, 5, 0, 0x91, 0x3C, 100, 0x60, 0x91, 0x3E, 100, 0, 0xFF, 0x2F, 0};
	/** The same notes with no tempo event. */
	static final int[] NO_TEMPO = {0, 0x91, 0x3C, 100, 0x60, 0x91, 0x3E, 100, 0, 0xFF, 0x2F, 0};

	@Test
	public void noteTimesOfAChannelAreFoundAndEachPassesOnce() throws Exception {
		MidiFileIn m = new MidiFileIn();
		m.Load(0, midi(SONG));
		assertEquals(0x07C520, m.m_track.mpqn);
		m.setupMidiEvents(1);
		assertTrue(m.checkForChannelEvent(1, 0));
		// Each note is reported only the first time a check reaches its tick.
		assertFalse("a passed note is reported once", m.checkForChannelEvent(1, 0));
		assertFalse(m.checkForChannelEvent(1, 75));
		// 509216 µs per beat is 0.509216 s, and 0.509216 × 150 = 76.4, so the note 96 ticks in
		// falls on game tick 76.
		assertTrue("one beat at 509216 us is 76 game ticks", m.checkForChannelEvent(1, 76));

		m.Load(0, midi(NO_TEMPO));
		m.setupMidiEvents(1);
		m.checkForChannelEvent(1, 0);
		assertFalse(m.checkForChannelEvent(1, 74));
		// With no tempo event, the MIDI default of 500000 µs per beat applies: 0.5 × 150 = 75.
		assertTrue("one beat at the default 120 bpm is 75 game ticks", m.checkForChannelEvent(1, 75));
		assertNotNull(m.getResume(0, 100, midi(NO_TEMPO)));
	}

	@Test
	public void rewritesKeepEveryEventInPlace() throws Exception {
		MidiFileIn m = new MidiFileIn();
		byte[] remix = m.getInstrumentModifiedTrack(0, midi(SONG));
		byte[] song = midi(SONG);
		assertEquals(song.length, remix.length);
		// 22 header bytes plus track index 9 is the program byte after the 0xC1 status. It must
		// become 0 to 7 and not 5, and nothing else may change.
		int program = 22 + 9;
		assertEquals((byte) 0xC1, remix[program - 1]);
		assertTrue(remix[program] != 5 && remix[program] >= 0 && remix[program] < 8);
		remix[program] = 5;
		assertArrayEquals(song, remix);

		int[] accented = SONG.clone();
		// Track indices 13 and 17 are the two note-on velocities, both 100. Mode 0 raises them to
		// 127 and mode 3 lowers them to 70.
		accented[13] = accented[17] = 127;
		assertArrayEquals(midi(accented), m.getAccentuatedInstrumentTrack(0, (byte) 0, midi(SONG)));
		accented[13] = accented[17] = 70;
		assertArrayEquals(midi(accented), m.getAccentuatedInstrumentTrack(0, (byte) 3, midi(SONG)));

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		m.writeVariableLength(128, new DataOutputStream(b));
		// 128 is 1 followed by seven zero bits, so its variable-length form is 0x81 0x00.
		assertArrayEquals(new byte[] {(byte) 0x81, 0}, b.toByteArray());
	}

	@Test
	public void byteArraysPlayOnceAndAFailureIsNotRetried() throws Exception {
		Phone.boot();
		DashResourceProvider.setSound(false);
		SoundPlayer_MMAPI sp = new SoundPlayer_MMAPI();
		boolean buffered = SoundOptions.buffered;
		SoundOptions.buffered = true;
		try {
			// The player is static, so it is cleared first to make sure the one checked below
			// comes from this play.
			SoundPlayer_MMAPI.player = null;
			sp.play(midi(SONG), false);
			sp.update();
			assertNotNull(SoundPlayer_MMAPI.player);
			sp.stop();
			sp.update();
		} finally {
			// The buffered option is put back for later tests.
			SoundOptions.buffered = buffered;
		}
		SoundOptions.filetype = SoundOptions.FILETYPE_WAV; // which this player can't play
		try {
			sp.play(midi(SONG), false);
			sp.update();
			// The player cannot play WAV, so the failed data is dropped from the queue, not kept
			// for another try.
			assertNull(Phone.field(sp, "queuedData"));
		} finally {
			SoundOptions.filetype = SoundOptions.FILETYPE_MIDI;
		}
	}
}
