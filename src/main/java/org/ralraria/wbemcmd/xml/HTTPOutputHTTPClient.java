/*
 * Builds a CIM XML message in a buffer on the client side and posts it with the HTTPClient
 * library. makeHeader() and println() append CRLF-terminated lines to stringBuffer. sendRequest()
 * or sendEvent() then posts that text together with the caller's content and the closing MESSAGE
 * and CIM tags, and parses the reply stream into an XMLNode. setMethod(), setObjectPath() and
 * authenticate() only store values that the next send reads. The HTTPConnection is created on the
 * first send and reused after that, and getFeatures() sends an OPTIONS request instead of a POST.
 */
package org.ralraria.wbemcmd.xml;

import HTTPClient.AuthorizationInfo;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.SimpleAuthHandler;

import com.alderia.cimProvider.PromiseProviderLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.utils.Log;

/**
 * Implements communications between the client and server by using
 * the HTTPClient technology.
 */
public class HTTPOutputHTTPClient implements HTTPOutput {

    /**
     * Shared by all instances; each send takes one value from it.
     */
    public static HTTPCounter globalHeaderNumber = new HTTPCounter(100);
    private int portNo;
    private String hostName;
    String userName = null, password = null;
    HTTPConnection connection = null;
    String methodName = "";
    String objPath = "";
    /**
     * Sent in the CIMProtocolVersion header of every POST.
     */
    private static String CIMProtocolVersion = "1.0";
    
    /**
     * Holds the message start written by makeHeader and println until the next send clears it.
     */
    private StringBuffer stringBuffer = new StringBuffer();

    public HTTPOutputHTTPClient() {
        super();
    }

    public void setHostAndPort(String hostOnly,int portVal) {
        portNo = portVal;
        hostName = new String(hostOnly);
    }

    /*
    Initiate authentication.
    */
    public void authenticate(String userName,String password) {
         this.userName = userName;
         this.password = password;
    }

    /**
     * Carriage return and line feed, the terminator that println appends.
     */
    static byte[] lineterm = {13, 10};
    static String lineTermString = new String(lineterm);

    public void close() {
        if (connection != null) {
            connection.stop();
        }
    }

    /*
    Output a line of text terminated by <CR><LF>
    */
    public void println(String line) {
        stringBuffer.append(line);
        stringBuffer.append(lineTermString);
    }

    /*
    Write out the start of an XML CIM request/response, as needed by the
    XML API. This consists of the start of the xml, any DOCTYPE statement,
    CIM element, and the Message element.
    */
    public void makeHeader(String messageId) {
        println(HTTPWriter.XML_CIM_HEADER1);
        println(HTTPWriter.XML_CIM_HEADER2);
             
        // The MESSAGE element is left open here; sendRequest adds the closing MESSAGE and CIM
        // tags.
        println("<MESSAGE ID=\"" + messageId + "\" PROTOCOLVERSION=\"1.0\">");
     }

    public void setMethod(String name) {
         methodName = name;
    }

    public void setObjectPath(String objectPath) throws CIMException {
        objPath = objectPath;
    }

    public XMLNode sendEvent(String ctype) throws CIMException {
        InputStream rawIn = null;
        try {
            // sendEvent takes the lightweight-listener path, which uses the plain socket provider
            // if this call is the one that creates the connection.
            rawIn = sendRequest(ctype, false, true).getInputStream();
        } catch (IOException e) {
            PromiseProviderLog.log("HTTPOutputHTTPClient=" + e);           
                                    
            Log.println("Failed to get input stream from server:" + e);
        } catch (ModuleException me) {
            PromiseProviderLog.log("HTTPOutputHTTPClient=" + me);
            Log.println("Failed to get input stream from server:" + me);
        }
        // rawIn stays null only when getting the stream failed and was logged above, so that
        // failure becomes a CIMException here.
        if (rawIn == null) {
            throw new CIMException("CIM_ERR_FAILED", "Failed to make connection");
        } else {
            XMLParse pr = new XMLParse(rawIn);
            return pr.parse();
        }
    }

    /*
       Create connection to server, send request, return an XMLNode object.
    */
    public XMLNode sendRequest(String ctype) throws CIMException {
        InputStream rawIn = null;
        try {
            // Same as sendEvent, except that a connection made by this call uses the default
            // socket provider.
            rawIn = sendRequest(ctype, false).getInputStream();
        } catch (IOException e) {
            PromiseProviderLog.log("HTTPOutputHTTPClient=" + e);           
            Log.println("Failed to get input stream from server:" + e);
        } catch (ModuleException me) {
            PromiseProviderLog.log("HTTPOutputHTTPClient=" + me);
            Log.println("Failed to get input stream from server:" + me);
        }
        if (rawIn == null) {
            throw new CIMException("CIM_ERR_FAILED", "Failed to make connection");
        } else {
            XMLParse pr = new XMLParse(rawIn);
            return pr.parse();
        }
    }

     public String getFeatures()  throws CIMException {
             // The OPTIONS reply is returned in the response object's string form and is not
             // parsed as XML.
             return sendRequest(null, true).toString();
    }

