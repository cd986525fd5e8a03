package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

public class HTTPInput extends WBEMInput
{
    private static final int  acceptTimeOut = 50000;  // in millisecs


    private static  int numberOfThreads=0;
    private static Integer threadSync = new Integer(1);

    private int    port;
    private String hostName;

    public HTTPInput(int port)
    {
        this.port = port;
        try{
            hostName= InetAddress.getLocalHost().getHostName();
        }catch(IOException e){
            throw new ExceptionInInitializerError("Could not get system name");
        } 
    }
    public void  process()
    {
        ServerSocket server;
        try{
            SocketProvider prover = SocketProvider.getProvider();
            server  = prover.createServerSocket(port, 1000);
            server.setSoTimeout(acceptTimeOut);
        }catch(IOException e){
            Log.println("socket create failed, exception="+e);
            System.out.println("Socket create failed, Exception="+e);
            return;
        }

    	while(true) { 
            try {
                Socket socket = server.accept(); 
            	new  HTTPConnection().processInputStream(socket);
            } catch (InterruptedIOException e){
              // accept timed out, keep listening
            } catch(IOException e){
                Log.println("accept failed, exception="+e);
                break;
            }   
        }          
    }
	private class HTTPConnection implements Runnable
    {
        private HTTPReader       reader;
        private InputStream      in;
        private HTTPWriter       out;
        private boolean          intrinsic = true;
        private String           functionName;
        private String           messageId;

        public HTTPConnection(){}
           
    	private void processInputStream(Socket socket) 
        {
            try{
                reader    =  new HTTPReader(socket, hostName, port);
                in        =  socket.getInputStream();
                out           = new HTTPWriter(socket.getOutputStream(), hostName);
            }catch(IOException e){
            }
        
            if(GlobalConfig.useThreads){
                while(true){
                    synchronized(threadSync){
                      if(numberOfThreads < GlobalConfig.maxThreadCounter){
                       numberOfThreads ++;
                       break;
                      }
                    }
                    try{Thread.sleep(2000);}catch(Exception e){}
                }
                Thread threadObj = new Thread(this);
                threadObj.start();
            }
            else
                this.run();
        }
        public void run(){

            Vector options = new Vector();
            
            try{
              while(true)
              {
                XMLNode xmlNode = null;
                int errorNo = 400;

                try{
                    options = new Vector();
                    xmlNode = reader.parseRequest(options, false);
  					if(GlobalConfig.DEBUG_XML)
    		            Log.printlnTransaction("request parsed");
                    
                    if(reader.isHTTP11Request()) 
                    	out.setUseHTTP11ForResponse(true);
                    else
                    	out.setUseHTTP11ForResponse(false);

                }catch(HTTPException e){
                    boolean respondError = false;

 					if(GlobalConfig.DEBUG_XML)
                        Log.printlnTransaction("http exception:"+e);
 
                    if(e.getId().equals("HTTP_ERR_OPTIONSREQUESTED"))
                    {   								
 						if(GlobalConfig.DEBUG_XML)
       			            Log.printlnTransaction("Return OpenCIMOM supported OPTIONS");

                        out.addOption("CIMValidation: loosely-validating");
						out.addOption("CIMSupportedFunctionalGroups: basic-read, basic-write, schema-manipulation, instance-manipulation, qualifier-declaration, association-traversal");
	                    respondError = true;
                    }
                    if(e.getId().equals("HTTP_ERR_AUTHENTICATE"))
                    {   								
                        respondError = false;
						for(int i=0; i<options.size(); i++)
						{
                        	String auth = (String)options.elementAt(i);
                        	out.addOption(auth);
                        	out.sendError(401);
                     	}
                    }
                    if(respondError)
                    {
                        try{
                            out.flush();
                        }catch(HTTPException ex){
                            Log.println("Failed to write results, exception="+ex.toString());
                        }
                        if(reader.isForceClose())
                        {
                            out.close();
                            throw new InterruptedIOException("connection terminated");
                        }
                        continue;
                    }
                    errorNo = e.getErrorCode();
                }
                if(xmlNode != null)
                {
                    if(GlobalConfig.requireAuthorization && reader.getAuthorizer().accessCheckEnabled())
                        reader.getAuthorizer().executeChecked(new innerBinder(xmlNode , out, intrinsic, messageId, functionName));
                    else
	                    executeXML(xmlNode , out, intrinsic, messageId, functionName);
                    
                }else{
                    Log.println("Failed to parse input, error="+errorNo);
                }
                if(GlobalConfig.forceYield){
                  Thread.yield();
                }
                // disconnect socket if forced, configured, or ContentLength not used
                if(reader.isForceClose() || 
                   GlobalConfig.disconnectAfterTransfer ||
                   !GlobalConfig.useContentLength)
                {
                    out.close();
                    throw new InterruptedIOException("connection terminated");
                }
              }
        
            }
            catch(IOException e){
                if(out != null)
                    out.close();
                try{
                   if(reader != null)
                     reader.close();
                }
                catch(Exception ex){}
            }
            finally{
                synchronized(threadSync){
                    numberOfThreads--;
                }   
            }
        
        }    
        public class innerBinder implements Runnable {
    	  private XMLNode xmlnode;
    	  HTTPWriter out;
    	  boolean intrinsic;
    	  String messageId;
    	  String functionName;
    	  
    	  innerBinder(XMLNode xmlNode, HTTPWriter out,
    	    boolean intrinsic, String messageId, String functionName) {
    	    this.xmlnode = xmlNode;
    	    this.out = out;
    	    this.intrinsic = intrinsic;
    	    this.messageId = messageId;
    	    this.functionName = functionName;
    	  }
    	  
    	  public void run() {
    	    try {
    	      executeXML(xmlnode, out, intrinsic, messageId, functionName);
    	    } catch (IOException e) {
    	      Log.println("Failed to executeXML, IO error="+e.getMessage());
    	    }
    	  }
    	  
    	}
    }         
}
