/*
 * Publishes RAID enclosure and fan readings as CIM instances, using a native library for the
 * hardware data. enumInstances walks every controller and counts the fans or enclosures on each.
 * It packs each item into a single mapping ID of controller times 16 plus index, and hands that ID
 * to SetPropertyValues. SetPropertyValues splits the ID back apart, queries the native calls and
 * writes the property values into the instance. getInstance takes the same path, starting from the
 * DeviceID key of a path. The static block loads the native library when the class loads;
 * initialize calls raInitialize and starts the event manager's thread, and cleanup calls
 * raTerminate.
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
import org.ralraria.wbem.cim.UnsignedInt32;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;

/**
 * Implements InstanceProvider, but only getInstance and the four-argument enumInstances build
 * instances; the other operations either do nothing or return null.
 */
public class UltraTrak_DiskEnclosure_Provider implements InstanceProvider {

    // Static variable representing fan sub-class,
    // this will be used to decipher bet. enclosure and
    // fan class of instance.
    private static final int ENCLOSURECLASS = 0;
    /**
     * Selects which branch of SetPropertyValues runs. ENCLOSURECLASS, which is 0, is also passed
     * as the initial capacity of the result vector in enumInstances, so changing its value also
     * changes that capacity.
     */
    private static final int FANCLASS = 1;
    
    /**
     * Status codes written into the Status property: 0 means functional and 1 means bad, for both
     * fans and enclosures.
     */
    private static final int STATUSFANFUNCTIONAL = 0;
    private static final int STATUSFANBAD = 1;
    private static final int STATUSENCLOSUREFUNCTIONAL= 0;
    private static final int STATUSENCLOSUREBAD = 1;    

