package org.ralraria.wbemcmd.cimom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.ralraria.wbemcmd.xml.HTTPWriter;
import org.ralraria.wbemcmd.xml.WBEMInput;
import org.ralraria.wbemcmd.xml.XMLParse;

/**
 * XMLRMIInputImpl - serves CIM-XML requests that come over RMI instead of HTTP, through
 * the same dispatcher as HTTPInput.
 */
public class XMLRMIInputImpl extends WBEMInput implements XMLRMIInput {

	public XMLRMIInputImpl() throws RemoteException {
		UnicastRemoteObject.exportObject(this, 0);
	}

	/** Nothing to run: the RMI runtime calls execute. */
	public void process() {
	}

	public String execute(String request) throws RemoteException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			HTTPWriter out = new HTTPWriter(buf, InetAddress.getLocalHost().getHostName());
			executeXML(new XMLParse(new ByteArrayInputStream(request.getBytes("UTF-8"))).parse(),
				out, true, null, null);
			String answer = buf.toString("UTF-8");
			return answer.substring(answer.indexOf("\r\n\r\n") + 4);	// without the HTTP head
		} catch (IOException e) {
			throw new RemoteException("XML over RMI failed", e);
		}
	}
}
