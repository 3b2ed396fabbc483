/*
 * Runs a background reader that keeps a stream connection to a CANGO device open, reads its text
 * output, splits it into newline-terminated lines and hands parsed status and interval data to the
 * owning CangoProtocol. The outer loop in run reconnects after an error, a timeout or a buffer
 * overflow with a five-second pause, and waits on the shared static lock while the protocol is
 * paused. The first complete line of each connection triggers an initialization command sequence.
 * After every read pass, commands queued on the protocol are flushed, DCMD-prefixed ones directly
 * and the rest between configuration mode, save and FMS mode. All writes go through sendCommand,
 * which pauses 100 ms after each one.
 */
package com.zenvolio.service.fms.cango;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.thread.ThreadUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

class CanGoCommunicationThread extends Thread {

	private InputStream input;

	final CangoProtocol fms;

	private StreamConnection port;

	/**
	 * Last connection state sent to the protocol; handleInfoLine compares it with the port so each
	 * change is dispatched once, and run's finally block reports the drop back to false.
	 */
	private boolean lastConnected = false;

	public CanGoCommunicationThread( CangoProtocol fms, StreamConnection port ) {

		super( "CanGoCommunicationThread" );
		this.fms = fms;
		this.port = port;
	}

	public boolean isConnected() {

		return port.isOpen();
	}

