/*
 * Runs a repository server over RMI in this JVM with a fresh database, registers the local CIMOM
 * and a user holding only the maintain-array right, then starts the provider server with
 * authentication on, pointed at that registry. Credentials go as extra method arguments: refused
 * calls answer "99" and permitted ones "0". The finally block stops the server and unexports both
 * RMI objects, even when an assert fails.
 */
package com.alderia.cimProvider;

import static org.junit.Assert.*;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbem.client.CIMClient;
import org.ralraria.wbemcmd.cimom.ServerProcess;

import com.alderia.repository.CIMOMDB;
import com.alderia.repository.RepositoryConfigure;
import com.alderia.repository.RepositoryImpl;
import com.alderia.repository.UserDB;
import com.alderia.repository.UserGroupDB;

/** With USEAUTHENTICATE on, the methods ask the repository server (RMI, in this JVM) for the caller's right. */
public class PromiseRightsTest {
	/**
	 * The root holds the repository log path, and newFolder gives separate folders for the
	 * database and for the provider server.
	 */
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void methodsNeedTheCallersRight() throws Exception {
		// Points repository.dbpath at the temporary folder before any repository class is used.
		System.setProperty("repository.dbpath", tmp.getRoot().getPath());
		RepositoryConfigure.DATABASEPATH = tmp.newFolder().getPath() + File.separator;
		RepositoryConfigure.USEENCRYPTION = false;
		// Runs after DATABASEPATH and USEENCRYPTION are set, so the tables are created in the new
		// folder as plain files.
		CIMOMDB.prepareDB();
		UserDB.prepareDB();
		UserGroupDB.prepareDB();
		// A free port for the registry, which the server later reaches through
		// promise.repositoryhost.
		int port = ServerProcess.freePort();
		Registry registry = LocateRegistry.createRegistry(port);
		RepositoryImpl repository = new RepositoryImpl();
		Process server = null;
		try {
			registry.rebind(RepositoryConfigure.REGISTRYNAME, repository);
			// The CIMOM is registered as localhost, matching -Dpromise.hostname=localhost, under
			// which the server looks up the caller's rights.
			assertTrue(repository.addCIMOM(RepositoryConfigure.REPOSITORYUSERNAME, RepositoryConfigure.REPOSITORYPASSWORD,
				"localhost", "cu", "cp", 5988, null, null));
			Vector maintain = new Vector();
			maintain.add(PromiseProviderConfigure.RIGHT_MAINTAIN_ARRAY);
			Hashtable rights = new Hashtable();
			// Rights are keyed by host: bob holds only the maintain-array right, and only for
			// localhost.
			rights.put("localhost", maintain);
			// The default administrator creates the user.
			assertTrue(repository.createUser(RepositoryConfigure.DEFAULTUSERNAME, RepositoryConfigure.DEFAULTPASSWORD, "bob", "pw", rights));
			// start checks that 5988 is free, so this cannot overlap another class's server.
			server = PromiseProvidersTest.start(tmp.newFolder(), "-Dpromise.authenticate=true",
				"-Dpromise.repositoryhost=127.0.0.1:" + port, "-Dpromise.hostname=localhost");
			CIMClient c = PromiseProvidersTest.client();
			// without the right (or with a wrong password) 99; with it the method runs
			assertEquals("99", PromiseProvidersTest.call(c, "Promise_SuperTrakArray", "0", "SynchronizeArray", "ReportError", 0, "username", "bob", "password", "bad"));
			// DeleteArray is refused on both controllers even with the right password, since bob
			// lacks the right it needs.
			assertEquals("99", PromiseProvidersTest.call(c, "Promise_SuperTrakController", "0", "DeleteArray", "ArrayID", 0, "username", "bob", "password", "pw"));
			assertEquals("99", PromiseProvidersTest.call(c, "Promise_UltraTrakController", "0", "DeleteArray", "ArrayID", 0, "username", "bob", "password", "pw"));
			// the UltraTrak setters need the maintain right too
			assertEquals("99", PromiseProvidersTest.call(c, "Promise_UltraTrakController", "1", "SetControllerName", "controllerName", "V1", "username", "bob", "password", "bad"));
			// Only the password differs from the refused call above it.
			assertEquals("0", PromiseProvidersTest.call(c, "Promise_UltraTrakController", "1", "SetControllerName", "controllerName", "V1", "username", "bob", "password", "pw"));
			assertEquals("0", PromiseProvidersTest.call(c, "Promise_UltraTrakArray", "16", "SetAutoRebuild", "priority", 0, "username", "bob", "password", "pw"));
			assertEquals("0", PromiseProvidersTest.call(c, "Promise_UltraTrakDiskDrive", "17", "SetNoOfRetry", "noOfRetry", 4, "username", "bob", "password", "pw"));
			assertEquals("0", PromiseProvidersTest.call(c, "Promise_SuperTrakArray", "0", "SynchronizeArray", "ReportError", 0, "username", "bob", "password", "pw"));
			assertEquals("0", PromiseProvidersTest.call(c, "Promise_UltraTrakArray", "16", "SynchronizeArray", "ReportError", 0, "username", "bob", "password", "pw"));
		} finally {
			if (server != null) {
				server.destroy();
				server.waitFor();
			}
			// true forces the unexport even while calls are in progress, so the RMI listeners do
			// not outlive the test.
			UnicastRemoteObject.unexportObject(repository, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
