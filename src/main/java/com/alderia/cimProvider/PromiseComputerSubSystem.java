/*
 * CIM provider for Promise_ComputerSubSystem, describing the host as a single instance keyed by
 * Name "computer" and CreationClassName. Host name, IP address and domain come from
 * PromiseProviderConfigure, fixed version strings are supplied in code, and the operating system
 * comes from native code. enumInstances builds the keyed instance from the supplied class,
 * getInstance calls it and then fills the descriptive properties, and getPropertyValue answers the
 * same properties one at a time. Writes, deletes, creation, queries and method calls do nothing or
 * return null.
 */
package com.alderia.cimProvider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;
import org.ralraria.wbem.provider.MethodProvider;
import org.ralraria.wbem.provider.PropertyProvider;

public class PromiseComputerSubSystem implements 
	InstanceProvider, PropertyProvider, MethodProvider
{
  
	// Schedule information
	static byte scheduleType = 0;	
	static byte day = 0;	
	static short hour = 0;	
	static short minute = 0;	
	static byte reportError = 0;

    static byte  productSize = 0;
    static Vector productType = null;
	static {
		// Runs once at class load; if the library cannot be found, System.loadLibrary throws
		// UnsatisfiedLinkError and the class fails to initialize.
		System.loadLibrary("PromiseCommonJNI");
	}

   public void cleanup() 
	throws CIMException{
		}

   public void initialize(CIMOMHandle ch) 
	throws CIMException {
		} 		

	/**
	 * Matches pName case-insensitively against six names. For an unrecognised name, returnValue
	 * stays null and is still wrapped in a string CIMValue, so no exception is raised.
	 * OperatingSystem calls native code on every request.
	 */
	public CIMValue getPropertyValue(CIMObjectPath cop, String oclass, String pName)
		throws CIMException { 
		
		CIMDataType  dataType = new CIMDataType(CIMDataType.STRING);
		String returnValue = null;
		if (pName.compareToIgnoreCase("HostName") == 0) {
		   returnValue = PromiseProviderConfigure.HOSTNAME;
		} else
		if (pName.compareToIgnoreCase("ipAddress") == 0) {
		   returnValue = PromiseProviderConfigure.IPADDRESS;
		} else 
		if (pName.compareToIgnoreCase("OperatingSystem") == 0) {
		   returnValue = GetOperatingSystem();
		} else 
		if (pName.compareToIgnoreCase("Domain") == 0) {
		   returnValue = PromiseProviderConfigure.DOMAINNAME;
		} else
		if (pName.compareToIgnoreCase("CimomVersion") == 0) {
		   returnValue = "Java Storage Network Industry Associates(SNIA) CIMOM Version 0.7";
		} else
		if (pName.compareToIgnoreCase("PromiseProviderVersion") == 0) {
		   returnValue = "Promise Provider Framework Version 1.0";
		}
		
		
		return new CIMValue(returnValue, dataType);
	}
	public void setPropertyValue(CIMObjectPath cop, String oclass, String pName, CIMValue val)
		throws CIMException {}
	
	/**
	 * Bodies are supplied by the PromiseCommonJNI library that the static block loads.
	 */
	public native String GetOperatingSystem();
    	public native String GetIPAddress();

	public void deleteInstance(CIMObjectPath cop)
		throws CIMException {}

	public Vector execQuery (CIMObjectPath op, String queryStatement, int ql, CIMClass cimClass)
		throws CIMException  { return null; }

	public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance)
		throws CIMException  { return null; }

	public void setInstance(CIMObjectPath cop, CIMInstance cimInstance)
		throws CIMException {}
	 
	/**
	 * Ignores the key in cop: the single instance is rebuilt through enumInstances and element 0
	 * is taken. That element exists because enumInstances always adds exactly one instance.
	 */
	public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly)
		throws CIMException {
		Vector		enumsubSystemClasses = new Vector();
		Vector 		classInstance = null;
		CIMInstance computerSubSystemInstance = null;
		Vector     classProperties;
		CIMProperty propertyValue;
		CIMValue	   value;
		classInstance = enumInstances(cop,true,cimClass,localOnly);
		computerSubSystemInstance = (CIMInstance)classInstance.elementAt(0);
		classProperties = computerSubSystemInstance.getProperties();

		// Each property whose name case-insensitively matches one of six names gets a string
		// value. Others keep what enumInstances set; for example, Name stays "computer".
		for(int i = 0; i < classProperties.size(); i++){
		    propertyValue = (CIMProperty)classProperties.elementAt(i);
			if( propertyValue.getName().compareToIgnoreCase("OperatingSystem") == 0){
				CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
				String strbuf = GetOperatingSystem(); 
		        	value = new CIMValue(strbuf, dataType);
				propertyValue .setValue(value);
			}else if( propertyValue.getName().compareToIgnoreCase("HostName") == 0 ) {
				CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
				String strbuf = PromiseProviderConfigure.HOSTNAME;
				value = new CIMValue(strbuf, dataType);
				propertyValue.setValue(value);
			}
			else if( propertyValue.getName().compareToIgnoreCase("ipAddress") == 0 )
			{
				CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
				String strbuf = PromiseProviderConfigure.IPADDRESS;
				value = new CIMValue(strbuf, dataType);
				propertyValue.setValue(value);
			}
	 		else if( propertyValue.getName().compareToIgnoreCase("Domain")  == 0)
			{
				CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
				String strbuf = PromiseProviderConfigure.DOMAINNAME;
				value = new CIMValue(strbuf, dataType);
				propertyValue.setValue(value);
			  } else if( propertyValue.getName().compareToIgnoreCase("CimomVersion")  == 0)
			{
				CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
				String strbuf = "Storage Network Industry Association (SNIA) Java CIMOM 0.7";
				value = new CIMValue(strbuf, dataType);
				propertyValue.setValue(value);
			  } else if( propertyValue.getName().compareToIgnoreCase("PromiseProviderVersion")  == 0)
			{
				CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
				String strbuf = "Promise Provider Framework Version 1.0";
				value = new CIMValue(strbuf, dataType);
				propertyValue.setValue(value);
			}
		}
		// The edited property list is written back to the instance before it is returned.
		computerSubSystemInstance.setProperties(classProperties);
		enumsubSystemClasses.addElement(computerSubSystemInstance);
		return computerSubSystemInstance; 
		}

	/**
	 * Builds one instance from cimClass, ignoring cop, deep and localOnly, and sets only Name to
	 * "computer" and CreationClassName to "Promise_ComputerSubSystem". A class lacking those
	 * properties yields an instance without them.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly)
		throws CIMException {
		
		Vector		enumsubSystemClasses = new Vector();
		CIMInstance computerSubSystemInstance = null;
		CIMValue       value;
		Vector       classProperties;
		CIMProperty	   propertyValue;
		computerSubSystemInstance = cimClass.newInstance();
			
		classProperties   = computerSubSystemInstance.getProperties();
		for(int i = 0; i < classProperties.size(); i++){
	    	propertyValue = (CIMProperty)classProperties.elementAt(i);
		if( propertyValue.getName().compareToIgnoreCase("Name") == 0 ) {
			CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
			value = new CIMValue("computer", dataType);
			propertyValue.setValue(value);
		}
		else  
		if( propertyValue .getName().compareToIgnoreCase("CreationClassName") == 0) {
			CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
			value = new CIMValue("Promise_ComputerSubSystem", dataType);
			propertyValue.setValue(value);
		  }
		}
		computerSubSystemInstance   .setProperties(classProperties);
		enumsubSystemClasses.addElement(computerSubSystemInstance);
		return enumsubSystemClasses; 

		}

	
	/**
	 * This overload returns null rather than delegating to the four-argument version.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass)
		throws CIMException { 
	 		return null; 
		}

	/**
	 * No extrinsic methods are handled; every call returns null.
	 */
	public CIMValue invokeMethod(CIMObjectPath cop, String name, Vector in, Vector out) 
		throws CIMException {
		return null;
			
		}

	/**
	 * Returns true without checking credentials when USEAUTHENTICATE is false. Otherwise
	 * UserAuthorization decides whether the user holds RIGHT_MAINTAIN_ARRAY.
	 */
	private boolean AuthenticateUser(String userName, String password)
	{
		Integer rightType = PromiseProviderConfigure.RIGHT_MAINTAIN_ARRAY;
		if( ! PromiseProviderConfigure.USEAUTHENTICATE) return true;
		return PromiseProviderConfigure.UserAuthorization(userName,password, rightType );
	}	
}
