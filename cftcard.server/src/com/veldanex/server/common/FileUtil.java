/*
 * Copies directory trees, rewrites UTF-8 text files around a flag line, and stamps the version
 * line of each .manifest file in a directory with the current time. The line-editing methods all
 * read the whole file into a mutable list through readLines, change it in memory and write it back
 * through writeLines. Every I/O failure is rethrown as an IllegalStateException carrying the path.
 */
package com.veldanex.server.common;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * Prefix of the version line; every line starting with it is replaced by this prefix, a space
	 * and the current milliseconds.
	 */
	private static final String MANIFEST_VERSION_FLAG = "#version";

	/**
	 * 复制目录下的全部内容，已有的文件被覆盖；源目录不存在时不复制
	 */
	public static void copyDirectory(String srcDirPath, String destDirPath) {
		copyDirectory(srcDirPath, destDirPath, true);
	}

	/**
	 * 复制目录下的全部内容到目标目录；overwrite为false时已有的文件保持不变
	 */
	public static void copyDirectory(String srcDirPath, String destDirPath, boolean overwrite) {
		// listFiles gives null when the path is not a readable directory, so a missing source
		// copies nothing and does not even create the destination.
		File[] files = new File(srcDirPath).listFiles();
		if (files == null) {
			return;
		}
		try {
			// The return value is ignored because mkdirs also returns false when the directory
			// already exists.
			new File(destDirPath).mkdirs();
			for (File file : files) {
				File dest = new File(destDirPath, file.getName());
				if (file.isDirectory()) {
					// Subdirectories are always descended, and the same overwrite rule applies to
					// the files inside them.
					copyDirectory(file.getPath(), dest.getPath(), overwrite);
				} else if (overwrite || !dest.exists()) {
					// REPLACE_EXISTING is needed because with overwrite true the target may exist,
					// and Files.copy would otherwise throw FileAlreadyExistsException.
					Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("复制目录出错:" + srcDirPath, e);
		}
	}

	/**
	 * 插件中文件的路径，形如file:/加上文件的绝对路径，读取者截去前6个字符
	 */
	public static String getFilePath(Bundle bundle, String path) {
		try {
			URL url = FileLocator.toFileURL(bundle.getEntry(path));
			// "file:/" is six characters, so a reader that cuts them off is left with the absolute
			// path.
			return "file:/" + new File(url.getPath()).getAbsolutePath();
		} catch (IOException e) {
			throw new IllegalStateException("找不到插件文件:" + path, e);
		}
	}

	/**
	 * 删除标记行之后的全部内容，标记行保留
	 */
	public static void deleteContentAfterFlag(String filePath, String flag) {
		List<String> lines = readLines(filePath);
		// Only the first line exactly equal to the flag counts, and nothing is trimmed; with no
		// such line the file is left as it is. Example: [a, #f, b, c] with flag #f gives index 1,
		// and the file keeps [a, #f].
		int index = lines.indexOf(flag);
		if (index >= 0) {
			writeLines(filePath, lines.subList(0, index + 1));
		}
	}

	/**
	 * 在标记行之后插入各行
	 */
	public static void addLineListAfterFlag(String filePath, String flag, List<String> lineList) {
		List<String> lines = readLines(filePath);
		int index = lines.indexOf(flag);
		if (index >= 0) {
			// The new lines go directly after the flag and before any lines already there, so [#f,
			// old] plus [new] becomes [#f, new, old].
			lines.addAll(index + 1, lineList);
			writeLines(filePath, lines);
		}
	}

	/**
	 * 更新目录下全部.manifest文件的版本行，使客户端重新获取
	 */
	public static void updateAllManifestFilesVersion(File dir) {
		// One timestamp is built once, so every manifest in the directory gets the same version.
		String version = MANIFEST_VERSION_FLAG + " " + System.currentTimeMillis();
		// Only the top level of dir is scanned, not its subdirectories.
		for (File file : dir.listFiles()) {
			if (file.getName().endsWith(".manifest")) {
				List<String> lines = readLines(file.getPath());
				for (int i = 0; i < lines.size(); i++) {
					// Every matching line is replaced, not only the first one.
					if (lines.get(i).startsWith(MANIFEST_VERSION_FLAG)) {
						lines.set(i, version);
					}
				}
				// The file is written back even when no version line was found.
				writeLines(file.getPath(), lines);
			}
		}
	}

	private static List<String> readLines(String filePath) {
		try {
			// The lines are copied into an ArrayList so callers can add and set them, whatever
			// kind of list readAllLines returns.
			return new ArrayList<String>(Files.readAllLines(new File(filePath).toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("读取文件出错:" + filePath, e);
		}
	}

	private static void writeLines(String filePath, List<String> lines) {
		try {
			// An existing file is truncated, and each line is written followed by the line
			// separator.
			Files.write(new File(filePath).toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("写入文件出错:" + filePath, e);
		}
	}
}
