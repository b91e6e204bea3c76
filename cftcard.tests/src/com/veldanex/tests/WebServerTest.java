/*
 * Exercises the web server plug-in in the workbench: autostart, the startup hook's port and flag
 * checks, the preference page's start, restart, stop and save, direct start and restart on
 * WebAppServer, and the UDP discovery answer. Every check reads the server from outside, through
 * HTTP GETs of the dining manifest and discovery requests made with TestSupport. The tests share
 * the WebAppServer singleton and the preference store, so each one depends on the state the one
 * before it left.
 */
package com.veldanex.tests;

import static com.veldanex.tests.TestSupport.*;
import static org.junit.Assert.*;

import com.veldanex.webServer.GroupMuliServer;
import com.veldanex.webServer.WebAppServer;

import java.net.InetAddress;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IStartup;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The web server plug-in in the workbench, which started with webServerAutoStart and port 18888;
 * the tests run in the order of their names, each from the state that the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebServerTest {

	/**
	 * The dining manifest; fetching it shows whether a server answers on a port.
	 */
	private static final String MANIFEST = "/manifest/menuOrder.manifest";

	private final WebAppServer server = WebAppServer.getInstance();

	@Test
	public void test1AutoStartServesTheDiningPagesOnTheStoredPortWithDiscovery() throws Exception {
		// Waits up to sixty seconds for the autostart to finish.
		long end = System.currentTimeMillis() + 60000;
		String manifest = null;
		// Keeps polling while nothing is served or while the manifest still has the version line
		// "#version 1", which the data init replaces.
		while ((manifest == null || manifest.contains("#version 1\n")) && System.currentTimeMillis() < end) {
			// Pumps the UI events for half a second and closes any dialogs, so startup work on the
			// UI thread can go on.
			closeDialogs(() -> {});
			// The manifest is fetched only once the server reports port 18888; get returns null
			// while nothing listens.
			manifest = server.getPort(WebAppServer.WEBAPP_NAME) == 18888 ? get(18888, MANIFEST) : null;
		}
		assertTrue(manifest, manifest.contains("#dynamicResource"));
		assertEquals(answer(18888), ask("VOSOFT:getServerAddress"));
	}

	@Test
	public void test2StartUpLogsABadPortAndStartsNothingWhenTheFlagIsOff() throws Exception {
		// Stopped first, so the startup hook runs from a stopped server.
		server.stop(WebAppServer.WEBAPP_NAME);
		IStartup startup = null;
		// Picks the IStartup contributed by cftcard.webServer; if there are several, the last one
		// wins.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			if (element.getContributor().getName().equals("cftcard.webServer")) {
				startup = (IStartup) element.createExecutableExtension("class");
			}
		}
		// A non-numeric port is logged as an error and nothing starts.
		store().setValue("webServerPort", "18888x");
		startup.earlyStartup();
		assertTrue(log().contains("PAD点餐服务启动出错"));
		assertFalse(server.isHaveStart());
		store().setValue("webServerPort", "18888");
		// With a valid port but the flag off, startup still starts nothing.
		store().setValue("webServerAutoStart", false);
		startup.earlyStartup();
		assertFalse(server.isHaveStart());
		assertNull(get(18888, MANIFEST));
	}

	@Test
	public void test3PageChecksThePortStartsRestartsStopsAndSaves() throws Exception {
		// Products give the manifest its two image lines.
		putProducts();
		// With no stored port, the page shows 8888.
		store().setValue("webServerPort", "");
		PreferenceDialog dialog = openPage("cftcard.webServer.page");
		try {
			Control page = page(dialog);
			List<Text> texts = controls(page, Text.class);
			assertEquals(InetAddress.getLocalHost().getHostAddress(), texts.get(0).getText());
			Text port = texts.get(1);
			assertEquals("8888", port.getText());
			Button start = button(page, "启动服务");
			Button stop = button(page, "关闭");
			assertFalse(stop.isEnabled());
			port.setText("");
			assertEquals("端口号不能为空", click(start));
			// A leading zero is rejected as a bad format.
			port.setText("08080");
			assertEquals("端口号格式不正确", click(start));
			assertFalse(server.isHaveStart());

			port.setText("18889");
			assertEquals("启动成功", click(start));
			// A successful start also saves the port.
			assertEquals("18889", store().getString("webServerPort"));
			assertTrue(get(18889, MANIFEST).endsWith("#dynamicResource\n../images/commondity/a.jpg\n../images/commondity/b.jpg\n"));
			assertEquals("a", get(18889, "/images/commondity/a.jpg"));
			// Once running, the start button turns into 重启, and the next click moves the server to
			// the new port.
			assertEquals("重启", start.getText());
			assertTrue(stop.isEnabled());
			port.setText("18890");
			assertEquals("启动成功", click(start));
			assertNotNull(get(18890, MANIFEST));

			assertEquals("服务关闭成功", click(stop));
			assertNull(get(18890, MANIFEST));
			// After the stop, discovery gives no answer.
			assertEquals("", ask("VOSOFT:getServerAddress"));
			assertEquals("启动服务", start.getText());
			assertFalse(stop.isEnabled());

			port.setText("18891");
			button(page, "默认启动").setSelection(true);
			// The dialog's default button saves the page's port and autostart choice.
			click(dialog.getShell().getDefaultButton());
			assertEquals("18891", store().getString("webServerPort"));
			assertTrue(store().getBoolean("webServerAutoStart"));
		} finally {
			dialog.close();
		}
	}

	@Test
	public void test4WebAppServerRestartsWithDiscoveryOnTheNewPortOnly() throws Exception {
		server.start(18892);
		server.restart(18893);
		// The host is reported as 127.0.0.1.
		assertEquals("127.0.0.1", server.getHost(WebAppServer.WEBAPP_NAME));
		assertEquals(18893, server.getPort(WebAppServer.WEBAPP_NAME));
		// After the restart the old port no longer serves.
		assertNull(get(18892, MANIFEST));
		assertNotNull(get(18893, MANIFEST));
		assertEquals(answer(18893), ask("VOSOFT:getServerAddress"));
		server.stop(WebAppServer.WEBAPP_NAME);
		assertFalse(server.isHaveStart());
		assertEquals("", ask("VOSOFT:getServerAddress"));
		// An unknown app name gives a null host and port 0.
		assertNull(server.getHost("cftcard.none"));
		assertEquals(0, server.getPort("cftcard.none"));
	}

	@Test
	public void test5DiscoveryMainAnswersOnlyItsRequestUntilStopped() throws Exception {
		// main starts discovery on its own, and it answers with port 8888.
		GroupMuliServer.main(new String[0]);
		assertEquals(answer(8888), ask("VOSOFT:getServerAddress"));
		// Any other request gets no reply.
		assertEquals("", ask("VOSOFT:getServerPort"));
		GroupMuliServer.stop();
		assertEquals("", ask("VOSOFT:getServerAddress"));
	}
}