	@Override
	public void run() {

		// timestamp holds the time of the last processed line, with -1 meaning none yet;
		// emptyReads counts down 200 ms idle polls, so 100 allows roughly 20 seconds of silence.
		long timestamp = -1;
		int emptyReads = 100;

		while ( fms.active ) {

			if ( fms.paused ) {

				//noinspection SynchronizationOnStaticField
				synchronized ( CangoProtocol.lock ) {

					try {

						// Blocks until another thread notifies CangoProtocol.lock; an interrupt
						// only prints its trace and the loop carries on.
						CangoProtocol.lock.wait();
					} catch ( InterruptedException e ) {

						e.printStackTrace();
					}
				}
			}

			try {

				// Cleared on every pass and set true again only when a "ver," line reaches
				// handleInfoLine.
				fms.connected = false;
				// A closed port is reconfigured from FmsService values and the idle counters are
				// reset, so a fresh connection gets its full timeout.
				if ( !isConnected() ) {

					port.setName( FmsService.getInstance().getTachoDriverNumber() );
					port.setFlags( FmsService.getInstance().getMinRpm() );
					port.setBlocking( true );

					timestamp = -1;
					emptyReads = 100;
				}

				if ( port.isOpen() ) {

					CangoParser.resetTimestamp();

					input = port.getInputStream();

					int buf;

					String str = "";

					// swittest counts boot messages; cfg records whether the init commands were
					// sent on this connection.
					int swittest = 0;
					boolean cfg = false;

					while ( port.isOpen() && !fms.paused ) {

						try {

							// available() is checked first so read never blocks; an idle pass
							// instead decrements emptyReads and sleeps 200 ms.
							if ( input.available() > 0 ) {

								emptyReads = 100;

								buf = input.read( fms.buffer );

								if ( buf > 0 ) {

									// Text after the last newline stays in str and is completed by
									// the next read.
									str += new String( fms.buffer, 0, buf );

									// prevent exploding memory
									if ( str.length() > 2048 ) {

										// Leaving the read loop lets the finally block close the
										// port, and the outer loop reconnects after five seconds.
										break;
									}

									if ( str.indexOf( "booting..." ) >= 0 ) {

										// Every read adds one for each \r-separated piece of the
										// buffered text that contains "booting...", so text still
										// buffered is counted again; five counts force a
										// reinstall, and only a status line resets the count.
										String[] substrs = str.split( "\r" );

										for ( int j = 0; j < substrs.length; j++ ) {

											if ( substrs[j].indexOf( "booting..." ) > -1 ) {

												swittest++;
											}
										}

										if ( swittest >= 5 ) {

											FmsService.getInstance().getCangoUpdater().forceInstall( port, fms );

										}
									}

									// Consumes complete lines from the front of str; index + 1
									// drops the newline and trim removes a trailing \r.
									while ( true ) {

										int index = str.indexOf( "\n" );

										if ( index == -1 ) {

											break;
										}

										String line = str.substring( 0, index ).trim();

										str = str.substring( index + 1 );

										if ( FmsService.getInstance().matchesDebugRegex( line ) ) {

											CangoProtocol.LOG.debug( "CANGO FMS-info: " + line );
										}

										// The init sequence is triggered by the first complete
										// line, not by opening the port.
										if ( !cfg ) {

											sendInitCommands();
											cfg = true;
										}

										if ( CangoParser.isStatusLine( line ) ) {

											// null means the line could not be parsed and is
											// logged; an empty map is silently ignored.
											final Map parsed = CangoParser.parseLine( line );

											if ( parsed == null ) {

												CangoProtocol.LOG.warn( "Unexpected FMS data line : " + line );
											} else if ( !parsed.isEmpty() ) {

												int rtr = CangoParser.getLineType( line );
												fms.dispatchData( Clock.now(), rtr, parsed );
											}

											// always reset number of read boot messages
											swittest = 0;

										} else if ( CangoParser.isIntervalLine( line ) ) {

											final Map parsed = CangoParser.parseLine( line );

											if ( parsed == null ) {

												CangoProtocol.LOG.warn( "Unexpected interval data line : " + line );
											} else if ( !parsed.isEmpty() ) {

												int rtr = CangoParser.getLineType( line );

												// Interval data is dispatched only when every
												// configured range key is present; otherwise the
												// configured range is sent to the device.
												if ( hasAllIntervalKeys( parsed ) )
													fms.dispatchExtraData( Clock.now(), rtr, parsed );
												else
													requestIntervalConfig( parsed );
											}

										} else if ( line.startsWith( "T1," ) && ( fms.lastCommandTime == -1 || Clock.now() - fms.lastCommandTime > 60000 ) ) {

											// A "T1," line is taken as a missing CG prefix; resets
											// are limited to one per 60000 ms through
											// lastCommandTime, where -1 means none yet.
											CangoProtocol.LOG.warn( "Missing prefix detected, resetting connection" );
											sendCommand( "#reset\r\n" );
											fms.closeConnection();
											fms.lastCommandTime = Clock.now();
										} else {

											handleInfoLine( line );
										}

										// Refreshed after every line, which keeps the
										// serialTimeout check below from firing.
										timestamp = Clock.now();
									}
								}
							} else {

								emptyReads--;
								ThreadUtil.sleep( 200 );
							}

							// Fires after 101 idle polls or when serialTimeout ms have passed
							// since the last line; while timestamp is -1 only the idle count
							// applies.
							if ( emptyReads < 0 || timestamp != -1 && Clock.now() > timestamp + CangoProtocol.serialTimeout ) {

								CangoProtocol.LOG.warn( "CANGO serial connection timed out" );
								// Only total silence sends a reset; a stale line timestamp just
								// restarts through closeConnection.
								if ( emptyReads < 0 )
									sendCommand( "#reset\r\n" );
								fms.closeConnection();
							}

							// Runs on every pass, idle or not, without forcing a save.
							flushQueuedCommands( false );

						} catch ( IOException e ) {

							// Only this message is tolerated and reading continues; any other
							// IOException goes to the outer catch, which logs it and reconnects.
							if ( "Operation interrupted by an OS signal".equals( e.getMessage() ) ) {

								if ( FmsService.getInstance().isDebugLogging() ) {

									CangoProtocol.LOG.debug( "Caught : Operation interrupted by an OS signal" );
								}
							} else {

								throw e;
							}
						}
					}
				}
			} catch ( Throwable t ) {

				CangoProtocol.LOG.error( "Error while reading CANGO fms data", t );
			} finally {

				// try to clean up
				if ( !fms.paused ) {

					// While paused the port is left open here.
					closeConnection();
				}

				// A disconnect is dispatched only if a connected state was reported earlier.
				if ( lastConnected ) {

					lastConnected = false;
					fms.dispatchConnectionState( Clock.now(), lastConnected );
				}
			}

			if ( !fms.paused ) {

				// 5 seconds break before next attempt to connect
				CangoProtocol.LOG.debug( "Retrying connection in 5 seconds" );
				ThreadUtil.sleep( 5000 );
			}
		}
	}

