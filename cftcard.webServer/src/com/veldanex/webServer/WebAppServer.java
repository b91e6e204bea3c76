/*
 * Singleton wrapper that starts and stops the embedded Jetty HTTP server through the Equinox Jetty
 * configurator under one fixed server name, and runs the multicast discovery service alongside it.
 * start(port) passes the loopback host, records host and port in a map keyed by that name for
 * getHost and getPort, and then starts discovery on the same port. After Jetty starts, the HTTP
 * registry bundle is started if it is only resolved, and haveStart is set; the preference page
 * reads that flag.
 */
package com.veldanex.webServer;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.http.jetty.JettyConfigurator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class WebAppServer {

    public static final String WEBAPP_NAME = "cftcard.webapp";

    /**
     * Becomes true once start reaches ensureBundleStarted, and false again after stop; callers use
     * it to choose between start and restart.
     */
    private boolean haveStart = false;

    private static WebAppServer wrapper = null;

    private Map<String, WebAppServerInfo> webAppServers = new HashMap<String, WebAppServerInfo>();

    private class WebAppServerInfo {
        private String host = null;
        private int port;

        private WebAppServerInfo(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String getHost() {
            return host;
        }
        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }
        public void setPort(int port) {
            this.port = port;
        }
    }

    public static synchronized WebAppServer getInstance() {
        if (wrapper == null) {
            wrapper = new WebAppServer();
        }
        return wrapper;
    }

    /**
     * Exceptions are printed and rethrown so that callers can report failure; if Jetty fails to
     * start, discovery is not started.
     */
    public void start(int port) throws Exception {
        try {
            start("127.0.0.1", port, Activator.PLUGIN_ID);
            //开启组播服务，供客户端扫描服务器地址
            GroupMuliServer.start(port);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void restart(int port) throws Exception {
        try {
            // Stopping the named server first lets start register it again under the same name
            // with the new port; start also restarts discovery with the new port.
            JettyConfigurator.stopServer(WEBAPP_NAME);
            start(port);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void start(String host, int port, String pluginID) throws Exception {
        if (host == null || host.trim().length() <= 0) {
            host = "127.0.0.1";
        }
        webAppServers.put(WEBAPP_NAME, new WebAppServerInfo(host, port));

        Dictionary<String, Object> dict = new Hashtable<String, Object>();
        // Only the port goes into the Jetty settings; the host is kept in the map but not passed,
        // so it does not choose the bind address.
        dict.put("http.port", port);

        System.out.println("http://" + host + ":" + port + "/");

        JettyConfigurator.startServer(WEBAPP_NAME, dict);

        ensureBundleStarted("org.eclipse.equinox.http.registry");
    }

    public void stop(String webappName) throws Exception {
        JettyConfigurator.stopServer(webappName);
        GroupMuliServer.stop();
        haveStart = false;
    }

    public String getHost(String webappName) {
        // Returns null for a name that was never started, and getPort returns 0 in the same case.
        return webAppServers.get(webappName) == null ? null : webAppServers
                .get(webappName).getHost();
    }

    public int getPort(String webappName) {
        return webAppServers.get(webappName) == null ? 0 : webAppServers.get(
                webappName).getPort();
    }

    private void ensureBundleStarted(String symbolicName)
            throws BundleException {
        Bundle bundle = Platform.getBundle(symbolicName);
        if (bundle != null) {
            // START_TRANSIENT starts the bundle for this session only, without marking it to start
            // again at the next launch.
            if (bundle.getState() == Bundle.RESOLVED) {
                bundle.start(Bundle.START_TRANSIENT);
            }
        }
        haveStart = true;
    }

    public boolean isHaveStart() {
        return haveStart;
    }

    public void setHaveStart(boolean haveStart) {
        this.haveStart = haveStart;
    }
}
