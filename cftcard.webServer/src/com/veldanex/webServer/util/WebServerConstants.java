/*
 * Preference store keys for the web server port and auto-start flag.
 */
package com.veldanex.webServer.util;

public class WebServerConstants {
	
	public static final String WEB_SERVER_PORT = "webServerPort";
	
	public static final String WEB_SERVER_AUTO_START = "webServerAutoStart";
	
}
