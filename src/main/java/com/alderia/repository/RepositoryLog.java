/*
 * Prints each message, prefixed by a Date timestamp and a tab, to standard output and appends it
 * to a log file that is opened once, in append mode, when the class loads.
 */
package com.alderia.repository;

import java.io.FileWriter;
import java.util.Date;

/**
 * The log for Repository
 * Each log is preceded with Timestamp.
 */
public class RepositoryLog {
	static FileWriter writer = null;

	static {
		try {
			writer = new FileWriter(RepositoryConfigure.DATABASEPATH + RepositoryConfigure.LOGFILENAME, true);
		} catch (Exception e) {
			System.err.println("Cannot open the log file named " + RepositoryConfigure.LOGFILENAME);
		}
	}
	public static void log(String message) {
		Date currentTime = new Date();
		String formatedMsg = currentTime.toString() + "\t" + message;
		try {
			System.out.println(formatedMsg);
			// When the file failed to open, writer is null; this write then throws, and the catch
			// repeats the line on standard error.
			writer.write(formatedMsg + "\n");
			writer.flush();
		} catch (Exception e) {
			System.err.println("Cannot write log file named " + RepositoryConfigure.LOGFILENAME);
			System.err.println(formatedMsg);
		}
	}
}
