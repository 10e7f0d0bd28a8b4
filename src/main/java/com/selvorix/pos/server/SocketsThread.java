/*
 * Starts the socket server on this thread when Common.SERVERIP is set, posting notification and
 * status text through Common.handler first. Without an IP it only reports the missing connection,
 * and an Exception is reported as an error and printed.
 */
package com.selvorix.pos.server;

import com.selvorix.pos.cCommon;

public class SocketsThread implements Runnable {
	public static int NTIMES;
	public static int NTIMES2;

	@Override
	public void run() {
		try {
			if (Common.SERVERIP != null) {
				Common.handler.post(new Runnable() {

					@Override
					public void run() {
						Common.updateNotification(cCommon.getLanguageString("FACTORYPOSSRVSHORT") + " - " + Common.SERVERIP,
								cCommon.getLanguageString("SERVICIOESPERASOLICITUDES"));
						Common.showStatus("Listening on IP: " + Common.SERVERIP);
					}

				});

				new ServerService().startSocketService();
			}else{
				Common.handler.post(new Runnable() {           
					@Override
					public void run() {                	
						Common.showStatus("Couldn't detect internet connection.");
					}
				});
			}
		} catch (final Exception e) {
			Common.handler.post(new Runnable() {           
				@Override
				public void run() {
					Common.showStatus("Error");
				}
			});

			e.printStackTrace();
		}

		// Posted after startSocketService returns or throws, and also after the no-IP branch, so
		// this status ends every run of the method.
		Common.handler.post(new Runnable() {           
			@Override
			public void run() {                	
				Common.showStatus("QUITTING ...");
			}
		});
	}

}
