/*
 * Saves a named text blob through one of two routes, or drops it. When a blob directory has been
 * set, saveString writes the text straight to a file there. Otherwise it loads the class
 * "saveblob.SaveBlob" from "SaveBlob.jar" in the working directory and calls its saveString by
 * reflection. If neither route is open, it logs one message per process and discards the text.
 */
package com.fenterio.commerce;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BlobSaver {
	
	private static final Logger logger = LoggerFactory
			.getLogger(BlobSaver.class);

	// Variable that allows only one log failure message for JAR not being present.
	private static boolean saveFailureLogged = false;
	/**
	 * A null value selects the jar route. It is static, so one setBlobDirectory call changes where
	 * every later saveString writes.
	 */
	private static String blobDirectory = null;

	public static void saveString(String fileName, String message) {
		// The relative name is resolved against the process working directory, not the blob
		// directory.
		File jarFile = new File("SaveBlob.jar");
		// If the directory is set, don't use jar file
		if (blobDirectory != null) {
			writeStringToFile(blobDirectory, fileName, message);
		} else if (jarFile.exists()) {
			saveViaReflection(fileName, message, jarFile);
		} else {
			if (!saveFailureLogged) {
				logger.info("SaveBlob NOT");
				saveFailureLogged = true;
			}
		}
	}

	/**
	 * fileName is a String.format pattern that takes one counter, tried from 1 to 99. For example,
	 * "blob%d.txt" with blob1 and blob2 present yields path + "blob3.txt". When all 99 are taken,
	 * it falls back to path + "error.txt" even if that file exists. path is joined without a
	 * separator, so it must end with one itself.
	 */
	private static String uniqueFileName(String path, String fileName) {
		int count = 1;
		String retVal = null;

		while (count < 100) {
			retVal = path + String.format(fileName, count);
			if (new File(retVal).exists()) {
				count++;
				retVal = null;
			} else {
				break;
			}
		}
		if (retVal == null) {
			retVal = path + "error.txt";
		}
		return retVal;
	}

	/**
	 * Write and close failures are swallowed, so saveString gives its caller no sign of success.
	 */
	private static void writeStringToFile(String path, String fileName, String s) {
		BufferedWriter outputWriter = null;
		fileName = uniqueFileName(path, fileName);
		logger.info("saveString to " + fileName);
		try {
			outputWriter = new BufferedWriter(new FileWriter(fileName));
			outputWriter.write(s);
		} catch (IOException e1) {
		} finally {
			try {
				if (outputWriter != null)
					outputWriter.close();
			} catch (IOException e) {
			}
		}
	}

	private static void saveViaReflection(String fileName, String message,
			File jarFile) {

		try {
			URL[] urlList = new URL[1];
			urlList[0] = jarFile.toURI().toURL();

			// try-with-resources closes the loader once the reflective call returns or throws.
			try (URLClassLoader classLoader = new URLClassLoader(urlList)) {
			Class<?> saveBlobClass = classLoader
					.loadClass("saveblob.SaveBlob");
			Object saveBlobInstance = saveBlobClass.getConstructor()
					.newInstance();

			Method method = saveBlobClass.getMethod("saveString", String.class,
					String.class);
			// A null message becomes the literal text "Null blob".
			if (message == null) {
				method.invoke(saveBlobInstance, fileName, "Null blob");
			} else {
				method.invoke(saveBlobInstance, fileName, message);
			}
			}
		} catch (Exception e) {
			// Any reflection or jar failure is logged and printed, never rethrown.
			logger.error("exception", e);
			System.err.println(e.getMessage());
		}
	}

	public static void setBlobDirectory(String dir) {
		BlobSaver.blobDirectory = dir;
	}

}