	/**
	 * Twelve writes of 100 ms each plus requestIntervalData; the timer command must follow the
	 * prefix. On a closed port each write is logged and skipped rather than thrown.
	 */
	private void sendInitCommands() throws IOException {

		CangoProtocol.LOG.info( "Initializing CANGO communication. Requesting com check, versions, calibration, vin and tacho info..." );

		// request VIN
		sendCommand( "#VI\r\n" );

		// put in configuration mode
		sendCommand( "#CFG\r\n" );

		// set prefix to CG
		sendCommand( "#pfx,CG,\r\n" );

		// set timers -> after fms prefix is set
		sendCommand( fms.buildTimerCommand() );

		// save changes
		sendCommand( "#save\r\n" );

		// set mode in FMS
		sendCommand( "#FMS\r\n" );

		sendCommand( "#VI\r\n" );

		// request FMS configuration
		sendCommand( "#T3\r\n" );

		// Send FMS config command
		sendCommand( fms.buildT3Command() );

		// Request interval data
		fms.requestIntervalData();

		// Re-check configuration
		sendCommand( "#T3\r\n" );

		// put in configuration mode, again
		sendCommand( "#CFG\r\n" );

		// reset connection
		sendCommand( "#reset\r\n" );
	}

	private void flushQueuedCommands( boolean needsSave ) {

		// The queue's monitor is held for the whole flush, including the 100 ms pause after each
		// send.
		synchronized ( fms.commandQueue ) {

			if ( fms.commandQueue.isEmpty() ) {

				return;
			}

			CangoProtocol.LOG.info( "QueuedCommands count: " + fms.commandQueue.size() );
			String command;
			Iterator iterator;

			// send direct commands (DCMD prefix) first
			for ( iterator = fms.commandQueue.iterator(); iterator.hasNext(); ) {

				command = (String) iterator.next();
				CangoProtocol.LOG.info( "Handle QueuedCommand: " + command );

				if ( !command.startsWith( "DCMD," ) ) {

					continue;
				}

				// "DCMD," is five characters, so substring(5) leaves the raw command; an entry
				// stays queued only if sendCommand throws.
				try {

					// Cut off the prefix
					command = command.substring( 5 );

					// send command
					this.sendCommand( command );

					// remove command from queue
					iterator.remove();
				} catch ( Exception e ) {

					CangoProtocol.LOG.error( "Error while sending queued command: " + command, e );
				}
			}

			// do nothing if all commands have been sent, unless a save is needed
			if ( needsSave || !fms.commandQueue.isEmpty() ) {

				try {

					// Put in configuration mode
					this.sendCommand( "#CFG\r\n" );
				} catch ( Exception e ) {

					// When configuration mode cannot be entered, a reset is attempted and the
					// remaining entries wait for a later flush.
					CangoProtocol.LOG.error( "Error while sending config mode command", e );

					try {

						// reset the device
						this.sendCommand( "#reset\r\n" );
					} catch ( Exception e1 ) {

						CangoProtocol.LOG.error( "Error while sending reset command", e1 );
					}
					return;
				}

				// send the other commands in configuration mode
				for ( iterator = fms.commandQueue.iterator(); iterator.hasNext(); ) {

					// Non-DCMD entries are written exactly as stored, with no terminator added.
					command = (String) iterator.next();
					CangoProtocol.LOG.info( "Handle QueuedCommand: " + command );

					if ( command.startsWith( "DCMD," ) ) {

						continue;
					}

					try {

						// send command
						this.sendCommand( command );

						// remove command from queue
						iterator.remove();
					} catch ( Exception e ) {

						CangoProtocol.LOG.error( "Error while sending queued command: " + command, e );
					}
				}

				try {

					// save configuration
					this.sendCommand( "#save\r\n" );
				} catch ( Exception e ) {

					CangoProtocol.LOG.error( "Error while sending save config command", e );
				} finally {
					// #FMS is in finally so FMS mode is requested even when the save fails.
					try {

						// set mode in FMS
						this.sendCommand( "#FMS\r\n" );
					} catch ( Exception e ) {

						CangoProtocol.LOG.error( "Error while sending operation mode command", e );
					}
				}
			}
		}
	}

