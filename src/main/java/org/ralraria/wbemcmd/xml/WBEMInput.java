package org.ralraria.wbemcmd.xml;

import java.io.IOException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcmd.cimom.CIMOMHandleLocal;
import org.ralraria.wbemcmd.utils.Log;

/**
 * Serves parsed CIM-XML requests: CIM/MESSAGE/SIMPLEREQ with an IMETHODCALL (handled by the class
 * XML + its NAME) or a METHODCALL (XMLMethodCall). The answer is the IMETHODRESPONSE or
 * METHODRESPONSE, with an ERROR element when the operation fails.
 */
public abstract class WBEMInput {

    /** CIM-XML error codes, at the index of their CIMException ids. */
    static final String[] errorIds = {
        "", "CIM_ERR_FAILED", "CIM_ERR_ACCESS_DENIED", "CIM_ERR_INVALID_NAMESPACE",
        "CIM_ERR_INVALID_PARAMETER", "CIM_ERR_INVALID_CLASS", "CIM_ERR_NOT_FOUND",
        "CIM_ERR_NOT_SUPPORTED", "CIM_ERR_CLASS_HAS_CHILDREN", "CIM_ERR_CLASS_HAS_INSTANCES",
        "CIM_ERR_INVALID_SUPERCLASS", "CIM_ERR_ALREADY_EXISTS", "CIM_ERR_NO_SUCH_PROPERTY",
        "CIM_ERR_TYPE_MISMATCH", "CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED", "CIM_ERR_INVALID_QUERY",
        "CIM_ERR_METHOD_NOT_AVAILABLE", "CIM_ERR_METHOD_NOT_FOUND"
    };

    public abstract void process();

    /**
     * intrinsic, messageId and functionName are taken from the request itself; the arguments
     * are not used.
     */
    public void executeXML(XMLNode node, HTTPWriter out, boolean intrinsic, String messageId,
                           String functionName) throws IOException {
        String id = "0";
        String name = "";
        XMLNode call = null;
        CIMException bad = null;
        try {
            XMLNode message = node.mustElementChild(XMLNode.XML_ELEMENT_CIM);
            message.mustElement(XMLNode.XML_ELEMENT_MESSAGE);
            if (message.getAttribute("ID") != null) id = message.getAttribute("ID");
            call = message.mustChildElementChild(XMLNode.XML_ELEMENT_SIMPLEREQ);
            name = call.mustGetAttribute("NAME");
            intrinsic = call.getToken() == XMLNode.XML_ELEMENT_IMETHODCALL;
            if (!intrinsic) call.mustElement(XMLNode.XML_ELEMENT_METHODCALL);
        } catch (CIMException e) {
            Log.println("Bad CIM-XML request: " + e);
            bad = e;
        }
        String response = intrinsic ? "IMETHODRESPONSE" : "METHODRESPONSE";
        out.println(HTTPWriter.XML_CIM_HEADER1);
        out.println(HTTPWriter.XML_CIM_HEADER2);
        out.println("<MESSAGE ID=\"" + XMLCIM.xmlCIMEscape.XMLEscape(id) + "\" PROTOCOLVERSION=\"1.0\">");
        out.println("<SIMPLERSP>");
        out.println("<" + response + " NAME=\"" + XMLCIM.xmlCIMEscape.XMLEscape(name) + "\">");
        int start = out.length();
        try {
            if (bad != null) throw bad;
            if (intrinsic) {
                out.println("<IRETURNVALUE>");
                intrinsicCall(call, name, out);
                out.println("</IRETURNVALUE>");
            } else {
                new XMLMethodCall().extrinsicMethod(out, call.mustGetChild(), name);
            }
        } catch (Throwable e) {
            out.truncate(start);
            out.println(error(e));
        }
        out.println("</" + response + ">");
        out.println("</SIMPLERSP>");
        out.println("</MESSAGE>");
        out.println("</CIM>");
        try {
            out.flush();
        } catch (HTTPException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Runs XML + name with the first IPARAMVALUE, on the name space of the LOCALNAMESPACEPATH.
     */
    private void intrinsicCall(XMLNode call, String name, HTTPWriter out) throws Exception {
        XMLNode nsPath = call.mustChildElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
        String ns = XMLClass.getNameSpace(nsPath.getChild());
        XMLClass handler;
        try {
            handler = (XMLClass) Class.forName("org.ralraria.wbemcmd.xml.XML" + name)
                .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new CIMException("CIM_ERR_NOT_SUPPORTED", name);
        }
        CIMNameSpace cns = new CIMNameSpace();
        cns.setNameSpace(ns);
        CIMObjectPath p = new CIMObjectPath(null, ns);
        XMLNode params = nsPath.getNext();
        if (params == null) params = new XMLNode("", null);
        handler.execute(out, params, p, new CIMOMHandleLocal(cns));
    }

    /** The ERROR element for a failed operation. */
    static String error(Throwable e) {
        int code = 1;
        String description = e.toString();
        if (e instanceof CIMException) {
            // An id that is no CIM-XML error (free text) is CIM_ERR_FAILED with the whole message.
            CIMException ce = (CIMException) e;
            description = ce.getMessage();
            for (int i = 1; i < errorIds.length; i++) {
                if (errorIds[i].equals(ce.getID())) {
                    code = i;
                    if (ce.getDescription() != null) description = ce.getDescription();
                }
            }
        }
        return "<ERROR CODE=\"" + code + "\" DESCRIPTION=\""
            + XMLCIM.xmlCIMEscape.XMLEscape(description) + "\"/>";
    }
}
