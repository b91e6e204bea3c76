/*
 * Wraps the native recording-box calls. openPhonic passes this instance's handler to ubox_open and
 * treats a return of 0 as success. closePhonic closes the log and then the box. callOut reads the
 * box handle and hook state from Phonic's static methods, so it can dial once any instance has
 * opened the box. Its dialogs are posted with asyncExec, so callOut may be called off the UI
 * thread.
 */
package com.veldanex.phonic.service.impl;

import com.veldanex.phonic.service.IPhonicService;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.WorkbenchPlugin;

import phonicapi.Phonic;
import phonicapi.PhonicHandler;
import phonicapi.PhonicNative;

/**
 * 录音功能相关服务
 * 
 */
public class PhonicService implements IPhonicService {
	private PhonicHandler handle;

	public PhonicService() {
		handle = new PhonicHandler();
	}

	@Override
	public boolean openPhonic() {
		int ret = PhonicNative.ubox_open(handle, 0);
		// The log file is opened after every open attempt, whether or not it succeeded.
		PhonicNative.ubox_open_logfile(0L);
		if (ret == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean closePhonic() {
		// 关闭日志文件
		PhonicNative.ubox_close_logfile();
		// 关闭录音盒
		PhonicNative.ubox_close();
		return true;
	}

	/**
	 * 外呼
	 */
	@Override
	public void callOut(final String phoneNumber) {
		final int uboxHnd = Phonic.getUboxHnd();
		// A handle of 0 means no box is open; the user is told and nothing is dialled.
		if (uboxHnd == 0) {
			WorkbenchPlugin.log("未开启录音盒");
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						MessageDialog.openInformation(null, "提示", "未开启录音盒");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return;
		}
		int state = Phonic.getState();
		// 状态为0表示尚未摘机
		if (state == 0) {
			WorkbenchPlugin.log("拨号前请先摘机");
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						MessageDialog.openInformation(null, "提示", "拨号前请先摘机");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return;
		}
		// The number is sent exactly as passed, prefix included, as DTMF tones on the open box
		// handle.
		PhonicNative.ubox_send_dtmf(uboxHnd, phoneNumber);
	}

}
