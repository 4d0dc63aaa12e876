package com.dalvivik.pma.components;

import java.io.IOException;

/**
 * The program's HTTP server for the remote printer pages: the WebServer under the name
 * ProductFrame starts it by.
 */
public class PpmHttpServer extends WebServer {

	public PpmHttpServer(int port) throws IOException {
		super(port);
	}
}
