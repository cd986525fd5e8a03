package com.alderia.cimProvider;

import java.io.File;
import java.net.InetAddress;
import java.rmi.Naming;

import com.alderia.repository.Repository;
import com.alderia.repository.RepositoryConfigure;

/**
 * The settings of the Promise providers, their event threads and the scheduled synchronisation.
 * The host names, the address events are posted to, the schedule file folder and the repository
 * host can be given as system properties (-Dpromise.hostname=..., -Dpromise.ipaddress=...,
 * -Dpromise.domain=..., -Dpromise.filepath=..., -Dpromise.repositoryhost=...), the schedule
 * check period, the wait before a scheduled synchronisation and the event and progress poll
 * periods in ms (-Dpromise.synctimer=..., -Dpromise.syncdelay=..., -Dpromise.eventtimer=...,
 * -Dpromise.progresstimer=...), and
 * the user rights check switched on with -Dpromise.authenticate=true. The repository host may
 * carry the port of its RMI registry (host:port).
 */
public class PromiseProviderConfigure {
	// This host, as SystemName and in SystemCreationClassName of the instances.
	public static String HOSTNAME = System.getProperty("promise.hostname", localHost(false));
	// The address of the CIMOM the event threads post to (port 5988).
	public static String IPADDRESS = System.getProperty("promise.ipaddress", localHost(true));
	public static String DOMAINNAME = System.getProperty("promise.domain", domain());
	// The folder of the schedule file, with a trailing separator; on Linux by default the
	// controller's stash folder.
	public static String FILEPATH = System.getProperty("promise.filepath", ".") + File.separator;
	public static String LINUXFILEPATH = System.getProperty("promise.filepath", "/sonoma/stash/webpam")
			+ File.separator;

	// Milliseconds between two event polls, two progress polls, the connection checks and the
	// schedule checks.
	public static long GETEVENTTIMER = Long.getLong("promise.eventtimer", 5000);
	public static long GETPERCENTAGECOMPLETETIMER = Long.getLong("promise.progresstimer", 5000);
	public static long CHECKCONNECTIONTIMER = 10000;
	public static long SCHEDULEDSYNCHRONIZATIONTIMER = Long.getLong("promise.synctimer", 60000);
	// Milliseconds a due scheduled synchronisation waits before it is called.
	public static long SCHEDULEDSYNCHRONIZATIONDELAY = Long.getLong("promise.syncdelay", 120000);
	// Tries of a scheduled synchronisation while the controller is busy.
	public static int AUTOSYNCHRONIZATIONRETRYNUMBER = 3;

	// Methods ask the repository server for the caller's right.
	public static boolean USEAUTHENTICATE = Boolean.getBoolean("promise.authenticate");
	public static String REPOSITORYHOST = System.getProperty("promise.repositoryhost", "localhost");

	public static final Integer RIGHT_CREATE_ARRAY = Repository.RIGHT_CREATE_ARRAY;
	public static final Integer RIGHT_MAINTAIN_ARRAY = Repository.RIGHT_MAINTAIN_ARRAY;
	public static final Integer RIGHT_DELETE_ARRAY = Repository.RIGHT_DELETE_ARRAY;

	private static String localHost(boolean address) {
		try {
			InetAddress host = InetAddress.getLocalHost();
			return address ? host.getHostAddress() : host.getHostName();
		} catch (Exception e) {
			return address ? "127.0.0.1" : "localhost";
		}
	}

	private static String domain() {
		try {
			String name = InetAddress.getLocalHost().getCanonicalHostName();
			int dot = name.indexOf('.');
			return dot < 0 || Character.isDigit(name.charAt(0)) ? "" : name.substring(dot + 1);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Asks the repository server whether the user, with this password, holds the right on this
	 * host. An unreachable repository refuses.
	 */
	public static boolean UserAuthorization(String userName, String password, Integer rightType) {
		try {
			Repository repository = (Repository) Naming.lookup("//" + REPOSITORYHOST + "/"
					+ RepositoryConfigure.REGISTRYNAME);
			return repository.verifyPasswordRight(userName, password, HOSTNAME, rightType);
		} catch (Exception e) {
			PromiseProviderLog.log("UserAuthorization: " + e);
			return false;
		}
	}

	/**
	 * Only the redundant RAID modes can be synchronised: mirroring (1), stripe mirroring (2) and
	 * the parity modes (4 to 7).
	 */
	public static boolean checkCanSynchronize(int raidMode) {
		return raidMode == 1 || raidMode == 2 || (raidMode >= 4 && raidMode <= 7);
	}
}
