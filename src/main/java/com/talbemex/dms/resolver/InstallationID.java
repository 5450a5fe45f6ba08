package com.talbemex.dms.resolver;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Provides a unique ID for this application within the Android system
 */
class InstallationID {
	/**
	 * Installation data is saved in a file
	 */
	private static final String INSTALLATION = "INSTALLATION";
	/**
	 * ID is cached here after it is read or created
	 */
	private static String sID = null;

	/**
	 * Get the ID for this application. ID is generated if it does not yet
	 * exist.
	 * 
	 * @param context
	 *            The app's context
	 * @return The installation ID
	 */
	synchronized static String id(Context context) {
		// The ID is cached for the life of the process, and the method is synchronized so
		// concurrent first calls cannot both create the file.
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				// Only the first launch writes the file; later calls return whatever text it
				// holds.
				if (!installation.exists())
					writeInstallationFile(installation);
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				// Failures are rethrown unchecked and sID stays null, so the next call tries
				// again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	/**
	 * Read the app's installation ID from a file
	 * 
	 * @param installation
	 *            File where the info is stored
	 * @return The installation ID
	 * @throws IOException
	 *             If there is a problem with the file
	 */
	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The whole file, with no trimming, becomes the ID.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Decoded with the platform default charset, matching getBytes() in writeInstallationFile.
		return new String(bytes);
	}

	/**
	 * Generate a new app installation ID and store it in a file
	 * 
	 * @param installation
	 *            File to store the ID
	 * @throws IOException
	 *             If there is a problem writing the file
	 */
	private static void writeInstallationFile(File installation)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		try {
			out.write(id.getBytes());
		} catch (IOException e) {
			// A partial file would be read back as the ID later
			installation.delete();
			throw e;
		} finally {
			out.close();
		}
	}
}
