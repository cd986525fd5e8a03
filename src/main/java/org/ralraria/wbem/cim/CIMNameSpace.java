package org.ralraria.wbem.cim;

import java.util.StringTokenizer;

/**
 * A host and a name space ("root/cimv2"). On the client side the host is a URL such as
 * "http://host:5988".
 */
public class CIMNameSpace implements java.io.Serializable {

	private static final long serialVersionUID = 3013L;

	String host;
	String nameSpace;

	public CIMNameSpace() {
	}

	public CIMNameSpace(String _host, String _nameSpace) {
		host = _host;
		nameSpace = _nameSpace;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String _host) {
		host = _host;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String _nameSpace) {
		nameSpace = _nameSpace;
	}

	/**
	 * "//host/namespace", or the name space alone when there is no host.
	 */
	public String toString() {
		String ns = nameSpace == null ? "" : nameSpace;
		return host == null ? ns : "//" + host + "/" + ns;
	}

	/**
	 * LOCALNAMESPACEPATH, one NAMESPACE element per part of the name space; with local false,
	 * a NAMESPACEPATH with the HOST (the host part of a URL host) around it.
	 */
	public String toXml(boolean local) throws java.net.MalformedURLException {
		StringBuffer sb = new StringBuffer("<LOCALNAMESPACEPATH>");
		StringTokenizer st = new StringTokenizer(nameSpace == null ? "" : nameSpace, "/");
		while (st.hasMoreTokens()) {
			sb.append("<NAMESPACE NAME=\"" + st.nextToken() + "\"/>");
		}
		sb.append("</LOCALNAMESPACEPATH>");
		if (local) {
			return sb.toString();
		}
		String h = host == null ? "localhost" : host;
		if (h.indexOf("://") >= 0) {
			java.net.URL url = new java.net.URL(h);
			h = url.getPort() < 0 ? url.getHost() : url.getHost() + ":" + url.getPort();
		}
		return "<NAMESPACEPATH><HOST>" + h + "</HOST>" + sb + "</NAMESPACEPATH>";
	}
}
