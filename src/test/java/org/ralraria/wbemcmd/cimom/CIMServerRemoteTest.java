/*
 * Runs CIM operations on a CIMServerRemote through real RMI. The test points the internal RMI port
 * at a free port, creates a registry there, binds the server, looks it up by URL, then creates a
 * namespace, a class and an instance and reads them back. The finally block removes the namespace,
 * restores the port and unexports both the server and the registry, so later tests find the shared
 * state as it was.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;

import org.junit.Test;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;

/** -r mode: the CIMServerRemote bound under CIMOMName, called by an RMI client on loopback. */
public class CIMServerRemoteTest {

	@Test
	public void rmiClientRunsOperations() throws Exception {
		int port = ServerProcess.freePort();
		int oldPort = InternalRMIPropertyOwner.INTERNAL_RMI_PORT;
		// The static port is changed before the server object is made, and put back in finally.
		InternalRMIPropertyOwner.INTERNAL_RMI_PORT = port;
		Registry registry = LocateRegistry.createRegistry(port);
		CIMServerRemote csr = new CIMServerRemote();
		String ns = "rmitest";
		try {
			Naming.rebind(CIMOMHandleGeneric.CIMOMName, csr);
			CIMImplementation cimom = (CIMImplementation) Naming.lookup("rmi://127.0.0.1:" + port + "/CIMOM");
			cimom.createNameSpace(new CIMNameSpace("localhost", ns));
			CIMObjectPath cls = new CIMObjectPath("Rmi_Disk", ns);
			cimom.createClass(cls, CIMServerTest.cls("Rmi_Disk", null, new CIMProperty[] {
				CIMServerTest.prop("Id", CIMDataType.STRING, true),
				CIMServerTest.prop("Size", CIMDataType.SINT32, false) }));
			CIMInstance ci = cimom.getClass(cls, false).newInstance();
			ci.setProperty("Id", CIMServerTest.str("d1"));
			ci.setProperty("Size", CIMServerTest.sint32(7));
			cimom.createInstance(CIMServerTest.path(ns, "Rmi_Disk", "Id", CIMServerTest.str("d1")), ci);

			Enumeration e = cimom.enumInstances(cls, true, false);
			// Exactly one instance comes back, with its Size value.
			assertEquals("7", ((CIMInstance) e.nextElement()).getProperty("Size").getValue().getValue().toString());
			assertFalse(e.hasMoreElements());
			// A null class name with the namespace asks for the classes in it.
			assertEquals("Rmi_Disk", cimom.enumClass(new CIMObjectPath(null, ns), true).nextElement().toString());
			try {
				cimom.getClass(new CIMObjectPath("Rmi_None", ns), false);
				fail("no such class");
			} catch (CIMException x) {
				// A missing class reaches the client as a CIMException that still carries its id.
				assertEquals("CIM_ERR_NOT_FOUND", x.getID());
			}
		} finally {
			CIMServer.removeNameSpace(new CIMNameSpace("localhost", ns));
			InternalRMIPropertyOwner.INTERNAL_RMI_PORT = oldPort;
			UnicastRemoteObject.unexportObject(csr, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
