package org.ralraria.wbemcmd.query;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMClient;

public class Start {

	public static void main(String[] args) {

        int port = 1302;
        CIMClient client = null;
        String hostname = "cimom.example";
        String namespace = "root";

        String url = "http://" + hostname + ":" + port;

        System.err.println ("Connecting to " + hostname + " for namespace " + namespace );

		CIMNameSpace ns = new CIMNameSpace(url,namespace);
	    CIMObjectPath op = new CIMObjectPath("CIM_AGPVideoController");

		try{
           	client = new CIMClient(ns, "cimuser", "PASSWORD_PLACEHOLDER", 2);
		}catch (CIMException ce){
			System.err.println("failed to reach cimom: "+ce);
			System.exit(1);
		}

		Vector vecObjects = new Vector();
		try{
			//generate the parser object
		    WQLParser parser = new WQLParser(null,
		         "SELECT Name FROM CIM_ManagedElement",
		         2,
		         client);

	        //START THE PARSING
		    vecObjects = parser.parse();

			//print the names of the returned instances
			System.err.println("\n\n\nthe result is:");
			CIMInstance co = null;
            for (int i=0; i<vecObjects.size(); i++){
            	// Every element of the parse result is cast to CIMInstance, so any other element
            	// type throws ClassCastException.
            	co = (CIMInstance)vecObjects.elementAt(i);
            	System.err.println(co.getName());
            }
		} catch (ParseException e){
			System.err.println(e.getID());
			System.exit(1);
		}
	}
}
