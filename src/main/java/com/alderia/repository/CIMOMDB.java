/*
 * Keeps an in-memory table of CIMOM connection records, keyed by upper-case host name, which
 * prepareDB loads from an XML file and the static synchronized methods below query, extend and
 * shrink. Lookups go through getHostNameInDB, which tries the upper-cased name as given, then its
 * resolved host name, then its IP address, so a record can be found under any of these forms.
 * Adding and deleting notify UserGroupDB and then call updateDB, which only sets the modified flag
 * in CriticalResource; nothing in this class writes the file back. prepareDB must run first, since
 * several methods use cimomItems without a null check.
 */
package com.alderia.repository;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// The DB of CIMOM information.
public final class CIMOMDB implements AbstractDB {

	// CIMOM items keyed by upper-case host name
	protected static Hashtable cimomItems;	
	
	/*
	 *  Private Functions
	 */	
	// Return null if cannot get hostName.
	private static String getHostName(String hostName) throws UnknownHostException
	{
		// getByName resolves the name and throws UnknownHostException when it cannot; the result
		// is upper-cased to match the table keys.
		InetAddress address = InetAddress.getByName(hostName);
		if(address==null)
			return null;
		else
			return address.getHostName().toUpperCase();
	}
	
	// Return null if cannot get ipAddress.
	private static String getIPAddress(String hostName) throws UnknownHostException
	{
		// Upper-casing matters only for IPv6 hex digits, so they match keys stored in upper case.
		InetAddress address = InetAddress.getByName(hostName);
		if(address==null)
			return null;
		else
			return address.getHostAddress().toUpperCase();
	}
	
	/*
	 *  Public Functions
	 */		
	// Return null if hostName is not in the DB.
	public synchronized static String getHostNameInDB(String hostName) throws UnknownHostException
	{
		// A null name, or a call before prepareDB, gives null.
		if((hostName!=null)&&(cimomItems!=null))
		{
			hostName = hostName.toUpperCase();
			if(cimomItems.containsKey(hostName))
			{
				return hostName;
			}
			else
			{
				// Neither resolution step is reached when the name is already a key; if resolution
				// throws, the exception goes to the caller rather than becoming null.
				String resolved = CIMOMDB.getHostName(hostName);
				if(resolved!=null)
				{
					if(cimomItems.containsKey(resolved))
						return resolved;
				}
				
				// A record stored under its IP address is found here when the caller passes its
				// host name.
				resolved = CIMOMDB.getIPAddress(hostName);
				if(resolved!=null)
				{
					if(cimomItems.containsKey(resolved))
						return resolved;
				}
				
				return null;
			}
		}
		else
			return null;
	}
	
    // Prepare the DB.
	public synchronized static void prepareDB()
	{
		// A new table replaces the old one, so anything added before is discarded.
		cimomItems = new Hashtable();
		CIMOMDB.readDB();
	}
		
