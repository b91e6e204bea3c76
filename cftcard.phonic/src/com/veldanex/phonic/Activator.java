/*
 * Runs the plug-in life cycle for the recording box. On start it copies the bundle's "dll" folder
 * into the install location, opens the box when the autostart preference is set, and registers the
 * default dial prefix. On stop it closes the box. Its one PhonicService is built in the
 * constructor, so it exists before start uses it. The shared instance is set in start and cleared
 * in stop, so getDefault returns null outside that span.
 */
package com.veldanex.phonic;

import com.veldanex.phonic.preferences.PhonicPage;
import com.veldanex.phonic.service.IPhonicService;
import com.veldanex.phonic.service.impl.PhonicService;
import com.veldanex.server.common.FileUtil;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Activator controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "cftcard.phonic";

	// The shared instance
	private static Activator plugin;

	private IPhonicService phonicService;

	/**
	 * The constructor
	 */
	public Activator() {
		phonicService = new PhonicService();
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		// toFileURL gives a real file-system path even when the bundle is packed, so the folder
		// can be copied as ordinary files.
		String srcDirPath = FileLocator.toFileURL(bundle.getEntry("dll")).getFile();
		String destDirPath = Platform.getInstallLocation().getURL().getPath();

		// 拷贝动态库到安装目录
		FileUtil.copyDirectory(srcDirPath, destDirPath, false);
		// 根据首选项中的设置情况，确定是否要打开录音盒
		if (WorkbenchPlugin.getDefault().getPreferenceStore().getBoolean(PhonicPage.KEY_AUTOSTART)) {
			// The result is only logged; a failed open does not stop the plug-in from starting.
			boolean ret = phonicService.openPhonic();
			WorkbenchPlugin.log("打开录音盒:" + (ret ? "成功" : "失败"));
		}

		// 初始化首选项
		initStore();
	}

	/**
	 * 为首选项设置初始化参数
	 */
	private void initStore() {
		IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
		// setDefault only supplies the value used while the user has stored none; CallOutHandler
		// puts this prefix before every dialled number.
		store.setDefault(PhonicPage.KEY_PRENUMBER, "17951");
	}

	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared first, so getDefault already returns null while the box
		// is being closed.
		plugin = null;
		super.stop(context);
		WorkbenchPlugin.log("关闭录音盒");
		phonicService.closePhonic();
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}


}
