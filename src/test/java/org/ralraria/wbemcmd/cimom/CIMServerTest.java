/*
 * Tests CIMServer's public operations against a running object manager: name spaces, class
 * inheritance, static instances, provider-backed instances and methods, qualifier types,
 * associations and permission checks. setUp gives each test a fresh name space, and tearDown
 * removes it and resets the static OperationPermission state. The static helpers build values,
 * properties, classes, key paths and instances. fails() runs a call that must throw a CIMException
 * whose ID starts with a given prefix. Every test depends on the server's name-space-wide state,
 * so cleanup in tearDown must run even when a test fails.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;

/**
 * The object manager's jobs through CIMServer's public calls, one name space per test.
 */
public class CIMServerTest {

	/**
	 * Lets fails() wrap server calls as lambdas; unlike Runnable, run() may throw the checked
	 * exceptions the server declares.
	 */
	interface Call {
		void run() throws Exception;
	}

	/**
	 * Static and never reset, so each test in the JVM gets a distinct name space (coretest0,
	 * coretest1, ...), even though JUnit builds a new test object per test.
	 */
	static int count = 0;
	CIMServer server;
	String ns;

	@Before
	public void setUp() throws Exception {
		server = new CIMServer();
		// Post-increment, so the first test's name space is "coretest0" and the counter is then 1.
		ns = "coretest" + (count++);
		server.createNameSpace(new CIMNameSpace("localhost", ns));
	}

	@After
	public void tearDown() throws Exception {
		// Turns permission checks off and restores the default checker, so a refusing checker
		// installed by refusedOperations cannot block later tests or the removal below.
		OperationPermission.requiresCheck = false;
		OperationPermission.opImplementation = new OperationPermission();
		// removeNameSpace is static, so the name space is removed from the server's shared state
		// and not only from this test's instance.
		CIMServer.removeNameSpace(new CIMNameSpace("localhost", ns));
	}

	// ---- helpers, also used by PersistenceTest

	static CIMValue str(String s) {
		return new CIMValue(s, CIMDataType.getPredefinedType(CIMDataType.STRING));
	}

	static CIMValue sint32(int i) {
		return new CIMValue(new Integer(i), CIMDataType.getPredefinedType(CIMDataType.SINT32));
	}

	static CIMQualifier qual(String name, CIMValue value) {
		CIMQualifier q = new CIMQualifier(name);
		q.setValue(value);
		return q;
	}

	/**
	 * Only key properties get a qualifier, a boolean Key set to true; non-key properties carry
	 * none.
	 */
	static CIMProperty prop(String name, int type, boolean key) {
		CIMProperty p = new CIMProperty();
		p.setName(name);
		p.setType(CIMDataType.getPredefinedType(type));
		if (key)
			p.addQualifier(qual("Key", new CIMValue(Boolean.TRUE,
				CIMDataType.getPredefinedType(CIMDataType.BOOLEAN))));
		return p;
	}

	/**
	 * A null superClass makes a root class, as Core_Base is in createBaseAndChild.
	 */
	static CIMClass cls(String name, String superClass, CIMProperty[] props) {
		CIMClass c = new CIMClass();
		c.setName(name);
		c.setSuperClass(superClass);
		for (int i = 0; i < props.length; i++)
			c.addProperty(props[i]);
		return c;
	}

	/** Core_Base (key Id, Size) and Core_Child (Extra) below it. */
	static void createBaseAndChild(CIMServer server, String ns) throws Exception {
		server.createClass(new CIMObjectPath("Core_Base", ns), cls("Core_Base", null,
			new CIMProperty[] { prop("Id", CIMDataType.STRING, true),
				prop("Size", CIMDataType.SINT32, false) }));
		// Must follow the Core_Base creation, because Core_Child names Core_Base as its
		// superclass.
		server.createClass(new CIMObjectPath("Core_Child", ns), cls("Core_Child", "Core_Base",
			new CIMProperty[] { prop("Extra", CIMDataType.STRING, false) }));
	}

	/**
	 * Builds a path with one key; associations adds a second key to such a path with addKey.
	 */
	static CIMObjectPath path(String ns, String className, String key, CIMValue value) {
		CIMObjectPath op = new CIMObjectPath(className, ns);
		op.addKey(key, value);
		return op;
	}

