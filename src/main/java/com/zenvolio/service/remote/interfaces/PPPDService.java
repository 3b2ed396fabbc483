/*
 * Runs a PPP link over a serial port, repeating forever on the IntentService worker thread. When
 * RemoteService.mdHandShake is set it first sends AT-mode and client-mode commands to the serial
 * device. It then starts pppd through su with the local and remote addresses and the serial port
 * at 115200, logs its output and waits for it to exit. IOException, InterruptedException and
 * SecurityException are logged, and the loop starts again at once.
 */
package com.zenvolio.service.remote.interfaces;

import android.app.IntentService;
import android.content.Intent;

import com.zenvolio.service.adapter.implementations.SerialDeviceProxy;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.remote.RemoteService;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PPPDService extends IntentService {

	private static final Logger log = LogManager.createLogger("PPPDService");
	private byte[] buffer = new byte[256];
	public PPPDService(){
		super("PPPDService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		while(true){
			try{
			if (RemoteService.mdHandShake) {
				// performHandshake either returns true or throws, so pppd starts whenever the
				// handshake writes succeed.
				if(performHandshake())
					runPppd();
			}else{
				runPppd();
			}
		}catch(IOException e){
			log.error(e.getMessage(), e);
		}catch(InterruptedException e){
			log.error(e.getMessage(), e);
		}catch(SecurityException se){
			log.error(se.getMessage(), se);
		}
		
		}
	}
	private boolean performHandshake() throws IOException {
		log.info("Handshake MD");
		SerialDeviceProxy serialDevice = null;
		DataOutputStream serialOut = null;
		DataInputStream serialIn = null;
		try {
			serialDevice = new SerialDeviceProxy();
			serialDevice.setName(RemoteService.serialPort);
			serialDevice.setFlags(115200);
			serialDevice.setBlocking(true);
			serialIn = new DataInputStream(serialDevice.getInputStream());
			serialOut = new DataOutputStream(serialDevice.getOutputStream());
			// set AT mode
			String commandAT = "$AT\n";
			serialOut.write(commandAT.getBytes());
			// put in client mode
			serialOut.write("$CLIENT\n".getBytes());
			serialOut.flush();
			// Reads whatever reply bytes are already available into buffer and discards them; it
			// does not wait for a reply.
			while (serialIn.available() > 0)
				serialIn.read(buffer);
			return true;
		} finally {
			if (serialOut != null)
				try {
					serialOut.close();
				} catch (IOException e) {
				}
			if (serialIn != null)
				try {
					serialIn.close();
				} catch (IOException e) {
				}
			if (serialDevice != null)
				serialDevice.close();
		}
	}

	private void runPppd() throws IOException, InterruptedException {
		DataOutputStream superDos = null;
		BufferedReader serverOutput = null;
		BufferedReader serverError = null;
		try {
			log.info("Launching pppd");
			// -detach keeps pppd in the foreground, so waitFor() returns only when the link ends,
			// and nopersist makes pppd exit when the link drops, which leaves any restart to the
			// loop in onHandleIntent.
			String command = "pppd " + RemoteService.localDeviceAddress + ":" + RemoteService.remoteDeviceAddress + " " + RemoteService.serialPort + 
					" 115200 -detach noauth nocrtscts asyncmap 0 unit 3 lcp-echo-interval 1 lcp-echo-failure 3 nopersist nodeflate nobsdcomp local";
			Process process = Runtime.getRuntime().exec("su");
			// grab the root shell's input stream
			superDos = new DataOutputStream(process.getOutputStream());
			// write command to root shell
			superDos.writeBytes(command + " \n");
			// write exit command to root shell
			superDos.writeBytes("exit\n");
			// Closing the shell's input after "exit" lets the su shell end once pppd returns.
			superDos.close();
			// grab server output stream and log it
			serverOutput = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String text;
			while ((text = serverOutput.readLine()) != null) {
				log.info(text);
			}
			// grab server error stream and log it
			serverError = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			while ((text = serverError.readLine()) != null) {
				log.warn(text);
			}
			// wait for server shell
			int r = process.waitFor();
			log.info("Exited pppd with exit code = " + r);
		} finally {
			if (superDos != null)
				try {
					superDos.close();
				} catch (IOException e) {
				}
			if (serverOutput != null)
				try {
					serverOutput.close();
				} catch (IOException e) {
				}
			if (serverError != null)
				try {
					serverError.close();
				} catch (IOException e) {
				}
		}
	}
}
