/*
 * Reads a single-track (format 0) Standard MIDI File from a resource or a byte buffer and writes
 * altered copies of its one track. Load checks the header, then builds a Track whose constructor
 * walks the chunk with getNextEvent. Each status, meta type and data byte becomes a MidiEvent
 * stamped with a running tick, and each Set Tempo meta event is also stored in m_tempoEvents.
 * setupMidiEvents turns the note-on times of one channel into game ticks at 150 per second, and
 * checkForChannelEvent consumes them as play time advances. The methods that return byte arrays
 * each call Load first, so m_track and the header fields always reflect the file loaded last.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class MidiFileIn {
	/**
	 * One Set Tempo meta event: its tick position in the track and its
	 * microseconds-per-quarter-note value; getNextEvent creates these, and setupMidiEvents and
	 * getResume read them back in track order.
	 */
	class TempoEvent
    {
		long ticks; // mark of when in gametime the midi event happens
		/**
		 * The three tempo data bytes joined high byte first, e.g. 07 A1 20 gives 500000
		 * microseconds per quarter note.
		 */
		long mpqn;
		long absoluteTimeMillis; // absolute time in milliseconds from the
		// beginning of the midi where this tempo event is
		// valid
		public TempoEvent() {};
    }
	
	/**
	 * Game-tick times, stored as Long, of the note-ons of one channel, in track order;
	 * setupMidiEvents fills the list and checkForChannelEvent removes entries from its front.
	 */
	class chEvtVector
	{
		Vector channelEvents = new Vector(); // a vector with all the events in the channel tha match
		// a specific encoded event 
		int channel;
		public chEvtVector() {};
	}
	
   
   /**
    * One byte of a parsed track event (status, meta type or data byte, but not delta-time or
    * length bytes) with the tick at which its event starts; -1 marks an event value not yet set.
    */
   class MidiEvent
   {
       int event;
       long ticks; // mark of when in gametime the midi event happens
       public MidiEvent(int event){this.event = event; }
       public MidiEvent() {event = -1; }
   }
   /**
    * The single MTrk chunk: its raw bytes, kept so the rewrite methods can scan them, plus the
    * event and tempo lists parsed from them.
    */
   class Track
   {
       /**
        * Running status: the last channel status byte seen, or 0 after a sysex event, so that a
        * data byte arriving at that point cannot be read as running status.
        */
       int status;
       byte [] rawdata;
       int rawdata_len;
       /**
        * Holds the value of the most recent Set Tempo event, or the MIDI default of 120 bpm when
        * the track has none.
        */
       long mpqn = 500000; // microseconds per quarternote
       int format;
       boolean usingTimeCode;
       /**
        * Events are appended in file order and their ticks never decrease, which setupMidiEvents
        * relies on when it reads them in sequence.
        */
       Vector m_trackEvents = new Vector(); // a vector with all the events in the track
       Vector m_tempoEvents = new Vector(); // a vector with all the tempo(change) events in the track
       
       /**
        * Reads exactly len bytes from din, which leaves the outer stream on the byte after this
        * chunk, then parses the copy until it is used up or a delta time hits end of input. An end
        * of input anywhere later in an event is thrown to the caller. After the loop status is set
        * back to stat.
        */
       public Track(int len, int stat, DataInputStream din, int format_, boolean usingTimeCode_) throws IOException
       {
           this.rawdata = new byte [len];
           din.readFully(rawdata);
           this.rawdata_len = len;
           this.format = format_;
           this.usingTimeCode = usingTimeCode_;
           this.status = stat;                           
           
           DataInputStream dtemp = new DataInputStream(new ByteArrayInputStream(rawdata));
           while (dtemp.available() > 0)
           {
        	   long ticks = getNextEvent(this, dtemp);
               if (ticks < 0)
            	   break;
           }
           
           status = stat;
           dtemp.close(); dtemp = null;
       }

       /**
        * Parses one event at the stream position, appends its bytes to m_trackEvents and returns
        * its delta time, or -1 when no delta time is left to read. Track order matters here:
        * running status and the tick stamps both depend on the events already parsed.
        */
       long getNextEvent(Track track, DataInputStream file_) throws IOException 
       {
           long ticks;
           long nBytes = 0;
           MidiEvent me = new MidiEvent();
           Vector nEvent = new Vector();
           boolean isTempoEvent = false;
           try      { ticks = readVariableLength(file_); }
           catch (EOFException eof)
           {
        	   return -1;
           }
           int c = file_.readUnsignedByte();

           switch (c) 
           {
           case 0xf0:
           case 0xf7:
                   // For sysex the length is read as a variable-length number, and the data bytes
                   // are then copied by the loop below.
                   me.event = (c);
                   track.status = 0;
                   nEvent.addElement(me);
                   nBytes = readVariableLength(file_);
                   break;

           case 0xff:
                   me.event = c;
                   nEvent.addElement(me);
                   c = file_.readUnsignedByte();
                   nEvent.addElement(new MidiEvent(c));
                   // format_ here is the outer field set by Load. A tempo is recorded only for the
                   // 0x51 type, and its three data bytes land in nEvent at indexes 2 to 4, after
                   // 0xFF and the type byte.
                   if ((format_ != 1) && (c == 0x51)) {
                	   isTempoEvent = true;
                   }
                   nBytes = readVariableLength(file_);
                   break;

           default:
                   if ((c & 0x80) != 0) 
                   {                       
                       // In this branch 0xf0 and 0xf7 are already handled, so any status from 0xf1
                       // to 0xfe stops the parse.
                       if (c > 0xf0)
                           throw new RuntimeException("NotesLoaderMidi status byte");
                       
                       track.status = c;
                       me.event = c;
                       nEvent.addElement(me);

                       c = track.status & 0xf0;
                       // Program change (0xC_) and channel pressure (0xD_) carry one data byte;
                       // every other channel message carries two.
                       if ((c == 0xc0) || (c == 0xd0))
                       {
                           nBytes = 1;
                       }
                       else 
                       {
                           nBytes = 2;
                       }
                   } 
                   else 
                   {

                       // In running status the byte just read counts as the first data byte, so
                       // one byte fewer is left to read: 0 for 0xC_ and 0xD_, 1 for the rest.
                       if ((track.status & 0x80) != 0)
                       {
                           // running status: the byte just read is already the first data byte
                           me.event = track.status;
                           nEvent.addElement(me);
                           nEvent.addElement(new MidiEvent(c));
                           
                           c = track.status & 0xf0;

                           if ((c == 0xc0) || (c == 0xd0))
                           {
                               nBytes = 0;
                           }
                           else
                           {
                               nBytes = 1;
                           }
                       } else 
                       {
                           throw new RuntimeException("NotesLoaderMidi default dush");
                       }
                   }
           }

           for (long i = 0; i < nBytes; i++)
           {
               c = file_.readUnsignedByte();
               nEvent.addElement(new MidiEvent(c));
           }
           
           // Tempo is recorded only when the division counts ticks per quarter note; with an SMPTE
           // division every Set Tempo is parsed but not stored.
           if (!usingTimeCode_)
           {
               if (isTempoEvent)
               {
                 long value = (((MidiEvent) (nEvent.elementAt(2))).event << 16) + 
                         (((MidiEvent) (nEvent.elementAt(3))).event << 8) + (((MidiEvent) (nEvent.elementAt(4))).event);
                 int bpm = (int) ((1000*1000*60)/ value);
                 
                 long tT = 0;
                 // The stamp is this delta plus the tick of the last stored event. With no events
                 // yet it stays 0, so an event that is first in the track sits at tick 0.
                 if (m_trackEvents.size() > 0)
                	 tT = ticks + ((MidiEvent) m_trackEvents.elementAt(m_trackEvents.size() - 1)).ticks; 
                 
                 TempoEvent te = new TempoEvent();
                 te.mpqn = value;
                 te.ticks = tT; // tempoEvents' ticks (mark of when in gametime the midi
                                        // event happens)
                 te.absoluteTimeMillis = 0; // absolute time from the beginning of the midi
                                          // where this tempo event is valid
                 m_tempoEvents.addElement(te);
                 track.mpqn = value;
               }
           }

           // Every byte of the event gets the same absolute tick; e.g. if the last stored byte is
           // at tick 480 and the delta is 120, all bytes of this event are stamped 600.
           long tempTicks = 0;
           if (m_trackEvents.size() > 0)
          	 tempTicks = ticks + ((MidiEvent) m_trackEvents.elementAt(m_trackEvents.size() - 1)).ticks; 
           
           for (int i = 0; i < nEvent.size(); i++) 
           {           
        	   MidiEvent event = (MidiEvent) nEvent.elementAt(i);
               event.ticks = tempTicks; // all events get the same tick value
               m_trackEvents.addElement(event);
           }
           return ticks;
       }
       
   }
   
   /**
    * The header fields of the last loaded file; the rewrite methods copy division_ into their
    * output headers.
    */
   short format_;
   short nTracks_;
   int division_;
   boolean usingTimeCode_;
   Track m_track;
   /**
    * One chEvtVector per channel passed to setupMidiEvents, kept across calls.
    */
   Vector m_eventsByChannel = new Vector();

   public MidiFileIn() 
   {
       m_track = null;
   }

   /**
    * DataInputStream already reads big-endian values, so both helpers return their argument
    * unchanged.
    */
   int Swap32BE(int x) {
       return x;
   }
   short Swap16BE(short x) {
       return x;
   }

   /**
    * When fromBuffer is null, the bytes come from DashStorage (at index 2 + fileName) if
    * DashEngine.dlPack is nonzero, and otherwise from DashResourceProvider. Any bad header throws
    * a RuntimeException. The return value is the length of the last track chunk read.
    */
   long Load(int fileName, byte[] fromBuffer) throws IOException
   {
       byte[] filedata = null;

       if (fromBuffer == null)
           if (DashEngine.dlPack != 0)
               filedata = DashStorage.loadData(2 + fileName);
           else
               filedata = DashResourceProvider.getBinary(fileName);
       else
           filedata = fromBuffer;
       
       DataInputStream file_ = new DataInputStream(
                               new ByteArrayInputStream(filedata));
       
	   byte[] chunkType = new byte[4];
       file_.readFully(chunkType);

       int length = file_.readInt();
       length = Swap32BE(length);

       // A header chunk must be "MThd" with a body length of exactly 6 bytes; anything else is
       // rejected in the else branch.
       if ("MThd".equals(new String(chunkType)) && (length == 6)) 
       {
    	   short data = file_.readShort();
           data = Swap16BE(data);

           if ((data < 0) || (data > 2))
               throw new RuntimeException("MidiFileIn: the file (" + fileName + ") format is invalid!");
	   
           format_ = data;

           if (format_ != 0) // only format 0 is supported
               throw new RuntimeException("alex is lazy and only supports midi format 0!  diaf");
                   
           data = file_.readShort();
           data = Swap16BE(data);  
           // Format 0 requires exactly one track, so the loop below runs once and m_track ends up
           // holding that track.
           if (((format_ == 0) && (data != 1)))
               throw new RuntimeException("MidiFileIn: invalid number of tracks (>1) for a file format = 0!");

           nTracks_ = data;

           data = file_.readShort();
           data = Swap16BE(data);                

           // The short is sign-extended, so a division with bit 15 set becomes negative here, and
           // the 0x8000 test below still detects it.
           division_ = data;
	   
           // bit 15 set: SMPTE frames per second and ticks per frame
           
           usingTimeCode_ = false;

           if ((division_ & 0x8000) != 0)                                
           {                                
               usingTimeCode_ = true;
           }

           for (int i = 0; i < nTracks_; i++)
           {
               file_.readFully(chunkType);

               if (!"MTrk".equals(new String(chunkType)))
                   throw new RuntimeException("invalid track header " + chunkType);              
                
               length = file_.readInt();
               length = Swap32BE(length);

               // The Track constructor reads the chunk body, which leaves file_ on the byte after
               // it.
               m_track = new Track(length, 0, file_, format_, usingTimeCode_);                                
           }                      
       } 
       else
       {
           throw new RuntimeException("MidiFileIn: file (" + fileName +  ") does not appear to be a MIDI file! " + new String(chunkType));
       }
	   
	  file_.close();
	  file_ = null;
	
       return length;
   }
   
   /**
    * Returns a new format 0 file whose Set Tempo values are scaled by modPercent, or null if
    * loading or the scan throws. Every other byte of the track is copied unchanged.
    */
   byte[] getTempoModifiedTrack(int resID, boolean faster, int modPercent)
   {
	   try
	   {
		   Load(resID, null);
		   
		   Track track = m_track;
		   
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   DataOutputStream dos = new DataOutputStream(baos);

	       String toFind = "MThd";

	       // Packs the four ASCII characters into an int, so writeInt emits them in order as the
	       // chunk tag.
	       dos.writeInt((toFind.charAt(0) << 24) + (toFind.charAt(1) << 16) + (toFind.charAt(2) << 8) + toFind.charAt(3));
	       int length = 6;
	       dos.writeInt(length);
	       short data = 0;
	       dos.writeShort(data);
	       data = 1;
	       dos.writeShort(data);	   
	   
	       // write have to write our own ticks per beat.
	       dos.writeShort(division_);
		   
	       toFind = "MTrk";
	      
	 		//  m_size after this header is track chunk size
	 		dos.writeInt((toFind.charAt(0) << 24) + (toFind.charAt(1) << 16) + (toFind.charAt(2) << 8) + toFind.charAt(3));
	       
	       // deal with trackdata and respective length as a bytearray
	       ByteArrayOutputStream trackbaos = new ByteArrayOutputStream();
	       DataOutputStream trackdos = new DataOutputStream(trackbaos);    

		    byte[] file_ = track.rawdata;

		    int fileIndex = 0;
		    

		    // Any 0xFF byte is taken as the start of a meta event, wherever it falls. If 0xFF is
		    // the final byte, the next index is out of range, and the Throwable handler returns
		    // null.
		    while(fileIndex < file_.length)
		    {
                  if ((file_[fileIndex] & 0xFF) == 0xFF)
                  {
                	  trackdos.writeByte(file_[fileIndex]);
                	  fileIndex++;
                	  
                	  // For a tempo event the type byte, the length byte and the three tempo bytes
                	  // are handled here, and fileIndex ends past them, so continue skips the
                	  // shared increment.
                	  if (file_[fileIndex] == 0x51)
                	  {
                		  trackdos.writeByte(file_[fileIndex]);
                    	  fileIndex++;
                	  
                    	  trackdos.writeByte(file_[fileIndex]); // meta event length
                    	  fileIndex++;
                    	  
                    	  int[] oldMPQN = new int[3];
                    	  oldMPQN[0] = file_[fileIndex++] & 0xFF;
                    	  oldMPQN[1] = file_[fileIndex++] & 0xFF;
                    	  oldMPQN[2] = file_[fileIndex++] & 0xFF;
                    	  
                    	  long MPQN1 = (oldMPQN[0] << 16) + (oldMPQN[1] << 8) + oldMPQN[2];
                    	  				  
                		  // Integer percent of the old value, e.g. 500000 with modPercent 10 gives
                		  // 50000, so faster yields 450000 and slower yields 550000.
                		  long decrement = MPQN1 * modPercent / 100;
                		  
                		  if (faster)
                			  MPQN1 -= decrement;
                		  else
                			  MPQN1 += decrement;
                		  
	                	   // Only the low 24 bits are written, so a scaled value above 0xFFFFFF
	                	   // wraps.
	                	   trackdos.writeByte(((int)MPQN1 >> 16) & 0xFF);
	                	   trackdos.writeByte(((int)MPQN1 >> 8) & 0xFF);
	                	   trackdos.writeByte((int)MPQN1 & 0xFF);
	                	   
	                	   continue;
                	   }
                	   else
                	   {
                		   // The type byte after a non-tempo 0xFF is copied, and the increment
                		   // below moves past it; its length and data bytes are then copied as
                		   // ordinary bytes.
                		   trackdos.writeByte(file_[fileIndex]); 
                	   }
                  }
                  else
                	  trackdos.writeByte(file_[fileIndex]); 

                  fileIndex = fileIndex + 1;
              }
		    
	       trackdos.flush();
		   
		   byte[] trackdata = trackbaos.toByteArray();
	       
	       // The chunk length is known only after the whole body has been built in trackbaos, so
	       // it is written ahead of that body here.
	       dos.writeInt(trackdata.length);

	        // write actual data now, it was converted into an array from trackdos above
		   dos.write(trackdata, 0, trackdata.length);
		   
	   
		   dos.flush();
		   byte[] retBytes = baos.toByteArray();
		   
		   trackdos.close(); trackdos = null;
		   trackbaos.close(); trackbaos = null;

		   baos.close(); baos = null;
		   dos.close(); dos = null;
	   
		   return retBytes;
	   }
	   catch (Throwable t)
	   {
		   t.printStackTrace();
	   }

	   return null;
   }
   
   /**
    * Reads a MIDI variable-length number, seven bits per byte, high group first, where a set top
    * bit means another byte follows. E.g. 0x83 0x60 gives (3 << 7) + 0x60 = 480, and a single byte
    * below 0x80 is returned as is.
    */
   long readVariableLength(DataInputStream file_) throws IOException 
   {
       long value = 0;
       int c = file_.readUnsignedByte();
       value = c;

       if ((value & 0x80) != 0) 
       {
           value &= 0x7f;
           do 
           {
               c = file_.readUnsignedByte();
               value = (value << 7) + (c & 0x7f);
           } 
           while ((c & 0x80) != 0);
       }

       return value;
   }
  
   /**
    * Accepts only values up to 128. Values below 128 are written as one byte; 128 becomes 0x81
    * 0x00, since the loop sets 0x80 on every byte but the last and writes the high group first.
    * Anything larger throws a RuntimeException.
    */
   void writeVariableLength(long ticks, DataOutputStream dos) throws IOException
   {    
       if (ticks > 128)        
    	   throw new RuntimeException("writeVariableLength needs a proper implementation");
       else
       {    
	       if(ticks >= 128)  // write variable length
	       {                                        
	           long buffer;       
	   
	           buffer = ticks & 0x7F;
	           
	           while((ticks = (ticks >> 7)) > 0)           
	           {             
	               buffer <<= 8;              
	               buffer |= 0x80;              
	               buffer += (ticks & 0x7F);
	           }
	           while(true)           
	           {             
	        	   dos.writeByte((int)(buffer & 0xFF));
	               if( (buffer & 0x80) != 0 )               
	                   buffer >>= 8;              
	               else                 
	                   break;           
	           }       
	       }
	       else
	       {       
	    	   dos.writeByte((int)ticks);
	       }
       }
   }

   /**
    * Returns true and drops the entries of the channel's list whose time is at or before
    * currTicks; a channel with no list, or with no entry due yet, gives false. E.g. with [10, 20,
    * 35] and currTicks 25 it removes 10 and 20 and leaves [35]. Counting stops at the first later
    * entry, so the list must be in time order.
    */
   boolean checkForChannelEvent(int channel, long currTicks)
   {
 	  int e = 0;
	  int ebcIdx = -1;
 	  
	  // If several entries match the channel, the last one is used; setupMidiEvents keeps one per
	  // channel.
	  for (e=0; e < m_eventsByChannel.size(); e++)
	  {
		  if (((chEvtVector) m_eventsByChannel.elementAt(e)).channel == channel)
		  {
			  ebcIdx = e;
		  }
	  }
	  
	  if (ebcIdx == -1)
	  {
		  return false;
	  }
	  else
	  {
		  int evtCount = 0;		  
		  chEvtVector currEvtVec = (chEvtVector) m_eventsByChannel.elementAt(ebcIdx);		  
		  
		  for (int i = 0; (i < currEvtVec.channelEvents.size() ) && 
			  (currTicks >= ((Long) currEvtVec.channelEvents.elementAt(i)).longValue() ); i++)
		  {
			  evtCount++;
		  }
		  		  
		  if (evtCount > 0)
		  {
			  for (int i = 0; i < evtCount; i++)
				  currEvtVec.channelEvents.removeElementAt(0);
			      
			  return true;
		  }
		  
		  return false;
	  }
	  		   
   }
   
   /**
    * Rebuilds the channel's list of note-on times in game ticks from the loaded track; without a
    * loaded track it does nothing. An existing list for the channel is cleared first, so repeated
    * calls do not stack entries.
    */
   void setupMidiEvents(int channel)
   {
	   if (m_track == null)
		   return; 
	  int e = 0;
	  int ebcIdx = -1;
	  for (e=0; e < m_eventsByChannel.size(); e++)
	  {
		  if (((chEvtVector) m_eventsByChannel.elementAt(e)).channel == channel)
		  {
			  ebcIdx = e;
		  }
	  }
	  
	  if (ebcIdx != -1)
	  {
		  if (((chEvtVector) m_eventsByChannel.elementAt(ebcIdx)).channelEvents.size() > 0)
		  {
			  ((chEvtVector) m_eventsByChannel.elementAt(ebcIdx)).channelEvents.removeAllElements();
		  }
	  } 
	  
	  if (ebcIdx == -1)
	  {
		   chEvtVector cev = new chEvtVector();
		   cev.channel = channel;
		   m_eventsByChannel.addElement(cev);		  
		   ebcIdx = m_eventsByChannel.size() - 1;
	  }	   

	  // Matches the note-on status for this channel. Events read with running status also match,
	  // since getNextEvent stores the remembered status byte for them.
	  int evtChannel = 0x90 + channel;
	  
	  for (int i = 0; i < m_track.m_trackEvents.size(); i++) 
	  {
		  MidiEvent mEvent_i = (MidiEvent) m_track.m_trackEvents.elementAt(i);
		  
		  if (mEvent_i.event == evtChannel)
		  {
			  long ce = 0;
			  
			  // A track without tempo events uses the single-tempo branch below. Load sets
			  // absoluteTimeMillis to 0, so that branch also applies after loading.
			  if (m_track.m_tempoEvents.size() > 0 && ((TempoEvent)m_track.m_tempoEvents.elementAt(m_track.m_tempoEvents.size() - 1)).absoluteTimeMillis != 0 )
			  {
				  int currTEvt = 0;// tempo event corresponding to the one we are dealing with
				  long milliCount = 0;
				  long milliCurr = 0;
				  
				  // search for the tempo event corresponding to the current note event that's correct
				  for (int k = 0; k < m_track.m_tempoEvents.size(); k++) 
				  {
					  boolean doBreak = false;
					  
					  TempoEvent tempoEvent_k = (TempoEvent)m_track.m_tempoEvents.elementAt(k);
					  if (mEvent_i.ticks > tempoEvent_k.ticks)
					  {
						  // will step to the next tempo event
						  currTEvt++;
						  milliCount += tempoEvent_k.absoluteTimeMillis;
						  
						  if (k == m_track.m_tempoEvents.size() - 1)
						  {
							  // then we are going to use the last tempo event
							  doBreak = true;
						  }
					  }
					  else
						  doBreak = true; // then we have the corresponding tempo event in currTEvt
					  
					  if (doBreak)
					  {
						  currTEvt--;
						  if (milliCount != 0)
							  milliCount -= ((TempoEvent)m_track.m_tempoEvents.elementAt(currTEvt)).absoluteTimeMillis;
						  
						  if (currTEvt < 0)
							  currTEvt = 0;
						  
						  if (milliCount < 0)
							  milliCount = 0;					  
						  
						  break;
					  }
				  }
				  
				  TempoEvent tempoEvent_curr = (TempoEvent)m_track.m_tempoEvents.elementAt(currTEvt);
				  
				  // Converts the ticks since that tempo event to milliseconds in whole quarter
				  // notes plus the remainder, e.g. 720 ticks at division 480 and mpqn 500000 give
				  // 500 + 250 = 750 ms.
				  milliCurr = ((mEvent_i.ticks - tempoEvent_curr.ticks) / division_) *
				  (tempoEvent_curr.mpqn) / 1000;
				  
				  milliCurr +=
					  (((mEvent_i.ticks - tempoEvent_curr.ticks) % division_) *
					  (tempoEvent_curr.mpqn) / division_) /
					  1000;
				  // 150 game ticks per second, so 750 ms becomes 112 after integer truncation.
				  long currGameTicks = ((milliCount + milliCurr) * 150) / 1000;
				  ce = currGameTicks;  
			  }
			  else
			  {	  			  
				  // midi ticks to milliseconds using the track tempo, then to game ticks
				  long currGameTicks = (mEvent_i.ticks / division_) * m_track.mpqn / 1000 * 150/1000;
				  currGameTicks +=
					  (((mEvent_i.ticks % division_) * m_track.mpqn / division_)) / 1000 * 150 / 1000;
				  ce = currGameTicks;
			  }
			  
			  ((chEvtVector)m_eventsByChannel.elementAt(ebcIdx)).channelEvents.addElement(new Long(ce)); 
		  }
	  }
   }
   
   int getNumEventChannels() { return m_eventsByChannel.size(); }
   /**
    * A position past the end returns 0, which can't be told apart from channel 0; a negative
    * position makes elementAt throw.
    */
   int getChannelAt(int pos) 
   {
	   if (pos < getNumEventChannels() )
		   return ((chEvtVector)m_eventsByChannel.elementAt(pos)).channel;
	   else
		   return 0;   
   }
   
   /**
    * Returns a format 0 file in which each program number is replaced by convertInstrument, or
    * null on any Throwable; the track is loaded from buffIn, or from the resource when buffIn is
    * null.
    */
   byte[] getInstrumentModifiedTrack(int resID, byte[] buffIn)
   {
	   try
	   {
		   Load(resID, buffIn);
		   
		   Track track = m_track;
		   
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   DataOutputStream dos = new DataOutputStream(baos);

	       String toFind = "MThd";

	       dos.writeInt((toFind.charAt(0) << 24) + (toFind.charAt(1) << 16) + (toFind.charAt(2) << 8) + toFind.charAt(3));
	       int length = 6;
	       dos.writeInt(length);
	       short data = 0;
	       dos.writeShort(data);
	       data = 1;
	       dos.writeShort(data);	   
	   
	       // write have to write our own ticks per beat.
	       dos.writeShort(division_);
		   
	       toFind = "MTrk";
	      
	 		//  m_size after this header is track chunk size
	 		dos.writeInt((toFind.charAt(0) << 24) + (toFind.charAt(1) << 16) + (toFind.charAt(2) << 8) + toFind.charAt(3));
	       
	       // deal with trackdata and respective length as a bytearray
	       ByteArrayOutputStream trackbaos = new ByteArrayOutputStream();
	       DataOutputStream trackdos = new DataOutputStream(trackbaos);    

		    byte[] file_ = track.rawdata;

		    int fileIndex = 0;
		    

		    while(fileIndex < file_.length)
		    {
          	  if ((file_[fileIndex] & 0xFF) == 0xFF)
          	  {
          		  	trackdos.writeByte(file_[fileIndex]);
              	  fileIndex++;
              	  
              	  trackdos.writeByte(file_[fileIndex]); // meta event type
              	  fileIndex++;
              	  
              	  // The length is read as a single signed byte, so a meta event longer than 127
              	  // bytes gives a negative sze and none of its data is copied.
              	  int sze = file_[fileIndex];
              	  
              	  trackdos.writeByte(sze); // meta event length
              	  
              	  for (int s=0;s < sze; s++)
              	  {
              		  fileIndex++;
                      trackdos.writeByte(file_[fileIndex]);
              	  }
              	  // the meta data is copied whole; go on with the byte after it
              	  fileIndex++;
              	  continue;
          	  }

          	  int b = file_[fileIndex];
		      // The byte is signed, but masking with 0xf0 still yields 0xC0 for any byte from 0xC0
		      // to 0xCF. The test is made on every byte that is not part of a meta event,
		      // including delta times and data bytes.
		      b &= 0xf0;          	
		      
          	  if (b == 192)
          	  {
          		  // this is an instrument change event; the status keeps its channel
          		  trackdos.writeByte(file_[fileIndex]);
          		  fileIndex++;
          		  
          		  int ins = file_[fileIndex];
          		  fileIndex++;
          		  
          		  // The byte after the status is passed as a signed value, so a byte of 0x80 or
          		  // above arrives negative and becomes program 0.
          		  int new_ins = convertInstrument(ins);
          		  
          		  trackdos.writeByte(new_ins);
          		  
          	  }
          	  else
          	  {
          		  trackdos.writeByte(file_[fileIndex]); 
          		  fileIndex++;
          	  }
		    }
		    
	       trackdos.flush();
		   
		   byte[] trackdata = trackbaos.toByteArray();
	       
	       dos.writeInt(trackdata.length);	       

	        // write actual data now, it was converted into an array from trackdos above
		   dos.write(trackdata, 0, trackdata.length);	   
	   
		   dos.flush();
		   byte[] retBytes = baos.toByteArray();
		   
		   trackdos.close();
		   trackbaos.close();

		   baos.close();
		   dos.close();
	   
		   return retBytes;
	   }
	   catch (Throwable t)
	   {
		   t.printStackTrace();
	   }

	   return null;
   }
   
   /*
    * 
    * instrumentIn is the instrument to be converted
    * @return new instrument, a random different one from the same family
    */
   int convertInstrument(int instrumentIn)
   {
	   // The program number is matched to its block of eight, and getRand is called until it
	   // returns a different value in that block, e.g. 26 lies in 24 to 31 and can become any of
	   // those except 26. Input outside 0 to 127 returns 0.
	   int instrumentOut = 0;
	   
	   // 16 families of 8 programs each
	   int families[][] = 
	   {
			  { 0, 7},
			  { 8, 15},
			  {16, 23},
			  {24, 31},
			  {32, 39},
			  {40, 47},
			  {48, 55},
			  {56, 63},
			  {64, 71},
			  {72, 79},
			  {80, 87},
			  {88, 95},
			  {96, 103},
			  {104, 111},
			  {112, 119},
			  {120, 127},
		};	 
	   
	   for (int i=0; i < 16; i++)
	   {
		   if (instrumentIn >= families[i][0] && instrumentIn <= families[i][1] )
		   {
			   do
			   {
				   instrumentOut = DashResourceProvider.getRand(families[i][0], families[i][1]);
			   }			   
			   while (instrumentOut == instrumentIn);
			   
			   return instrumentOut;
		   }		    
	   }
			   
	   return 0;
   }
   /**
    * Builds a format 0 file that starts playback at the given number of milliseconds into the
    * track. Events before that point are kept or dropped by kind, and everything from the first
    * note-on at or after it is copied unchanged. Exceptions, including those from Load, are passed
    * to the caller.
    */
   public byte[] getResume(int filename, long milliseconds, byte[] buffIn) throws IOException
   {

	   Load(filename, buffIn);
	   
	   Track track = m_track;
	   
	   // With no Set Tempo event, an empty tempo event takes the single-tempo branch below.
	   TempoEvent tempoEvent = m_track.m_tempoEvents.size() > 0 ? (TempoEvent)m_track.m_tempoEvents.elementAt(m_track.m_tempoEvents.size() - 1) : new TempoEvent();
	   long tickspassed;

	   // Load always leaves absoluteTimeMillis at 0, so after a fresh load the single-tempo branch
	   // below is taken.
	   if (tempoEvent.absoluteTimeMillis != 0)
	   {
		   int currTEvt = 0;
		   long milliCount = 0;
		   long ticksCount = 0;
		   // Finds the tempo event in force at the given time, in the same way as the scan in
		   // setupMidiEvents. ticksCount takes that event's tick position, and msIntoCurrChunk is
		   // the time after it.
		   for (int k = 0; k < m_track.m_tempoEvents.size(); k++) 
		   {
			   boolean doBreak = false;
					  
			   if (milliseconds > milliCount)
			   {
				   // will step to the next tempo event
				   currTEvt++;
				   tempoEvent = (TempoEvent) m_track.m_tempoEvents.elementAt(k);			   
				   milliCount += tempoEvent.absoluteTimeMillis;
						  
				   if (k == (m_track.m_tempoEvents.size() - 1))
				   {
					   // then we are going to use the last tempo event
					   doBreak = true;
				   }
			   }
			   else
				   doBreak = true; // then we have the corresponding tempo event in currTEvt
					  
			   if (doBreak)
			   {
				   currTEvt--;
				   tempoEvent = (TempoEvent)m_track.m_tempoEvents.elementAt(currTEvt);				   
				   
				   if (milliCount != 0)
					   milliCount -= tempoEvent.absoluteTimeMillis;
				   
				   if (currTEvt >= 0)
				   ticksCount = tempoEvent.ticks;
					  
				   if (currTEvt < 0)
					   currTEvt = 0;

				   
				   if (milliCount < 0)
					   milliCount = 0;
				   if (ticksCount < 0)
					   ticksCount = 0;

				   break;
			   }
		   }
		   
		   long msIntoCurrChunk = (milliseconds - milliCount);
		   
		   tickspassed = ticksCount;

		   if (currTEvt >= 0)
		   {
		   
			   tempoEvent = (TempoEvent)m_track.m_tempoEvents.elementAt(currTEvt);	   		   
			   tickspassed += ((1000 * msIntoCurrChunk) / tempoEvent.mpqn * division_ +
						   (1000 * msIntoCurrChunk) % tempoEvent.mpqn * division_ / tempoEvent.mpqn);
		   }
	   }
	   else
	   {
		   // Milliseconds to ticks at the track tempo, as whole quarter notes plus the remainder.
		   // E.g. 1500 ms at mpqn 500000 and division 480 gives 1500000 / 500000 * 480 = 1440
		   // ticks.
		   tickspassed = (1000 * milliseconds) / track.mpqn * division_ +
				   (1000 * milliseconds) % track.mpqn * division_ / m_track.mpqn;
	   }

		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   DataOutputStream dos = new DataOutputStream(baos);
	
		   dos.writeInt(0x4D546864); // "MThd"
		   dos.writeInt(0x6);
		   
		   dos.writeShort(0x0);
		   dos.writeShort(0x1);
		   
		   dos.writeShort(division_);
		   
		   dos.writeInt(0x4D54726B); // "MTrk"
		   
		   // deal with trackdata and respective length as a bytearray
		   ByteArrayOutputStream trackbaos = new ByteArrayOutputStream();
		   DataOutputStream trackdos = new DataOutputStream(trackbaos);    
		   
		   DataInputStream file_ = new DataInputStream(
					new ByteArrayInputStream(track.rawdata));
		              
		   long currTick = 0;
		   long bytes = 0;
		   int firstByte = 0;

		   while(file_.available() > 0)
		   {
			   long ticks;
			   try   
			   { 
				   ticks = readVariableLength(file_); 
				   
				   // Peeks at the status byte without using it up; ByteArrayInputStream supports
				   // mark and reset, so the byte is still there if the rest of the track is copied
				   // from this event onward.
				   file_.mark(1);
				   firstByte = file_.readUnsignedByte();
				   file_.reset();
			   }
		 
			   catch (EOFException eof)
			   {
				   break;
			   }
			   
			   currTick += ticks;
				   
			   // A resume point is found only at a note-on status byte, so note-ons read with
			   // running status never qualify. With tickspassed 0 the first event qualifies, and
			   // the file is copied whole from there.
			   if (currTick >= tickspassed && (firstByte >> 4 == 9 || tickspassed == 0)) 
			   {
				   // The delta of the first copied event is the distance past the resume tick,
				   // capped at 127 so that writeVariableLength emits one byte.
				   int tickOffset = (int)((currTick - tickspassed) > 0x7F ? 0x7F : (currTick - tickspassed));
				   writeVariableLength(tickOffset, trackdos);
				   // write the rest of the data from file   
				   int left = file_.available();
				   // The stream wraps rawdata, so its position is rawdata.length minus the bytes
				   // still available.
				   trackdos.write(track.rawdata, track.rawdata.length - left, left);
				   
				   break;
			   }
			   else
			   {				   
					   int c = file_.readUnsignedByte();
	  				   
					   firstByte = c;
					   
					   boolean skipEvent = false;
					   bytes = 0;
					   
					   switch (c) 
					   {				   		
					   case 0xf0:
					   case 0xf7:
						   // Kept sysex and meta events are written with delta 0, so they all fire
						   // at the start of the new track. A length above 128 makes
						   // writeVariableLength throw out of getResume.
						   trackdos.write(0x00);
						   trackdos.writeByte(c);
						   track.status = 0;
						   bytes = readVariableLength(file_);
						   writeVariableLength(bytes, trackdos);
						   break;

					   case 0xff:						   
						   trackdos.write(0x00);
						   
						   trackdos.writeByte(c);
						   c = file_.readUnsignedByte();
						   trackdos.writeByte(c);
						   bytes = readVariableLength(file_);
						   writeVariableLength(bytes, trackdos);
						   break;

					   default:
						   
						   // note and controller events before the resume point are dropped
						   switch (c >> 4) 
						   {
						   // Note-off, note-on, key pressure, channel pressure and pitch bend are
						   // dropped; program change and control change are written with delta 0.
						   case 9:
						   case 8:
						   case 14:
						   case 13:
						   case 10:			  						  
							   skipEvent = true;
							   break;
						   }
						   
						   if ((c & 0x80) != 0) 
						   {                       
							   if (c > 0xf0)
								   throw new RuntimeException("NotesLoaderMidi status byte");
							   
							   if (!skipEvent)
							   {
								   trackdos.write(0x00);
								   trackdos.writeByte(c);
							   }
							   
							   c &= 0xf0;
							   if ((c == 0xc0) || (c == 0xd0))
							   {
								   bytes = 1;
							   }
							   else 
							   {
								   bytes = 2;
							   }
						   } 
						   else 
						   {		
					   			// A running-status data byte is dropped together with one more
					   			// byte, so it is always treated as a two-data-byte message.
					   			skipEvent = true;
							   bytes = 1;
						   }
					   }

					   for (long i = 0; i < bytes; i++)
					   {
						   c = file_.readUnsignedByte();
						   if (!skipEvent)
							   trackdos.writeByte(c);
					   }
				   }
		   }
		   
		   trackdos.flush();
		   
		   byte[] trackdata = trackbaos.toByteArray();
	       
		   // If no note-on reaches the resume point, the loop runs to the end of the track, and
		   // only the kept events are written.
		   dos.writeInt(trackdata.length);
	       
		   dos.write(trackdata, 0, trackdata.length);
		   
	   
		   dos.flush();
		   byte[] retBytes = baos.toByteArray();
		   
		   file_.close(); file_ = null;
		   trackdos.close(); trackdos = null;
		   trackbaos.close(); trackbaos = null;

		   baos.close(); baos = null;
		   dos.close(); dos = null;
	   
		   return retBytes;
   }
   
   /**
    * Returns a format 0 file in which note-on velocities on the chosen channel are raised by 30
    * percent and those on every other channel lowered by 30 percent, or null on any Exception.
    */
   byte[] getAccentuatedInstrumentTrack(int resID, byte instrument, byte[] sndBufIn)
   {
	  // map the instrument index to the channel whose notes get accentuated
	  int accentuatedChannel = 0;

	  switch (instrument)
	  {
	  case 0: accentuatedChannel = 1; break;
	  case 1: accentuatedChannel = 2; break;
	  case 2: accentuatedChannel = 9; break;
	  case 3: accentuatedChannel = 0; break;
	  default: accentuatedChannel = 0; break;
	  }
	  
	  try
	   {
		   Load(resID, sndBufIn);
		   
		   Track track = m_track;
		   
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   DataOutputStream dos = new DataOutputStream(baos);

	       String toFind = "MThd";

	       dos.writeInt((toFind.charAt(0) << 24) + (toFind.charAt(1) << 16) + (toFind.charAt(2) << 8) + toFind.charAt(3));
	       int length = 6;
	       dos.writeInt(length);
	       short data = 0;
	       dos.writeShort(data);
	       data = 1;
	       dos.writeShort(data);	   
	   
	       // write have to write our own ticks per beat.
	       dos.writeShort(division_);
		   
	       toFind = "MTrk";
	      
	 		//  m_size after this header is track chunk size
	       dos.writeInt((toFind.charAt(0) << 24) + (toFind.charAt(1) << 16) + (toFind.charAt(2) << 8) + toFind.charAt(3));
	       
		    byte[] file_ = track.rawdata;

		    int fileIndex = 0;
	       
	       // deal with trackdata and respective length as a bytearray
	       ByteArrayOutputStream trackbaos = new ByteArrayOutputStream();
	       DataOutputStream trackdos = new DataOutputStream(trackbaos);    

	       
		    boolean skipNoteOns = false;
		    
		    // The scan steps through raw bytes; only meta events and note-on status bytes are
		    // parsed, and every other byte is copied one at a time.
		    while(fileIndex < file_.length)
		    {
		    	   if ((file_[fileIndex] & 0xFF) == 0xFF)
	            {
	         	  	trackdos.writeByte(file_[fileIndex]);
	             	  fileIndex++;
	             	  
	             	  if (file_[fileIndex] == 0x2F)
	             	  {
	             		  // end-of-track meta event: note-ons after it are left alone
	             		  skipNoteOns = true;
	             	  }
	             	  
	             	  trackdos.writeByte(file_[fileIndex]); // meta event type
	             	  fileIndex++;
	             	  
	             	  // The meta length is one signed byte, as in getInstrumentModifiedTrack.
	             	  int sze = file_[fileIndex];
	             	  
	             	  trackdos.writeByte(sze); // meta event length
	             	  
	             	  boolean pastEnd = false;
	             	  fileIndex++;
	             	  
	             	  for (int s=0;s < sze; s++)
	             	  {
	             		  trackdos.writeByte(file_[fileIndex]);
	             		  fileIndex++;
	             		  
	             		  // If the data runs to the end of the track, the outer loop stops through
	             		  // pastEnd instead of reading past the array.
	             		  if (fileIndex >= file_.length)
	             		  {	
	             			  pastEnd = true;
	             			  break;
	             		  }	            		 
	             	  }
	             	  
	             	  if (pastEnd)
	             		  break;
	             	  continue;
	         	  }
	         	  
	         	  int b = file_[fileIndex] & 0xFF;
	         	  b &= 0xf0;
			      
			      // Only bytes 0x90 to 0x9F are handled here, and each is taken with the next two
			      // bytes as key and velocity; note-ons read with running status start with a data
			      // byte and are copied unchanged.
			      if (b == 0x90 && !skipNoteOns) // then this is a note on.  otherwise it is not important
					  {
			    	  	byte channel = file_[fileIndex];
						channel &= 0x0F;
			    	  
						trackdos.writeByte(file_[fileIndex]);
						fileIndex++;
						trackdos.writeByte(file_[fileIndex]);
						fileIndex++;
			    	  
						int ADDITIVE_VELOCITY_PERCENT = 30;
						int SUBTRACTIVE_VELOCITY_PERCENT = 30;
	            	    					  
						int addition = 0;
	            	    		  
						byte vel = file_[fileIndex];
						fileIndex++;
	            	    
						byte new_vel = 0;
	            	    
						if (vel > 127) 
							  new_vel = vel;
						else {
							
							// The change is 30 percent of the velocity in whole steps, e.g. 100
							// gives +30 on the accented channel (130, clamped to 127) and -30 on
							// the others (70); 50 gives 65 or 35.
							int accent_percent = vel;
							if (accentuatedChannel == channel)
								addition = (accent_percent * ADDITIVE_VELOCITY_PERCENT) / 100;
							else
								addition = -((accent_percent * SUBTRACTIVE_VELOCITY_PERCENT) / 100);
						} 
	            	
						// The sum is clamped to 0 to 127 before it is narrowed to a byte, so no
						// velocity overflows.
						if (addition + vel > 127)
							new_vel = 127;  
						else if (addition + vel < 0)
							new_vel = 0;
						else
							new_vel = (byte) (vel + (byte)addition);

						trackdos.writeByte(new_vel);
					  }
					  else
					  {
						  trackdos.writeByte(file_[fileIndex]); 
						  fileIndex++;
					  }
	         	  
		    }

	       trackdos.flush();
		   
		   byte[] trackdata = trackbaos.toByteArray();
	       
	       dos.writeInt(trackdata.length);	       

	        // write actual data now, it was converted into an array from trackdos above
		   dos.write(trackdata, 0, trackdata.length);	   
	   
		   dos.flush();
		   byte[] retBytes = baos.toByteArray();
		   
		   trackdos.close();
		   trackbaos.close();

		   baos.close();
		   dos.close();
	   
		   return retBytes;
	   }
	   catch (Exception e)
	   {
		   e.printStackTrace();
	   }
	   
	   return null;
   }
}
