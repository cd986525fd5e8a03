package com.alderia.repository;

import java.io.File;

/**
 * The settings of the repository server.
 * The DB folder and the encryption and SSL switches can be given as system properties
 * (-Drepository.dbpath=..., -Drepository.encryption=true, -Drepository.ssl=true).
 */
public class RepositoryConfigure {
	// The folder of the DB files and the log, with a trailing separator.
	public static String DATABASEPATH = System.getProperty("repository.dbpath", "db") + File.separator;

	public static String CIMOMDBNAME = "cimom.xml";
	public static String USERDBNAME = "user.xml";
	public static String USERGROUPDBNAME = "usergroup.xml";
	public static String LOGFILENAME = "repository.log";

	// The DB files are DES encrypted.
	public static boolean USEENCRYPTION = Boolean.getBoolean("repository.encryption");
	// RMI uses SSL sockets (javax.net.ssl.keyStore and keyStorePassword must be set).
	public static boolean USESSL = Boolean.getBoolean("repository.ssl");

	// The name bound in the RMI registry of the local host.
	public static String REGISTRYNAME = "Repository";

	// The account guarding the CIMOM list.
	public static String REPOSITORYUSERNAME = "repository";
	public static String REPOSITORYPASSWORD = "repository";

	// The built-in admin and admin group, made when no user DB exists.
	public static String DEFAULTUSERNAME = "admin";
	public static String DEFAULTPASSWORD = "admin";
	public static String DEFAULTGROUPNAME = "Administrators";

	// Only DEFAULTUSERNAME may manage accounts.
	public static boolean ONLYONEADMIN = false;

	// Milliseconds between two writes of the modified DBs.
	public static long UPDATEDBTIMER = 5000;

	static {
		new File(DATABASEPATH).mkdirs();
	}
}
