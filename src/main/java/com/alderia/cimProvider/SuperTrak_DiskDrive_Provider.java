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

public class SuperTrak_DiskDrive_Provider implements InstanceProvider {
    private SuperTrak_DiskDrive promiseDisk;
    private SuperTrak_Event_Manager manager;
    private CIMOMHandle cimomHandle;
    int raidapiHandle;

    /**
     * Loading the JNI library here makes the native methods callable before any instance exists.
     */
    static
    {
        System.loadLibrary("SuperTrakJNI");
    }

    private native void raInitialize();
    private native void raTerminate();
    
    
    public void cleanup() throws CIMException
    {
        raTerminate();   //Use OS Specific Native Calls using JNI

    } // end cleanup()

    
    public void deleteInstance(CIMObjectPath cop) throws CIMException
    {
    //"This is an optional method we can ignore it for now and the provider still works"
    
    } // end deleteInstance(CIMObjectPath cop)
    
    public Vector execQuery(CIMObjectPath op, String queryStatement, int ql, CIMClass cimClass) throws CIMException
    {
    //"This is an optional method we can ignore it for now and the provider still works"
    return null;
    } // end execQuery(CIMObjectPath op, String queryStatement, int ql, CIMClass cimClass)
    
    
    
    /**
     * Order matters: the native layer is set up first, then the shared event thread is started,
     * and only then is the disk wrapper created for later queries.
     */
    public void initialize(CIMOMHandle ch) throws CIMException
    {
       //This Method is much alike the constructor of a class in that it sets up the enviroment
       //This method can throw a CIMException
       cimomHandle = ch;

       raInitialize();    //Use OS Specific Native Calls using JNI
        
       // getArrayEventManager is static, so calling it through the still-null field does not
       // dereference it, and every provider gets the same manager.
       manager = manager.getArrayEventManager();
       // The thread is started only if it is not already running, so a second initialize does not
       // start it again.
       manager.StartThread();
       promiseDisk = new SuperTrak_DiskDrive();
    } // end initialize(CIMOMHandle ch)

    
    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException
    {
        //"This is an optional method we can ignore it for now and the provider still works"
        return null;
       
    } // end createInstance(CIMObjectPath cop, CIMInstance cimInstance)
    
    
    
