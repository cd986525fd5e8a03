package org.ralraria.wbemcmd.xml;

import HTTPClient.AuthorizationInfo;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.NoAuthPromp;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.utils.Log;

public class HTTPOutputHTTPClient implements HTTPOutput
{
    public static HTTPCounter globalHeaderNumber = new HTTPCounter(100);

    private int            portNo;
    private String         hostName;

    String userName = null;
    String password = null;

    HTTPConnection connection = null;

    String methodName = "";
    String objPath = "";

    private static String CIMProtocolVersion = "1.0";

    private StringBuffer stringBuffer = new StringBuffer();

   /** \r\n byte array 
    */
     static byte[] lineterm = { 0xd , 0xa };
     static String lineTermString = new String(lineterm);

	public HTTPOutputHTTPClient()
	{
	}
    public void setHostAndPort(String name, int port)
    {
        portNo    = port;
        hostName  = new String(name);
    }
    public void authenticate(String user, String pass)
    {
        userName = user;
        password = pass;
    }

    public void close()
    {
        if(connection != null)
            connection.stop();
    }

    public void println(String str)
    {
        stringBuffer.append(str);
        stringBuffer.append(lineTermString);
    }

    public void makeHeader(String messageId)
    {
		println(HTTPWriter.XML_CIM_HEADER1);
		println(HTTPWriter.XML_CIM_HEADER2);

		println("<MESSAGE ID=\""+messageId+"\" PROTOCOLVERSION=\"1.0\">");
    }


    public void setMethod(String name)
    {
        methodName  = name;
    }

    public void setObjectPath(String op) throws CIMException
    {
        objPath = op;
    }

	public XMLNode sendRequest(String xmlStr) throws CIMException
	{
		InputStream in = null;
        try{
            HTTPResponse resp = sendRequest(xmlStr, false);
            in = resp.getInputStream();
        }
        catch(IOException e){
            Log.println("Failed to get input stream from server:"+e);
        }
        catch(ModuleException ex){
            Log.println("Failed to get input stream from server:"+ex);
        }
        if(in == null)
			throw new CIMException("CIM_ERR_FAILED","Failed to make connection");

		return (new XMLParse(in)).parse();
    }

    public String getFeatures() throws CIMException
    {
        HTTPResponse resp =  sendRequest(null, true);
        return resp.toString();
    }

    private HTTPResponse sendRequest(String xmlStr, boolean optionsFlag) throws CIMException
    {    	
    	InputStream inStr = null;
        int i = globalHeaderNumber.getCounter();
        int j = i%10;
        int k = i/10;
        String headerNo = new StringBuffer().append(k).append("").append(j).toString();

        if(connection == null)
        {
		    try{
              String protocol = SocketProvider.getProvider().getHTTPType();
              connection = new HTTPConnection(protocol, hostName, portNo);
			  connection.setSSLWrapper(new HTTPConnection.SSLWrapper()
              {
                public Socket get(Socket sock, String host, int port) throws IOException
                {
                  return SocketProvider.getProvider().createSocketWrapper(sock, host, port);
                }
              });
			 
              if(userName != null && password != null){
                  DefaultAuthHandler auth = new DefaultAuthHandler();
				  DefaultAuthHandler.setAuthorizationPrompter(new NoAuthPromp(userName, password));
				  AuthorizationInfo.setAuthHandler(auth);
              }
            }catch(IOException e){
                Log.println("Failed to connect :"+e);
                stringBuffer.setLength(0);
                throw new CIMException("CIM_ERR_FAILED", "HTTPConnection:"+ e);
            }
        }

		String headerStr = stringBuffer.toString();
        if(xmlStr == null)
            xmlStr = "";


        NVPair header[];
		if(optionsFlag)
        {
            header = new NVPair[0];
        }
        else{
            header = new NVPair[6];
		    header[0]  = new NVPair("Man", "http://www.dmtf.org/cim/mapping/http/v1.0");
		    header[1]  = new NVPair("CIMOperation", "MethodCall");
		    header[2]  = new NVPair("CIMProtocolVersion", CIMProtocolVersion);
            header[3]  = new NVPair("CIMMethod",  methodName);
		    header[4]  = new NVPair("CIMObject", objPath);
		    header[5]  = new NVPair("Content-type", "application/xml; charset=\"utf-8\"");
        }
        HTTPResponse httpResp = null;
        try{
            if(optionsFlag) // OPTIONS request
                httpResp = connection.Options(CIMServer.url, header);
			else
                httpResp =  connection.Post(CIMServer.url, headerStr+xmlStr+"</MESSAGE></CIM>", header);
            stringBuffer.setLength(0);
            
            int retCode = httpResp.getStatusCode();	  
            if(retCode >= 300) {
            	  throw new CIMException("CIM_ERR_FAILED", httpResp.getReasonLine());
            }

        } catch(java.io.IOException e) {
               stringBuffer.setLength(0);
	           throw new CIMException("CIM_ERR_FAILED", e.toString());
        } catch(HTTPClient.ModuleException x1) {
               stringBuffer.setLength(0);
               throw new CIMException("CIM_ERR_FAILED", x1.getMessage());
        }            
	    catch(Exception e)
        {
           stringBuffer.setLength(0);
           throw new CIMException("CIM_ERR_FAILED", e.toString());
        }

        if(GlobalConfig.forceYield){
            Thread.yield();
        }
        return httpResp;
    }
}
