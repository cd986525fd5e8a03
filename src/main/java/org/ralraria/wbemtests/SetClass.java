/*
 * Creates a three-level chain of test classes on a CIM object manager, then rewrites the middle
 * class's property list. It prints the properties of the middle and child classes before and after
 * the rewrite, so the effect on the child's inherited properties can be seen. process must connect
 * first, because the fields cns and cimClient set there are used by every later call. Each step
 * ends the program on any error except an already-existing class, which only prints a warning, so
 * the program can be rerun against the same namespace.
 */
package org.ralraria.wbemtests;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;

public class SetClass {

	/**
	 * Both fields are assigned in process before any other use; dumpClassProperties dereferences
	 * them without checks.
	 */
	CIMNameSpace cns = null;
	CIMClient cimClient = null;

	/**
	 * Fetches the class with getClass(..., false) and prints each property from getAllProperties
	 * with its origin class, showing which level of the hierarchy defines it.
	 */
	private void dumpClassProperties(String className) {
		try {
			CIMObjectPath class_path = new CIMObjectPath( className, cns.getNameSpace() );
			CIMClass class_class = cimClient.getClass( class_path, false );
			System.err.println( "loaded class:" + className );
            Vector props = class_class.getAllProperties();
            for( int i = 0 ; i < props.size() ; i++ ) {
                CIMProperty prop = (CIMProperty) props.elementAt(i);
				System.err.println( "Property :" + prop.getName() +
                    " is defined in " + prop.getOriginClass() );
            }
		} catch (CIMException e) {
			// An already-exists error only prints a warning; every other error ends the program
			// with status 1.
			if (e.getID().equals("CIM_ERR_ALREADY_EXISTS")) {
				System.err.println("Warning: Class already exists");
			} else {
				System.err.println("Failed to set class: " + e);
				System.exit(1);
			}
		}
	}

