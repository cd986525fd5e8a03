/*
 * Checks the account, rights and CIMOM-list rules of the repository by calling a RepositoryImpl
 * directly and by writing to the CIMOMDB, UserDB and UserGroupDB stores under it. Each test gets a
 * fresh temporary folder that setUp starts the store in, plus one CIMOM entry for localhost.
 * restart starts the store again over the same folder, which shows what was really written to
 * disk. After each test the remote object is unexported and the static ONLYONEADMIN switch is put
 * back, since both outlive a single test.
 */
package com.alderia.repository;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The rules the repository server rests on, driven through RepositoryImpl and the DB files.
public class RepositoryRulesTest {
	static final String ADMIN = RepositoryConfigure.DEFAULTUSERNAME, ADMINPW = RepositoryConfigure.DEFAULTPASSWORD;
	/**
	 * The four right codes; the admin is expected to hold all four on every CIMOM.
	 */
	static final Integer CREATE = Repository.RIGHT_CREATE_ARRAY, MAINTAIN = Repository.RIGHT_MAINTAIN_ARRAY,
		NOTIFY = Repository.RIGHT_EVENT_NOTIFICATION, DELETE = Repository.RIGHT_DELETE_ARRAY;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;
	RepositoryImpl rep;

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder();
		RepositoryImplTest.start(dir, false);
		rep = new RepositoryImpl();
		// Every test relies on this localhost CIMOM being present before its own steps run.
		assertTrue(CIMOMDB.addCIMOM("localhost", "u", "p", 5988, null, null));
	}

	@After
	public void tearDown() throws Exception {
		// The RepositoryImpl is unexported forcibly so the next test's new instance is not left
		// beside a leftover exported one.
		java.rmi.server.UnicastRemoteObject.unexportObject(rep, true);
		// Reset because onlyAdminsManageAccounts turns this static flag on, which would otherwise
		// take admin status from a second admin in later tests.
		RepositoryConfigure.ONLYONEADMIN = false;
	}

	void restart(boolean encrypted) throws Exception {
		RepositoryImplTest.start(dir, encrypted);
	}

	@Test
	public void defaultFilesHoldTheAdminWithAllRightsOnEveryCIMOM() throws Exception {
		restart(false);
		assertTrue(new File(dir, RepositoryConfigure.CIMOMDBNAME).exists());
		assertEquals(RepositoryConfigure.DEFAULTGROUPNAME, rep.getUserGroup(ADMIN));
		assertTrue(rep.verifyPassword(ADMIN, ADMINPW));
		assertEquals(4, rep.getUserRights(ADMIN, "127.0.0.1").size());
		// A CIMOM added later also gives the admin group all rights on it.
		assertTrue(rep.addCIMOM(RepositoryConfigure.REPOSITORYUSERNAME, RepositoryConfigure.REPOSITORYPASSWORD, "127.0.0.2", "u", "p", 5988, null, null));
		assertTrue(rep.verifyRight(ADMIN, "127.0.0.2", DELETE));
		// With wrong repository credentials, adding fails and listing gives null rather than an
		// empty list.
		assertFalse(rep.addCIMOM("x", "y", "127.0.0.3", "u", "p", 5988, null, null));
		assertNull(rep.getCIMOMs("x", RepositoryConfigure.REPOSITORYPASSWORD));
		// Deleting the CIMOM also drops the admin's rights on it.
		assertTrue(rep.deleteCIMOM(RepositoryConfigure.REPOSITORYUSERNAME, RepositoryConfigure.REPOSITORYPASSWORD, "127.0.0.2"));
		assertFalse(rep.verifyRight(ADMIN, "127.0.0.2", DELETE));
	}

	@Test
	public void onlyAdminsManageAccounts() throws Exception {
		assertTrue(rep.createUser(ADMIN, ADMINPW, "bob", "pw", new Hashtable()));
		assertFalse(rep.isAdmin("bob"));
		// bob is not an admin, and a wrong admin password fails too, so both checks apply on each
		// call.
		assertFalse(rep.createUser("bob", "pw", "eve", "pw", new Hashtable()));
		assertFalse(rep.createUser(ADMIN, "wrong", "eve", "pw", new Hashtable()));
		// The admin cannot delete its own account.
		assertFalse(rep.deleteUser(ADMIN, ADMINPW, ADMIN));
		// A second member of the admin group manages accounts unless ONLYONEADMIN.
		assertTrue(UserDB.createUser("root2", "pw2", RepositoryConfigure.DEFAULTGROUPNAME));
		assertTrue(rep.isAdmin("root2"));
		assertNotNull(rep.getUser("root2", "pw2", "bob"));
		// With the switch on, root2 loses admin status at once, so isAdmin reads the flag on each
		// call.
		RepositoryConfigure.ONLYONEADMIN = true;
		assertFalse(rep.isAdmin("root2"));
		assertNull(rep.getUser("root2", "pw2", "bob"));
		assertTrue(rep.deleteUser(ADMIN, ADMINPW, "bob"));
		assertFalse(rep.verifyPassword("bob", "pw"));
		// The group tied to bob goes with the account.
		assertFalse(UserGroupDB.hasGroup("#$%bob"));
	}

	@Test
	public void nullNewPasswordIsTheEmptyPassword() throws Exception {
		assertTrue(rep.createUser(ADMIN, ADMINPW, "bob", "pw", new Hashtable()));
		// A null new password is stored as the empty password, which then verifies against null.
		assertTrue(rep.modifyUserPassword("bob", "pw", null));
		assertFalse(rep.verifyPassword("bob", "pw"));
		assertTrue(rep.verifyPassword("bob", null));
	}

	@Test
	public void rightsArePerUserAndCIMOM() throws Exception {
		assertTrue(rep.addCIMOM(RepositoryConfigure.REPOSITORYUSERNAME, RepositoryConfigure.REPOSITORYPASSWORD, "127.0.0.2", "u", "p", 5988, null, null));
		Hashtable rights = RepositoryImplTest.rights("localhost", new int[] {1, 3, 7, 1});
		assertTrue(rep.createUser(ADMIN, ADMINPW, "bob", "pw", rights, new Vector(java.util.Arrays.asList(Repository.EVENT_DISK_DOWN)), "b@x"));
		// The rights come back for an upper-case host name, so host lookup ignores case; bob has
		// none on the second CIMOM until the privilege change below.
		assertEquals(new Vector(java.util.Arrays.asList(CREATE, NOTIFY)), rep.getUserRights("bob", "LOCALHOST"));
		assertTrue(rep.verifyRight("bob", "127.0.0.1", CREATE));
		assertFalse(rep.verifyRight("bob", "127.0.0.2", CREATE));
		assertFalse(rep.verifyRight("bob", "localhost", MAINTAIN));
		// bob's address is listed for the disk-down event he subscribed to on localhost.
		assertEquals(new Vector(java.util.Arrays.asList("b@x")), rep.getNotifyEmails("localhost", Repository.EVENT_DISK_DOWN));
		Hashtable privilege = new Hashtable();
		privilege.put("bob", new Vector(java.util.Arrays.asList(MAINTAIN)));
		// The map is keyed by user name, each entry holding the rights to set on this one CIMOM.
		assertTrue(rep.modifyUserPrivilegeForCimom(ADMIN, ADMINPW, "127.0.0.2", privilege));
		assertTrue(rep.verifyRight("bob", "127.0.0.2", MAINTAIN));
		assertEquals(new Vector(java.util.Arrays.asList(MAINTAIN)), rep.listUserPrivilegeForCimom("127.0.0.2").get("bob"));
	}

	@Test
	public void failedRightsChangeKeepsTheGroup() throws Exception {
		assertTrue(rep.createUser(ADMIN, ADMINPW, "bob", "pw", RepositoryImplTest.rights("localhost", new int[] {1})));
		// The new rights name a host under the reserved .invalid domain, so the change fails and
		// bob keeps both his group and his earlier right.
		assertFalse(rep.modifyUser(ADMIN, ADMINPW, "bob", RepositoryImplTest.rights("no-such-host.invalid", new int[] {2}), null, null));
		assertTrue(UserGroupDB.hasGroup("#$%bob"));
		assertTrue(rep.verifyRight("bob", "localhost", CREATE));
	}

	@Test
	public void markupAndNonAsciiTextSurviveRestart() throws Exception {
		// Runs once with plain files and once encrypted, each in a new folder, so neither run sees
		// the other's files.
		for (int i = 0; i < 2; i++) {
			boolean encrypted = i == 1;
			dir = tmp.newFolder();
			restart(encrypted);
			// Markup characters in the CIMOM and user fields, and non-ASCII letters in the user
			// name, must be escaped on write and come back unchanged after the restart.
			assertTrue(CIMOMDB.addCIMOM("localhost", "u&<\"", "p", 5988, "r&d", null));
			String user = "d\u00e9\u4e2d\"&", pw = "a&b<c>\"";
			assertTrue(rep.createUser(ADMIN, ADMINPW, user, pw, RepositoryImplTest.rights("localhost", new int[] {3}), new Vector(), "a&b@x"));
			restart(encrypted);
			assertTrue(rep.verifyPassword(ADMIN, ADMINPW));
			assertTrue(rep.verifyPasswordRight(user, pw, "localhost", NOTIFY));
			assertEquals("a&b@x", rep.getUser(user, pw).emailAddress);
			assertEquals("r&d", CIMOMDB.getCIMOM("localhost").nameSpace);
		}
	}
}
