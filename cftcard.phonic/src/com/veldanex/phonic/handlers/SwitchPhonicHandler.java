package com.veldanex.phonic.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SwitchPhonicHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}
}
