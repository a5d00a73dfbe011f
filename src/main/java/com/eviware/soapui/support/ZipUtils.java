package com.eviware.soapui.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {


	/**
	 * Zips the whole directory given
	 *
	 * @param srcFolder source folder
	 * @param destZipFile destination zip file
	 * @throws Exception thrown exception
	 */
	public static void zipFolder(String srcFolder, String destZipFile) throws Exception {
		// The folder's own name becomes the first path segment of every entry. Empty directories
		// produce no entry.
		ZipOutputStream zip = null;
		FileOutputStream fileWriter = null;

		fileWriter = new FileOutputStream(destZipFile);
		zip = new ZipOutputStream(fileWriter);

		try {
			addFolderToZip("", srcFolder, zip);
		} finally {
			// Closing the zip stream also closes fileWriter.
			zip.flush();
			zip.close();
		}
	}

	/**
	 * Adds a file to zip
	 *
	 * @param path destination path
	 * @param srcFile source file
	 * @param zip zip output stream
	 * @throws Exception thrown exception
	 */

	@SuppressWarnings("CustomResource")
	private static void addFileToZip(String path, String srcFile, ZipOutputStream zip) throws Exception {
		File folder = new File(srcFile);
		if (folder.isDirectory()) {
			addFolderToZip(path, srcFile, zip);
		} else {
			byte[] buf = new byte[1024];
			int len;

			try (FileInputStream in = new FileInputStream(srcFile)) {
				// The entry name uses File.separator. For source "/a/docs", file
				// "/a/docs/sub/y.txt" becomes "docs/sub/y.txt".
				zip.putNextEntry(new ZipEntry(path + File.separator + folder.getName()));
				while ((len = in.read(buf)) > 0) {
					zip.write(buf, 0, len);
				}
			}
		}
	}

	/**
	 * Zip files
	 *
	 * @param path destination path
	 * @param srcFolder source folder
	 * @param zip zip output stream
	 * @throws Exception thrown exception
	 */
	private static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws Exception {
		File folder = new File(srcFolder);

		// srcFolder must be a readable directory, because list() returns null otherwise.
		for (String fileName : folder.list()) {
			// Only the top-level call passes "", which keeps a leading separator out of the entry
			// name.
			if (path.equals("")) {
				addFileToZip(folder.getName(), srcFolder + File.separator + fileName, zip);
			} else {
				addFileToZip(path + File.separator + folder.getName(), srcFolder + File.separator + fileName, zip);
			}
		}
	}

	/**
	 * Make a ZIP file given a map
	 *
	 * @param destZipFile The location where we wanna create the file (the name)
	 * @param dataToZip The map since we use the key as file name of zip entry
	 */
	@SuppressWarnings("CustomResource")
	public static void makeZipFileFrom(String destZipFile, Map<String, List<Object>> dataToZip) {
		try {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destZipFile))) {
				// Each key becomes an entry name. Each list element is written as toString() plus
				// a newline in the default charset, so ["a", 1] gives "a\n1\n".
				for (Map.Entry<String, List<Object>> file : dataToZip.entrySet()) {
					ZipEntry entry = new ZipEntry(file.getKey());
					zip.putNextEntry(entry);
					for (Object bytes : file.getValue()) {
						zip.write(bytes.toString().concat("\n").getBytes());
					}
					zip.closeEntry();
				}
			}
		} catch (FileNotFoundException e) {
			// Checked I/O errors are rethrown unchecked.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}


	public static void validateZipEntry(String targetDirectoryPath, String fileSubPath) throws IOException {
		targetDirectoryPath = new File(targetDirectoryPath).getCanonicalPath();

		// The trailing separator stops "/tmp/out" from accepting a sibling such as
		// "/tmp/outside/x".
		if (!targetDirectoryPath.endsWith(File.separator)) {
			targetDirectoryPath += File.separatorChar;
		}
		File resultFile = new File(targetDirectoryPath + fileSubPath);
		String canonicalDestinationPath = resultFile.getCanonicalPath();

		// Throws when the entry resolves outside the target, as "../x" does.
		if (!canonicalDestinationPath.startsWith(targetDirectoryPath)) {
			throw new IOException("Entry [" + fileSubPath + "] is outside of the target directory: "
					+ targetDirectoryPath);
		}
	}
}
