package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;

/**
 * Defines what an HTTPOutput object must be capable of doing.
 */
public interface HTTPOutput {

    /**
     * Sets the server to talk to. Implementations open their connection lazily from these values.
     */
    void setHostAndPort(String hostName,int port);

    /*
      Initiate authentication.
    */
    void authenticate(String userName,String password);

    /*
      Output a header line. Each new line is terminated by <CR><LF>
    */
    void println(String line);

    /*
      Make and write the header (i.e. header lines) to the output stream.
    */
    void makeHeader(String messageId);

    void setMethod(String name);

    void setObjectPath(String objectPath) throws CIMException ;

       /**
        * Both calls append the closing MESSAGE and CIM tags to the given content and return the
        * parsed reply.
        */
       XMLNode sendEvent(String content) throws CIMException ;
       XMLNode sendRequest(String content) throws CIMException ;
       void close();
       String getFeatures() throws CIMException ;
}
