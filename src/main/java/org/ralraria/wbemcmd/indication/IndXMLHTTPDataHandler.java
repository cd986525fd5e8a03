package org.ralraria.wbemcmd.indication;

import java.util.StringTokenizer;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.xml.HTTPOutput;

/**
 * Represents a subscription handler instance, issues HTTP-XML indications...
 *
 */

class IndXMLHTTPDataHandler extends IndicationHandler
{
	HTTPOutput output = null;

	int indNum = 0;
	/**
	 * Shared by all handlers.
	 */
	static int hNum = 0;
	
	CIMInstance ci = null;

	public void makeConnection(String host, int port) {
		Class c = null;
		// load and instantiate the configured http client used for
		// sending indications
		if (c == null)
		{
			  // The configured class must implement HTTPOutput. A load failure surfaces as
			  // InstantiationError, not CIMException.
			  String peerClass = GlobalConfig.httpClient;
			  try {
				  c = Class.forName(peerClass);
				} catch (Exception e) {
				  Log.println("Failed to load class for http client:" + e);
			    }
			  if (c == null) {
				  Log.println("Failed to load class:" + peerClass);
				  throw new InstantiationError("Failed to load class:" + peerClass);
			    }
		}
		
		output = null;
		try {
			  // Needs an accessible no-argument constructor.
			  output = (HTTPOutput)c.newInstance();
		}catch (InstantiationException x) {
			  Log.println("failed to instantiate " + x);
		}catch (IllegalAccessException xx) {
			  Log.println("failed to instantiate (IllegalAccessException) " + xx);
		    }
		   // Either instantiation failure ends here as InstantiationError.
		   if (output == null)
			     throw new InstantiationError("Failed to create instance of " + GlobalConfig.httpClient);
		   output.setHostAndPort(host, port);
	}
	

	/**
	 * Returns a indication string to be sent out as HTTP post
	 * @return indication XML string
	 */
	String indString(CIMInstance inst) {       // indication to be sent
		synchronized (this) {
			if (++hNum > 99)
				hNum = 1;
		}
		try {
			// Incremented first, so the first message ID is 1.
			indNum++;
			return "<?xml version=\"1.0\" ?>\n"
				+ "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">\n"
				+ "<MESSAGE ID=\""
				+ indNum
				+ "\" PROTOCOLVERSION=\"1.0\">\n"
				+ "<SIMPLEIND TYPE=\""
				+ inst.getClassName()
				+ "\">\n"
				+ inst.toXml()
				+ "\n"
				+ "</SIMPLEIND>\n";
		}
		catch (Exception e) {
			// On failure the caller gets an empty string.
			System.err.println("### indString(): Exception: " + e);
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * gets hostname and port from the data and sets up the http client
	 * for the corresponding peer
	 * 
	 * @exception CIMException
	 *                in case of error
	 */
	IndXMLHTTPDataHandler(CIMObjectPath name,CIMInstance handlerInstance) throws CIMException {
		// destination must be host:port with no scheme. For example, "host:5988" gives host "host"
		// and port 5988, and a non-numeric port throws NumberFormatException.
		String s =
				(String) handlerInstance.getProperty("destination").getValue().getValue();

		StringTokenizer sTk = new StringTokenizer(s, ":");
		// Fewer than two parts means no port.
		if (sTk.countTokens() < 2)
			throw new CIMException("Invalid destination");
		s = sTk.nextToken();

		this.makeConnection(s,Integer.valueOf(sTk.nextToken()).intValue());
		
		// Set only after the connection is configured, so a failed construction keeps no instance.
		ci = handlerInstance;

	}

	/**
	 * Send alert data
	 * 
	 * @param inst
	 *            indication instance to send
	 * @return error code
	 */
	int sendData(CIMInstance inst) {
		// Without a client nothing is sent, and -1 is returned.
		if (output != null) {
			try {
				output.setObjectPath(inst.getClassName());
				output.setMethod("Indication");
				// Sent over the plain socket of the light-weight listener; any non-null
				// response counts as success.
				if (output.sendEvent(indString(inst)) == null)
					return -1;
				else
					return 0;
			}
			catch (CIMException e) {
				// Logged, then falls through to -1.
				System.err.println("### sendData(): Exception: " + e);
			}
		}
		return -1;
	}

	/**
	 * Send data collected for a particular alert subscription
	 * 
	 * @param inst
	 *            indication instance of selected properties
	 * @return status code
	 */
	int handleIndication(CIMInstance inst) {
		return sendData(inst);
	}

	public void remove() {
		int n;

		// Detaches every subscription in sbr from this handler. Clearing ci makes later
		// getInstance lookups return null.
		for (n = 0; n < sbr.size(); n++) {
			((IndicationSubscription) sbr.elementAt(n)).removeHandler();
		}
		ci = null;
	}
}
