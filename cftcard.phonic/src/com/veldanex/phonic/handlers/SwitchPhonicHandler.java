/*
 * Toggles the recording box, using a positive global box handle from Phonic as the sign that it is
 * open; the result of the open or close call is ignored.
 */
package com.veldanex.phonic.handlers;

import com.veldanex.phonic.service.IPhonicService;
import com.veldanex.phonic.service.impl.PhonicService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import phonicapi.Phonic;

/**
 * 开关录音盒handler：录音盒未开启时打开，已开启时关闭.
 */
public class SwitchPhonicHandler extends AbstractHandler {
	private IPhonicService phonicService = new PhonicService();

	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (Phonic.getUboxHnd() > 0) {
			phonicService.closePhonic();
		} else {
			phonicService.openPhonic();
		}
		return null;
	}
}
