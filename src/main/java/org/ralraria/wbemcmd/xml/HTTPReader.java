package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * InputStream over a socket that reads the start line and headers of one HTTP message, then serves
 * the body through read(). Body bytes first come from what is left in the header buffer, then from
 * the socket, and stop after Content-Length bytes when that header is present.
 */
public class HTTPReader extends InputStream {
/** Stores and returns headers from HTTP messages. */
    
    private static HTTPCounter globalCount = new HTTPCounter(GlobalConfig.maxThreadCounter*10);
    
    /**
     * httpVersion starts as HTTP_VER_BAD, and parseRequest rejects the message with 400 unless the
     * version word is HTTP/1.0 or HTTP/1.1.
     */
    private static int HTTP_VER_BAD = 0;
    private static int HTTP_VER_10 = 1;
    private static int HTTP_VER_11 = 2;

    private XMLParse xml;
    private InputStream in;
    private String reqProtocol = null;
    private boolean forceClose = false;
    private Vector headers = new Vector();
    private int bufSize = 0;
    private int bufPos = 0;
    private boolean http11Request = true;
    private int maxBufSize = 8192; 
    private byte [] inputBuf = new byte [maxBufSize];
    static int copyBufferSize = 8192;
    byte [] copyBuffer = new byte[copyBufferSize];
    int httpVersion = HTTP_VER_BAD;
    String contentLength = null;
    int length = 0;
    String realm = "";
    Authorizer authorizer = null;
    
    /**
     * The isForceClose method returns the value of the boolean field forceClose
     * @return The forceClose value
     */
    public boolean isForceClose(){
        return this.forceClose;
    }
    
    
    /**
     * The getHeaders method returns the value of the java.util.Vector field headers
     * @return The headers value
     */
    public Vector getHeaders(){
        return this.headers;
    }
    
