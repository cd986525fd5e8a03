package com.alderia.repository;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbemcmd.cimom.ServerProcess;

// The repository server's job: a client over RMI adds a CIMOM and a user, and the user survives a restart.
public class RepositoryImplTest {
	static UpdateDBThread flusher;

	static {
		// Keep the log (opened once per JVM) out of the working directory.
		try {
			File logDir = Files.createTempDirectory("repolog").toFile();
			logDir.deleteOnExit();
			new File(logDir, "repository.log").deleteOnExit();
			System.setProperty("repository.dbpath", logDir.getPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Waits until the flusher has written every modified DB and sleeps again.
	static void flush() throws InterruptedException {
		while (CriticalResource.hasModifiedCIMOMDB == Boolean.TRUE || CriticalResource.hasModifiedUserDB == Boolean.TRUE
			|| CriticalResource.hasModifiedUserGroupDB == Boolean.TRUE || flusher.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(5);
		}
	}

	// Starts (or restarts) the DBs on the files of dir, as RepositoryImpl.main does.
	static void start(File dir, boolean encrypted) throws InterruptedException {
		if (flusher == null) {
			RepositoryConfigure.UPDATEDBTIMER = 20;
			flusher = new UpdateDBThread();
			flusher.setDaemon(true);
			flusher.start();
		}
		flush();
		RepositoryConfigure.DATABASEPATH = dir.getPath() + File.separator;
		RepositoryConfigure.USEENCRYPTION = encrypted;
		CIMOMDB.prepareDB();
		UserDB.prepareDB();
		UserGroupDB.prepareDB();
	}

	static Hashtable rights(String host, int[] codes) {
		Vector v = new Vector();
		for (int i = 0; i < codes.length; i++) {
			v.add(Integer.valueOf(codes[i]));
		}
		Hashtable h = new Hashtable();
		h.put(host, v);
		return h;
	}

	// Serves a new RepositoryImpl in a registry on a free loopback port and runs the client on it.
	interface Client {
		void run(Repository r) throws Exception;
	}

	static void serve(Client client) throws Exception {
		int port = ServerProcess.freePort();
		Registry registry = LocateRegistry.createRegistry(port);
		RepositoryImpl impl = new RepositoryImpl();
		try {
			registry.rebind(RepositoryConfigure.REGISTRYNAME, impl);
			client.run((Repository) LocateRegistry.getRegistry("127.0.0.1", port).lookup(RepositoryConfigure.REGISTRYNAME));
		} finally {
			UnicastRemoteObject.unexportObject(impl, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}

	void userSurvivesRestart(boolean encrypted) throws Exception {
		File dir = tmp.newFolder();
		start(dir, encrypted);
		final String admin = RepositoryConfigure.DEFAULTUSERNAME, adminPw = RepositoryConfigure.DEFAULTPASSWORD;
		serve(new Client() {
			public void run(Repository r) throws Exception {
				assertTrue(r.addCIMOM(RepositoryConfigure.REPOSITORYUSERNAME, RepositoryConfigure.REPOSITORYPASSWORD,
					"localhost", "cu", "cp", 5988, null, null));
				assertTrue(r.createUser(admin, adminPw, "bob", "pw", rights("localhost", new int[] {1, 3})));
				assertFalse(r.createUser("bob", "pw", "eve", "pw", rights("localhost", new int[] {1})));
				assertTrue(r.verifyPassword("bob", "pw"));
				assertFalse(r.verifyPassword("bob", "wrong"));
			}
		});
		flush();
		assertEquals(encrypted, !new String(Files.readAllBytes(new File(dir, RepositoryConfigure.USERDBNAME).toPath()), "UTF-8").contains("bob"));
		// Restart: prepareDB replaces the tables and reads them again from the same files.
		start(dir, encrypted);
		serve(new Client() {
			public void run(Repository r) throws Exception {
				assertTrue(r.verifyPassword("bob", "pw"));
				assertTrue(r.verifyPasswordRight("bob", "pw", "127.0.0.1", Repository.RIGHT_CREATE_ARRAY));
				assertTrue(r.verifyPasswordRight("bob", "pw", "localhost", Repository.RIGHT_EVENT_NOTIFICATION));
				assertFalse(r.verifyPasswordRight("bob", "pw", "localhost", Repository.RIGHT_DELETE_ARRAY));
				assertFalse(r.verifyPasswordRight("bob", "wrong", "localhost", Repository.RIGHT_CREATE_ARRAY));
				assertEquals("LOCALHOST", r.getCIMOM(RepositoryConfigure.REPOSITORYUSERNAME, RepositoryConfigure.REPOSITORYPASSWORD, "localhost").name);
				assertTrue(r.isAdmin(RepositoryConfigure.DEFAULTUSERNAME));
			}
		});
	}

	@Test
	public void userSurvivesRestartPlain() throws Exception {
		userSurvivesRestart(false);
	}

	@Test
	public void userSurvivesRestartEncrypted() throws Exception {
		userSurvivesRestart(true);
	}
}