	private void handleInfoLine( String line ) {

		CangoProtocol.LOG.info( "CANGO Info: " + line );

		// Any info line while the port is open reports true once.
		if ( lastConnected != isConnected() ) {

			lastConnected = isConnected();
			fms.dispatchConnectionState( Clock.now(), lastConnected );
		}

		if ( line.startsWith( "ver," ) ) {

			fms.connected = true;
			fms.dispatchVersionInfo( Clock.now(), CangoParser.parseVersion( line ) );
		}
	}

	/**
	 * Returns false without writing when the port is closed; getBytes uses the platform default
	 * charset.
	 */
	private boolean sendCommand( String command ) throws IOException {

		if ( !isConnected() ) {
			CangoProtocol.LOG.info( "Serial connection not active, skipping command: " + command );
			return false;
		}

		port.getOutputStream().write( command.getBytes() );
		port.getOutputStream().flush();
		if ( FmsService.getInstance().isDebugLogging() ) {

			CangoProtocol.LOG.info( "Written command: " + command );
		}
		ThreadUtil.sleep( 100 );
		return true;
	}

	/**
	 * Closes only a port that is still open, so repeated calls do nothing further.
	 */
	public synchronized void closeConnection() {

		if ( port.isOpen() ) {

			port.close();
		}
	}

	/**
	 * Example: with a range of "500,1000" the RPMINT map must hold keys "500" and "1000"; an empty
	 * range returns false, and RPMINT wins when both keys are present.
	 */
	private boolean hasAllIntervalKeys( Map line ) {

		if ( line == null || line.isEmpty() ) {

			return false;
		}

		final Map extraData;
		final String keys;

		if ( line.containsKey( "RPMINT" ) ) {

			keys = FmsService.getInstance().getRpmRange();
			extraData = (Map) line.get( "RPMINT" );
		} else if ( line.containsKey( "SPDINT" ) ) {

			keys = FmsService.getInstance().getSpdRange();
			extraData = (Map) line.get( "SPDINT" );
		} else {

			return false;
		}

		if ( keys == null || keys.length() == 0 || extraData == null || extraData.isEmpty() ) {

			return false;
		}

		final String[] indexes = StringUtils.split( keys, "," );
		for ( int i = 0; i < indexes.length; i++ ) {

			if ( !extraData.containsKey( indexes[i] ) ) {

				return false;
			}
		}
		return true;
	}

	/**
	 * Example: a range of "500,1000" sends "#RPMINT,,500,1000\r\n"; a map with neither key sends
	 * nothing.
	 */
	private void requestIntervalConfig( Map line ) throws IOException {

		if ( line == null || line.isEmpty() ) {

			return;
		}

		if ( line.containsKey( "RPMINT" ) ) {

			sendCommand( "#RPMINT,," + FmsService.getInstance().getRpmRange() + "\r\n" );
		} else if ( line.containsKey( "SPDINT" ) ) {

			sendCommand( "#SPDINT,," + FmsService.getInstance().getSpdRange() + "\r\n" );
		}
	}
}
