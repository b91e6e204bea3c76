package com.veldanex.tests;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.h2.jdbcx.JdbcDataSource;

import com.veldanex.server.service.ServiceFactory;

/** What the tests share: the workbench store and log, dialogs, and the calls that a tablet makes. */
public class TestSupport {

	public static IPreferenceStore store() {
		return WorkbenchPlugin.getDefault().getPreferenceStore();
	}

	public static File installLocation() {
		return new File(Platform.getInstallLocation().getURL().getPath());
	}

	public static String log() throws IOException {
		return Files.readString(Platform.getLogFileLocation().toFile().toPath(), UTF_8);
	}

	/** Three products in the store, two with an image under the install location's images/commondity. */
	public static void putProducts() throws Exception {
		ServiceFactory.getInstance();
		File images = new File(installLocation(), "images/commondity");
		images.mkdirs();
		Files.writeString(new File(images, "a.jpg").toPath(), "a");
		Files.writeString(new File(images, "b.jpg").toPath(), "b");
		JdbcDataSource store = new JdbcDataSource();
		store.setURL("jdbc:h2:" + installLocation() + "/data/cftcard");
		try (Connection conn = store.getConnection()) {
			conn.createStatement().execute("DELETE FROM commondity");
			PreparedStatement insert = conn.prepareStatement("INSERT INTO commondity (name, image) VALUES (?, ?)");
			for (String[] product : new String[][] { { "鱼", "/images/commondity/a.jpg" }, { "汤", null },
					{ "饭", "/images/commondity/b.jpg" } }) {
				insert.setString(1, product[0]);
				insert.setString(2, product[1]);
				insert.execute();
			}
		}
	}

	/** Opens Window > Preferences on the page with this id, without blocking. */
	public static PreferenceDialog openPage(String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	public static Control page(PreferenceDialog dialog) {
		return ((IPreferencePage) dialog.getSelectedPage()).getControl();
	}

	public static <T extends Control> List<T> controls(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(controls(child, type));
			}
		}
		return found;
	}

	public static Button button(Control root, String text) {
		for (Button button : controls(root, Button.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Clicks the button, then closes each message dialog that the click opens; returns their texts. */
	public static String click(Button button) {
		return closeDialogs(() -> button.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Runs the action on the UI thread and lets the events it posts run for half a second, closing
	 * each message dialog that opens meanwhile; returns the dialogs' texts.
	 */
	public static String closeDialogs(Runnable action) {
		Display display = Display.getCurrent();
		StringBuilder texts = new StringBuilder();
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof MessageDialog) {
						for (Label label : controls(shell, Label.class)) {
							texts.append(label.getText());
						}
						((MessageDialog) shell.getData()).close();
					}
				}
				display.timerExec(20, this);
			}
		};
		display.timerExec(20, closer);
		action.run();
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.timerExec(-1, closer);
		return texts.toString();
	}

	/** Sends the text to the discovery port on this machine; every answer within a second, one a line. */
	public static String ask(String text) throws IOException {
		StringBuilder answers = new StringBuilder();
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(1000);
			byte[] data = text.getBytes(UTF_8);
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 8080));
			while (true) {
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				socket.receive(packet);
				answers.append(new String(packet.getData(), 0, packet.getLength(), UTF_8)).append('\n');
			}
		} catch (SocketTimeoutException e) {
			return answers.toString();
		}
	}

	public static String answer(int httpPort) throws IOException {
		return "VOSOFT:IP=" + InetAddress.getLocalHost().getHostAddress() + ",PORT=" + httpPort + "\n";
	}

	/** A GET from the web server on this machine: the body, or null when nothing listens. */
	public static String get(int port, String path) throws IOException {
		try (InputStream in = new URL("http://127.0.0.1:" + port + path).openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		} catch (ConnectException e) {
			return null;
		}
	}
}
