/*
 * Bundle lifecycle hooks: start stores the OSGi bundle context in a static field and caches the
 * workbench preference store, and stop clears the context. The web server port and auto-start flag
 * are kept in that store.
 */
package com.veldanex.webServer;

import com.veldanex.webServer.util.DiningWebDataInitUtil;
import com.veldanex.webServer.util.WebServerConstants;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String PLUGIN_ID = "cftcard.webServer";

	/**
	 * Static so that getContext can pass the context to other classes in the package; it is null
	 * before start and after stop.
	 */
	private static BundleContext context;

	private IPreferenceStore store;

	private WebAppServer webAppServer;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.
	 * BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		store = WorkbenchPlugin.getDefault().getPreferenceStore();
	}

	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}

	private void justStartWebServer() throws NumberFormatException, Exception {
		boolean autoStart = store.getBoolean(WebServerConstants.WEB_SERVER_AUTO_START);
		if (autoStart) {
			String port = store.getString(WebServerConstants.WEB_SERVER_PORT);
			webAppServer.start(Integer.parseInt(port));
			DiningWebDataInitUtil.initDiningWebData("cftcard.dining");
		}
	}

}
