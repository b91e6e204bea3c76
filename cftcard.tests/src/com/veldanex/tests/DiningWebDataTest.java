/*
 * Checks that initialising the dining web data copies product images into the dining bundle's
 * webContent and lists them after the #dynamicResource flag under a fresh version line. Also
 * checks FileUtil's copy, flag and version rules on temporary files.
 */
package com.veldanex.tests;

import static com.veldanex.tests.TestSupport.putProducts;
import static org.junit.Assert.*;

import com.veldanex.server.common.FileUtil;
import com.veldanex.webServer.util.DiningWebDataInitUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

public class DiningWebDataTest {

	@Test
	public void initCopiesTheImagesAndListsThemAfterTheFlagWithANewVersion() throws Exception {
		// Three products, of which only the first and third have images, a.jpg and b.jpg.
		putProducts();
		File webContent = new File(FileLocator.getBundleFile(Platform.getBundle("cftcard.dining")), "webContent");
		Path manifest = new File(webContent, "manifest/menuOrder.manifest").toPath();
		// A stale entry after the flag, which the init must drop.
		Files.writeString(manifest, "../images/commondity/old.jpg\n", StandardOpenOption.APPEND);
		List<String> before = Files.readAllLines(manifest);

		DiningWebDataInitUtil.initDiningWebData("cftcard.dining");

		List<String> after = Files.readAllLines(manifest);
		int flag = before.indexOf("#dynamicResource");
		assertEquals(before.subList(2, flag + 1), after.subList(2, flag + 1));
		// Only the two products with images are listed, in id order, and old.jpg is gone.
		assertEquals(Arrays.asList("../images/commondity/a.jpg", "../images/commondity/b.jpg"), after.subList(flag + 1, after.size()));
		assertTrue(after.get(1).startsWith("#version "));
		assertNotEquals(before.get(1), after.get(1));
		assertEquals("a", Files.readString(new File(webContent, "images/commondity/a.jpg").toPath()));
		assertEquals("b", Files.readString(new File(webContent, "images/commondity/b.jpg").toPath()));
	}

	@Test
	public void copyDirectoryKeepsExistingFilesOnlyWhenToldAndSkipsAMissingSource() throws Exception {
		Path src = Files.createTempDirectory("src");
		Path dest = Files.createTempDirectory("dest");
		Files.createDirectories(src.resolve("lib"));
		Files.createDirectories(dest.resolve("lib"));
		Files.writeString(src.resolve("lib/box.so"), "new");
		Files.writeString(dest.resolve("lib/box.so"), "old");

		// With overwrite false, the existing lib/box.so keeps "old".
		FileUtil.copyDirectory(src.toString(), dest.toString(), false);
		assertEquals("old", Files.readString(dest.resolve("lib/box.so")));
		FileUtil.copyDirectory(src.toString(), dest.toString());
		assertEquals("new", Files.readString(dest.resolve("lib/box.so")));
		// A missing source must not create the destination.
		FileUtil.copyDirectory(src.resolve("none").toString(), dest.resolve("none").toString());
		assertFalse(Files.exists(dest.resolve("none")));
	}

	@Test
	public void flagAndVersionRulesTouchOnlyTheirOwnLines() throws Exception {
		Path dir = Files.createTempDirectory("manifest");
		Path manifest = dir.resolve("a.manifest");
		Path other = dir.resolve("a.txt");
		Files.write(manifest, Arrays.asList("#version 1", "x", "#dynamicResource", "old"));
		Files.write(other, Arrays.asList("#version 1"));

		// With the flag absent, the file is untouched and "old" survives.
		FileUtil.deleteContentAfterFlag(manifest.toString(), "#none");
		// "new" lands right after the flag and ahead of "old".
		FileUtil.addLineListAfterFlag(manifest.toString(), "#dynamicResource", Arrays.asList("new"));
		FileUtil.updateAllManifestFilesVersion(dir.toFile());

		List<String> lines = Files.readAllLines(manifest);
		assertNotEquals("#version 1", lines.get(0));
		assertEquals(Arrays.asList("x", "#dynamicResource", "new", "old"), lines.subList(1, 5));
		// a.txt is not a .manifest, so its version line stays as it was.
		assertEquals(Arrays.asList("#version 1"), Files.readAllLines(other));
	}
}
