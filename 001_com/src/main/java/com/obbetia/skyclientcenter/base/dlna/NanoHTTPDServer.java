package com.obbetia.skyclientcenter.base.dlna;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * The phone's local HTTP server, from which the TV fetches the pictures, music and videos pushed
 * to it. It binds its port when built (an IOException there means the port is taken).
 */
public class NanoHTTPDServer extends NanoHTTPD {

	public static int DEFAULT_PORT = 8080;

	private final DlanRequestHandler handler;

	public NanoHTTPDServer(int port, DlanRequestHandler handler) throws IOException {
		super(port);
		this.handler = handler;
		super.start();
	}

	/** Starts serving again if it was stopped. */
	@Override
	public void start() {
		if (!isAlive()) {
			try {
				super.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		return handler.handle(session);
	}
}
