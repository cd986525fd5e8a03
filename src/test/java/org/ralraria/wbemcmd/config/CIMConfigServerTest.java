/*
 * Runs cimconfig against a ConfigManagerImpl bound in an RMI registry on a free loopback port. The
 * properties file is chosen through a system property, and its INTERNAL_RMI_PORT must match the
 * registry's port so the command finds the binding. Each call is checked against three things: the
 * running value, the file's contents and the exit status. The finally block restores the static
 * state and unexports both remote objects so the port is released.
 */
package org.ralraria.wbemcmd.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.ConfigManager;
import org.ralraria.wbemcmd.cimom.ConfigManagerImpl;
import org.ralraria.wbemcmd.cimom.InternalRMIPropertyOwner;
import org.ralraria.wbemcmd.cimom.ServerProcess;

/** cimconfig against a config manager bound in an RMI registry on loopback, as the CIM server binds it. */
public class CIMConfigServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final StringWriter out = new StringWriter();
	private final StringWriter err = new StringWriter();

	/**
	 * Clears both buffers, so out and err hold only this call's output, and returns execute's
	 * status (0 on success, 1 on failure in these checks).
	 */
	private int cimconfig(String... args) throws Exception {
		out.getBuffer().setLength(0);
		err.getBuffer().setLength(0);
		CIMConfigCommand c = new CIMConfigCommand();
		c.setCommand(args);
		return c.execute(new PrintWriter(out, true), new PrintWriter(err, true));
	}

	/**
	 * Rereads the file on each call, so it shows what was last saved; returns null for a missing
	 * name.
	 */
	private String fileValue(File f, String name) throws Exception {
		Properties p = new Properties();
		p.load(new java.io.FileInputStream(f));
		return p.getProperty(name);
	}

	@Test
	public void cimconfigUpdatesRunningServerAndFile() throws Exception {
		int port = ServerProcess.freePort();
		File file = tmp.newFile("cim.properties");
		try (FileWriter w = new FileWriter(file)) {
			w.write("INTERNAL_RMI_PORT=" + port + "\nPROCESSEXITCODE=2\n");
		}
		// ConfigManager loads its properties from the file this system property names.
		System.setProperty("org.ralraria.wbem.cimom.properties", file.getPath());
		Registry registry = LocateRegistry.createRegistry(port);
		ConfigManager cm = new ConfigManager();
		ConfigManagerImpl cmi = new ConfigManagerImpl(cm);
		// Saved because loadConfigProperties changes this static; it is restored in finally.
		int oldPort = InternalRMIPropertyOwner.INTERNAL_RMI_PORT;
		try {
			cm.loadConfigProperties();
			// After loading, the static port and exit code match the file's values.
			assertEquals(port, InternalRMIPropertyOwner.getRMIPortNumber());
			assertEquals(2, GlobalConfig.processExitCode);
			// Binds at the URL built from the loaded port, which is where cimconfig looks.
			Naming.rebind(InternalRMIPropertyOwner.getConfigServerURL(), cmi);

			assertEquals(0, cimconfig("-l"));
			assertTrue(out.toString().contains("PROCESSEXITCODE=2"));
			// The lower-case name finds PROCESSEXITCODE and prints only its value.
			assertEquals(0, cimconfig("-g", "processExitCode"));
			assertEquals("2", out.toString().trim());

			// -s changes both the running value and the file.
			assertEquals(0, cimconfig("-s", "processExitCode=3"));
			assertEquals(3, GlobalConfig.processExitCode);
			assertEquals("3", fileValue(file, "PROCESSEXITCODE"));

			// A non-numeric value and an unknown name each exit with 1 and leave the value at 3;
			// the unknown name is not written to the file.
			assertEquals(1, cimconfig("-s", "processExitCode=three"));
			assertEquals("Value 'three' is not valid for property 'processExitCode'.", err.toString().trim());
			assertEquals(1, cimconfig("-s", "noSuchThing=1"));
			assertEquals("Property 'noSuchThing' is not recognized.", err.toString().trim());
			assertEquals(null, fileValue(file, "NOSUCHTHING"));
			assertEquals(3, GlobalConfig.processExitCode);

			// read only at start: the file changes, the running server does not
			assertEquals(0, cimconfig("-s", "internal_rmi_port=1"));
			assertTrue(err.toString().contains("takes effect after a restart"));
			assertEquals(port, InternalRMIPropertyOwner.getRMIPortNumber());
			assertEquals("1", fileValue(file, "INTERNAL_RMI_PORT"));
			// Puts the file's port back to the one actually in use.
			assertEquals(0, cimconfig("-s", "INTERNAL_RMI_PORT=" + port));

			// unset: out of the file; the server keeps its value until it restarts
			assertEquals(0, cimconfig("-u", "processExitCode"));
			assertTrue(err.toString().contains("when the CIM server restarts"));
			assertEquals(3, GlobalConfig.processExitCode);
			assertEquals(null, fileValue(file, "PROCESSEXITCODE"));
			// Unsetting an unknown name still exits with 0 and prints no "not recognized" error.
			assertEquals(0, cimconfig("-u", "noSuchThing"));
			assertFalse(err.toString().contains("not recognized"));
		} finally {
			// Resets the statics and the system property so later tests start from defaults;
			// unexporting frees the registry's port.
			InternalRMIPropertyOwner.INTERNAL_RMI_PORT = oldPort;
			GlobalConfig.processExitCode = 0;
			System.clearProperty("org.ralraria.wbem.cimom.properties");
			UnicastRemoteObject.unexportObject(cmi, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
