/*
 * Serves CIM requests for SuperTrak arrays by calling native SuperTrak_Array routines through JNI.
 * It turns each array ID into a CIM instance, and runs maintenance methods such as rebuild,
 * synchronize, cache and access-detection settings, and scheduled synchronization. Loading the
 * class first loads the JNI library, initializes the native side and starts a background thread;
 * initialize() must then run before any instance or method call, because those calls use the
 * SuperTrak_Array object it creates. getInstance and both property-filled enumeration paths share
 * SetPropertyValues. invokeMethod first checks controller activity, then authenticates the caller
 * through AuthenticateUser, and only then acts on the array named by the DeviceID key.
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
import org.ralraria.wbem.provider.MethodProvider;

public class SuperTrak_Array_Provider extends SuperTrakInstanceExtensionProvider implements MethodProvider
{
	/**
	 * CIM method names that invokeMethod and AuthenticateUser accept; they are compared without
	 * regard to case, so a caller's "rebuildarraydisk" matches RebuildArrayDisk.
	 */
	public static final String OPERATION_REBUILDARRAY_NAME = "RebuildArrayDisk";
	public static final String OPERATION_SYNCHRONIZEARRAY_NAME = "SynchronizeArray";
	public static final String OPERATION_SETCACHEWRITEBACKPOLICY_NAME = "SetCacheWriteBackPolicy";
	public static final String OPERATION_SETSEQRANDOMACCESSDETECTION_NAME = "SetSeqRandomAccessDetection";
	public static final String OPERATION_SCHEDULEDSYNCHRONIZATION_NAME = "ScheduledSynchronization";


	/**
	 * Written into CreationClassName, and after the host name into SystemCreationClassName.
	 */
	public static final String m_supertrak = "Promise_SuperTrakArray";

	/**
	 * Native success code, and the code returned when AuthenticateUser rejects the caller.
	 */
	public static final int reSOK = 0;
	public static final int reNotAuthenticated = 99;
	
	/**
	 * Array event manager fetched and started in initialize; it is not read again in this class.
	 */
	private SuperTrak_Event_Manager manager;
	
	/**
	 * Runs once when the class loads; the library must be loaded before raInitialize, or the
	 * native call has nothing linked to it and fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("SuperTrakJNI");
		raInitialize();
		// The thread starts at class load, before initialize(), so its work does not depend on
		// this provider's instance fields.
		SuperTrak_Array_Thread percentThread=new SuperTrak_Array_Thread();
		percentThread.start();
	}
   native public static void raInitialize();	
   native public void raTerminate();
   /**
    * Native accessor that every array query and operation goes through; it stays null until
    * initialize runs.
    */
   private SuperTrak_Array m_superTrakArray;

   /**
    * Releases the native side that the static block set up with raInitialize.
    */
   public void cleanup() throws CIMException
   {
	raTerminate();
   }

   /**
    * Deleting arrays is not supported; the call does nothing.
    */
   public void deleteInstance(CIMObjectPath cop)
                                throws CIMException
   {
   }
   
   /**
    * Queries are not supported; the caller always gets null, not an empty vector.
    */
   public Vector execQuery(CIMObjectPath op, String queryStatement,int ql,CIMClass cimClass)
			throws CIMException
   {
	return null;
   }
    /*
    * CIMOMHandle ch is not used in this provider.
    */
   public void initialize(CIMOMHandle ch)
                          throws CIMException
   {
      Vector result;
      result = new Vector();

      // Must happen before getInstance, enumInstances or invokeMethod, all of which call through
      // m_superTrakArray.
      m_superTrakArray = new SuperTrak_Array();   
      
      manager = SuperTrak_Event_Manager.getArrayEventManager();
      manager.StartThread();
      
   }

   /**
    * Arrays cannot be created through CIM; null is returned and nothing is created.
    */
   public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException
   {
      return null;
   }

   /**
    * Properties cannot be changed this way; they change only through invokeMethod.
    */
   public void setInstance(CIMObjectPath cop, CIMInstance cimInstance)
	  throws CIMException
   {
   }
   
    /*
    * Input is an ObjectPath whose DeviceID key identifies a specific SuperTrak array.
    * Returns an instance filled with that array's information.
    */
   public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass , boolean localOnly)
      throws CIMException
   {
      CIMInstance superTrakArrayInstance;
      CIMValue value;
      CIMProperty propertyValue;
      String stringIntegerValue;
      Vector keyValues;
      int i;
      int arrayType=0;
   
      // Starts from the class defaults, so when no DeviceID key is found the caller gets an
      // instance whose properties are unfilled defaults.
      superTrakArrayInstance = cimClass.newInstance();
      //array's ID stored in cop's DeviceID key value.
      keyValues = cop.getKeys();
   
      // Only the first key named DeviceID (any case) is used; the break stops the scan after it.
      for(i=0; i<keyValues.size(); i++)
      {
         propertyValue = (CIMProperty)keyValues.elementAt(i);
         if((propertyValue.getName()).compareToIgnoreCase("DeviceID") == 0)
         {
            value = propertyValue.getValue();
            // The key value must be a decimal string: "3" gives array 3, while a non-numeric value
            // makes Integer.parseInt throw NumberFormatException out of this method.
            stringIntegerValue = (String)value.getValue();
         
            Vector instanceProperties = superTrakArrayInstance.getProperties();
         
            instanceProperties = SetPropertyValues(instanceProperties, arrayType,
            	Integer.parseInt(stringIntegerValue));
            superTrakArrayInstance.setProperties(instanceProperties);

            break;
         }
      }
      return superTrakArrayInstance;
   }

   /*
    * Input is an ObjectPath contains only class name (root, namespace, _classname).
    * Returns one instance for each array found.
    */
   public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly)
      throws CIMException
   {
      int i;
      Vector enumArrayClasses;    
      CIMInstance arrayInstance;

      int arrayType=0;
      int[] arrayTotal = null;
      
      // The native list of array IDs; each ID becomes one instance, in the order the native call
      // returns them.
      arrayTotal = m_superTrakArray.raEnumerateAllArraysWrap();
      // A null list from the native side means no arrays, so an empty vector is returned instead
      // of null.
      if(arrayTotal == null)
      	return new Vector(0);
   
      enumArrayClasses = new Vector(arrayTotal.length);
   
     /* 
      * server will set the corresponding CIMObjectPath values.
      */ 
      for(i=0; i < arrayTotal.length; i++)
      {
         // A fresh instance per array keeps one array's property objects from being overwritten by
         // the next, since SetPropertyValues changes properties in place.
         arrayInstance = cimClass.newInstance();
      
         Vector classProperties = arrayInstance.getProperties();
                  
         classProperties = SetPropertyValues(classProperties, arrayType, arrayTotal[i]);
         arrayInstance.setProperties(classProperties);

         enumArrayClasses.addElement(arrayInstance);
      }
      return enumArrayClasses;
   }
   
   /**
    * Not supported; always returns null.
    */
   public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass)
		throws CIMException
	{
	   return null;
	}
	
	/**
	 * Fills each known property of one array by case-insensitive name, calling a native getter or
	 * using host configuration for each match. It changes the CIMProperty objects inside the given
	 * vector and returns that same vector. Properties with other names keep their class defaults.
	 * Every matched property costs its own native call, so one instance can mean a dozen or more
	 * calls into the driver.
	 */
	private Vector SetPropertyValues(Vector propertyValues, int arrayType, int arrayID)
   {
      int i;
      int j;
      CIMDataType dataType;
      CIMProperty property;      
      CIMValue value;   
   
      for(i = 0; i < propertyValues.size(); i++)
      {
         property = (CIMProperty)propertyValues.elementAt(i);
         dataType = property.getType();
         Vector diskInArray;
         
         if(property.getName().compareToIgnoreCase("DeviceID") == 0)
         {
         	// DeviceID is written back as a UINT32 number, even though the key on input is read as
         	// a string.
         	dataType = new CIMDataType(CIMDataType.UINT32);
         	Integer integerValue = new Integer(arrayID);
            value = new CIMValue(integerValue, dataType);
            property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("DiskID") == 0)
         {
            diskInArray = null;
            // A null disk list is turned into an empty UINT32 array below, so DiskID is never left
            // null; for disks {0, 2} the value holds the two Integers 0 and 2.
            int[] disks = m_superTrakArray.raEnumerateDisksInArrayWrap(arrayID);
            if(disks != null)
            {
            	diskInArray = new Vector(disks.length);
            	for(int n=0; n < disks.length; n++)
            	{
            		diskInArray.addElement(new Integer(disks[n]));
            	}
            }
            else
            {
            	diskInArray = new Vector(0);
            }         
   	      	value = new CIMValue(diskInArray, CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
           	property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("Status") == 0)
         {
            dataType = new CIMDataType(CIMDataType.SINT32);
            int statusValue = m_superTrakArray.raGetFunctionalStatus(arrayID);
            Integer statusVal = new Integer(statusValue);
            value = new CIMValue(statusVal, dataType);
            property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("ActivityStatus") == 0)
         {
            dataType = CIMDataType.getPredefinedType(CIMDataType.SINT32);
            int statusValue = m_superTrakArray.raGetActivityStatus(arrayID);
            Integer statusVal = new Integer(statusValue);
            value = new CIMValue(statusVal, dataType);
            property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("PercentageComplete") == 0)
         {
            dataType = CIMDataType.getPredefinedType(CIMDataType.UINT8);
            int statusValue = m_superTrakArray.raGetPercentComplete(arrayID);
            Integer statusVal = new Integer(statusValue);
            value = new CIMValue(statusVal, dataType);
            property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("StripeBlockSize") == 0)
         {
         	dataType = new CIMDataType(CIMDataType.UINT32);
         	int stripeBlockSize = m_superTrakArray.raGetStripeBlockSize(arrayID);
         	Integer integerValue = new Integer(stripeBlockSize);
            value = new CIMValue(integerValue, dataType);
            property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("CreationClassName") == 0)
         {
            // CreationClassName is always the fixed class string, whatever array is being filled.
            String creationNameValue = null;
         	dataType = new CIMDataType(CIMDataType.STRING);
            creationNameValue = m_supertrak;
         	value = new CIMValue(creationNameValue, dataType);
         	property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("SystemCreationClassName") == 0)
         {
            String creationNameValue = null;
            dataType = new CIMDataType(CIMDataType.STRING);
            // Built as host name, a dot and the class string; for a host "srv1" this gives
            // "srv1.Promise_SuperTrakArray".
            String systemName = PromiseProviderConfigure.HOSTNAME;
            creationNameValue = m_supertrak;
            systemName = systemName + "." + creationNameValue;
            value = new CIMValue(systemName, dataType);
            property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("SystemName") == 0)
         {
            dataType = new CIMDataType(CIMDataType.STRING);
            String systemName = PromiseProviderConfigure.HOSTNAME;
            value = new CIMValue(systemName, dataType);
            property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("ArraySize") == 0)
         {
            dataType = new CIMDataType(CIMDataType.UINT64);
            long arraySize = m_superTrakArray.raGetArraySize(arrayID);
            Long longValue = new Long(arraySize);
            value = new CIMValue(longValue, dataType);
            property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("ArrayName") == 0)
         {
         	String creationNameValue;
         	dataType = new CIMDataType(CIMDataType.STRING);
         	creationNameValue = m_superTrakArray.raGetArrayName(arrayID);
         	value = new CIMValue(creationNameValue, dataType);
         	property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("RaidMode") == 0)
         {
         	String creationNameValue;
         	dataType = new CIMDataType(CIMDataType.STRING);
         	creationNameValue = m_superTrakArray.GetRaidMode(arrayID);
         	value = new CIMValue(creationNameValue, dataType);
         	property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("cacheWriteBackPolicy") == 0)
         {
            // The native boolean is boxed and stored as a CIM BOOLEAN.
            value = new CIMValue(new Boolean(m_superTrakArray.raGetCacheWriteBackPolicy(arrayID)), CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
            property.setValue(value);
         } 
         else if(property.getName().compareToIgnoreCase("seqRandomAccessDetection") == 0)
         {
          	value = new CIMValue(new Boolean(m_superTrakArray.raGetSeqRandomAccessDetection(arrayID)), CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
            property.setValue(value);
         } 
         else if(property.getName().compareToIgnoreCase("ScheduleType") == 0)
         {
         	dataType = CIMDataType.getPredefinedType(CIMDataType.UINT8);
         	// The four schedule properties read from PromiseScheduledSynchronize with the same
         	// first argument 2 that invokeMethod passes to SetSchema, so values written by
         	// ScheduledSynchronization are read back here.
         	value = new CIMValue(new Byte(PromiseScheduledSynchronize.GetScheduleType((byte) 2, arrayID)), dataType);
            property.setValue(value);
         } 
         else if(property.getName().compareToIgnoreCase("Day") == 0)
         {
         	dataType = CIMDataType.getPredefinedType(CIMDataType.UINT8);
         	value = new CIMValue(new Byte(PromiseScheduledSynchronize.GetDay((byte) 2, arrayID)), dataType);
            property.setValue(value);
         }
         else if(property.getName().compareToIgnoreCase("Hour") == 0)
         {
         	dataType = CIMDataType.getPredefinedType(CIMDataType.UINT16);
         	value = new CIMValue(new Short(PromiseScheduledSynchronize.GetHour((byte) 2, arrayID)), dataType);
            property.setValue(value);
         }  
         else if(property.getName().compareToIgnoreCase("Minute") == 0)
         {
        	dataType = CIMDataType.getPredefinedType(CIMDataType.UINT16);
         	value = new CIMValue(new Short(PromiseScheduledSynchronize.GetMinute((byte) 2, arrayID)), dataType);
            property.setValue(value);
         }                                                                                                  
      }
      // The returned vector is the one passed in, now holding the updated property objects.
      return propertyValues;
   }

   /**
    * Reports whether any array currently has a background task, by reading every array's activity
    * status through a new SuperTrak_Array. It returns true at the first array whose status is 1
    * through 6 and false when all others are checked or when the native list is null.
    */
   public static boolean isControllerBusy(int controllerId)
   {
	   int activityStatus = 0x00;
	   SuperTrak_Array arrayObj = new SuperTrak_Array();
       int[] arrayIds;
       arrayIds = arrayObj.raEnumerateAllArraysWrap();
       if(arrayIds != null)
       {
       	for(int i=0; i<arrayIds.length; i++)
       	{
       		activityStatus = arrayObj.raGetActivityStatus(arrayIds[i]);
       		// activity states 1 to 6 mean a background task is running on the array
       		if(activityStatus == 1
       				|| activityStatus == 2
       				|| activityStatus == 3
       				|| activityStatus == 4
       				|| activityStatus == 5
       				|| activityStatus == 6
       				)
       		{
       			return true;
       		}
       	}
       }
       return false;
   }
   
   /**
    * Runs one maintenance method on the array named by the DeviceID key and returns its result
    * code. The order is: busy check, then authentication, then the key scan and the method work.
    * The result is null when the method name matches nothing or when no DeviceID key is present.
    */
   public CIMValue invokeMethod(CIMObjectPath cop, String method,Vector inputArgs, Vector outputArgs)throws CIMException
   {
	  // The two setters and the schedule call skip the busy check, so only rebuild, synchronize
	  // and unknown names are refused while a background task runs.
	  if(method.compareToIgnoreCase(OPERATION_SETCACHEWRITEBACKPOLICY_NAME) != 0
			  && method.compareToIgnoreCase(OPERATION_SETSEQRANDOMACCESSDETECTION_NAME) != 0
			  && method.compareToIgnoreCase(OPERATION_SCHEDULEDSYNCHRONIZATION_NAME) != 0)
	  {
		  if(isControllerBusy(0))
		  {
			  // Returned as SINT32 before authentication, so a busy controller answers even a
			  // caller with bad credentials.
			  int ireturnValue = 100;
			  return new CIMValue(new Integer(ireturnValue), CIMDataType.getPredefinedType(CIMDataType.SINT32));
		  }
	  }
	   
      CIMValue returnCIMValue = null;
      CIMProperty propertyValue;
      Vector keyValues = new Vector();
   
      keyValues = cop.getKeys();
      boolean returnValue;
      // AuthenticateUser also rejects names outside the five operations when authentication is on,
      // so an unknown method then yields 99 rather than null.
      returnValue = AuthenticateUser(inputArgs, method);
      if(returnValue==false)
      {
  	     int ireturnValue=reNotAuthenticated;
  	     CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
         returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
      }
      else
      {
         // Only a key named DeviceID selects the array; other keys are passed over.
         for(int i = 0; i < keyValues.size(); i++)
         {
         
            propertyValue = (CIMProperty)keyValues.elementAt(i);
            if((propertyValue.getName()).compareToIgnoreCase("DeviceID") == 0)
            {
               CIMValue propValue = propertyValue.getValue();
               String stringIntegerValue = (String)propValue.getValue(); 
               // A non-numeric DeviceID string throws NumberFormatException here.
               int arrayID = Integer.parseInt(stringIntegerValue);
               if(method.compareToIgnoreCase(OPERATION_REBUILDARRAY_NAME) == 0)
               {
                  int diskID=0;
                  int reportError=0;
                  // Arguments are read by case-insensitive name; a missing diskID or ReportError
                  // leaves 0, and a repeated name keeps the last value.
                  for(int j=0; j<inputArgs.size(); j++)
                  {
                     CIMProperty propertyValues = (CIMProperty)inputArgs.elementAt(j);
                     if((propertyValues.getName()).compareToIgnoreCase("diskID")==0)
                     {
                        CIMValue cimvalue = propertyValues.getValue();
                        // The argument is parsed from its string form, so a value such as "5"
                        // gives disk 5 and anything non-numeric throws NumberFormatException.
                        diskID=Integer.parseInt(cimvalue.toString());
      
                     }
                     if((propertyValues.getName()).compareToIgnoreCase("ReportError")==0)
                     {
                        CIMValue cimvalue = propertyValues.getValue();
                        // Byte parsing limits ReportError to -128..127; "1" gives 1, while "300"
                        // throws NumberFormatException.
                        Byte reportErrorByte = new Byte(cimvalue.toString());
                        reportError=reportErrorByte.intValue();
                     }	
                  }
                  int ireturnValue = m_superTrakArray.raArrayRebuild(arrayID,diskID,reportError);
                  // A failure code ends the key scan at once; on success the same code is wrapped
                  // below and the scan goes on, so both paths return the native result.
                  if(ireturnValue!=reSOK)
                  {
                      CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
                      returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
                      break;
                  }
                   	
                  CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
                  returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);  
                                
               }
               
         		if(method.compareToIgnoreCase(OPERATION_SYNCHRONIZEARRAY_NAME) == 0)
         		{
         			SuperTrak_Array arrayObject = new SuperTrak_Array();
         			
         			// The array's RAID mode decides whether synchronization is allowed before any
         			// argument is read.
         			int arrayMode = arrayObject.raGetRaidMode(arrayID);
         			
         			int ireturnValue;
         			if(!PromiseProviderConfigure.checkCanSynchronize(arrayMode))
         			{
         				// When the mode cannot be synchronized, this fixed code is returned and
         				// the native synchronize is not called.
         				ireturnValue = 14;
         			}
         			else
         			{
         				int reportError=0;
         				for(int j=0; j<inputArgs.size(); j++)
						{
         					CIMProperty propertyValues = (CIMProperty)inputArgs.elementAt(j);
         					if((propertyValues.getName()).compareToIgnoreCase("ReportError")==0)
         					{
         						CIMValue cimvalue = propertyValues.getValue();
         						Byte reportErrorByte = new Byte(cimvalue.toString());
         						reportError=reportErrorByte.intValue();
         					}
						}
         				ireturnValue = m_superTrakArray.raArraySynchronize(arrayID,reportError);
         			}
         			
         			CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
   					returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
         		}
         		
         		if(method.compareToIgnoreCase(OPERATION_SETCACHEWRITEBACKPOLICY_NAME) == 0)
         		{
         			// The policy is set only when an "enabled" argument is present; without one
         			// the result stays null.
         			for(int j=0; j<inputArgs.size(); j++)
					{
         				CIMProperty propertyValues = (CIMProperty)inputArgs.elementAt(j);
         				if((propertyValues.getName()).compareToIgnoreCase("enabled")==0)
         				{
         					CIMValue cimValue = propertyValues.getValue();
         					// Boolean.valueOf is true only for the text "true" in any case, so "1"
         					// or "yes" turns write-back off.
         					boolean enabled=Boolean.valueOf(cimValue.toString()).booleanValue();
         					// Each "enabled" argument triggers its own native call, and the last
         					// one decides the returned code.
         					int ireturnValue = m_superTrakArray.raSetCacheWriteBackPolicy(arrayID,enabled);
         					CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
         					returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
         				}
					}
         		}
         		
         		if(method.compareToIgnoreCase(OPERATION_SETSEQRANDOMACCESSDETECTION_NAME) == 0)
         		{
         			for(int j=0; j<inputArgs.size(); j++)
         			{
         				CIMProperty propertyValues = (CIMProperty)inputArgs.elementAt(j);
         				if((propertyValues.getName()).compareToIgnoreCase("enabled")==0)
         				{
         					CIMValue cimValue = propertyValues.getValue();
         					boolean enabled=Boolean.valueOf(cimValue.toString()).booleanValue();
         					int ireturnValue = m_superTrakArray.raSetSeqRandomAccessDetection(arrayID,enabled);
         					CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
         					returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
         				}
         			}
         		}
         		else if(method.compareToIgnoreCase(OPERATION_SCHEDULEDSYNCHRONIZATION_NAME) == 0)
         		{
         			// Like SynchronizeArray, scheduling is refused for RAID modes that
         			// checkCanSynchronize rejects; here the refusal shows as a false result.
         			SuperTrak_Array arrayObject = new SuperTrak_Array();
 					int arrayMode = arrayObject.raGetRaidMode(arrayID);
 					boolean bRet = false;
 					if(PromiseProviderConfigure.checkCanSynchronize(arrayMode))
 					{
 	         			CIMValue cimValue = null;
 	         			// Fields whose argument is missing or null keep whatever value a new
 	         			// PromiseScheduleSchema starts with.
 	         			PromiseScheduleSchema schema = new PromiseScheduleSchema();
 	         			for(int j=0; j<inputArgs.size(); j++)
 	         			{
 	         				propertyValue = (CIMProperty)inputArgs.elementAt(j);
 	         				String parameterName = propertyValue.getName();
 	         				if(parameterName.equalsIgnoreCase("scheduleType"))
 	         				{
 	         					cimValue = propertyValue.getValue();
 	         					
 	         					// A null argument value is skipped; a non-numeric or out-of-range
 	         					// text makes valueOf throw NumberFormatException.
 	         					if(cimValue != null)
 	         						schema.scheduleType = Byte.valueOf(cimValue.toString());
 	         				}
 	         				else if(parameterName.equalsIgnoreCase("day"))
 	         				{
 	         					cimValue = propertyValue.getValue();
 	         					
 	         					if(cimValue != null)
 	         						schema.day = Byte.valueOf(cimValue.toString());
 	         				}
 	         				else if(parameterName.equalsIgnoreCase("hour"))
 	         				{
 	         					cimValue = propertyValue.getValue();
 	         					
 	         					if(cimValue != null)
 	         						schema.hour = Short.valueOf(cimValue.toString());
 	         				}
 	         				else if(parameterName.equalsIgnoreCase("minute"))
 	         				{
 	         					cimValue = propertyValue.getValue();
 	         					
 	         					if(cimValue != null)
 	         						schema.minute = Short.valueOf(cimValue.toString());
 	         				}
 	         				else if(parameterName.equalsIgnoreCase("reportError"))
 	         				{
 	         					cimValue = propertyValue.getValue();
 	         					
 	         					if(cimValue != null)
 	         						schema.reportError = Byte.valueOf(cimValue.toString());
 	         				}
 	         			}
 	         			// The array ID is passed as a string, for example array 4 becomes "4".
 	         			bRet = PromiseScheduledSynchronize.SetSchema(2, String.valueOf(arrayID), schema);
 					}
         			// Unlike the other methods, this one answers with a CIM BOOLEAN rather than a
         			// SINT32 code.
         			CIMDataType dataType = CIMDataType.getPredefinedType(CIMDataType.BOOLEAN);
         			returnCIMValue = new CIMValue(new Boolean(bRet), dataType);
         		}
            }
         }
      }
      return returnCIMValue;
   }
   /**
    * Decides whether the caller may run the named operation. When authentication is turned off in
    * PromiseProviderConfigure, every call passes. Otherwise each of the five known operations
    * needs RIGHT_MAINTAIN_ARRAY, and any other name is logged and refused.
    */
   boolean AuthenticateUser(Vector inputArgs, String operation)
   {
	  Integer rightType=null;
	  if(!PromiseProviderConfigure.USEAUTHENTICATE)
	  	return true;
      if(operation.equalsIgnoreCase(OPERATION_REBUILDARRAY_NAME) ||
         operation.equalsIgnoreCase(OPERATION_SYNCHRONIZEARRAY_NAME) ||
         operation.equalsIgnoreCase(OPERATION_SETSEQRANDOMACCESSDETECTION_NAME) ||
         operation.equalsIgnoreCase(OPERATION_SETCACHEWRITEBACKPOLICY_NAME) || 
         operation.equalsIgnoreCase(OPERATION_SCHEDULEDSYNCHRONIZATION_NAME))
      {
         rightType=PromiseProviderConfigure.RIGHT_MAINTAIN_ARRAY;
      }
   
      else
      {      
      	 PromiseProviderLog.log("AuthenticateUser: operation="+operation);
         return false;
      }
   
      String username=null;
      String password=null;
      CIMValue cimvalue=null;
   
      // Credentials come from the method's own arguments, matched by case-insensitive name; the
      // last duplicate wins.
      for(int j=0; j<inputArgs.size(); j++)
      {
         CIMProperty propertyValues = (CIMProperty)inputArgs.elementAt(j);
         if((propertyValues.getName()).compareToIgnoreCase("username")==0)
         {
            cimvalue=propertyValues.getValue();
            username=cimvalue.toString();
         }
         else if((propertyValues.getName()).compareToIgnoreCase("password")==0)
         {
            cimvalue=propertyValues.getValue();
            password=cimvalue.toString();
         }
      }   
      // A missing username or password reaches UserAuthorization as null.
      return PromiseProviderConfigure.UserAuthorization(username, password, rightType);
   }
}
