package com.zenvolio.service.remote.interfaces;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Delegates to del but splits array writes into paced chunks.
 */
public final class BluetoothOutputStream extends OutputStream {
	  private final OutputStream del;
	final BluetoothRfcommRemoteInterface owner;
	  public BluetoothOutputStream(BluetoothRfcommRemoteInterface console, OutputStream out){
		  this.owner = console;
		  this.del = out;
	  }
	  
	  @Override
	  public void write(int b) throws IOException {
	    // Single bytes go straight through with no pause.
	    del.write(b);
	  }

	  @Override
	  public void write(byte[] b) throws IOException{
		  write(b, 0, b.length);
	  }
	  
	  // writes in chunks of 256 bytes with a pause after each chunk
	  @Override
	  public void write(byte[] b, int offset, int length) throws IOException {
	    int written = 0;
	    int chunkSize = 256;
	   
	    // Example: 600 bytes go out as 256, 256 and 88, each followed by a 200 ms sleep, about 600
	    // ms in all.
	    while(written < length){
	    	if(written + chunkSize > length)
	    		chunkSize = length - written;
	    	del.write(b, offset + written, chunkSize);
	    	written += chunkSize;

			try {
				// An interrupt during the pause keeps the interrupt flag set and stops the write.
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				InterruptedIOException ie = new InterruptedIOException("write interrupted");
				ie.bytesTransferred = written;
				throw ie;
			}
	    }
	  }
	}