	/*
	 * Return all CIMOM items as an xml string.
	 */
	protected synchronized static String toXML()
	{		
		// Hashtable key order is unspecified, so the order of cimom entries in the output can
		// differ between calls.
		Enumeration enumeration = cimomItems.keys();	
		StringBuffer buffer = new StringBuffer();
		buffer.append("<root>");
		if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				Repository.CIMOMItem item = (Repository.CIMOMItem) cimomItems.get(enumeration
						.nextElement());
				buffer.append(item.toXML());
			}
		}
		buffer.append("</root>");
        return buffer.toString();
		
	}
	/*
	 *  Called when no DB file exists; marks the DB as modified.
	 */
	protected synchronized static void createDefaultDB()
	{   
		// The table stays empty; only the modified flag is set.
		updateDB();
	}

	/*
	 *  Read DB from the xml file
	 */
	protected synchronized static void readDB()
	{
					
		String fileName = RepositoryConfigure.DATABASEPATH + RepositoryConfigure.CIMOMDBNAME;
		File dbFile = new File(fileName);
		// A missing file leaves the table empty and is not an error for the caller.
		if (!dbFile.exists()) {
			createDefaultDB();	
			RepositoryLog.log("Cannot find the CIMOM DB whose name is "+fileName);
			return;
		}
		
		try{	
		    // readFile decrypts the content first when encryption is enabled.
		    String fileContent  = FileOperation.readFile(fileName);		
		    StringReader reader = new StringReader(fileContent);
		    InputSource source = new InputSource(reader);
		    DOMParser parser = new DOMParser();
		    parser.parse(source);
		    Document doc = parser.getDocument();

	        // Each cimom element under root becomes one item.
	        String xpath = "root/cimom";            					
		    NodeList nodeList = XPathAPI.selectNodeList(doc, xpath);
		    int total = nodeList.getLength();
		    
		    for (int i = 0; i < total; i++) {		    	
		        Node node = nodeList.item(i);	    	
		        Repository.CIMOMItem item = new Repository.CIMOMItem();           
		        // Names are upper-cased so they match the keys used by getHostNameInDB.
		        item.name = ((Element) node).getAttribute("name");
		        item.name = item.name.toUpperCase();
		        
		        item.userName = XPathAPI.eval(node, "userName").toString();
		        item.password = XPathAPI.eval(node, "password").toString();
		        // portNumber must be numeric text; parseInt otherwise throws
		        // NumberFormatException, which none of the catches below handle.
		        item.portNumber = Integer.parseInt(XPathAPI.eval(node, "portNumber").toString());
		        item.nameSpace = XPathAPI.eval(node, "nameSpace").toString();
			            
		        NodeList productTypeNodeList = XPathAPI.selectNodeList(node, "productType");
		        // With no productType elements, productTypes is not assigned here; types rejected
		        // by checkProductType are dropped, so the vector can end up empty.
		        if (productTypeNodeList.getLength() != 0) {
		        	item.productTypes = new Vector();
		        	for (int j = 0; j < productTypeNodeList.getLength(); j++) {
		        		// The element's first child is its text node; new Integer throws on
		        		// non-numeric text.
		        		Node productTypeNode = productTypeNodeList.item(j).getFirstChild();		        		              
		        		String productText = productTypeNode.getNodeValue();
		        		Integer intProduct = new Integer(productText);
		        		if(RepositoryUtility.checkProductType(intProduct))
		        		{
		        			item.productTypes.add(intProduct);
		        		}
			        }
		        }
	        
		        // Two elements with the same name leave only the later one.
		        cimomItems.put(item.name, item);
		    } 
		
		}catch (IOException ioE)
		{
			// On a read or parse failure, items already put before it stay in the table.
			RepositoryLog.log("IOException in CIMOMDB: "+ioE.toString());
			ioE.printStackTrace();
		}
		catch (SAXException saxE)
		{
			RepositoryLog.log("SAXException in CIMOMDB: "+saxE.toString());
			saxE.printStackTrace();
		}
		catch (TransformerException trE)
		{
			RepositoryLog.log("TransformerException in CIMOMDB: "+trE.toString());
			trE.printStackTrace();
		}
	
		RepositoryLog.log("CIMOMDB.readDB is done.");
		// The full table is logged only when encryption is off.
		if(!RepositoryConfigure.USEENCRYPTION)
			RepositoryLog.log("CIMOMs = "+cimomItems.toString());
	}
	
	// Mark the DB as modified
	protected synchronized static void updateDB() {
		// Only the flag changes here.
		CriticalResource.hasModifiedCIMOMDB = Boolean.TRUE;
	}	
	
	// Return the entire DB in String form in xml format
	public synchronized static String getCIMOMs()
	{		
		 return CIMOMDB.toXML();
	}
	
	// Return the entire DB in Vector form
	public synchronized static Vector getCIMOMsVector()
	{
		// The vector holds the same item objects as the table, so changes to them change the DB.
		Enumeration enumeration = cimomItems.keys();
		Vector vector = new Vector();
		
		if (enumeration != null) {
           while (enumeration.hasMoreElements()) {
	       Repository.CIMOMItem item = (Repository.CIMOMItem) cimomItems.get(enumeration.nextElement());
	       vector.add(item);
           }
        }
        
		return vector;
	}
	
	// Return the info of cimom by host name.
	public synchronized static Repository.CIMOMItem getCIMOM(String hostName) throws UnknownHostException
	{
		// The argument is replaced by the stored key, which may be its resolved name or IP
		// address.
		hostName = CIMOMDB.getHostNameInDB(hostName);
		if(hostName==null)
			return null;
		
		Repository.CIMOMItem result = null;
		if(cimomItems!=null)
		{	
			result = (Repository.CIMOMItem)cimomItems.get(hostName);
		}
		return result;
	}

	// Add a CIMOM
	public synchronized static boolean addCIMOM(String hostName, String userName, String password, 
                                         int portNumber, String nameSpace, java.util.Vector productTypes)
	{			
		if((hostName == null)||hostName.equals(""))
		{
		    RepositoryLog.log("Failed to add cimom named " + hostName);
			return false;
		}
		
		// Records are always stored under the upper-case name.
		hostName = hostName.toUpperCase();
		
		try{
	         // An existing record under this name, its resolved name or its IP address blocks the
	         // add; a name that is not already a key and cannot be resolved also fails, through
	         // the exception.
	         if(CIMOMDB.getHostNameInDB(hostName)!=null)
			 {
				RepositoryLog.log("Failed to add cimom named " + hostName + " because getHostNameInDB returns " + getHostNameInDB(hostName));
				// These calls resolve the name again only to log the values.
				RepositoryLog.log("while hostName = " + CIMOMDB.getHostName(hostName));
				RepositoryLog.log("ipAddress = " + CIMOMDB.getIPAddress(hostName));
			    return false;
			 }
		}catch(UnknownHostException e)
		{
			RepositoryLog.log("Failed to add cimom named " + hostName + " because UnknownHostException=" +e);
			return false;
		}	
		
		// The whole vector is checked; one invalid type rejects the add.
		if(!RepositoryUtility.checkProductType(productTypes))
        {
			RepositoryLog.log("Failed to add cimom named " + hostName + " while productTypes = " +productTypes);
			return false;
        }
        
        // Null credentials are stored as empty strings.
        if(userName==null)
		{
			userName = "";
		}
		
	    if(password==null)
		{
			password = "";
		}
	    // A null namespace defaults to root.
	    if(nameSpace==null)
	    	nameSpace="root";	               
					
		Repository.CIMOMItem item = new Repository.CIMOMItem();
		item.name = hostName;
		item.userName = userName;
		item.password = password;
		item.portNumber = portNumber;
		item.nameSpace = nameSpace;
		// The caller's vector is stored as is, so later changes to it show in the record.
		item.productTypes = productTypes;		
		
		cimomItems.put(hostName, item);
		
		// UserGroupDB is told only after the item is in the table, and the flag is set last.
		UserGroupDB.afterAddCIMOM(hostName);	
		CIMOMDB.updateDB();
		return true;
	}

	
	
	// Delete a CIMOM
	public synchronized static boolean deleteCIMOM(String hostName)
	{
		Object removed = null;
		try{
	         // The stored key, not the argument, is what gets passed to UserGroupDB below.
	         hostName = CIMOMDB.getHostNameInDB(hostName);
	         if(hostName==null)
	        	return false;
	         
	         removed = cimomItems.remove(hostName);
		}catch(UnknownHostException e)
		{
			 // Host cannot be resolved; try the given name as key
			 removed = cimomItems.remove(hostName);
			 // Here hostName is still the caller's argument, tried as the key exactly as given.
			 if(removed!=null)
			 {
			 }
			 else
			 {
				return false;
			 }
		}
		
		// This runs only when a record was actually removed.
		UserGroupDB.afterDeleteCIMOM(hostName);		
		CIMOMDB.updateDB();
		return true;
		
	}
	
	/*
	 *  Return the names of all CIMOMs in the vector format.
	 */
	public synchronized static Vector getCIMOMNames()
	{
		// Names come back as stored, in upper case, in unspecified order.
		Enumeration enumeration = cimomItems.keys();
		Vector vector = new Vector();
		
		if (enumeration != null) {
           while (enumeration.hasMoreElements()) {	           
	             vector.add(enumeration.nextElement());	              
           }
        }
		return vector;
	}
}
