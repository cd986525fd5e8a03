package org.ralraria.wbemcfg;

import java.io.File;
import java.net.InetAddress;

import org.ralraria.wbemcmd.config.ConfigFile;

/**
 * The settings of the object manager. Each starts at its default; a property of the same name
 * (any case) in cim.properties replaces it when the class is loaded.
 */
public class GlobalConfig {

	public static boolean DEBUG_XML = false;
	public static boolean cimomPrintDebug = false;
	public static boolean compressStrings = false;
	public static boolean disconnectAfterTransfer = false;
	public static boolean forceYield = false;
	public static boolean lsiIntelSolution = false;
	public static boolean requireAuthorization = false;
	public static boolean useContentLength = true;
	public static boolean usePersistence = false;
	public static boolean useThreads = true;

	/** Class name of the socket provider; null means plain sockets. */
	public static String SocketProvider = null;
	public static String basicAuthModule = "org.ralraria.wbemcmd.xml.BasicAuthorization";
	public static String httpClient = "org.ralraria.wbemcmd.xml.HTTPOutputSimple";
	/** Used as a prefix, so it ends with a separator. */
	public static String persistenceDir = "repository" + File.separator;
	public static String serverDebugFile = "cimom.log";

	public static int listenPort = 5988;
	public static int maxThreadCounter = 10;
	public static int processExitCode = 0;
	public static InetAddress preferredInterfaceIPAddress = null;

	/** The trace level of every category. */
	public static int trace = 0;

	private static ConfigFile config = new ConfigFile();

	static {
		try {
			config.load();
			DEBUG_XML = get("DEBUG_XML", DEBUG_XML);
			cimomPrintDebug = get("cimomPrintDebug", cimomPrintDebug);
			compressStrings = get("compressStrings", compressStrings);
			disconnectAfterTransfer = get("disconnectAfterTransfer", disconnectAfterTransfer);
			forceYield = get("forceYield", forceYield);
			lsiIntelSolution = get("lsiIntelSolution", lsiIntelSolution);
			requireAuthorization = get("requireAuthorization", requireAuthorization);
			useContentLength = get("useContentLength", useContentLength);
			usePersistence = get("usePersistence", usePersistence);
			useThreads = get("useThreads", useThreads);
			SocketProvider = get("SocketProvider", SocketProvider);
			basicAuthModule = get("basicAuthModule", basicAuthModule);
			httpClient = get("httpClient", httpClient);
			persistenceDir = get("persistenceDir", persistenceDir);
			serverDebugFile = get("serverDebugFile", serverDebugFile);
			listenPort = get("listenPort", listenPort);
			maxThreadCounter = get("maxThreadCounter", maxThreadCounter);
			processExitCode = get("processExitCode", processExitCode);
			trace = get("trace", trace);
		} catch (Exception e) {
			// No readable cim.properties: the defaults stand.
		}
	}

	private static String get(String name, String def) {
		String v = config.getProperty(name);
		return v == null ? def : v.trim();
	}

	private static boolean get(String name, boolean def) {
		return Boolean.valueOf(get(name, String.valueOf(def))).booleanValue();
	}

	private static int get(String name, int def) {
		return Integer.parseInt(get(name, String.valueOf(def)));
	}

	/**
	 * The trace level of a category; callers trace more the higher it is.
	 */
	public static int traceLevel(int category) {
		return trace;
	}
}
