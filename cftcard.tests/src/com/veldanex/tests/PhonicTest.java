/*
 * Drives the phonic plug-in through bundle stop and start, its switch and call-out commands, and
 * its preference page. The box is the stub in phonicapi, played by the system properties
 * phonic.attached and phonic.offHook. Message dialogs are closed and their texts collected, and
 * the dialled digits are read from the console.
 */
package com.veldanex.tests;

import static com.veldanex.tests.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

import phonicapi.Phonic;
import phonicapi.PhonicNative;

/** The phonic plug-in in the workbench, with PHONIC_AUTOSTART set before the workbench started. */
public class PhonicTest {

	/**
	 * Clearing both properties after each test gives the next one an attached box with the handset
	 * on hook.
	 */
	@After
	public void plugInTheBox() {
		System.clearProperty("phonic.attached");
		System.clearProperty("phonic.offHook");
	}

	@Test
	public void bundleStartCopiesTheDllFolderOpensTheBoxAndStopClosesIt() throws Exception {
		// Bundle start put README.txt into the install location.
		assertTrue(new File(installLocation(), "README.txt").isFile());
		assertTrue(log().contains("打开录音盒:成功"));
		assertEquals("17951", store().getDefaultString("PHONIC_PRENUMBER"));

		Bundle bundle = Platform.getBundle("cftcard.phonic");
		// The transient stop and start leave the bundle's persistent start setting unchanged.
		bundle.stop(Bundle.STOP_TRANSIENT);
		assertEquals(0, Phonic.getUboxHnd());
		assertTrue(log().contains("关闭录音盒"));
		// The box is detached before the restart, so the open fails and the handle stays 0.
		System.setProperty("phonic.attached", "false");
		bundle.start(Bundle.START_TRANSIENT);
		assertEquals(0, Phonic.getUboxHnd());
		assertTrue(log().contains("打开录音盒:失败"));
	}

	@Test
	public void switchCommandOpensTheClosedBoxAndClosesTheOpenOne() {
		// Starts from whatever state the earlier tests left, and toggles twice back to it.
		boolean open = Phonic.getUboxHnd() > 0;
		execute("cftcard.phonic.switch", null);
		assertEquals(!open, Phonic.getUboxHnd() > 0);
		execute("cftcard.phonic.switch", null);
		assertEquals(open, Phonic.getUboxHnd() > 0);
	}

	@Test
	public void pageKeepsItsFieldsInTheStoreAndItsButtonSwitchesTheBox() throws Exception {
		// The box is closed first so the page's button reads 启动服务.
		PhonicNative.ubox_close();
		PreferenceDialog dialog = openPage("cftcard.phonic.page");
		try {
			// The first text field shows the default pre-number.
			assertEquals("17951", controls(page(dialog), Text.class).get(0).getText());
			assertNotNull(button(dialog.getShell(), "默认启动"));
			System.setProperty("phonic.attached", "false");
			assertEquals("启动失败，请检查您的设备是否已正确连接。", click(button(dialog.getShell(), "启动服务")));
			System.clearProperty("phonic.attached");
			Button button = button(dialog.getShell(), "启动服务");
			// An empty string means the successful start opened no dialog.
			assertEquals("", click(button));
			assertEquals("关闭服务", button.getText());
			assertTrue(Phonic.getUboxHnd() > 0);
			click(button);
			assertEquals("启动服务", button.getText());
			assertEquals(0, Phonic.getUboxHnd());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void callOutDialsPreNumberAndNumberOnlyWhenTheBoxIsOpenAndOffHook() throws Exception {
		PhonicNative.ubox_close();
		assertEquals("未开启录音盒", callOut("13800138000"));
		PhonicNative.ubox_open(null, 0);
		assertEquals("拨号前请先摘机", callOut("13800138000"));
		System.setProperty("phonic.offHook", "true");
		// The dial string is the pre-number 17951 followed by the number; trim removes println's
		// line end.
		assertEquals("ubox 1 dtmf 1795113800138000", callOut("13800138000").trim());
		// With an empty or null number, nothing is dialled and no message is shown.
		assertEquals("", callOut(""));
		assertEquals("", callOut(null));
	}

	/** Runs the call-out command; what it dialled, or the message it showed. */
	private String callOut(String phoneNumber) throws Exception {
		// System.out is swapped so that the stub's println can be captured; the finally block
		// restores it so later output is not lost.
		PrintStream out = System.out;
		ByteArrayOutputStream dialled = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dialled, true, "UTF-8"));
		try {
			// The dialog texts come first, followed by any dialled line.
			return closeDialogs(() -> execute("cftcard.phonic.callOut", phoneNumber)) + dialled.toString("UTF-8");
		} finally {
			System.setOut(out);
		}
	}

	private static void execute(String commandId, String phoneNumber) {
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		try {
			// A null number gives no parameter map at all, rather than one holding null.
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
					commands.getCommand(commandId), phoneNumber == null ? null : Collections.singletonMap("phoneNumber", phoneNumber)), null);
		} catch (Exception e) {
			// Any failure to run the command fails the test.
			throw new AssertionError(e);
		}
	}
}
