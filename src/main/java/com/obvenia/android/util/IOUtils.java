package com.obvenia.android.util;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtils {

	/**
	 * Copies source over target. A source or target that can't be opened throws; a failure while
	 * copying is logged and leaves a partial target.
	 */
	public static void copy(File source, File target) throws FileNotFoundException {
		FileInputStream input = new FileInputStream(source);
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			Log.e("IOUtils", "copy failed", e);
		} finally {
			close(input);
			close(output);
		}
	}

	/**
	 * Closes a stream that may be null; a failure to close is logged.
	 */
	public static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			Log.e("IOUtils", "close failed", e);
		}
	}
}