    /**
     * The isHTTP11Request method returns the value of the boolean field http11Request
     * @return The http11Request value
     */
    public boolean isHTTP11Request(){
        return this.http11Request;
    }
    
    
    /**
     * The parseRequest method reads the start line and headers of an HTTP message,
     * checks authorization and parses the XML body. This method stores certain
     * headers internally for later access by other methods.
     * @return XML structure, or null if the body is empty
     */
    public XMLNode parseRequest(Vector addHeaders, boolean isResponse) throws IOException, HTTPException {

        int v = 0;
        String line;
        int m = 0;
        // Per-message state is reset here because the same reader is reused for every message on
        // the connection. Bytes still in the buffer belong to the next message and are kept.
        forceClose = false;
        length = 0;
        contentLength = null;
        boolean authenticated = false;
        
        if(GlobalConfig.DEBUG_XML){
            Log.startTransaction();
        }
       
        headers.removeAllElements(); // remove previous set of headers.

        // Blank lines before the start line are skipped. At end of stream readIntoBuffer throws,
        // so this loop cannot spin forever.
        do {
            line = readLine(in);
            if(GlobalConfig.DEBUG_XML){
                Log.printlnTransaction("IN:" + line);
            }
        } while(line == null || line.length() == 0);

        // Only a three-word start line is accepted. For a request that is method, URI and version;
        // for a response, version, status and reason. Any other count falls to default and gives
        // 400.
        String[] words = org.ralraria.wbemcmd.xml.Utils.splitStr(line);

        switch(words.length){
        case 3:
            reqProtocol = words[2]; // e.g., "HTTP/1.0"
            if(!isResponse){
                if(words[2].equalsIgnoreCase("HTTP/1.0")){
                    httpVersion = this.HTTP_VER_10;
                    this.http11Request = false;
                    if(GlobalConfig.DEBUG_XML){
                        Log.printlnTransaction("IN: handling a HTTP 1.0 request");
                    }
                } else if(words[2].equalsIgnoreCase("HTTP/1.1")){
                    httpVersion = this.HTTP_VER_11;
                    if(GlobalConfig.DEBUG_XML){
                        Log.printlnTransaction("IN: handling a HTTP 1.1 request");
                    }
                    http11Request = true;
                }
            }
                
            for (;;) { /* process headers */
                line = readLine(in);
                if (line == null || line.length() == 0) {
                    break;
                }
                if(GlobalConfig.DEBUG_XML){
                    Log.printlnTransaction("IN:"+line);
                }
                // The name is split on ": " exactly, so a header with no space after the colon is
                // ignored.
                v = line.indexOf(": ");
                if (v == -1) {
                    continue;
                }
                String key = line.substring(0, v);
                // Content-Length is matched ignoring case and as a substring; Authorization and
                // Connection are matched with case.
                if (key.toLowerCase().indexOf("content-length") != -1) {
                    contentLength = line.substring(v + 2);
                    continue;
                } else if(key.indexOf("Authorization") != -1){
                    authenticated = performBasicAuthentication(line.substring(v + 2));
                    continue;
                } else if(key.indexOf("Connection") != -1){
                    if(line.substring(v+2).indexOf("close") != -1){
                        forceClose = true;
                    }
                    continue;
                }
                // Only headers not consumed above are kept for getHeaders().
                headers.addElement(line);
            }
            
            if(isResponse){
                // On a 401 response the body is dropped before throwing, so it is not left in the
                // stream.
                if(words[1].equals("401")){
                    skipBody();
                    throw new HTTPException("HTTP_ERR_AUTHENTICATE", 401);
                }
                if(words[0].equalsIgnoreCase("HTTP/1.0")){
                    httpVersion = this.HTTP_VER_10;
                    this.http11Request = false;
                    if(GlobalConfig.DEBUG_XML){
                        Log.printlnTransaction("IN: handling a HTTP 1.0 response");
                    }
                } else if(words[0].equalsIgnoreCase("HTTP/1.1")){
                    httpVersion = this.HTTP_VER_11;
                    if(GlobalConfig.DEBUG_XML){
                        Log.printlnTransaction("IN: handling a HTTP 1.1 response");
                    }
                    http11Request = true;
                }
                
            } else {            
                
                // An OPTIONS request with no body is answered by throwing HTTPException with code
                // 202. If login is required and no valid credentials came, it gets a 401 challenge
                // instead.
                if(words[0].equalsIgnoreCase("OPTIONS") && contentLength == null){
                    if(authenticated || !optionsRequireLogin()){
                        throw new HTTPException("HTTP_ERR_OPTIONSREQUESTED", 202);
                    }
                    // The realm is empty when the one-argument constructor was used.
                    addHeaders.addElement("WWW-Authenticate: Basic realm=\""+realm+"\"");
                    throw new HTTPException("HTTP_ERR_AUTHENTICATE", 401);
                }
                
                if (words[0].equalsIgnoreCase("M-POST")) {
                    m = 1;
                } else if(words[0].equalsIgnoreCase("POST")){
                    m = 0;
                } else {
                    System.err.println("Forced close in strange connection");
                    forceClose = true;
                    
                    /* send  a  400 bad request response */
                    throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
                }
            }
            
            if(httpVersion == this.HTTP_VER_BAD){
                throw new HTTPException("HTTP_ERR_ILLEGALRESPONSE", 400);
            }
            
            if(!isResponse && !authenticated && GlobalConfig.requireAuthorization){
                addHeaders.addElement("WWW-Authenticate: Basic realm=\""+realm+"\"");
                // The body is dropped, so the next request on the connection starts clean.
                skipBody();
                throw new HTTPException("HTTP_ERR_AUTHENTICATE", 401);
            }
            

            // This always holds here, since HTTP_VER_BAD was rejected above.
            if(httpVersion ==  this.HTTP_VER_11
               || httpVersion == this.HTTP_VER_10){
                // With no Content-Length the body runs to end of stream, so the connection must
                // close afterwards.
                if(contentLength == null){
                    forceClose = true;
                } else {
                    try {
                        // E.g. "Content-Length: 512" gives length 512, the byte budget for read().
                        length = Integer.parseInt(contentLength.trim());
                    } catch (NumberFormatException nfe) {
                        forceClose = true;
                        throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
                    }
                    if(length < 0){
                        forceClose = true;
                        throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
                    }
                    
                    // This return comes before the OPTIONS check, so OPTIONS with Content-Length 0
                    // returns null rather than 202.
                    if(length == 0){
                        /* empty body, nothing to parse */
                        return null;
                    }    
                }
            }
            // All information has been retrieved from the headers, so parse the XML document.
            
            /* attempt to parse XML */
            if(GlobalConfig.DEBUG_XML){
                Log.printlnTransaction("IN: (fetching body)");
            }

            if(words[0].equalsIgnoreCase("OPTIONS")){
                /* the body of OPTIONS requests is not parsed */
                skip(length);
                throw new HTTPException("HTTP_ERR_OPTIONSREQUESTED", 202);
            } else if(httpVersion ==  this.HTTP_VER_11
               || httpVersion == this.HTTP_VER_10){
                // XMLParse pulls the body back through this object's read().
                try {
                    return xml.parse(); // Now, read in the XML document.
                } catch (IllegalStateException bad) {
                    forceClose = true;
                    throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
                }
            } else {
                throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
            }
        default:
            System.err.println("Forced close in default");
            forceClose = true;
            /* send  a  400 bad request response */
            throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
        }
    } /* end function parseRequest */

    
       
