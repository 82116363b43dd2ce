/*
 * Stores and loads Java-serialized objects as named files in Field.SDCARD_PATH, through one lazily
 * made instance. createFiles must have made the folder before saveObject writes into it, or the
 * save fails and is only logged.
 */
package com.bm.sofa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the app's files in its folder, Field.SDCARD_PATH.
 */
public class FileUtil {
	private static FileUtil instance;

	private FileUtil() {
	}

	public static synchronized FileUtil getInstance() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * Makes the folder at path, or the app's folder when path is null.
	 */
	public void createFiles(String path) {
		// mkdirs also makes missing parents; its result is ignored, so an existing folder is fine.
		new File(path == null ? Field.SDCARD_PATH : path).mkdirs();
	}

	public void saveObject(Object object, String name) {
		try {
			// Overwrites any earlier file of that name; the object must be Serializable or the
			// save is only logged.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Field.SDCARD_PATH, name)));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Tools.getInstance().Log("save " + name + " failed: " + e);
		}
	}

	/**
	 * Reads back what saveObject stored under name, or null when it is missing or unreadable.
	 */
	public Object getObject(String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(Field.SDCARD_PATH, name)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any exception, from a missing file to a class that cannot be read back, gives null,
			// so callers cannot tell the causes apart.
			return null;
		}
	}
}
