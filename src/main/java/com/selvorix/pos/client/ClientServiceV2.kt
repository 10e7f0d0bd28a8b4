/*
 * Keeps one WebSocket connection to the server configured under CAJA/ANDROIDSERVER and turns its
 * text messages into sync work on the main thread. startService builds a client only while started
 * is false, so repeated calls do nothing until disconnect or a non-IO error clears that flag. The
 * socket callbacks write the shared flags connected, retrying and lastPingReceived. The status
 * queries read them, and so does reconnectIfNecessary, which restarts the service when the socket
 * is down or pings have stopped.
 */
package com.selvorix.pos.client

import android.os.Handler
import android.os.Looper
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pMessage
import com.selvorix.base.common.psCommon
import com.selvorix.base.components.devices.Clock
import com.selvorix.base.data.fpConfigData
import com.selvorix.pos.commons.persistence.cTicketsPending
import com.selvorix.pos.pMainMenu
import com.selvorix.pos.server.generators.SyncData
import dev.gustavoavila.websocketclient.WebSocketClient
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.util.Date

class ClientServiceV2 {

	companion object {
		/**
		 * Set just before the client is created and cleared by disconnect or a non-IO exception.
		 */
		var started = false
		private var client: WebSocketClient? = null
		private var extendedLog = false
		var connected = false
		var retrying = false
		/**
		 * Starts at companion initialization time, so the 30-second ping check counts from then
		 * until the first ping arrives.
		 */
		var lastPingReceived = Date()

		fun disconnect() {
			if (client!=null) {
				try {
					client!!.close(0,0,"");
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}

			// Cleared even when close throws, so the next startService can build a new client.
			started=false;
		}

		fun isSocketConnected() :Boolean {
			// Without a client, both status queries report false whatever the flags hold.
			if (client==null) return false;

			return connected;
		}

		fun isSocketRetryingConnection() :Boolean {
			if (client==null) return false;

			return retrying;
		}

		fun reconnectIfNecessary() {
			if (!isSocketConnected() && !isSocketRetryingConnection()) {
				pMessage.AddErrorLog("ClientService", "Reconnecting because is disconnected ...", null);
				startService();
				return
			}
			// Example: a last ping 45000 ms ago gives diff 45000, above 30000, so the socket is
			// torn down and rebuilt; a diff of 20000 does nothing.
			val ahora=Clock.currentTime();
			val diff=ahora-lastPingReceived.getTime();
			if (diff>(30*1000)) {
				pMessage.AddErrorLog("ClientService", "Reconnecting because last ping was received more than 30 seconds ago ...", null);
				disconnect();
				// The flags are reset explicitly so startService passes its started check and the
				// status queries start fresh.
				started=false;
				connected=false;
				retrying=false;
				startService();
			}
		}

		fun startService() {
			if (psCommon.isExtendedLog()) extendedLog=true;

			if (!started) {
				var serverAddress=fpConfigData.getConfig("CAJA","ANDROIDSERVER");

				if (pBasics.isNotNullAndEmpty(serverAddress)) {
					// Every slash is stripped, so a value such as host/ becomes host before the
					// port and path are appended.
					serverAddress=serverAddress!!.replace("/","");

					val uri: URI

					val wsUri = "ws://" +
							serverAddress +
							":8081/sockets"
					// A malformed address returns with started still false, so a later call can
					// try again.
					try {
						uri = URI(wsUri)
					} catch (e: URISyntaxException) {
						e.printStackTrace()

						return
					}

					// Set before connecting, so repeated calls do not create a second client.
					started=true;

					client = object : WebSocketClient(uri) {

						override fun onOpen() {
							connected=true;
							retrying=false;

							pMessage.AddErrorLog("ClientService","Service connected",null);
						}

						override fun onTextReceived(message: String) {
							// PENDING_COMMITS runs SyncData on the main looper, passing whether
							// the current context is the main menu; if the context lookup fails,
							// that counts as false.
							if (pBasics.isEquals("PENDING_COMMITS",message)) Handler(Looper.getMainLooper()).post {
								var isContext=false;

								try {
									isContext= psCommon.getContext() is pMainMenu;
								} catch (ex:Exception) {
								}

								SyncData.perform(isContext, false, false, null);
							}
							// REFRESH_SALES and RELOAD_SALES differ only in the flag passed to
							// performRemoteSync; any other text is ignored.
							if (pBasics.isEquals("REFRESH_SALES",message)) Handler(Looper.getMainLooper()).post { cTicketsPending.performRemoteSync(false) }
							if (pBasics.isEquals("RELOAD_SALES",message)) Handler(Looper.getMainLooper()).post { cTicketsPending.performRemoteSync(true) }
						}

						override fun onBinaryReceived(data: ByteArray) {
						}

						override fun onPingReceived(data: ByteArray) {
							// Each server ping refreshes the timestamp that reconnectIfNecessary
							// compares with its 30-second limit.
							lastPingReceived=Date();
						}

						override fun onPongReceived(data: ByteArray) {
						}

						override fun onException(e: Exception) {
							// IO errors are only logged and leave the flags unchanged; any other
							// exception marks the service stopped and retrying.
							if (e !is IOException) {
								pMessage.AddErrorLog("ClientService","Error: "+e.message,e);
								started = false;
								connected = false;
								retrying = true;

								// Restart the service from a background thread after a short pause
								val runnable = Runnable {
									try {
										close(0,0,"")
									} catch (ex: Exception) {
									}
									// The pause is 5000 ms, and an interrupt during it skips the
									// restart.
									try {
										Thread.sleep(5000)
										pMessage.AddErrorLog("ClientService","Reconnecting because previous error ...", null);
										startService()
									} catch (ex: InterruptedException) {
									}
								}
								val thread = Thread(runnable)
								thread.start()
							}
							else {
								pMessage.AddErrorLog("ClientService","Warning: "+e.message,null);
							}
						}

						override fun onCloseReceived(reason: Int, description: String?) {
							// Only connected is cleared here; started and retrying keep their
							// values.
							connected = false;
						}
					}

					// Connecting times out after 10 s and reading after 60 s, and the library's
					// own reconnection retries every 5 s.
					client!!.setConnectTimeout(10000)
					client!!.setReadTimeout(60000)
					client!!.addHeader("Origin", "http://developer.example.com")
					client!!.enableAutomaticReconnection(5000)

					pMessage.AddErrorLog("ClientService", "Connecting ...", null);

					client!!.connect()
				}
			}
		}

	}

}