	/**
	 * Method getInstance retrieves the requested fan or enclosure instance
	 * identified by its DeviceID key.
	 *
	 * @param              op - CIMObjectPath object of requested object instance
	 * @param              cc - CIMClass object which contains definition of
	 *                          requested object
	 *
	 * @return CIMInstance object which represents class instance with all
	 *         properties values filled
	 */
	public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly) throws CIMException {
        
        // Builds a fresh instance from the class definition. If the path has no DeviceID key, this
        // instance is returned with whatever values newInstance gave it.
        CIMInstance cci = cc.newInstance();
        Vector keys = op.getKeys();       
        for( int i = 0 ; i < keys.size() ; i++ )
        {
            CIMProperty cpk = (CIMProperty) keys.elementAt(i);
            if(cpk.getName().compareToIgnoreCase("DeviceID") == 0 )
            {
                CIMValue v = cpk.getValue();
                // The key value must be a String holding a decimal mapping ID; parseInt below
                // throws NumberFormatException on anything else. For example, "35" decodes in
                // SetPropertyValues to controller 2, index 3, named "Fan4" or "Enclosure4".
                String sv = ( String )v.getValue();
                Vector vcip = cci.getProperties();
                // Any object name other than the fan class, compared ignoring case, is filled in
                // as an enclosure.
                if( "Promise_UltraTrakFan".compareToIgnoreCase(op.getObjectName()) == 0 )
                    vcip = SetPropertyValues(vcip,Integer.parseInt(sv),FANCLASS);
                else
                    vcip = SetPropertyValues(vcip,Integer.parseInt(sv),ENCLOSURECLASS);
                // Writes the filled property vector back into the instance. SetPropertyValues sets
                // values on the property objects and returns the same vector it was given.
                cci.setProperties(vcip);
                // Only the first DeviceID key is used; any later keys are never read.
                break;
            }
        }
        return cci;        
    }


    /**
     * Method enumInstances retrieves all fan or enclosure instances of every
     * RAID controller on the system.
     *
     * @param              cop - CIMObjectPath object of requested object instance
     * @param              cimClass - CIMClass object which contains definition of
     *                          objects
     *
     * @return Vector object which contains set of CIMInstances of requested object
     */
	public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly) throws CIMException {

        //Suspend the thread if needed
        SuspendThread.setStatus(true);
        try {
        
        // Collects instances from all controllers in order: controller 0's items first, then
        // controller 1's, and so on.
        Vector cimEnclosureInstanceVector = new Vector(ENCLOSURECLASS);
        int totalNumOfRaidsOnSystem = 0;
        UltraTrakRaidController raidController = new UltraTrakRaidController();                
        
        // The adapter count bounds the controller loop; with zero adapters the method returns an
        // empty vector.
        totalNumOfRaidsOnSystem = raidController.raGetNumberOfAdapters();        
        
        Vector VectorRaidController = new Vector(totalNumOfRaidsOnSystem);
        
        Vector VectorTempEnclosure = new Vector(100);

        UltraTrak_DiskEnclosure ultraDiskEnclosure = null;
        int i = 0;
        int totalNumOfEnclosure = 0;
        
        String productType = "";
        for(int controllerID = 0; controllerID < totalNumOfRaidsOnSystem; controllerID++) {
            // A new native wrapper is made for each controller; it is only used for the counting
            // calls below.
            ultraDiskEnclosure = new UltraTrak_DiskEnclosure();
            
            // The product name decides how fans are counted: VTrak products report fans through
            // their RPM array, and all others through raGetTotalFans.
            productType = raidController.getProductName(controllerID);
                
                //Get FAN info
                if( "Promise_UltraTrakFan".compareToIgnoreCase(cop.getObjectName()) == 0 ){
                    int totalFans = 0;                    
                    // The prefix test is case-sensitive. SetPropertyValues uses the same test when
                    // it builds enclosure data, so the two must stay in step.
                    if( !productType.startsWith("VTrak") ) {
                        totalFans = ultraDiskEnclosure.raGetTotalFans((char)controllerID);
                    }
                    else {
                        int []fanRPM = ultraDiskEnclosure.raGetSONOMAEnclosureFansRPM((char)controllerID);
                        // A null RPM array counts as no fans, so the controller adds no fan
                        // instances.
                        totalFans = fanRPM != null ? fanRPM.length : 0;
                    }
                    // Indices must stay below 16 so the mapping decodes back to the same
                    // controller. For example, controller 1 with fan 3 gives 19, and 19/16 = 1,
                    // 19%16 = 3.
                    for( i = 0; i < totalFans; i++ ){
                        CIMInstance cci = cimClass.newInstance();
                        // Mapping id: controller ID * 16 + fan index
                        int mappingID = (controllerID * 16) + i;
                        Vector vcip = cci.getProperties();
                        // Each call queries that fan's speed through the native library, so
                        // enumeration costs one native speed read per fan.
                        vcip = SetPropertyValues(vcip,mappingID,FANCLASS);
                        cci.setProperties(vcip);
                        cimEnclosureInstanceVector.addElement(cci);                        
                    }
                } //if( "Promise_UltraTrakFan".compareToIgnoreCase(cop.getObjectName()) == 0 )
                
                //Enclosure info
                if( "Promise_UltraTrakEnclosure".compareToIgnoreCase(cop.getObjectName()) == 0 ){
                    // The enclosure count comes from the native library for each controller; a
                    // count of zero or less adds nothing.
                    totalNumOfEnclosure = ultraDiskEnclosure.raGetAllEnclosures((char)controllerID);                    
                    for( i = 0; i < totalNumOfEnclosure; i++ ){
                        CIMInstance cci = cimClass.newInstance();                        
                        // Mapping id: controller ID * 16 + enclosure index
                        int mappingID = (controllerID * 16) + i;
                        // set the attribute values  ''ie.setproperties()'' to this instances
                        Vector vcip = cci.getProperties();
                        // Builds the full enclosure data for this ID, including its temperature,
                        // voltage and disk lookups.
                        vcip = SetPropertyValues(vcip,mappingID,ENCLOSURECLASS);
                        cci.setProperties(vcip);
                        cimEnclosureInstanceVector.addElement(cci);
                    }// for enclosure              
                }//if enclosure                                
            }// for controllers
        

        // If the object name matches neither class, the loop adds nothing and an empty vector is
        // returned. The finally block still runs, so SuspendThread.setStatus(false) follows the
        // earlier true call even when an exception is thrown.
        return(cimEnclosureInstanceVector);
        } finally {
        //Resume the thread
        SuspendThread.setStatus(false);
        }
	}

    /**
     * The three-argument overload returns null instead of enumerating; only the four-argument form
     * produces instances.
     */
    public Vector enumInstances(CIMObjectPath path, boolean deep, CIMClass cc) throws CIMException {
        return( null);
    }

	/**
	 * Method setInstance is not supported and does nothing.
	 *
	 * @param              cop - CIMObjectPath object which represents location of
	 *                           instance
	 * @param              cci - CIMInstance object with properties values
	 *
	 * @return None
	 */
    public void setInstance(CIMObjectPath cop, CIMInstance cci) throws CIMException {
	}


	/**
	 * Method execQuery is not supported and always returns null.
	 *
	 * @param              op       - CIMObjectPath object of queried objects
	 * @param              qry      - String object which contains query expression
	 * @param              ql       - query language
	 * @param              cc       - CIMClass object with definition of results
	 *
	 * @return null
	 */
    public Vector execQuery(CIMObjectPath op, String qry, int ql, CIMClass cc) throws CIMException {
        return( null);        
    }

	/**
	 * Method deleteInstance is not supported and does nothing.
	 *
	 * @param              cop - CIMObjectPath object which represents location of
	 *                           instance
	 *
	 * @return None
	 */
    public void deleteInstance(CIMObjectPath cop) throws CIMException {
    }

	/**
	 * Method createInstance is not supported and always returns null.
	 *
	 * @param              cop - CIMObjectPath object which represents location of
	 *                           instance
	 * @param              cci - CIMInstance object with properties values
	 *
	 * @return null
	 */
    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cci) throws CIMException {
        return( null);
    }

    /**
     * Implemented in the UltraTrakJNI library loaded by the static block. initialize calls
     * raInitialize and cleanup calls raTerminate.
     */
    public native void raInitialize();
    public native void raTerminate();
    
	/**
	 * Method cleanup is called when the provider is destroyed and terminates
	 * the native library.
	 *
	 * @return None
	 */
    public void cleanup( ) throws CIMException {    
        // After this call, the native state is torn down; only initialize runs raInitialize again.
        raTerminate();        
    }	

	/**
	 * Method setArrayValue is called to set the temporary array value to
     * class variable for later use.
	 *
	 * @param             : integer array
	 *
	 */
    private void SetArrayValue (int [] tempDiskValue)
    {
        // Stores the caller's array reference, not a copy, so later changes to that array show
        // through m_diskValue.
        m_diskValue = tempDiskValue;
    }
    
    
    /**
     * Decodes raidENMapping into a controller and an index, reads live values through the native
     * library, and sets each property whose name matches one handled here, ignoring case.
     * Properties with other names keep their values. The same vector is returned.
     */
    private Vector SetPropertyValues(Vector vp, int raidENMapping, int classType) {        
        UltraTrak_DiskEnclosure ultraDiskEnclosure = new UltraTrak_DiskEnclosure();
        
        
        int controllerID = 0;        
        // The low four bits give the index and the rest gives the controller. For example, 35
        // gives ID 3 and controllerID 2.
        int ID = raidENMapping % 16 ;
        controllerID = raidENMapping / 16;
        
        
        CIMValue cv = null;
        CIMDataType dataType = null;
        
        // instance name, e.g. "Enclosure1" or "Fan1"
        String name = String.valueOf(ID+1);
        //if class is enclosure
        if (classType == ENCLOSURECLASS)
            name = "Enclosure".concat(name);
        else
            //otherwise it is fan
            name = "Fan".concat(name);

        // Host name from the shared configuration, used for SystemName and as the prefix of
        // SystemCreationClassName.
        String hostName = PromiseProviderConfigure.HOSTNAME;                
        int i = 0;
        
        // fan class properties
        if (classType == FANCLASS){
            
			
            // The index decoded from the mapping is passed as the first argument to raGetFanSpeed,
            // under the variable name enclosure.
            int enclosure = ID;
            int deviceID = raidENMapping;            
            int fanStatus = STATUSFANFUNCTIONAL;
            // Speed is read once, before the property loop, so the FanRPM value and the status
            // computed from it agree.
            int rpmValue = ultraDiskEnclosure.raGetFanSpeed(enclosure ,(char)controllerID );
            
            // Any speed below 1350 marks the fan bad. For example, 1349 gives status 1, while 1350
            // stays functional.
            if( rpmValue < 1350 )
                fanStatus = STATUSFANBAD;
            
            for( i = 0; i < vp.size(); i++ ){
                
                //get a CIMProperty
                CIMProperty p = (CIMProperty) vp.elementAt(i);
                
                //get the type
                dataType = p.getType();
                
                // DeviceID property of CIMInstance
                if( p.getName().compareToIgnoreCase("DeviceID") == 0 ){
                    // DeviceID holds the full mapping value, not the bare index, so it round-trips
                    // through getInstance.
                    cv = new CIMValue( new UnsignedInt32(deviceID), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                    p.setValue( cv );
                }
                
                // Status property of CIMInstance
                else  if( p.getName().compareToIgnoreCase("Status") == 0 ){
                    cv = new CIMValue( new UnsignedInt32(fanStatus), CIMDataType.getPredefinedType(CIMDataType.SINT32));
                    p.setValue( cv );
                }
                
                // CreationClassName property of CIMInstance
                else  if( p.getName().compareToIgnoreCase("CreationClassName") == 0 ){
                    cv = new CIMValue("Promise_UltraTrakFan");
                    p.setValue( cv );
                    
                }
                
                // Chain System Creation ClassName property of CIMInstance
                else  if( p.getName().compareToIgnoreCase("SystemCreationClassName") == 0 ){
                    // String.valueOf turns a null host name into the text "null", so this value is
                    // never null; for example, host "srv" gives "srv.Promise_UltraTrakFan".
                    cv = new CIMValue(String.valueOf(hostName).concat(".Promise_UltraTrakFan"));
                    p.setValue( cv );
                }
                
                // Chain System Name property of CIMInstance
                else  if( p.getName().compareToIgnoreCase("SystemName") == 0 ){
                    // Unlike SystemCreationClassName, this passes hostName through as-is, without
                    // String.valueOf.
                    cv = new CIMValue(hostName);
                    p.setValue( cv );
                }
                
                // FanRPM property of CIMInstance
                else  if( p.getName().compareToIgnoreCase("FanRPM") == 0 ){
                    cv = new CIMValue( new UnsignedInt32(rpmValue), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                    p.setValue( cv );
                }
                
                // Name property of CIMInstance
                else  if( p.getName().compareToIgnoreCase("Name") == 0 ){
                    cv = new CIMValue(name);
                    p.setValue( cv );
                }
            }
        } // if classType == FANCLASS
            
        else if(classType == ENCLOSURECLASS) {

            // The product name is fetched again here for the enclosure branch, with a new
            // controller object on each call.
            UltraTrakRaidController raidControllerObj = new UltraTrakRaidController();
            String productType = raidControllerObj.getProductName(controllerID);
            
            // VTrak detection is a case-sensitive prefix test on the product name.
            // enumInstances uses the same test to count fans, so the two must change
            // together.
            if( !productType.startsWith("VTrak") ) {
                // Non-VTrak enclosure: per-enclosure readings come from calls that take both the
                // enclosure index and the controller.
                int enclosureStatus = STATUSENCLOSUREFUNCTIONAL;							
                int deviceID = raidENMapping;					  
                int enclosure = 0;

                // Same value as ID above, worked out again from the mapping.
                enclosure = deviceID%16;                
                
                Vector intVectFanID  = null;
                int []fanID  = null;
                // Native fan numbers are turned into mapping IDs so they match the fan DeviceIDs
                // produced by enumInstances. For example, fan 2 on controller 1 becomes 18.
                fanID  = ultraDiskEnclosure.raGetFansWrap( enclosure, (char)controllerID );                

                if( fanID != null ) {
                    intVectFanID  = new Vector(fanID.length);
                    int k = 0;

                    for( k = 0;k <fanID.length; k++ ) {
                        intVectFanID.addElement( new Integer((controllerID*16)+fanID[k]) );
                    }

                    
                } else {
                    // A null fan list becomes an empty vector, so FanId is set to an empty array
                    // instead of being left unset.
                    intVectFanID  = new Vector(0);
                    
                } 
                
				
                Vector intVectDiskID 		= null;
                int []diskID 				= null;

                // Disk numbers are encoded the same way as fan numbers, controller times 16 plus
                // disk number; a null result gives an empty DiskId array.
                diskID  = ultraDiskEnclosure.raGetDisksWrap( enclosure, (char)controllerID );
                
                if( diskID != null ) {
                    intVectDiskID   = new Vector(diskID.length);
                    int k = 0;
                    
                    for( k = 0;k < diskID.length; k++ )
                        intVectDiskID.addElement( new Integer((controllerID*16)+diskID[k]) );

                    
                } else
                    intVectDiskID 	= new Vector(0);
				
                String typeOfEnclosure 			= ultraDiskEnclosure.GetEnclosureTypeString(enclosure,controllerID);
                // Each native temperature is kept as Celsius. Fahrenheit is C times 1.8 plus 32,
                // multiplied by 10, cut to a long and divided by 10, which truncates it to one
                // decimal. For example, 40.37 gives 104.666, then 1046, then 104.6.
                float  valueTemp1F  			= ultraDiskEnclosure.raGetTemperature1( enclosure,(char)controllerID );
                float  valueTemp1C 				= valueTemp1F;
                valueTemp1F  					= ((long)((((1.8f * valueTemp1F)+32) * 10)))/10f;
                float  valueTemp2F  			= ultraDiskEnclosure.raGetTemperature2( enclosure,(char)controllerID );
                float  valueTemp2C 				= valueTemp2F;
                valueTemp2F  					= ((long)((((1.8f * valueTemp2F)+32) * 10)))/10f;
                float  valueTemp3F  			= ultraDiskEnclosure.raGetTemperature3( enclosure,(char)controllerID );
                float  valueTemp3C  			= valueTemp3F;
                valueTemp3F  					= ((long)((((1.8f * valueTemp3F)+32) * 10)))/10f;
                
                Float tempFloatC1Obj  			= new Float(valueTemp1C);
                Float tempFloatF1Obj  			= new Float(valueTemp1F);
                Float tempFloatC2Obj  			= new Float(valueTemp2C);
                Float tempFloatF2Obj  			= new Float(valueTemp2F);
                Float tempFloatC3Obj  			= new Float(valueTemp3C);
                Float tempFloatF3Obj  			= new Float(valueTemp3F);
                
                float fiveVolts  				= ultraDiskEnclosure.raGetFiveVolts( enclosure,(char)controllerID );
                // The native voltage is divided by 100, so a raw 498 becomes 4.98 volts; the
                // scaled value is both reported and checked.
                fiveVolts  						= fiveVolts /100;
                Float tempFiveVoltsObj  		= new Float(fiveVolts);
                float twelveVolts  				= ultraDiskEnclosure.raGetTwelveVolts( enclosure,(char)controllerID );
                twelveVolts  					= twelveVolts /100;
                Float tempTwelveVoltsObj  		= new Float(twelveVolts);
                // 12V thresholds are 12 +/- 8%:
                // 12.96 = 12+(12*.08);
                // 11.04 = 12-(12*.08);
                // 5V thresholds are 5 +/- 5%:
                // 5.25 = 5+(5*0.05)
                // 4.75 = 5-(5*0.05)
                if ((twelveVolts > 12.96) || (twelveVolts < 11.04) ||
                    (fiveVolts > 5.25) || (fiveVolts < 4.75) ||
                    (valueTemp1C > 52) ||
                    (valueTemp2C > 52) ||
                    (valueTemp3C > 52) ) {
                    // A single out-of-range reading is enough to mark the enclosure bad. For
                    // example, 12 volts at 11.0 or any Celsius temperature of 52.1 sets status 1;
                    // exactly 52 does not.
                    enclosureStatus = STATUSENCLOSUREBAD;
                }
				
                // Properties are matched by name ignoring case; each property is set by at most
                // one branch of this chain.
                for( i = 0;i <vp.size(); i++ ) {

                    CIMProperty p=(CIMProperty) vp.elementAt(i);
                    dataType	= p.getType();					
                    // DeviceID property of CIMInstance
                    if( p.getName().compareToIgnoreCase("DeviceID") == 0 ) {						
                        cv = new CIMValue( new UnsignedInt32(deviceID),
                                           CIMDataType.getPredefinedType(CIMDataType.UINT32));
                        p.setValue( cv );													
                    } 
                    
                    // FanId property of CIMInstance
                    else if( p.getName().compareToIgnoreCase( "FanId" ) == 0 ) {						
                        // The fan mapping IDs are sent as a UINT32 array built from the Integer
                        // vector.
                        cv = new CIMValue( intVectFanID,CIMDataType.getPredefinedType( CIMDataType.UINT32_ARRAY ));
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "DiskId" ) == 0 ) {						
                        cv = new CIMValue( intVectDiskID,CIMDataType.getPredefinedType( CIMDataType.UINT32_ARRAY ));
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "EnclosureType" ) == 0 ) {
                        cv = new CIMValue( typeOfEnclosure );
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "FarenheitTemp1" ) == 0 ) {
                        // The Fahrenheit properties get the truncated one-decimal values, while
                        // the Celsius ones get the raw native readings.
                        cv = new CIMValue( tempFloatF1Obj,CIMDataType.getPredefinedType( CIMDataType.REAL32 ));
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "CelsiusTemp1" ) == 0 ) {
                        cv = new CIMValue( tempFloatC1Obj,CIMDataType.getPredefinedType( CIMDataType.REAL32 ));
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "FarenheitTemp2" ) == 0 ) {
                        cv = new CIMValue( tempFloatF2Obj,CIMDataType.getPredefinedType( CIMDataType.REAL32 ));
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "CelsiusTemp2" ) == 0 ) {
                        cv = new CIMValue( tempFloatC2Obj,CIMDataType.getPredefinedType( CIMDataType.REAL32 ));
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "FarenheitTemp3" ) == 0 ) {
                        cv = new CIMValue( tempFloatF3Obj,CIMDataType.getPredefinedType( CIMDataType.REAL32 ));
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "CelsiusTemp3" ) == 0 ) {
                        cv = new CIMValue( tempFloatC3Obj,CIMDataType.getPredefinedType( CIMDataType.REAL32 ));
                        p.setValue( cv );
                    }                    
                    
                    else if( p.getName().compareToIgnoreCase( "PowerStatus5V" ) == 0 ) {
                        cv = new CIMValue( tempFiveVoltsObj,CIMDataType.getPredefinedType( CIMDataType.REAL32 ));
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "PowerStatus12V" ) == 0 ) {
                        cv = new CIMValue( tempTwelveVoltsObj,CIMDataType.getPredefinedType( CIMDataType.REAL32 ));
                        p.setValue( cv );
                    }
                    // Status property of CIMInstance
                    else if( p.getName().compareToIgnoreCase("Status") == 0 ) {
                        // enclosureStatus was settled before the loop, so it reflects every
                        // voltage and temperature check no matter where Status falls in the
                        // property order.
                        cv = new CIMValue( new UnsignedInt32(enclosureStatus),CIMDataType.getPredefinedType(CIMDataType.SINT32));
                        p.setValue( cv );
                    } 

                    // CreationClassName property of CIMInstance
                    else if( p.getName().compareToIgnoreCase("CreationClassName") == 0 ) {
                        cv = new CIMValue("Promise_UltraTrakEnclosure");
                        p.setValue( cv );
                    }
                    
                    // Chain System Creation ClassName property of CIMInstance
                    else if( p.getName( ).compareToIgnoreCase( "SystemCreationClassName" ) == 0 ) {
                        cv = new CIMValue( String.valueOf(hostName).concat(".Promise_UltraTrakEnclosure"));
                        p.setValue( cv );
                    } 
                    
                    // Chain System Name property of CIMInstance
                    else if( p.getName().compareToIgnoreCase( "SystemName" ) == 0 ) {
                        cv = new CIMValue( hostName);
                        p.setValue( cv );
                    } 
					
                    // Tag property of CIMInstance
                    else if( p.getName().compareToIgnoreCase( "Tag" ) == 0 ) {
                        // Every enclosure gets this same fixed tag, whatever its index or
                        // controller.
                        cv = new CIMValue( "ultraTrakChassis");
                        p.setValue( cv );
                    }
                    
                    // Name property of CIMInstance
                    else if( p.getName().compareToIgnoreCase("Name") == 0 ) {                                
                        cv = new CIMValue(name);
                        p.setValue( cv );
                    } 
		
                 
                } // for values
            }
            else {//productType startsWith "VTrak"
                // VTrak enclosure: only the disk list depends on the enclosure index. Voltages,
                // temperatures, fan speeds and battery data are read with just the controller ID,
                // so every enclosure on one controller reports the same readings.
                int enclosureMapping = raidENMapping;
                int enclosureID = enclosureMapping%16;
                
                UltraTrak_DiskEnclosure ultraDE = new UltraTrak_DiskEnclosure();
                // Battery fields are read later from the object that raGetSONOMAEnclosureBattery
                // returns, which replaces the one created here.
                SONOMABattery sb = new SONOMABattery();

                
               int   [] diskID 				= null;
               // Disk numbers come from the same per-enclosure call that the non-VTrak branch
               // uses.
               diskID  = ultraDiskEnclosure.raGetDisksWrap( enclosureID, (char)controllerID );

               
                // Voltages
                int []volts = ultraDE.raGetSONOMAEnclosureVoltages((char)controllerID );
                // Temperatures
                int []temps = ultraDE.raGetSONOMAEnclosureTemperatures((char)controllerID );
                // Fan information
                int []fanRPM = ultraDE.raGetSONOMAEnclosureFansRPM((char)controllerID );
                // Battery information
                sb = ultraDE.raGetSONOMAEnclosureBattery((char)controllerID );
                
                // Prints the battery count to standard output each time a VTrak enclosure is
                // filled.
                System.out.println("Number of SONOMA batteries are:"+String.valueOf(sb.battery_cnt));
                
                Vector valueVector = null;
                int batteryValue = 0;
                
                String typeOfEnclosure 			= ultraDiskEnclosure.GetEnclosureTypeString(enclosureID,controllerID);

                int enclosureStatus = STATUSENCLOSUREFUNCTIONAL;

                // Raw voltages are in hundredths of a volt, compared without scaling; 363 stands
                // for 3.63 volts, and the limits are the nominal value plus or minus 10 percent.
                int Volts33_MAX_RANGE = 363; // 3.3V +10%  
                int Volts33_MIN_RANGE = 297; // 3.3V -10%
                int Volts5_MAX_RANGE = 550; // 5V +10%
                int Volts5_MIN_RANGE = 450; // 5V -10%
                int Volts12_MAX_RANGE = 1320; // 12V +10%
                int Volts12_MIN_RANGE = 1080; // 12V -10%
                // Limit applied to each of the six raw temperature readings, compared unscaled.
                int Temperature_MAX_RANGE = 4400;
                // The check runs only when exactly three values come back, in the order 3.3 V, 5
                // V, 12 V. A null array or any other length leaves the status functional. For
                // example, a 5 V reading of 440 marks it bad.
                if ( volts != null && volts.length == 3 ) {
                    if ((volts[0] < Volts33_MIN_RANGE) || (volts[0] > Volts33_MAX_RANGE) || // check for 3.3V
                        (volts[1] < Volts5_MIN_RANGE) || (volts[1] > Volts5_MAX_RANGE) ||   // check for 5V
                        (volts[2] < Volts12_MIN_RANGE) || (volts[2] > Volts12_MAX_RANGE))  {   //check for 12V
                        enclosureStatus = STATUSENCLOSUREBAD;
                    }
                }
                // Likewise, temperatures are checked only when exactly six readings are returned.
                if ( temps != null && temps.length == 6 ) {
                    if (( temps[0] > Temperature_MAX_RANGE) || (temps[1] > Temperature_MAX_RANGE ) ||
                        (temps[2] > Temperature_MAX_RANGE) || (temps[3] > Temperature_MAX_RANGE) ||
                        (temps[4] > Temperature_MAX_RANGE) || (temps[5] > Temperature_MAX_RANGE )) {
                        enclosureStatus = STATUSENCLOSUREBAD;
                    }
                }
                
                for( i = 0;i <vp.size(); i++ ) {
                    
                    CIMProperty p=(CIMProperty) vp.elementAt(i);
                    dataType				= p.getType();
					
                    // DeviceID property of CIMInstance
                    if( p.getName().compareToIgnoreCase("DeviceID") == 0 ) {                        
                        // enclosureMapping is the untouched mapping value, so DeviceID matches
                        // what getInstance decodes.
                        cv = new CIMValue( new UnsignedInt32(enclosureMapping),
                                           CIMDataType.getPredefinedType(CIMDataType.UINT32));
                        p.setValue( cv );						
                    } 
                    
                    // FanId property of CIMInstance
                    else if( p.getName().compareToIgnoreCase( "FanId" ) == 0 ) {   
                       // VTrak fan IDs are built from array positions, not from native fan
                       // numbers. This matches how enumInstances counts VTrak fans from the length
                       // of the RPM array. For example, three speeds on controller 2 give 32, 33
                       // and 34.
                       if( fanRPM != null ) {
                            valueVector  = new Vector(fanRPM.length);
                            int k = 0;
                            for( k = 0;k <fanRPM.length; k++ ) {
                                valueVector.addElement( new Integer((controllerID*16)+k) );                                
                            }                            
                        } else {
                            valueVector  = new Vector(0);                            
                        }
                        cv = new CIMValue( valueVector,CIMDataType.getPredefinedType( CIMDataType.UINT32_ARRAY ));
                        p.setValue( cv );
						
                    }
                    else if( p.getName().compareToIgnoreCase( "DiskId" ) == 0 ) {	
                        // Disk IDs use controller times 16 plus the native disk number, the same
                        // as in the non-VTrak branch.
                        if( diskID != null ) {
                            valueVector   = new Vector(diskID.length);
                            int k = 0;                            
                            for( k = 0;k < diskID.length; k++ )                                
                                valueVector.addElement( new Integer((controllerID*16)+diskID[k]) );
                        } else
                            valueVector 	= new Vector(0);						
                        cv = new CIMValue( valueVector,CIMDataType.getPredefinedType( CIMDataType.UINT32_ARRAY ));
                        p.setValue( cv );
                    }
                    else if( p.getName().compareToIgnoreCase( "volts" ) == 0 ) {
                     // Raw voltages in hundredths are reported here as they are, without the
                     // division by 100 used in the other branch.
                     if( volts != null ) {
                            valueVector  = new Vector(volts.length);
                            int k = 0;
                            for( k = 0;k <volts.length; k++ ) {
                                valueVector.addElement( new Integer(volts[k]));
                            }
                            
                        } else {
                            valueVector  = new Vector(0);
                            
                        }
                        cv = new CIMValue( valueVector,CIMDataType.getPredefinedType( CIMDataType.UINT32_ARRAY ));
                        p.setValue( cv );
                    }
                    else if( p.getName().compareToIgnoreCase( "temperatures" ) == 0 ) {
                    // Temperatures are reported in the same raw units the limit check uses.
                    if( temps != null ) {
                            valueVector  = new Vector(temps.length);
                            int k = 0;
                            for( k = 0;k <temps.length; k++ ) {
                                valueVector.addElement( new Integer(temps[k]));                                
                            }                            
                        } else {
                            valueVector  = new Vector(0);                           
                        }
                        cv = new CIMValue( valueVector,CIMDataType.getPredefinedType( CIMDataType.UINT32_ARRAY ));
                        p.setValue( cv );
                    }
                    else if( p.getName().compareToIgnoreCase( "fanRPMs" ) == 0 ) {
                        // Fan speeds are reported as they are, in the same order as the fan IDs
                        // built above.
                        if( fanRPM != null ) {
                            valueVector  = new Vector(fanRPM.length);
                            int k = 0;
                            for( k = 0;k <fanRPM.length; k++ ) {
                                valueVector.addElement( new Integer(fanRPM[k]));                                
                            }                            
                        } else {
                            valueVector  = new Vector(0);                            
                        }
                        cv = new CIMValue( valueVector,CIMDataType.getPredefinedType( CIMDataType.UINT32_ARRAY ));
                        p.setValue( cv );
                    }
                    
                    else if( p.getName().compareToIgnoreCase( "EnclosureType" ) == 0 ) {
                        cv = new CIMValue( typeOfEnclosure );
                        p.setValue( cv );
                    }
                    
                    // Status property of CIMInstance 					
                    else if( p.getName().compareToIgnoreCase("Status") == 0 ) {
                        cv = new CIMValue( new UnsignedInt32(enclosureStatus),CIMDataType.getPredefinedType(CIMDataType.SINT32));
                        p.setValue( cv );
                    } 
                    
                    // CreationClassName property of CIMInstance
                    else if( p.getName().compareToIgnoreCase("CreationClassName") == 0 ) {
                        cv = new CIMValue("Promise_UltraTrakEnclosure");
                        p.setValue( cv );
                    }
					
                    // Chain System Creation ClassName property of CIMInstance
                    else if( p.getName( ).compareToIgnoreCase( "SystemCreationClassName" ) == 0 ) {
                        cv = new CIMValue( String.valueOf(hostName).concat(".Promise_UltraTrakEnclosure"));
                        p.setValue( cv );
                    } 
					
                    // Chain System Name property of CIMInstance
                    else if( p.getName().compareToIgnoreCase( "SystemName" ) == 0 ) {
                        cv = new CIMValue( hostName);
                        p.setValue( cv );
                    } 
					
                    // Tag property of CIMInstance
                    else if( p.getName().compareToIgnoreCase( "Tag" ) == 0 ) {
                        cv = new CIMValue( "ultraTrakChassis");
                        p.setValue( cv );
                    }
                    
                    // Name property of CIMInstance
                    else if( p.getName().compareToIgnoreCase("Name") == 0 ) {                                
                        cv = new CIMValue(name);
                        p.setValue( cv );
                    } 
                    
                    
                     else if( p.getName().compareToIgnoreCase("batterySerialNumber") == 0 ) {                                
                        String serialNumber = "aaa";
                        dataType = new CIMDataType(CIMDataType.STRING);
                        // The native serial number replaces the initial placeholder before the
                        // value is built, so the placeholder is never reported.
                        serialNumber = ultraDiskEnclosure.raGetBatterySerialNumber((char)controllerID); 
                        cv = new CIMValue(serialNumber,dataType);
                        p.setValue( cv );
                    } 
                    
                      else if( p.getName().compareToIgnoreCase("batteryCapacity") == 0 ) {                                
                        int capacity = -5;
                        dataType = new CIMDataType(CIMDataType.UINT32);
                        // The native capacity likewise replaces the initial value before it is
                        // stored.
                        capacity = ultraDiskEnclosure.raGetBatteryCapacity((char)controllerID); 
                        cv = new CIMValue(new Integer(capacity),dataType);
                        p.setValue( cv );
                    } 
                    
                    else if( p.getName().compareToIgnoreCase("batteryCount") == 0 ) {                                
                        dataType = new CIMDataType(CIMDataType.UINT32);
                        // This and the battery branches below copy single fields from the battery
                        // object fetched before the loop; no further native call is made.
                        batteryValue = sb.battery_cnt;
                        cv = new CIMValue(new Integer(batteryValue),dataType);
                        p.setValue( cv );
                    } 
                    
                    else if( p.getName().compareToIgnoreCase("batteryVoltage") == 0 ) {                                
                        dataType = new CIMDataType(CIMDataType.UINT32);
                        batteryValue = sb.battery_gg_voltage;
                        cv = new CIMValue(new Integer(batteryValue),dataType);
                        p.setValue( cv );
                    } 
                    
                     else if( p.getName().compareToIgnoreCase("batteryCycleCount") == 0 ) {                                
                        dataType = new CIMDataType(CIMDataType.UINT32);
                        batteryValue = sb.battery_gg_cyclecount;
                        cv = new CIMValue(new Integer(batteryValue),dataType);
                        p.setValue( cv );
                    } 
                    
                     else if( p.getName().compareToIgnoreCase("batteryRemainingCapacity") == 0 ) {                                
                        dataType = new CIMDataType(CIMDataType.UINT32);
                        batteryValue = sb.battery_gg_RemainingCapacity;
                        cv = new CIMValue(new Integer(batteryValue),dataType);
                        p.setValue( cv );
                    }  
                    
                    else if( p.getName().compareToIgnoreCase("batteryTemperature") == 0 ) {                                
                        dataType = new CIMDataType(CIMDataType.UINT32);
                        batteryValue = sb.battery_gg_temperature;
                        cv = new CIMValue(new Integer(batteryValue),dataType);
                        p.setValue( cv );
                    }  
                    
                    else if( p.getName().compareToIgnoreCase("batteryCurrentVoltageInMA") == 0 ) {                                
                        dataType = new CIMDataType(CIMDataType.UINT32);
                        batteryValue = sb.battery_gg_current;
                        cv = new CIMValue(new Integer(batteryValue),dataType);
                        p.setValue( cv );
                    }
                    
                else if( p.getName().compareToIgnoreCase("batteryStatus") == 0 ) {                                
                        dataType = new CIMDataType(CIMDataType.UINT32);
                        batteryValue = sb.battery_gg_bit_status;
                        cv = new CIMValue(new Integer(batteryValue),dataType);
                        p.setValue( cv );
                    }
                    
                    
                    
                } // for values
            }//VTRAK specific
            
        }	// if DiskEnclosure class
        
 

        // Returns the same vector it received, with its properties' values now set.
        return( vp );        
    }

    
    
    
    
    /**
     * Set only through SetArrayValue; nothing else here reads it.
     */
    private int []m_diskValue = null;
    /**
     * Set in initialize from the event manager's shared accessor; initialize then starts that
     * manager's thread.
     */
    private UltraTrak_Event_Manager manager;        
    static {
        // Runs once when the class loads, before any native method can be called. If the library
        // cannot be found, System.loadLibrary throws UnsatisfiedLinkError and class initialization
        // fails.
        System.loadLibrary("UltraTrakJNI");
    };
                    
    /**
     * The native library is initialized before the event manager is fetched and its thread
     * started, so that thread starts only after raInitialize has returned.
     */
    public void initialize(CIMOMHandle cimom) throws CIMException {
        raInitialize();        
		manager = UltraTrak_Event_Manager.getArrayEventManager();
		//Start the thread using event manager
		manager.StartThread();
	}
}