    /** 
     * The .read method is called from the XMLParse class when reading the XML part of a 
     * WBEM request.
     */    
    public int read(byte [] buf, int offset, int want) throws IOException 
    {
        int x=0;

        if(GlobalConfig.DEBUG_XML){
            Log.printlnTransaction("IN: message body reads: bufPos="+bufPos+ " bufSize="+bufSize+ " Want="+want);
        }
        
        // Without Content-Length, buffered bytes are served first, then the socket is read until
        // it returns -1.
        if(contentLength == null){
            /* then we read until there is no more to read */
            if(bufSize > 0) {
                
                /* some characters are waiting to be sent in the buffer */
                
                if(want > bufSize ){
                    want = bufSize;
                }
                x = 0;
                int pos = bufPos;
                
                for(;x<want;x++){ 
                    buf[offset + x] = inputBuf[pos++];   
                } /* copy from the buffer */
                // bufPos and bufSize move together, so buffered bytes are never handed out twice.
                bufSize -= x;
                bufPos = pos;
                
                if(GlobalConfig.DEBUG_XML){
                    Log.printlnTransaction("IN (BODY CACHE with no content len):"+(new String(buf, offset, x)));
                }
                
                return x;
                
            } else {
                x = in.read(buf,offset, want);
                
                if(GlobalConfig.DEBUG_XML ){
                    Log.printlnTransaction("IN with no content len read length="+x);
                    if(x >= 0){
                        Log.printlnTransaction("IN with no content len :"+ (new String(buf, offset, x)));
                    }
                }
                return x;
            }
        } else if(bufSize > 0 && length > 0) {
            
            /* some characters are waiting to be sent in the buffer */
            
            if(want > bufSize ){
                want = bufSize;
            }
            // Bytes past the body stay in the buffer for the next message.
            if(want > length){
                want = length;
            }
            
            x = 0;
            int pos = bufPos;
            
            for(;x<want;x++){ 
                buf[offset + x] = inputBuf[pos++];   
            } /* copy from the buffer */
            
            bufSize -= x;
            bufPos = pos;
            // Buffered bytes count against the Content-Length budget as well.
            length -= x;
            
            if(GlobalConfig.DEBUG_XML){
                Log.printlnTransaction("IN (BODY CACHE):"+(new String(buf, offset, x)));
            }
            
            return x;
            
        } else {
            if(GlobalConfig.DEBUG_XML){
                Log.printlnTransaction("remaining characters to read :"+length);
            }
            /* if we would go past the end of the document, only read what's there */
            
            if(want > length){
                want = length;
            }
            
            // Once length reaches 0 this reports end of data even though the socket stays open, so
            // the parser stops at the body's end.
            if(want == 0){
                return -1; // nothing more to read!
            }
            
            x = in.read(buf, offset, want);
            
            if(x<0){
                return x;
            }
            
            length -= x;
            
            if(GlobalConfig.DEBUG_XML){
                Log.printlnTransaction("IN :"+(new String(buf, offset, x)));
            }
            
            return x;
        }
    }
    
    /**
     * Counts buffered body bytes as well as bytes waiting on the socket.
     */
    public int available() throws IOException {
        return (in.available() + bufSize);
    }
    
    /**
     * Does nothing, so the socket stays open after the parser closes its stream.
     */
    public void close() throws IOException {
        
    }
    
    public synchronized void mark( int readlimit ) {
        
    }
    
    public boolean markSupported() {
        return false;
    }
    
    public int read() throws IOException {
        byte [] one = new byte[1];
        return read(one, 0, 1) <= 0 ? -1 : (one[0] & 0xff);
    }
    
    public synchronized void reset() throws IOException {
        
    }
    
    public long skip( long n ) throws IOException {
        byte [] dropped = new byte[1024];
        long done = 0;
        while(done < n){
            int x = read(dropped, 0, (int) Math.min(dropped.length, n - done));
            if(x <= 0){
                break;
            }
            done += x;
        }
        return done;
    }
    
