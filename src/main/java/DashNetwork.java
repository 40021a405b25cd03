/*
 * Downloads a URL on a background thread and exposes the progress and result through polling.
 * fetch resets the shared fields and starts a thread that first waits for any earlier download
 * thread, then reads the body in 1024-byte chunks and stores the bytes in m_data or a message in
 * m_error. poll turns these fields into a percentage, while data and error each hand their value
 * over once and clear it. running names the current thread, so an older thread publishes nothing
 * after it has been replaced, and cancel sets a flag that is checked between chunks.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class DashNetwork
{
	HttpConnection hc=null;
	byte[] m_data = null;
	int m_bytesRead = 0;
	/**
	 * Stays -1 until the response length is read; HttpConnection also reports -1 when the length
	 * is unknown.
	 */
	int m_length = -1;
	boolean m_cancel = false;
	String m_error = null;
        /**
         * The thread of the latest fetch; it is volatile so an older thread sees that it has been
         * replaced.
         */
        volatile Thread running = null;
	
	protected DashNetwork()
	{
	}
	
	public synchronized void fetch(final String url)
	{
		hc = null;
      		m_data = null;
		m_bytesRead = 0;
		m_length = -1;
		m_cancel = false;
                m_error = null;
		final Thread previous = running;
		running = new Thread() {
			public void run() {				
                                InputStream is=null;
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                HttpConnection c = null;

				try {

                                        // A download already in progress stops, and publishes
                                        // nothing more, once this one has replaced it; it is
                                        // waited for before this one starts.
                                        if (previous != null) {
                                           previous.join();
                                        }

                                        hc = c = (HttpConnection) Connector.open(url);
                                        is = c.openInputStream();
                                        m_length = (int)c.getLength();

                                        int response = c.getResponseCode();
                                        // A status of 400 or above becomes an error message
                                        // through the catch below.
                                        if(response >= 400) {
 						throw new Exception(" http response " + response);
                                        }

                                        byte[] tempdata = new byte[1024];
                                        int bytesread = is.read(tempdata);
                                        // Reads until the end of the stream, a cancel, or
                                        // replacement by a newer fetch, pausing 10 ms after each
                                        // chunk; in the last two cases the partial data is
                                        // dropped.
                                        while(bytesread > 0 && ! m_cancel && running == this) 
					{
                                            m_bytesRead += bytesread;
                                            baos.write(tempdata, 0, bytesread);
                                            bytesread = is.read(tempdata);
					    Thread.sleep(10);
					}
                                        if (! m_cancel && running == this)
                                            m_data = baos.toByteArray();
				} catch (Exception e) {
					if (running == this)
						m_error = "DashNetwork error " + e.getMessage();
				} finally 
				{
					try {
						if (is != null)
							is.close();
						if (c != null)
							c.close();
					} catch (Exception e) {
						;
					}
				}
				// Only the current thread clears these fields, so an older thread that finishes
				// late cannot wipe the state of a newer fetch.
				if (running == this) {
					hc = null;
					running = null;
				}
			}
		};
		running.start();
	}
	
	public int poll()
	{
                if (m_error != null)
                    return -1;

		if (m_data != null)
			return 100;
		if (m_length == -1)  // we haven't connected yet
			return 0;
		if (m_length == 0)
			return 50;
		// Progress in percent, capped at 99 until the data is stored; 512 of 2048 bytes gives 25,
		// and a negative result is clamped to 0.
		int retval = 100 * m_bytesRead / m_length;
		if (retval < 0)
			retval = 0;
		if (retval > 99)
			retval = 99;
		return retval;
	}

	public byte[] data()
	{
		// Hands the result over once; later calls return null until another fetch completes.
		byte[] retval = m_data;
		m_data = null;
		return retval;
	}
	
        public String error() {
                String retval = m_error;
                m_error = null;
                return retval;
        }

        public void setError(String e) {
              m_error = e;
             
        }
        
	public void cancel() 
	{
                // Sets an error so that poll reports -1 at once; the worker stops at its next
                // chunk.
                m_cancel = true;
                m_error = "User cancelled";
	}

        public boolean active() {
            // A fetch is active while its thread runs or a result has not yet been collected.
            if (running == null && m_error == null && m_data == null) {
                return false;
            }
            return true;
        }
}