    public void setInstance(CIMObjectPath  cop, CIMInstance cimInstance) throws CIMException
    {
        //"This is an optional method we can ignore it for now and the provider still works"
    
    } // end setInstance(CIMObjectPath cop, CIMInstance cimInstance)

    
    /**
     * Builds an instance from the class and fills it for the disk named by the DeviceID key. If no
     * key is named DeviceID, the fresh instance is returned with its defaults.
     */
    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly) throws CIMException
    {
       //Returns a single instance of the support disk devices
        CIMInstance promiseDiskInstance = null;
        String stringIntegerValue;
        int integerValue;
        
        promiseDiskInstance = cimClass.newInstance();
        //Identifying the instance asked for our DiskID
        boolean contFlag = true;
        Vector keyValues = cop.getKeys();
        // The search stops at the first DeviceID key, and key names are compared ignoring case.
        for(int i = 0; (i < keyValues.size()) && contFlag; i++){
        	CIMProperty propertyValue = (CIMProperty)keyValues.elementAt(i);
        	if(propertyValue.getName().compareToIgnoreCase("DeviceID") == 0){
        		CIMValue value = propertyValue.getValue();
        		// The key value must be a String holding a decimal integer such as "3"; otherwise
        		// the cast or parseInt throws.
        		stringIntegerValue = (String)(value.getValue());
        		integerValue = Integer.parseInt(stringIntegerValue);
        		
        		Vector propertyValues = promiseDiskInstance.getProperties();
                propertyValues = SetPropertyValues(propertyValues, integerValue);
                promiseDiskInstance.setProperties(propertyValues); 
                contFlag = false;
        	}
        	
        }

        //Return the instance of this disk
        return promiseDiskInstance;
    }//end getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly)
    
    /**
     * Returns one instance per disk ID from the native enumeration, in the same order.
     */
    public Vector enumInstances(CIMObjectPath cop,boolean deep,CIMClass cimClass,boolean localOnly)throws CIMException
    {
        Vector enumDiskClasses;
        //Enumerates all the disks that are supported by this provider
        int [] diskTotal = promiseDisk.raEnumerateAllDisksWrap();
        
        // A null array from the native layer means no disks, and the caller gets an empty Vector
        // rather than null.
        if(diskTotal == null){ 
        	return new Vector(0);
        }
      
        try{
            // The capacity equals the disk count, so adding every instance never grows the Vector.
            enumDiskClasses = new Vector(diskTotal.length);
        
	        for(int i = 0; i < diskTotal.length; i++){
	        	CIMInstance promiseDiskInstance = cimClass.newInstance();
	        	
	        	Vector propertyValues = promiseDiskInstance.getProperties();
	            propertyValues = SetPropertyValues(propertyValues, diskTotal[i]);
	            promiseDiskInstance.setProperties(propertyValues);
	            enumDiskClasses.addElement(promiseDiskInstance); 
	        }
        }catch(Exception e){
        	// Any failure while building discards the instances made so far and is reported as
        	// CIM_ERR_FAILED.
        	throw new CIMException(CIMException.CIM_ERR_FAILED, e);
        }


        //Return the instances of the disks
        return enumDiskClasses;

    }//end enumInstances(CIMObjectPath cop,boolean deep,CIMClass cimClass,boolean localOnly)
    
    /**
     * This overload returns null, not an empty Vector.
     */
    public Vector enumInstances(CIMObjectPath cop,boolean deep,CIMClass cimClass) throws CIMException
    {
       return null;
    }//end enumInstances(CIMObjectPath cop,boolean deep,CIMClass cimClass)
    
    
    
    
    //Private Local Methods
    //applicable method that private to this instance provider
    
    private Vector SetPropertyValues(Vector propertyValues, int diskID){
    	int channelNumber;
    	// Values are set in place on the properties of the given Vector. Names are matched
    	// ignoring case, and properties not matched below keep their defaults.
    	for (int i = 0; i < propertyValues.size(); i++) 
        {
            //get the current property from the cim property array
           CIMProperty property = (CIMProperty) propertyValues.elementAt(i);
           property.getType();

           //Need to now check the property to see what it is

           if (property.getName().compareToIgnoreCase("DeviceID") == 0) {
               //Set a UINT32 property
               CIMDataType dataType = new CIMDataType(CIMDataType.UINT32);
               Integer integerValue = new Integer(diskID);
               CIMValue value = new CIMValue(integerValue, dataType);
               property.setValue(value);
            }
           if (property.getName().compareToIgnoreCase("ChannelNumber") == 0) {
               //Set a UINT32 property, channels are reported one-based
               CIMDataType dataType = new CIMDataType(CIMDataType.UINT32);
               channelNumber = promiseDisk.raGetChannelNumber(diskID);
               // Native value 0 becomes 1, and 3 becomes 4.
               channelNumber = channelNumber + 1;
               Integer integerValue = new Integer(channelNumber);
               CIMValue value = new CIMValue(integerValue, dataType);
               property.setValue(value);
           }
          
           if (property.getName().compareToIgnoreCase("AssignmentStatus") == 0) {
               //Set a byte property
               byte assignmentValue = (byte)promiseDisk.GetAssignmentStatus(diskID);
               Byte byteValue = new Byte(assignmentValue);
               CIMValue value = new CIMValue(byteValue, CIMDataType.getPredefinedType(CIMDataType.UINT8));
               property.setValue(value);
           }

           if (property.getName().compareToIgnoreCase("Status") == 0) {
               //Set a SINT32 property
               CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
               int functionalValue = promiseDisk.GetDiskFunctionalStatus(diskID);
               Integer integerValue = new Integer(functionalValue);
               CIMValue value = new CIMValue(integerValue, dataType);
               property.setValue(value);
           }
           
           if (property.getName().compareToIgnoreCase("MaintenanceActivity") == 0) {
               //Set a byte property
               byte maintenanceValue = (byte)promiseDisk.GetDiskMaintenanceStatus(diskID);
               Byte byteValue = new Byte(maintenanceValue);
               CIMValue value = new CIMValue(byteValue, CIMDataType.getPredefinedType(CIMDataType.UINT8));
               property.setValue(value);
            }

           if (property.getName().compareToIgnoreCase("SMARTStatus") == 0) {
               //Set a byte property
               byte smartValue = (byte)promiseDisk.GetSMARTStatus(diskID);
               Byte byteValue = new Byte(smartValue);
               CIMValue value = new CIMValue(byteValue, CIMDataType.getPredefinedType(CIMDataType.UINT8));
               property.setValue(value);
            }

           if (property.getName().compareToIgnoreCase("TotalCylinders") == 0) {
               //Set a UINT32 property
               CIMDataType dataType = new CIMDataType(CIMDataType.UINT32);
               int cylinderValue = promiseDisk.GetCylinders(diskID);
               Integer integerValue = new Integer(cylinderValue);
               CIMValue value = new CIMValue(integerValue, dataType);
               property.setValue(value);
           }
           
            if (property.getName().compareToIgnoreCase("TotalHeads") == 0) {
               //Set a UINT32 property
               CIMDataType dataType = new CIMDataType(CIMDataType.UINT32);
               int headValue = promiseDisk.GetHeads(diskID);
               Integer integerValue = new Integer(headValue);
               CIMValue value = new CIMValue(integerValue, dataType);
               property.setValue(value);
           }

           if (property.getName().compareToIgnoreCase("TotalSectors") == 0) {
               //Set a UINT32 property
               CIMDataType dataType = new CIMDataType(CIMDataType.UINT32);
               int sectorValue = promiseDisk.GetSectors(diskID);
               Integer integerValue = new Integer(sectorValue);
               CIMValue value = new CIMValue(integerValue, dataType);
               property.setValue(value);
           }

           if (property.getName().compareToIgnoreCase("LogicalBlockAddress") == 0) {
               //Set a UINT64 property
               CIMDataType dataType = new CIMDataType(CIMDataType.UINT64);
               // This stays a long all the way, so addresses beyond the int range reach the UINT64
               // value intact.
               long logicalBlockAddressValue = promiseDisk.GetLogicalBlockAddress(diskID);
               Long longValue = new Long(logicalBlockAddressValue);
               CIMValue value = new CIMValue(longValue, dataType);
               property.setValue(value);
           }
            
           //"SystemCreationClassName","SystemName","CreationClassName" - KEY 3
           if (property.getName().compareToIgnoreCase("CreationClassName") == 0) {
               //Set a String property
               CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
               // The same string is appended after the host name in SystemCreationClassName, so
               // the two must change together.
               String creationNameValue = "PromiseControlled_DiskDrive"; 
               CIMValue value = new CIMValue(creationNameValue, dataType);
               property.setValue(value);
           }
           if (property.getName().compareToIgnoreCase("SystemCreationClassName") == 0) {
               //Set a String property
               CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
               String systemName = PromiseProviderConfigure.HOSTNAME;
               String creationNameValue = "PromiseControlled_DiskDrive"; 
               // The result is the host name, a dot, then the class name string; host "node1"
               // gives "node1." followed by that name.
               systemName = systemName + "." + creationNameValue; 
               CIMValue value = new CIMValue(systemName, dataType);
               property.setValue(value);
           }
           if (property.getName().compareToIgnoreCase("SystemName") == 0) {
               //Set a String property
               CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
               String systemName = PromiseProviderConfigure.HOSTNAME; 
               CIMValue value = new CIMValue(systemName, dataType);
               property.setValue(value);
           }
           if (property.getName().compareToIgnoreCase("Name") == 0) {
               //Set a String property
               CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
               String diskName = promiseDisk.GetDiskName(diskID); 
               CIMValue value = new CIMValue(diskName, dataType);
               property.setValue(value);
           }
           
           
           if (property.getName().compareToIgnoreCase("TimingMode") == 0) {
               //Set a String property
               CIMDataType dataType = new CIMDataType(CIMDataType.STRING);
               String modeValue = promiseDisk.GetDiskTiming(diskID); 
               CIMValue value = new CIMValue(modeValue, dataType);
               property.setValue(value);
           }
           
           if (property.getName().compareToIgnoreCase("DiskSize") == 0) {
               //Set UINT32 property
               CIMDataType dataType = new CIMDataType(CIMDataType.UINT32);
               int diskSize = promiseDisk.raGetDiskSize(diskID); 
               CIMValue value = new CIMValue(new Integer(diskSize), dataType);
               property.setValue(value);
           }
           
           
            
        }// End of for each property in the CIM instance
        // This is the same Vector that was passed in, so the caller's properties are already
        // updated.
        return propertyValues;
    }
    
}