	public void process(String[] args) {
		String namespace;
		String hostname;

		final String class1Name = "SNIA_ParentTestClass";
		final String class2Name = "SNIA_TestClass";
		final String class3Name = "SNIA_ChildClass";
		final String aName = "Name";
		final String aaName = "Initial";
		final String abName = "InitialbutRemoved";
		final String anName = "Added";
		final String atName = "OnlyInChild";

		hostname = "localhost";
		namespace = "root";
		int port = 80;

		// Only zero or two arguments are accepted; zero keeps localhost and root, while any other
		// count prints usage and exits.
		if (args.length == 2) {
			hostname = args[0];
			namespace = args[1];
		} else if (args.length != 0) {
			System.err.println("Dynamic [hostname namespace]");
			System.exit(1);
		}

		System.err.println("Connecting to " + hostname + " for namespace "
						   + namespace);

		String url = "http://" + hostname + ":" + port;

		try {
			cns = new CIMNameSpace(url, namespace);
			cimClient = new CIMClient(cns,null,null,2);
		} catch (CIMException e) {
			System.err.println("Failed to access CIMOM: " + e);
			System.exit(1);
		}

		System.err.println("Client created");

		try {
			// The parent class gets a string property theKey, marked by a Key qualifier whose
			// string value is true, and the string property Initial.
			CIMClass ac = new CIMClass();
			ac.setName(class1Name);
			CIMQualifier acq = new CIMQualifier("Key");
			acq.setValue( new CIMValue("true", CIMDataType.getPredefinedType( CIMDataType.STRING )));
			CIMProperty ap = new CIMProperty();
			ap.setType(CIMDataType.getPredefinedType( CIMDataType.STRING ));
			ap.setName("theKey");
			ap.addQualifier(acq);
			ac.addProperty( ap );
			CIMProperty acp = new CIMProperty();
			acp.setType(CIMDataType.getPredefinedType( CIMDataType.STRING ));
			acp.setName(aaName);
			ac.addProperty( acp );
			CIMObjectPath class_path = new CIMObjectPath( class1Name, cns.getNameSpace() );
			cimClient.createClass( class_path, ac );
			System.err.println( "Created class:" + class1Name );
		} catch (CIMException e) {
			if (e.getID().equals("CIM_ERR_ALREADY_EXISTS")) {
				System.err.println("Warning: Class already exists");
			} else {
				System.err.println("Failed to create class: " + e);
				System.exit(1);
			}
		}

		try {
			CIMClass ac = new CIMClass();
			ac.setName(class2Name);
			// The test class inherits from the parent and adds InitialbutRemoved, which the set
			// step later drops.
			ac.setSuperClass( class1Name );
			CIMProperty ap = new CIMProperty();
			ap.setType(CIMDataType.getPredefinedType( CIMDataType.STRING ));
			ap.setName(abName);
			ac.addProperty( ap );
			CIMObjectPath class_path = new CIMObjectPath( class2Name, cns.getNameSpace() );
			cimClient.createClass( class_path, ac );
			System.err.println( "Created class:" + class2Name );
		} catch (CIMException e) {
			if (e.getID().equals("CIM_ERR_ALREADY_EXISTS")) {
				System.err.println("Warning: Class already exists");
			} else {
				System.err.println("Failed to create test class: " + e);
				System.exit(1);
			}
		}

		try {
			CIMClass ac = new CIMClass();
			ac.setName( class3Name );
			// The child inherits from the test class and adds OnlyInChild, so its dump can show
			// properties from all three levels.
			ac.setSuperClass( class2Name );
			CIMProperty ap = new CIMProperty();
			ap.setType(CIMDataType.getPredefinedType( CIMDataType.STRING ));
			ap.setName(atName);
			ac.addProperty( ap );
			CIMObjectPath class_path = new CIMObjectPath( class3Name, cns.getNameSpace() );
			cimClient.createClass( class_path, ac );
			System.err.println( "Created class:" + class3Name );
		} catch (CIMException e) {
			if (e.getID().equals("CIM_ERR_ALREADY_EXISTS")) {
				System.err.println("Warning: Class already exists");
			} else {
				System.err.println("Failed to create test class for child: " + e);
				System.exit(1);
			}
		}
		System.err.println("----pre set operation----");
		dumpClassProperties( class2Name );
		dumpClassProperties( class3Name );

		try {
			System.err.println( "Starting to modify class:" + class2Name );
			CIMObjectPath class_path = new CIMObjectPath( class2Name, cns.getNameSpace() );
			// The class is read back from the server so the new property list starts from what is
			// stored there now.
			CIMClass modClass = cimClient.getClass( class_path, false );
			System.err.println( "loaded class:" + class2Name );
			Vector props = modClass.getAllProperties();
			Vector newprops = new Vector();
			// The whole property list is rebuilt and written back: InitialbutRemoved is dropped
			// and Added is appended (an Added of an earlier run is dropped first).
			for( int i = 0 ; i < props.size() ; i++ ) {
				CIMProperty prop = (CIMProperty) props.elementAt(i);
				if( !prop.getName().equalsIgnoreCase(abName) && !prop.getName().equalsIgnoreCase(anName) ) {
					// add back property only if it isn't the one being removed
					// cheap delete property
					newprops.addElement( prop );
				}
			}
			// Added is appended last, e.g. a list of Initial, InitialbutRemoved becomes Initial,
			// Added.
			CIMProperty ap = new CIMProperty();
			ap.setType(CIMDataType.getPredefinedType( CIMDataType.STRING ));
			ap.setName(anName);
			newprops.addElement( ap );
			// setProperties replaces the class's whole list before setClass writes the modified
			// class back under the same path.
			modClass.setProperties( newprops );
			cimClient.setClass( class_path, modClass );
		} catch (CIMException e) {
			if (e.getID().equals("CIM_ERR_ALREADY_EXISTS")) {
				System.err.println("Warning: Class already exists");
			} else {
				System.err.println("Failed to set class: " + e);
				System.exit(1);
			}
		}
		// Dumping the child again shows whether the change to the test class reached its subclass.
		System.err.println("----post set operation----");
		dumpClassProperties( class2Name );
		dumpClassProperties( class3Name );
	}

	public static void main(String[] args) {
		new SetClass().process(args);
	}
}
