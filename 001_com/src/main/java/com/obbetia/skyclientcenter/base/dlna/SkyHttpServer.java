/*
 * Wraps a NanoHTTPDServer that serves requests through a DlanRequestHandler built from the given
 * Context. start() either restarts the existing server or binds a new one on the first free port
 * in a range. Both start() and stop() pass the current server to the application object, and the
 * application context must be a DSPAplication.
 */
package com.obbetia.skyclientcenter.base.dlna;

import android.content.Context;

import com.obbetia.skyclientcenter.base.app.DSPAplication;

import java.io.IOException;

public class SkyHttpServer {
	private NanoHTTPDServer server = null;
	private Context context;
	

	private SkyHttpServer() {}
	
	private SkyHttpServer(Context context) {
		this.context = context;
	}

	public static SkyHttpServer create(Context context) {
		return new SkyHttpServer(context);
	}

	public void start() {
		if(server == null) {
			int port = NanoHTTPDServer.DEFAULT_PORT;
			DlanRequestHandler handler = new DlanRequestHandler(context);
			// try up to 20 consecutive ports until one can be bound
			for (int i=0;i<20;i++) {
				// Ports are DEFAULT_PORT, DEFAULT_PORT+1, up to DEFAULT_PORT+19. createServer
				// returns null when binding fails, so the loop keeps the first port that binds.
				server = createServer(port+i,handler);
				if(server != null) {
					break;
				}
			}
			if(server!= null) {
				server.start();
			}
		} else {
			server.start();
		}
		// This runs even when all 20 ports failed, in which case null is handed to the
		// application.
		setServer(server);

	}

	private NanoHTTPDServer createServer(int port,DlanRequestHandler handler) {
		NanoHTTPDServer server = null;
		try {
			server = new NanoHTTPDServer(port, handler);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return server;

	}
	
	
	public void stop() {
		if(server != null) {
			server.stop();
			server = null;
			setServer(null);
		}
	}

	/**
	 * The cast throws ClassCastException unless the application context is a DSPAplication.
	 */
	public void setServer(NanoHTTPDServer server) {
		((DSPAplication) context.getApplicationContext())
		.setServer(server);
	}
}
