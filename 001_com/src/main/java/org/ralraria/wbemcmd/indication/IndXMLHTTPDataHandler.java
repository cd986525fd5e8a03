package org.ralraria.wbemcmd.indication;

import com.alderia.cimProvider.PromiseProviderLog;

import java.util.StringTokenizer;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.xml.HTTPOutput;

class IndXMLHTTPDataHandler extends IndicationHandler
{
	HTTPOutput output = null;
	CIMInstance ci;
	int indNum = 0;
	static int hNum = 0;


	public void makeConnection(String host, int port)
	{
		Class clientClass = null;

		if (clientClass == null) {
			String clientClassname = GlobalConfig.httpClient;
			try {
				clientClass = Class.forName(clientClassname);
			} catch (Exception e) {
				Log.println("Failed to load class for http client:" + e);
			}
			if (clientClass == null) {
				Log.println("Failed to load class:" + clientClassname);
				throw new InstantiationError("Failed to load class:" + clientClassname);
			}
		}

		output = null;
		try {
			output = (HTTPOutput)clientClass.newInstance();
		} catch (InstantiationException e) {
			Log.println("failed to instantiate " +  e);
		} catch (IllegalAccessException q) {
			Log.println("failed to instantiate (IllegalAccessException) " + q);
		}

		if (output == null)
			throw new InstantiationError("Failed to create instance of " + GlobalConfig.httpClient);

		output.setHostAndPort(host,port);
	}

	String indString(CIMInstance ci)
	{
		StringBuffer hNumBuf;

		synchronized (this) {
			hNum++;
			if (hNum > 99)
				hNum = 1;
			hNumBuf = new StringBuffer();
			hNumBuf.append(hNum % 10);
			hNumBuf.append("");
			hNumBuf.append(hNum / 10);
		}

		try {
			indNum++;
			return "<?xml version=\"1.0\" ?>\n"
				+ "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">\n"
				+ "<MESSAGE ID=\"" + indNum + "\" PROTOCOLVERSION=\"1.0\">\n"
				+ "<SIMPLEIND TYPE=\""+ ci.getClassName() + "\">\n"
				+ ci.toXml() + "\n"
				+ "</SIMPLEIND>\n";
		} catch (Exception e) {
			PromiseProviderLog.log("### indString(): Exception: " + e);
			e.printStackTrace();
			return "";
		}
	}


	IndXMLHTTPDataHandler(CIMObjectPath cop, CIMInstance ci) throws CIMException
	{
		String destination = (String) ci.getProperty("destination").getValue().getValue();
		StringTokenizer st = null;
		int port = 0;
		String host = null;

		// destination is "host:port"
		st = new StringTokenizer(destination, ":");
		if (st.countTokens() < 2)
			throw new CIMException("Invalid destination");

		host = st.nextToken();
		port = Integer.valueOf(st.nextToken());
		makeConnection(host, port);
		this.ci = ci;
	}

	int sendData(CIMInstance ci)
	{
		if (output != null) {
			try {
				output.setObjectPath(ci.getClassName());
				output.setMethod("Indication");
				if (output.sendEvent(indString(ci)) != null)
					return 0;
			} catch (CIMException e) {
					PromiseProviderLog.log("### sendData(): Exception: " + e);
				}
		}
		return -1;
	}

	int handleIndication(CIMInstance i)
	{
		return sendData(i);
	}

	public void remove()
	{
		for (int i = 0; i < sbr.size(); i++)
			((IndicationSubscription) sbr.elementAt(i)).removeHandler();
		ci = null;
	}
}
