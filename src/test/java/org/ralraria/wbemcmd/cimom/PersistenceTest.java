package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbemcfg.GlobalConfig;

/**
 * With usePersistence, what one server writes a server in a new JVM reads back from the same
 * folder. Both servers run in child JVMs (main below), so that the stores' paths, fixed when
 * their classes load, point into the temporary folder.
 */
public class PersistenceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final int INSTANCES = 12;

	@Test
	public void readBackByNewServer() throws Exception {
		String dir = tmp.getRoot().getAbsolutePath() + File.separator;
		run("write", dir);
		// unreadable files beside the qualifier are skipped, and the qualifier still loads
		for (int i = 0; i < 20; i++)
			new File(dir + "qualifiers/root/bad" + i).createNewFile();
		run("read", dir);
		// the store's names are also its file names
		assertEquals(true, new File(dir + "classes/root/core_child").isFile());
		assertEquals(true, new File(dir + "qualifiers/root/core_q").isFile());
		assertEquals(true, new File(dir + "instances/root/core_base/instancelist").isFile());
	}

	private void run(String phase, String dir) throws Exception {
		String cp = "target/classes" + File.pathSeparator + "target/test-classes"
			+ File.pathSeparator + "target/lib/*";
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
			PersistenceTest.class.getName(), phase, dir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; )
			out.write(b, 0, n);
		assertEquals(phase + ": " + out, 0, p.waitFor());
	}

	static void check(boolean ok, String what) {
		if (!ok)
			throw new IllegalStateException(what);
	}

	/**
	 * write: classes, a qualifier type and instances, through a 4-slot instance cache; read:
	 * checks them in a fresh server.
	 */
	public static void main(String[] args) throws Exception {
		GlobalConfig.usePersistence = true;
		GlobalConfig.persistenceDir = args[1];
		Field size = CIMOMInstanceStoreDisk.class.getDeclaredField("INSTANCE_STORE_SIZE");
		size.setAccessible(true);
		size.setInt(null, 4);

		CIMServer server = new CIMServer();
		server.createNameSpace(new CIMNameSpace("localhost", "root"));
		if (args[0].equals("write")) {
			CIMServerTest.createBaseAndChild(server, "root");
			CIMQualifierType qt = new CIMQualifierType();
			qt.setName("Core_Q");
			server.createQualifierType(new CIMObjectPath("Core_Q", "root"), qt);
			for (int i = 0; i < INSTANCES; i++)
				server.createInstance(CIMServerTest.path("root", "Core_Base", "Id",
					CIMServerTest.str("i" + i)),
					CIMServerTest.instance(server, "root", "Core_Base", "i" + i, i));
			server.setProperty(CIMServerTest.path("root", "Core_Base", "Id",
				CIMServerTest.str("i0")), "Size", CIMServerTest.sint32(100));
			// every instance read back, the cache holding no more than its slots
			for (int i = 1; i < INSTANCES; i++)
				check(server.getProperty(CIMServerTest.path("root", "Core_Base", "Id",
					CIMServerTest.str("i" + i)), "Size").toString().equals("" + i), "i" + i);
			Object store = field(CIMServer.findNameSpace(new CIMObjectPath("x", "root")),
				"instanceStore");
			int cached = ((Hashtable) field(store, "instanceStore")).size();
			check(cached <= 4, "cached " + cached);
			// a deleted name space leaves nothing on disk; the other one stays
			for (String n : new String[] { "root/gone", "root/kept" }) {
				server.createNameSpace(new CIMNameSpace("localhost", n));
				CIMServerTest.createBaseAndChild(server, n);
			}
			CIMServer.removeNameSpace(new CIMNameSpace("localhost", "root/gone"));
		} else {
			CIMClass c = server.getClass(new CIMObjectPath("Core_Child", "root"), false);
			check("Core_Base".equals(c.getProperty("Id").getOriginClass()), "origin");
			check(server.getQualifierType(new CIMObjectPath("Core_Q", "root")) != null, "qualifier");
			Vector paths = CIMServerTest.list(server.enumInstances(
				new CIMObjectPath("Core_Base", "root"), true));
			check(paths.size() == INSTANCES, "instances " + paths.size());
			check(server.getProperty(CIMServerTest.path("root", "Core_Base", "Id",
				CIMServerTest.str("i0")), "Size").toString().equals("100"), "setProperty");
			CIMServer.reloadNameSpaces("root");
			Vector names = CIMServer.CIMServerGetNameSpaces();
			check(names.contains("root/kept") && !names.contains("root/gone"), "name spaces " + names);
		}
		System.exit(0);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