    private HTTPResponse sendRequest(String ctype, boolean option) throws CIMException {
             return sendRequest(ctype,option,false);
    }

    private HTTPResponse sendRequest(String ctype, boolean option, boolean lightWeightListener) throws CIMException {
        HTTPResponse response = null;
           
        // runCntr is split into its tens and its last digit and joined again, so 123 gives 12 and
        // 3 and xmlHeadNmbr becomes "123".
        int runCntr = globalHeaderNumber.getCounter();    
        int secondId = runCntr % 10;
        int firstId = runCntr / 10;
        String xmlHeadNmbr = new StringBuffer().append(firstId).append("").append(secondId).toString();
          
        // The connection is made once per object, so the protocol and socket provider chosen on
        // the first send stay in use for every later send, whatever lightWeightListener is then.
        if (connection == null) {
            try {
                String protocol = "http";
                if (lightWeightListener) {
                    protocol = SocketProvider.getPlainProvider().getHTTPType();
                    connection = new HTTPConnection(protocol, hostName, portNo);
                    // The wrapper lets the same provider that chose the protocol wrap each socket
                    // the library opens.
                    connection.setSSLWrapper(new HTTPConnection.SSLWrapper() {
                        public Socket get(Socket s, String host, int port) throws IOException {
                            return SocketProvider.getPlainProvider().createSocketWrapper(s, host, port);
                        }
                    });
                } else {
                    // look for http or https, tell utility library to sort it out.
                    protocol = SocketProvider.getProvider().getHTTPType();
                    connection = new HTTPConnection(protocol, hostName, portNo);
                    connection.setSSLWrapper(new HTTPConnection.SSLWrapper() {
                        public Socket get(Socket s, String host, int port) throws IOException {
                            return SocketProvider.getProvider().createSocketWrapper(s, host, port);
                        }
                    });                    
                }
                // Credentials reach the library only when the connection is built, so
                // authenticate() must come before the first send to take effect; the handler is
                // set through a static AuthorizationInfo method rather than on this connection.
                if (userName != null && password != null) {
                    AuthorizationInfo.setAuthHandler(new SimpleAuthHandler(userName, password));
                }
            } catch (IOException e) {
                PromiseProviderLog.log("HTTPOutputHTTPClient=" + e);              
                Log.println("Failed to connect :" + e);
                // The buffer is emptied after a post and on each caught failure, so the lines of a
                // failed send do not carry over into the next message.
                stringBuffer.setLength(0);
                throw new CIMException("CIM_ERR_FAILED", "HTTPConnection:" + e);
            }
        }

        String headers = stringBuffer.toString();
        if (ctype == null) {
                ctype = "";
        }

        NVPair[] pairs = null;

        if (option) {
            // OPTIONS goes out with no CIM headers.
            pairs = new NVPair[0];
        } else {
            pairs = new NVPair[6];
            // CIM operation headers; CIMMethod and CIMObject are empty strings unless setMethod
            // and setObjectPath were called.
            pairs[0] = new NVPair("Man", "http://www.dmtf.org/cim/mapping/http/v1.0");
            pairs[1] = new NVPair("CIMOperation", "MethodCall");
            pairs[2] = new NVPair("CIMProtocolVersion", CIMProtocolVersion);
            pairs[3] = new NVPair("CIMMethod", methodName);
            pairs[4] = new NVPair("CIMObject", objPath);
            pairs[5] = new NVPair("Content-type", "application/xml; charset=\"utf-8\"");
        }
        try {
            HTTPResponse rv = null;
            if (option) {
                rv = connection.Options(CIMServer.url, pairs);
            } else {
                // The body is the buffered header lines, then the caller's content, then the
                // closing tags that makeHeader left open.
                rv = connection.Post(CIMServer.url, headers + ctype + "</MESSAGE></CIM>", pairs);
            }
            stringBuffer.setLength(0);

            //Check if we have a good request....

            if (rv.getStatusCode() >= 300) {
                        // Any status of 300 or above counts as a failure and is reported with the
                        // server's reason line.
                        throw new CIMException("CIM_ERR_FAILED", rv.getReasonLine());
            }
            response = rv;
        } catch (IOException e) {
            PromiseProviderLog.log("HTTPOutputHTTPClient=" + e);           
            stringBuffer.setLength(0);
            throw new CIMException("CIM_ERR_FAILED", e.toString());
        } catch (ModuleException me) {
            PromiseProviderLog.log("HTTPOutputHTTPClient=" + me);           
            stringBuffer.setLength(0);
            throw new CIMException("CIM_ERR_FAILED", me.getMessage());
        } catch (CIMException ce) {
            // Rethrown unchanged so the catch-all below does not wrap the status error a second
            // time.
            throw ce;
        } catch (Exception ee) {
            PromiseProviderLog.log("HTTPOutputHTTPClient=" + ee);                        
            stringBuffer.setLength(0);
            throw new CIMException("CIM_ERR_FAILED", ee.toString());
        }

        if (GlobalConfig.forceYield) {
            Thread.yield();
        }
        return response;
    }
}
