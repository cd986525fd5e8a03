/*
 * Checks that a CIM-XML request run through the RMI input object gets the same text the HTTP
 * endpoint returns, both for a class that exists and for one that does not. The test starts the
 * HTTP server, points the internal RMI port at a free port with its own registry, binds the RMI
 * object and then compares the answers. The finally block puts the port back and unexports both
 * objects for later tests.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.ralraria.wbemcmd.xml.CimXmlClient.param;

import java.net.Socket;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;
import org.ralraria.wbemcmd.cimom.InternalRMIPropertyOwner;
import org.ralraria.wbemcmd.cimom.ServerProcess;
import org.ralraria.wbemcmd.cimom.XMLRMIInput;
import org.ralraria.wbemcmd.cimom.XMLRMIInputImpl;

/** XML over RMI: a CIM-XML request sent over RMI gets the answer HTTP gives. */
public class XMLRMITest {

	@Test
	public void rmiAnswersAsHttp() throws Exception {
		int httpPort = ServerRunner.start();
		int port = ServerProcess.freePort();
		// The old value is kept so the finally block can restore this static field.
		int oldPort = InternalRMIPropertyOwner.INTERNAL_RMI_PORT;
		InternalRMIPropertyOwner.INTERNAL_RMI_PORT = port;
		Registry registry = LocateRegistry.createRegistry(port);
		XMLRMIInputImpl impl = new XMLRMIInputImpl();
		try (CimXmlClient http = new CimXmlClient(new Socket("127.0.0.1", httpPort))) {
			Naming.rebind(InternalRMIPropertyOwner.getXMLRMIServerURL(), impl);
			XMLRMIInput rmi = (XMLRMIInput) Naming.lookup("rmi://127.0.0.1:" + port + "/XMLRMIInput");

			String created = rmi.execute(CimXmlClient.request("CreateClass",
				param("NewClass", TransportTest.diskClass("X_Rmi", ""))));
			// X_Rmi must exist before the GetClass below can find it.
			TransportTest.ok(created);
			String get = param("ClassName", TransportTest.cls("X_Rmi"));
			String answer = rmi.execute(CimXmlClient.request("GetClass", get));
			assertTrue(answer, answer.contains("<CLASS NAME=\"X_Rmi\""));
			// The RMI answer must match the HTTP answer exactly.
			assertEquals(http.call("GetClass", get), answer);
			get = param("ClassName", TransportTest.cls("X_None"));
			answer = rmi.execute(CimXmlClient.request("GetClass", get));
			// Code 6 is CIM_ERR_NOT_FOUND, because X_None was never created.
			assertTrue(answer, answer.contains("<ERROR CODE=\"6\""));
			assertEquals(http.call("GetClass", get), answer);
		} finally {
			InternalRMIPropertyOwner.INTERNAL_RMI_PORT = oldPort;
			UnicastRemoteObject.unexportObject(impl, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