    /**
     * Reads and drops the body of a message that will not be parsed. Without a usable
     * Content-Length the connection has to close instead.
     */
    private void skipBody() throws IOException {
        if(contentLength == null){
            forceClose = true;
            return;
        }
        try {
            length = Integer.parseInt(contentLength.trim());
        } catch (NumberFormatException nfe) {
            forceClose = true;
            return;
        }
        skip(length);
    }
    
    
    /**
     * The getAuthorizer method returns the value of the authorization module field authorizer
     * @return The authorizer value
     */
    public Authorizer getAuthorizer(){
        return this.authorizer;
    }
    
    /**
     * Refills from the start of inputBuf; end of stream during headers throws IOException.
     */
    private void readIntoBuffer( InputStream in ) throws IOException {
        bufPos = 0;
        
        bufSize = in.read( inputBuf, 0, maxBufSize );
        if( bufSize < 0 ) {
            bufSize = 0;
            throw new IOException( "IO terminated in HTTP headers" );
        } 
    }
    
    /**
     * Each byte is taken as one char. '\r' is dropped wherever it appears, and a line stops at
     * '\n' or when the stream yields nothing. Lines over copyBufferSize (8192) bytes throw, and an
     * empty line returns null.
     */
    private String readLine( InputStream in ) throws IOException {
        int l = 0;
        char c;
        
        while (true) {
            if (bufSize == 0) {
                readIntoBuffer( in );
                if (bufSize == 0) {
                    break;
                }
            }
            c = (char) inputBuf[bufPos++];
            bufSize--;
            if (c == '\n') { /* end of line */
                break;
            }
            if (c == '\r') { /* this fails if end-of-line is '\r'     */
                continue;
            }
            if (l >= copyBufferSize) {
                throw new IOException( "line too long" );
            }
            copyBuffer[l++] = (byte) c;
        }
        if (l == 0) {
            return null;
        } else {
            return new String( copyBuffer, 0, l );
        }
    }
    
    /**
     * Loads the class named by GlobalConfig.basicAuthModule once. Failures are only logged and
     * leave authorizer null.
     */
    private void loadAuthorizer(){
        if(authorizer == null){
            String basicAuthModule = GlobalConfig.basicAuthModule;
            
            try {
                Class authClass = Class.forName (basicAuthModule);
                if (authClass == null)
                    Log.println("Failed to load class:"+basicAuthModule);
                
                authorizer = (Authorizer) authClass.newInstance();
                authorizer.init();
                
            } catch (InstantiationException ie) {
                Log.println ("failed to instantiate " + ie);
            } catch (IllegalAccessException iae) {
                Log.println ("failed to instantiate "+"(IllegalAccessException) "+ iae);
            } catch (ClassNotFoundException cnf)  {
                Log.println("failed to load provider for " + basicAuthModule);
            }
        }
    }
        
    private boolean performBasicAuthentication(String auth){
        int i = auth.indexOf("Basic");
        if(i == -1){
            return false;
        }
        
        // Skips "Basic" and the following space (6 characters).
        auth = auth.substring(i + 6); // remove "Basic"
        String authString;
        
        try {
            Base64Decoder bd = new Base64Decoder(auth);
            authString = bd.processString();
        } catch (Base64FormatException bfe) {
            Log.println("Invalid BASE64 encoding of credentials");
            return false;
        }
        
        // Splits at the first colon, so a password may hold colons. An empty user name or empty
        // password is rejected.
        i = authString.indexOf(':');
        if (i <= 0  ||  i+1 >= authString.length() ) {
            Log.println("Invalid credentials syntax");
            return false;
        }
        String userName = authString.substring(0,i);
        String password = authString.substring(i+1);
        if(authorizer == null){
            loadAuthorizer();
        }
        if(authorizer == null){
            Log.println("Authorization module not found");
            return false;
        }
        
        return authorizer.authenticate(userName, password);
    }
    
    /**
     * With no authorization module, falls back to GlobalConfig.requireAuthorization.
     */
    private boolean optionsRequireLogin(){
        if(authorizer == null){
            loadAuthorizer();
        }
        if(authorizer == null){
            Log.println("Authorization module not found");
            return GlobalConfig.requireAuthorization;
        }
        return authorizer.optionsRequireLogin();
    }
    
    /**
     * Creates a reader on the socket's input stream, with the authentication realm
     * built from host and port.
     */
    public HTTPReader(Socket socket, String host, int port ) throws IOException {
        this.in = socket.getInputStream();
        this.xml = new XMLParse(this);
        realm = host+":"+port;
    }
    
    public HTTPReader(Socket socket ) throws IOException {
        this.in = socket.getInputStream();
        this.xml = new XMLParse(this);
        
    }
    
}
