package org.ralraria.wbemcmd.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * The server's debug log: lines go to the file named by assignLogFileName, and nowhere before
 * one is named. Transaction lines carry the number of the current transaction.
 */
public class Log {

	private static PrintStream out = null;
	private static int transaction = 0;

	public static synchronized void assignLogFileName(String fileName) {
		if (out != null)
			out.close();
		out = null;
		if (fileName == null)
			return;
		try {
			out = new PrintStream(new FileOutputStream(fileName, true), true);
		} catch (IOException e) {
			System.err.println("Cannot open log file " + fileName + ": " + e);
		}
	}

	public static synchronized void println(String msg) {
		if (out != null)
			out.println(new Date() + " " + msg);
	}

	public static synchronized void startTransaction() {
		transaction++;
	}

	public static synchronized void printlnTransaction(String msg) {
		println("[" + transaction + "] " + msg);
	}
}