	static CIMInstance instance(CIMServer server, String ns, String className, String id,
		int size) throws Exception {
		// Passing false fetches the class with its inherited properties, so instances of
		// Core_Child also have Id and Size to set.
		CIMInstance ci = server.getClass(new CIMObjectPath(className, ns), false).newInstance();
		ci.setProperty("Id", str(id));
		ci.setProperty("Size", sint32(size));
		return ci;
	}

	static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
		return v;
	}

	/**
	 * A null id accepts any CIMException. An ID that doesn't start with id is rethrown, so the
	 * test reports the real error. For example, "CIM_ERR_NOT_FOUND" matches any ID beginning with
	 * that text. If no exception is thrown, the test fails; other exception types pass straight
	 * through.
	 */
	static void fails(String id, Call call) throws Exception {
		try {
			call.run();
		} catch (CIMException e) {
			if (id != null && !e.getID().startsWith(id))
				throw e;
			return;
		}
		fail("no " + id);
	}

	CIMObjectPath path(String className) {
		return new CIMObjectPath(className, ns);
	}

	CIMNameSpace space(String name) {
		return new CIMNameSpace("localhost", name);
	}

	/**
	 * Returns the first key's value as text; the argument must be a CIMObjectPath with at least
	 * one key.
	 */
	static String keyOf(Object path) {
		return ((CIMProperty) ((CIMObjectPath) path).getKeys().elementAt(0)).getValue().toString();
	}

	// ---- jobs

	@Test
	public void nameSpaces() throws Exception {
		server.createNameSpace(space(ns + "/a"));
		server.createNameSpace(space(ns + "/a/b"));
		server.createNameSpace(space(ns + "/c"));
		// The same path in upper case (e.g. "CORETEST0/A") is refused, so name spaces clash
		// regardless of case.
		fails(null, () -> server.createNameSpace(space(ns.toUpperCase() + "/A")));

		// The class name "x" is arbitrary; with deep set to true the list includes grandchildren
		// such as ns/a/b.
		Vector names = list(server.enumNameSpace(path("x"), true));
		assertTrue(names.contains(ns + "/a/b"));

		// __Namespace serves the name spaces directly below, through its provider
		Vector paths = list(server.enumInstances(path("__Namespace"), false));
		// Only the two children directly below ns are listed (a and c, not a/b), and their paths
		// carry ns as their name space.
		assertEquals(2, paths.size());
		assertEquals(ns, ((CIMObjectPath) paths.elementAt(0)).getNameSpace());
		// The three-argument form returns instances rather than paths, with each child's last name
		// segment in Name.
		Vector insts = list(server.enumInstances(path("__Namespace"), false, false));
		assertEquals(2, insts.size());
		String n = ((CIMInstance) insts.elementAt(0)).getProperty("Name").getValue().toString();
		assertTrue(n.equals("a") || n.equals("c"));
		// Deleting the __Namespace instance named c goes through its provider and removes ns/c, as
		// the asserts below confirm.
		server.deleteInstance(path(ns, "__Namespace", "Name", str("c")));

		// Removing ns/a also removes ns/a/b beneath it.
		CIMServer.removeNameSpace(space(ns + "/a"));
		names = CIMServer.CIMServerGetNameSpaces();
		assertFalse(names.contains(ns + "/a"));
		assertFalse(names.contains(ns + "/a/b"));
		assertFalse(names.contains(ns + "/c"));
		assertTrue(names.contains(ns));
		// Once ns/a is removed, class lookups in it and a second delete of it both fail.
		fails(null, () -> server.getClass(new CIMObjectPath("__Namespace", ns + "/a"), false));
		fails(null, () -> server.deleteNameSpace(space(ns + "/a")));
	}

	@Test
	public void classes() throws Exception {
		createBaseAndChild(server, ns);
		// The class name is matched regardless of case.
		CIMClass c = server.getClass(path("core_child"), false);
		// Core_Child has no key of its own; it is keyed through the Id it inherits.
		assertTrue(c.isKeyed());
		assertEquals("Core_Base", c.getProperty("Id").getOriginClass());
		assertEquals("Core_Child", c.getProperty("Extra").getOriginClass());
		// With the flag true only local properties come back, so the inherited Id is absent.
		assertNull(server.getClass(path("Core_Child"), true).getProperty("Id"));
		fails("CIM_ERR_ALREADY_EXISTS", () -> server.createClass(path("Core_Base"),
			cls("Core_Base", null, new CIMProperty[0])));

		// a new property of the base reaches the child and its own child
		server.createClass(path("Core_Grand"), cls("Core_Grand", "Core_Child", new CIMProperty[0]));
		// Replaces Core_Base's property set: Size is dropped and Added is new. The grandchild
		// checked below picks up both changes while keeping Extra.
		server.setClass(path("Core_Base"), cls("Core_Base", null, new CIMProperty[] {
			prop("Id", CIMDataType.STRING, true), prop("Added", CIMDataType.STRING, false) }));
		c = server.getClass(path("Core_Grand"), false);
		assertEquals("Core_Base", c.getProperty("Added").getOriginClass());
		assertNull(c.getProperty("Size"));
		assertEquals("Core_Child", c.getProperty("Extra").getOriginClass());

		// With deep false only the direct subclass comes back; with deep true Core_Grand, two
		// levels down, is reached too, for three names in all.
		assertEquals(1, list(server.enumClass(path("Core_Base"), false)).size());
		Vector names = list(server.enumClass(path("Core_Base"), true));
		assertTrue(names.contains("Core_Grand"));
		assertEquals(3, names.size());
		// The third argument asks for local properties only, so the class at index 2 lacks the
		// inherited Id.
		Vector local = list(server.enumClass(path("Core_Base"), true, true));
		assertEquals(3, local.size());
		assertNull(((CIMClass) local.elementAt(2)).getProperty("Id"));

		server.deleteClass(path("Core_Grand"));
		fails("CIM_ERR_NOT_FOUND", () -> server.getClass(path("Core_Grand"), false));
	}

	@Test
	public void staticInstancesAndProperties() throws Exception {
		createBaseAndChild(server, ns);
		CIMObjectPath op = path(ns, "Core_Base", "Id", str("one"));
		// createInstance returns a path equal to the one it was given.
		assertEquals(op, server.createInstance(op, instance(server, ns, "Core_Base", "one", 5)));
		// A second instance with the same key is refused.
		fails("CIM_ERR_KEYS_NOT_UNIQUE", () -> server.createInstance(op,
			instance(server, ns, "Core_Base", "one", 5)));
		// The path has no key, so creation is refused even though the instance carries an Id.
		fails("CIM_ERR_NO_KEYS", () -> server.createInstance(path("Core_Base"),
			instance(server, ns, "Core_Base", "two", 5)));
		CIMObjectPath two = path(ns, "Core_Child", "Id", str("two"));
		server.createInstance(two, instance(server, ns, "Core_Child", "two", 2));

		// class and key names match without regard to case
		CIMObjectPath same = path(ns, "core_base", "ID", str("one"));
		assertEquals("5", server.getInstance(same, false).getProperty("Size").getValue().toString());
		// The key stays "one" and Size changes from 5 to 7.
		server.setInstance(op, instance(server, ns, "Core_Base", "one", 7));
		assertEquals("7", server.getProperty(op, "Size").toString());
		// The instance's Id ("three") differs from the path's key ("one"), so the replacement is
		// refused.
		fails("CIM_ERR_KEY_CANNOT_MODIFY", () -> server.setInstance(op,
			instance(server, ns, "Core_Base", "three", 7)));
		server.setProperty(op, "Size", sint32(9));
		assertEquals("9", server.getProperty(op, "Size").toString());
		fails("CIM_ERR_KEY_CANNOT_MODIFY", () -> server.setProperty(op, "Id", str("four")));

		// A shallow enumeration sees only the Core_Base instance; a deep one also sees the
		// Core_Child instance "two".
		assertEquals(1, list(server.enumInstances(path("Core_Base"), false)).size());
		Vector paths = list(server.enumInstances(path("Core_Base"), true));
		assertEquals(2, paths.size());
		assertTrue(paths.contains(two));
		assertEquals(2, list(server.enumInstances(path("Core_Base"), true, false)).size());

		server.deleteInstance(op);
		fails("CIM_ERR_NOT_FOUND", () -> server.getInstance(op, false));
		// A path in a name space that does not exist fails with any CIMException.
		fails(null, () -> server.getInstance(path("nowhere", "Core_Base", "Id", str("one")), false));
	}

	@Test
	public void providerInstancesAndMethods() throws Exception {
		CIMClass pc = cls("Core_Dyn", null, new CIMProperty[] {
			prop("Name", CIMDataType.STRING, true),
			prop("CreationClassName", CIMDataType.STRING, false),
			prop("LastLoadInfo", CIMDataType.STRING, false) });
		// The provider qualifier names the class that supplies this class's instances and handles
		// its methods; nothing for Core_Dyn is stored by the test.
		pc.addQualifier(qual("provider", str("org.ralraria.wbemtests.Provider2")));
		CIMMethod m = new CIMMethod();
		m.setName("Reset");
		pc.addMethod(m);
		server.createClass(path("Core_Dyn"), pc);

		// The single instance and its values (key Test0, LastLoadInfo, CreationClassName) all come
		// from the provider.
		Vector paths = list(server.enumInstances(path("Core_Dyn"), false));
		assertEquals(1, paths.size());
		CIMObjectPath op = (CIMObjectPath) paths.elementAt(0);
		assertEquals("Test0", keyOf(op));
		assertEquals(ns, op.getNameSpace());
		CIMInstance ci = server.getInstance(op, false);
		assertEquals("Set by provider 2", ci.getProperty("LastLoadInfo").getValue().toString());
		assertEquals("EXP_DemoComputerSystem", server.getProperty(op, "CreationClassName").toString());
		assertEquals(1, list(server.enumInstances(path("Core_Dyn"), false, false)).size());

		// The declared method Reset returns the provider's value; "Other" is not declared on the
		// class and is refused.
		assertEquals("this was returned from Provider2 for methods",
			server.invokeMethod(op, "Reset", new Vector(), new Vector()).toString());
		fails("CIM_ERR_METHOD_NOT_FOUND", () -> server.invokeMethod(op, "Other", new Vector(),
			new Vector()));
	}

	@Test
	public void qualifierTypes() throws Exception {
		CIMQualifierType qt = new CIMQualifierType();
		qt.setName("Core_Q");
		server.createQualifierType(path("Core_Q"), qt);
		fails("CIM_ERR_ALREADY_EXISTS", () -> server.createQualifierType(path("Core_Q"), qt));
		assertEquals("Core_Q", server.getQualifierType(path("core_q")).getName());
		server.setQualifierType(path("Core_Q"), qt);
		// In a fresh name space Core_Q is the only qualifier type listed.
		assertEquals(1, list(server.enumQualifierTypes(path(null))).size());
		server.deleteQualifierType(path("Core_Q"));
		fails("CIM_ERR_NOT_FOUND", () -> server.getQualifierType(path("Core_Q")));
	}

	@Test
	public void associations() throws Exception {
		createBaseAndChild(server, ns);
		// An association class whose two key properties are references. The link path below is
		// keyed by both references.
		CIMClass link = cls("Core_Link", null, new CIMProperty[] {
			prop("Left", CIMDataType.REFERENCE, true),
			prop("Right", CIMDataType.REFERENCE, true) });
		link.addQualifier(qual("association", new CIMValue(Boolean.TRUE,
			CIMDataType.getPredefinedType(CIMDataType.BOOLEAN))));
		server.createClass(path("Core_Link"), link);

		CIMObjectPath a = path(ns, "Core_Base", "Id", str("a"));
		CIMObjectPath b = path(ns, "Core_Child", "Id", str("b"));
		server.createInstance(a, instance(server, ns, "Core_Base", "a", 1));
		server.createInstance(b, instance(server, ns, "Core_Child", "b", 2));
		CIMValue ra = new CIMValue(a, CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
		CIMValue rb = new CIMValue(b, CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
		CIMInstance li = server.getClass(path("Core_Link"), false).newInstance();
		li.setProperty("Left", ra);
		li.setProperty("Right", rb);
		CIMObjectPath lp = path(ns, "Core_Link", "Left", ra);
		lp.addKey("Right", rb);
		server.createInstance(lp, li);

		assertEquals(b, list(server.associatorNames(a, null, null, null, null)).elementAt(0));
		// The filters are association class, result class, role and result role. b is a
		// Core_Child, below Core_Base, and still matches the result class Core_Base.
		Vector v = list(server.associators(a, "Core_Link", "Core_Base", "Left", "Right",
			true, true, null));
		assertEquals("b", ((CIMInstance) v.elementAt(0)).getProperty("Id").getValue().toString());
		// b's only associate is a, a Core_Base, so filtering for Core_Child gives nothing.
		assertEquals(0, list(server.associatorNames(b, null, "Core_Child", null, null)).size());
		assertEquals(1, list(server.referenceNames(a, null, null)).size());
		// b sits at the Right end of the link, so asking for the Left role returns no references.
		assertEquals(1, list(server.references(b, "Core_Link", "Right", true, true, null)).size());
		assertEquals(0, list(server.references(b, "Core_Link", "Left", true, true, null)).size());

		// references without a name space (a bare INSTANCENAME) are in the link's own
		CIMObjectPath c = path(ns, "Core_Base", "Id", str("c"));
		server.createInstance(c, instance(server, ns, "Core_Base", "c", 3));
		// These reference paths carry class and keys but no name space.
		CIMValue rc = new CIMValue(new CIMObjectPath("Core_Base", c.getKeys()),
			CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
		CIMValue ra2 = new CIMValue(new CIMObjectPath("Core_Base", a.getKeys()),
			CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
		li.setProperty("Left", rc);
		li.setProperty("Right", ra2);
		lp = new CIMObjectPath("Core_Link", ns);
		lp.addKey("Left", rc);
		lp.addKey("Right", ra2);
		server.createInstance(lp, li);
		// The returned path equals a, name space included, so the bare references were resolved in
		// the link's name space.
		assertEquals(a, list(server.associatorNames(c, null, null, null, "Right")).elementAt(0));
		assertEquals(1, list(server.associators(c, null, null, null, null, true, true, null)).size());
		assertEquals(1, list(server.referenceNames(c, null, "Left")).size());
		assertEquals(1, list(server.references(c, null, null, true, true, null)).size());

		// a link to a provider's instance that is gone (a child name space since removed)
		server.createNameSpace(space(ns + "/gone"));
		CIMValue rg = new CIMValue(path(ns, "__Namespace", "Name", str("gone")),
			CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
		li = server.getClass(path("Core_Link"), false).newInstance();
		li.setProperty("Left", ra);
		li.setProperty("Right", rg);
		lp = path(ns, "Core_Link", "Left", ra);
		lp.addKey("Right", rg);
		server.createInstance(lp, li);
		CIMServer.removeNameSpace(space(ns + "/gone"));
		// The dangling link yields no names, and associators returns no null entry in its place.
		assertEquals(0, list(server.associatorNames(a, null, "__Namespace", null, null)).size());
		assertFalse(list(server.associators(a, null, null, null, null, true, true, null)).contains(null));
	}

	@Test
	public void refusedOperations() throws Exception {
		// Records each permission query as "id operation" so the method id can be checked at the
		// end.
		final Vector asked = new Vector();
		OperationPermission.opImplementation = new OperationPermission() {
			public boolean checkPermission(String id, String operation) {
				asked.addElement(id + " " + operation);
				// Only "create" operations are refused; any other operation is allowed.
				return !operation.equals("create");
			}
		};
		OperationPermission.requiresCheck = true;
		fails("CIM_ERR_ACCESS_DENIED", () -> server.createClass(path("Core_P"),
			cls("Core_P", null, new CIMProperty[0])));
		fails("CIM_ERR_ACCESS_DENIED", () -> server.createNameSpace(space(ns + "/p")));
		// Enumerating name spaces is not a create, so it still works under the checker.
		assertTrue(list(server.enumNameSpace(path(null), false)).contains(ns));
		// The refused createClass left no class behind.
		fails("CIM_ERR_NOT_FOUND", () -> server.getClass(path("Core_P"), false));

		// a method's permission id names the method
		fails(null, () -> server.invokeMethod(path(ns, "Core_P", "Id", str("x")), "Reset",
			new Vector(), new Vector()));
		// With ns "coretest5" the recorded query reads "method:coretest5:Core_P:Reset execute"; it
		// was recorded even though the invocation itself failed.
		assertTrue(asked.contains("method:" + ns + ":Core_P:Reset execute"));
	}
}
