/*
 * At workbench startup, if the auto-start preference is true, starts the web server on the stored
 * port and then prepares dining web data; any exception is only logged.
 */
package com.veldanex.webServer.startup;

import com.veldanex.webServer.WebAppServer;
import com.veldanex.webServer.util.DiningWebDataInitUtil;
import com.veldanex.webServer.util.WebServerConstants;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class WebServerStartUp implements IStartup {

	public void earlyStartup() {  
		IPreferenceStore preferenceStore = WorkbenchPlugin.getDefault().getPreferenceStore();
		boolean autoStart = preferenceStore.getBoolean(WebServerConstants.WEB_SERVER_AUTO_START);
		if(autoStart) {
			String port = preferenceStore.getString(WebServerConstants.WEB_SERVER_PORT);
			try {
				// A blank or non-numeric port makes parseInt throw, so neither step runs.
				WebAppServer.getInstance().start(Integer.parseInt(port));
				DiningWebDataInitUtil.initDiningWebData("cftcard.dining");
			} catch (Exception e) {
				WorkbenchPlugin.log("PAD点餐服务启动出错", e);
			}
		}
    }
	
}
