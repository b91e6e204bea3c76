/*
 * Dials the "phoneNumber" command parameter through the recording box, putting the prefix stored
 * under KEY_PRENUMBER in front of it.
 */
package com.veldanex.phonic.handlers;

import com.veldanex.phonic.preferences.PhonicPage;
import com.veldanex.phonic.service.IPhonicService;
import com.veldanex.phonic.service.impl.PhonicService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * 电话外呼handler.
 * 
 */
public class CallOutHandler extends AbstractHandler {
	private IPhonicService phonicService;
	private IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();

	public CallOutHandler() {
		phonicService = new PhonicService();
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		String phoneNumber = event.getParameter("phoneNumber");
		// The prefix is read on each execution, so an edit on the preference page takes effect at
		// the next call.
		String preNumber = store.getString(PhonicPage.KEY_PRENUMBER);
		// A null or empty number dials nothing; otherwise prefix "8" and number "5551234" send
		// "85551234".
		if (phoneNumber != null && phoneNumber.length() > 0) {
			phonicService.callOut(preNumber + phoneNumber);
		}
		return null;
	}
}
