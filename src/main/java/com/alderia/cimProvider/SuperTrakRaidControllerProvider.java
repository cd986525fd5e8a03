/*
 * Exposes RAID controllers to a CIM object manager as instances, and carries out controller
 * operations requested as CIM method calls. Instances are built by filling each property of a new
 * class instance from getter calls on the shared controller object, keyed by a controller ID taken
 * either from the adapter list or from the DeviceID key. Method calls are first checked against
 * the user name and password passed among the input arguments. They are then dispatched by
 * case-insensitive method name to the matching controller call, whose integer result is returned
 * as a SINT32 value. initialize starts the native side through raInitialize and then the event
 * manager thread; cleanup ends the native side through raTerminate.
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

public class SuperTrakRaidControllerProvider extends ExtensionProvider implements MethodProvider
{
	//
	//	CreateArray		operation name
	//
	public static final String OPERATION_CREATEARRAY_NAME = "CreateArray";

	//
	//	DeleteArray		operation name
	//
	public static final String OPERATION_DELETEARRAY_NAME = "DeleteArray";

	//
	//	SetRebuildPriority 	operation name
	//
	public static final String OPERATION_SETREBUILDPRIORITY_NAME = "SetRebuildPriority";

	//
	//	AutoFlushFreq	operation name
	//
	public static final String OPERATION_SETAUTOFLUSHFREQ_NAME = "SetAutoFlushFreq";

	//
	//	SetSmartCheckEnable  operation name
	//
	public static final String OPERATION_SETSMARTCHECKENABLE_NAME = "SetSmartCheckEnable";

	//
	//	SetHardDiskWriteCache operation name
	//
	public static final String OPERATION_SETHARDDISKWRITECACHE_NAME = "SetHardDiskWriteCache";

	//
	//	SetBuzzCtrlStatus operation name
	//
	public static final String OPERATION_SETBUZZCTRLSTATUS_NAME = "SetBuzzCtrlStatus";
	
	//
	//	SetGBBoundaryEnabled operation name
	//
	public static final String OPERATION_SETGBBOUNDARYENABLED_NAME = "SetGBBoundaryEnabled";
	
	//
	//	SetCreateArrayInitializeEnabled operation name
	//
	public static final String OPERATION_SETCREATEARRAYINITIALIZEENABLED_NAME = "SetCreateArrayInitializeEnabled";

	/**
	 * Starts true and is cleared only by the static initializer when the native library fails to
	 * load; initialize checks it before making any native call.
	 */
	private static boolean m_libraryLoaded = true;
	/**
	 * Obtained and started in initialize; null until initialize has run.
	 */
	private SuperTrak_Event_Manager manager;

	static {
		// Runs once at class load. A missing library is recorded instead of rethrown, so the class
		// still loads and the failure surfaces later as a CIMException from initialize.
		try {
			System.loadLibrary("SuperTrakJNI");
		} catch (UnsatisfiedLinkError err) {
			m_libraryLoaded = false;
		}
	}
	
	public void cleanup() throws CIMException {
		// Ends the native session that initialize opened with raInitialize.
		raTerminate();
	}

	public void deleteInstance(CIMObjectPath cop) throws CIMException {
		/* cannot delete instance */
	}

	public Vector execQuery(CIMObjectPath op, String queryStatement, int ql, CIMClass cimClass) throws CIMException {
		return null;
	}

	public void initialize(CIMOMHandle ch) throws CIMException {
		if (!m_libraryLoaded) {
			throw new CIMException("Cannot find SuperTrak library");
		}
		// Native setup runs only after the library check, and before the event manager is fetched
		// and its thread started; a missing library therefore stops both.
		raInitialize();
		manager = SuperTrak_Event_Manager.getArrayEventManager();
		manager.StartThread();
	}
	
	public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
		return new CIMObjectPath();
	}
	
	public void setInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
	}
	
	/**
	 * Builds one controller instance from the path's DeviceID key, reading every matching property
	 * live from the controller rather than from stored state.
	 */
	public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly) throws CIMException {
		Vector KeyValues = cop.getKeys();
		CIMInstance controllerInstance = cimClass.newInstance();
		String stringIntegerValue;

		for (int i = 0; i < KeyValues.size(); i++)
		{
			CIMProperty propertyValue = (CIMProperty)KeyValues.elementAt(i);
             		if(propertyValue.getName().compareToIgnoreCase("DeviceID") == 0) 
			{ 
				CIMValue value = propertyValue.getValue();
				// The key value must be a String holding a decimal number, e.g. "3" fills the
				// instance for controller 3. A value that is not a String fails the cast, and
				// non-numeric text throws NumberFormatException.
				stringIntegerValue = (String)value.getValue();
				
				Vector instanceProperties = controllerInstance.getProperties();
				instanceProperties = SetPropertyValues(instanceProperties, Integer.parseInt(stringIntegerValue));
				controllerInstance.setProperties(instanceProperties);
				
				// Only the first DeviceID key is used. A path without one returns the new instance
				// with its class defaults untouched.
				break;
             		}
	      	}

      		return controllerInstance;
	}
	
	/**
	 * Returns one instance per controller ID that the native layer reports, each filled the same
	 * way getInstance fills a single one.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly) throws CIMException {

		SuperTrakRaidController superTrakController = SuperTrakRaidController.GetRaidController();

		int[] controllerTotal = null;

		//
		//	get the SuperTrak controllers managed by the system
		//
		controllerTotal = superTrakController.raGetNumberOfAdaptersWrap();

		// A null adapter list yields an empty Vector, not null.
		if(controllerTotal == null)
		{
			return new Vector(0);
		}

		Vector enumArrayClasses = new Vector(controllerTotal.length);		
	
		for(int i = 0; i < controllerTotal.length; i++)
		{
			CIMInstance controllerInstance = cimClass.newInstance();
			// Each array entry is used directly as the controller ID, so an array {0, 1} gives two
			// instances with DeviceID 0 and 1.
			Vector classProperties = SetPropertyValues(controllerInstance.getProperties(), controllerTotal[i]);
			controllerInstance.setProperties(classProperties);
			enumArrayClasses.addElement(controllerInstance);
		}

		return enumArrayClasses; 
	}

	/**
	 * This overload returns null; enumeration with content is done only by the four-argument form
	 * above.
	 */
	public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass) throws CIMException {
		return null;
	}

	/**
	 * Authorizes the caller, then runs the named operation with arguments read from in. The result
	 * is the controller's integer return code, or 99 when authorization fails; out is not written.
	 */
	public CIMValue invokeMethod(CIMObjectPath cop, String name, Vector in, Vector out) throws CIMException {
		int ireturnValue = 0;
		CIMValue returnCIMValue = null;
		Vector KeyValues = new Vector();
		KeyValues = cop.getKeys();
		int i;
		boolean returnValue = false;

		String arrayName = null;
		int raidMode = 0;
		int[] diskID = null;
		int stripeSize = 0;

		// Authorization runs before any argument is parsed or any controller call is made, so a
		// rejected call changes nothing on the controller.
		returnValue = AuthenticateUser(in, name);
		if(!returnValue)
		{
			ireturnValue = 99;
			CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
			returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
			return returnCIMValue;
		}
		
		SuperTrakRaidController raidController = SuperTrakRaidController.GetRaidController();

      		// Operations run only inside a DeviceID key match. A path without that key, or a
      		// method name matching no branch, skips all work and returns 0.
      		for ( i = 0; i < KeyValues.size(); i++) 
		{
			CIMProperty propertyValue = (CIMProperty)KeyValues.elementAt(i);
             		if(propertyValue.getName().compareToIgnoreCase("DeviceID") == 0) 
			{ 
				CIMValue value = propertyValue.getValue();
				String stringIntegerValue = (String)value.getValue();
				if(name.compareToIgnoreCase(OPERATION_CREATEARRAY_NAME) == 0) 
				{ 	
					//
					//	arrangement for parameters
					//
					int j;
					// Both flags default to true when the caller omits them.
					boolean gbBoundaryEnabled = true;
					boolean initializeEnabled = true;
					CIMValue cimValue;
					CIMProperty propertyValues ;

					// Arguments are matched by case-insensitive name in any order. Names handled
					// by no branch, such as the username and password, are ignored, and a repeated
					// name overwrites the earlier value.
					for ( j = 0; j < in.size(); j++) 
					{
						propertyValues = (CIMProperty)in.elementAt(j);
             					if(propertyValues.getName().compareToIgnoreCase("ArrayName") == 0) 
						{ 	
							cimValue = propertyValues.getValue();
							// The value's string form becomes the name. Without an ArrayName
							// argument, null is passed to raCreateArray.
							arrayName = cimValue.toString();

						}
						else if(propertyValues.getName().compareToIgnoreCase("RaidMode") == 0) 
						{ 
							cimValue = propertyValues.getValue();
							// Parsing as a byte limits RaidMode to -128..127; a value such as 300
							// throws NumberFormatException out of invokeMethod.
							raidMode = Byte.parseByte(cimValue.toString());
						}
						else if(propertyValues.getName().compareToIgnoreCase("DiskID") == 0) 
						{ 
							cimValue = propertyValues.getValue();

							// DiskID arrives as a Vector. Each element is converted through its
							// string form, so any numeric element type works, e.g. [2, 5] becomes
							// int[]{2, 5}; a missing DiskID leaves diskID null.
							Vector integerVector	= (Vector)cimValue.getValue();

							diskID = new int[integerVector.size()];

							//
							//	change Vector to int[]
							//
							int k;
							String strValue;
							for ( k = 0; k < integerVector.size(); k++) 
							{
								strValue = integerVector.elementAt(k).toString();
								diskID[k] = Integer.parseInt(strValue);
							}
						}
						else if(propertyValues.getName().compareToIgnoreCase("StripeSize") == 0) 
						{ 
							cimValue = propertyValues.getValue();
							// Stays 0 when StripeSize is not supplied.
							stripeSize = Integer.parseInt(cimValue.toString());
						}
						else if(propertyValues.getName().compareToIgnoreCase("InitializeEnabled") == 0) 
						{
							cimValue = propertyValues.getValue();
							// Boolean.valueOf yields true only for the text "true" in any case;
							// any other text, such as "1", gives false.
							initializeEnabled = (Boolean.valueOf(cimValue.toString())).booleanValue();
						}
						else if(propertyValues.getName().compareToIgnoreCase("GBBoundaryEnabled") == 0) 
						{
							cimValue = propertyValues.getValue();
							gbBoundaryEnabled = (Boolean.valueOf(cimValue.toString())).booleanValue();
						}
					}

					// Both settings are written to the controller before the array is created. A
					// CreateArray call that omits them therefore sets both to true as a side
					// effect.
					raidController.raSetCreateArrayInitializeEnabled(initializeEnabled);
					raidController.raSetGBBoundaryEnabled(gbBoundaryEnabled);
					ireturnValue = raidController.raCreateArray(arrayName,
						raidMode,
						diskID,
						stripeSize);
				}
				else if(name.compareToIgnoreCase(OPERATION_DELETEARRAY_NAME) == 0) 
				{
					int arrayID = 0;
					int j;
					// Only the first ArrayID argument is acted on, since the break below ends the
					// scan. Without one, nothing is deleted and the result stays 0.
					for ( j = 0; j < in.size(); j++) {
						CIMProperty propertyValues = (CIMProperty)in.elementAt(j);
             					if(propertyValues.getName().compareToIgnoreCase("ArrayID") == 0) { 
							CIMValue cimValue = propertyValues.getValue();
							arrayID = Integer.parseInt(cimValue.toString());

							SuperTrak_Array superTrakArray = new SuperTrak_Array();

							// The activity status is read before deleting. A status of 1 through 6
							// gives result 101 without calling the delete.
							int activityStatus = superTrakArray.raGetActivityStatus(arrayID);

							// an array busy with a background activity is not deleted
							if(activityStatus == 1	||
								activityStatus == 2	||
								activityStatus == 3	||
								activityStatus == 4	||
								activityStatus == 5	||
								activityStatus == 6)
							{
								ireturnValue = 101;
							}
							else
							{
								ireturnValue = raidController.raSuperTrakDeleteArray(arrayID);
							}
							// RemoveSchema is called with the array ID only when the result is 0,
							// so a refused (101) or failed delete leaves it untouched.
							if(ireturnValue == 0)
								PromiseScheduledSynchronize.RemoveSchema(2,String.valueOf(arrayID));
							break;
						}
					}
				}
				else if(name.compareToIgnoreCase(OPERATION_SETREBUILDPRIORITY_NAME) == 0) 
				{  	
					boolean enabled = false;
					int j;
					// The setter branches below share one shape. Each matching argument triggers
					// the controller call, so a repeated argument calls it again and the last
					// result wins. An absent argument leaves the result at 0 without touching the
					// controller.
					for ( j = 0; j < in.size(); j++) 
					{
						CIMProperty propertyValues = (CIMProperty)in.elementAt(j);
             					if(propertyValues.getName().compareToIgnoreCase("enabled") == 0) 
						{ 
							CIMValue cimValue = propertyValues.getValue();
							enabled = (Boolean.valueOf(cimValue.toString())).booleanValue();

							ireturnValue = raidController.raSetRebuildPriority(enabled);
							CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
							returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
						}
					}
				}
				else if(name.compareToIgnoreCase(OPERATION_SETAUTOFLUSHFREQ_NAME) == 0) 
				{  	
					byte second = 0;
					int j;
					for ( j = 0; j < in.size(); j++) 
					{
						CIMProperty propertyValues = (CIMProperty)in.elementAt(j);
             					if(propertyValues.getName().compareToIgnoreCase("second") == 0) 
						{ 
							CIMValue cimValue = propertyValues.getValue();
							// Parsed as a signed byte, so values above 127 throw
							// NumberFormatException before the controller is called.
							second = Byte.parseByte(cimValue.toString());

							ireturnValue = raidController.raSetAutoFlushFreq(second);
							CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
							returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
						}
					}
				}
				else if(name.compareToIgnoreCase(OPERATION_SETSMARTCHECKENABLE_NAME) == 0) 
				{  	
					boolean enabled = false;
					int j;
					for ( j = 0; j < in.size(); j++) 
					{
						CIMProperty propertyValues = (CIMProperty)in.elementAt(j);
             					if(propertyValues.getName().compareToIgnoreCase("enabled") == 0) 
						{ 
							CIMValue cimValue = propertyValues.getValue();
							enabled = (Boolean.valueOf(cimValue.toString())).booleanValue();

							ireturnValue = raidController.raSetSmartCheckEnable(enabled);
							CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
							returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
						}
					}
				}
				else if(name.compareToIgnoreCase(OPERATION_SETHARDDISKWRITECACHE_NAME) == 0) 
				{  	
					boolean enabled = false;
					int j;
					for ( j = 0; j < in.size(); j++) 
					{
						CIMProperty propertyValues = (CIMProperty)in.elementAt(j);
             					if(propertyValues.getName().compareToIgnoreCase("enabled") == 0) 
						{ 
							CIMValue cimValue = propertyValues.getValue();
							enabled = (Boolean.valueOf(cimValue.toString())).booleanValue();

							ireturnValue = raidController.raSetHardDiskWriteCache(enabled);
							CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
							returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
						}
					}
				}
				else if(name.compareToIgnoreCase(OPERATION_SETBUZZCTRLSTATUS_NAME) == 0) 
				{  	
					boolean enabled = false;
					int j;
					for ( j = 0; j < in.size(); j++) 
					{
						CIMProperty propertyValues = (CIMProperty)in.elementAt(j);
             					if(propertyValues.getName().compareToIgnoreCase("enabled") == 0) 
						{ 
							CIMValue cimValue = propertyValues.getValue();
							enabled = (Boolean.valueOf(cimValue.toString())).booleanValue();

							ireturnValue = raidController.raSetBuzzCtrlStatus(enabled);
							CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
							returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
						}
					}
				}
				else if(name.compareToIgnoreCase(OPERATION_SETGBBOUNDARYENABLED_NAME) == 0) 
				{  	
					// Set GB Boundary enable
					boolean enabled = false;
					int j;
					for ( j = 0; j < in.size(); j++) 
					{
						CIMProperty propertyValues = (CIMProperty)in.elementAt(j);
             					if(propertyValues.getName().compareToIgnoreCase("enabled") == 0) 
						{ 
							CIMValue cimValue = propertyValues.getValue();
							enabled = (Boolean.valueOf(cimValue.toString())).booleanValue();

							// Writes the same controller setting that CreateArray writes just
							// before creating an array.
							ireturnValue = raidController.raSetGBBoundaryEnabled(enabled);
							CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
							returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
						}
					}
				}
				else if(name.compareToIgnoreCase(OPERATION_SETCREATEARRAYINITIALIZEENABLED_NAME) == 0) 
				{  	
					boolean enabled = false;
					int j;
					for ( j = 0; j < in.size(); j++) 
					{
						CIMProperty propertyValues = (CIMProperty)in.elementAt(j);
             					if(propertyValues.getName().compareToIgnoreCase("enabled") == 0) 
						{ 
							CIMValue cimValue = propertyValues.getValue();
							enabled = (Boolean.valueOf(cimValue.toString())).booleanValue();

							// Also written by every CreateArray call, which defaults it to true
							// when not supplied.
							ireturnValue = raidController.raSetCreateArrayInitializeEnabled(enabled);
							CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
							returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);
						}
					}
				}
			}
		}

		// Every path past authorization ends here. The result is always the last ireturnValue
		// wrapped as SINT32.
		CIMDataType dataType = new CIMDataType(CIMDataType.SINT32);
		returnCIMValue = new CIMValue(new Integer(ireturnValue), dataType);

		return returnCIMValue;
	}
	
	/**
	 * Fills the given properties in place for one controller. Each property is matched
	 * case-insensitively by name against the known ones and given a freshly typed CIMValue.
	 */
	private Vector SetPropertyValues(Vector propertyValues, int controllerID)
	{
		SuperTrakRaidController superTrakController = SuperTrakRaidController.GetRaidController();

		CIMDataType dataType;
		CIMValue value;
		String creationNameValue = null;
		// One host name from configuration is shared by SystemName and SystemCreationClassName.
		String systemName = PromiseProviderConfigure.HOSTNAME;

		int i, j;

		/* Find out the correct values and fill them out. */
		for ( i = 0; i < propertyValues.size(); i++) 
		{
			CIMProperty property = (CIMProperty)propertyValues.elementAt(i);
			property.getType();
			if(property.getName().compareToIgnoreCase("DeviceID") == 0) 
			{ 
				dataType = new CIMDataType(CIMDataType.UINT32);
				Integer integerValue = new Integer(controllerID);
				value = new CIMValue(integerValue, dataType);
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("CreationClassName") == 0) 
			{ 
				dataType = new CIMDataType(CIMDataType.STRING);
				creationNameValue = "Promise_SuperTrakController";
				value = new CIMValue(creationNameValue, dataType);
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("SystemCreationClassName") == 0) 
			{ 
				dataType = new CIMDataType(CIMDataType.STRING);
				creationNameValue = "Promise_SuperTrakController";
				// Host name, a dot, then the same class name used for CreationClassName; a host
				// "srv1" gives "srv1." followed by that name. A null host name becomes the text
				// "null" through String.valueOf.
				creationNameValue = String.valueOf(systemName) + "." + creationNameValue;
				value = new CIMValue(creationNameValue, dataType);
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("SystemName") == 0) 
			{ 
				dataType = new CIMDataType(CIMDataType.STRING);
				value = new CIMValue(systemName, dataType);
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("arrayId") == 0) 
			{ 
				Vector arraysInController = null;
				dataType = new CIMDataType(CIMDataType.UINT32_ARRAY);
				int[] arrayId = null;

				//检索RAID控制器下所管理的所有SuperTrakStack 阵列
				arrayId = superTrakController.raGetTotalArraysWrap(controllerID);

				// A null list from the native layer becomes an empty UINT32 array value; the disk
				// and enclosure lists below follow the same rule.
				if(arrayId == null)
				{
					arraysInController = new Vector(0);
				}
				else
				{
					arraysInController = new Vector(arrayId.length);
					for(j = 0; j < arrayId.length; j++)
					{
						// Each ID is boxed as an Integer so the Vector can carry the UINT32_ARRAY
						// value, e.g. {4, 7} becomes [4, 7].
						arraysInController.addElement(new Integer(arrayId[j]));
					}
				}
				value = new CIMValue(arraysInController, dataType);
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("MaxNumberControlled") == 0) 
			{ 
				int maxControlled;
				dataType = new CIMDataType(CIMDataType.UINT32);

				//最大可管理阵列数
				maxControlled = superTrakController.raGetChannelsPerAdapter();
				value = new CIMValue(new Integer(maxControlled), dataType);
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("diskId") == 0) 
			{ 
				Vector disksInController = null;
				int[] diskId = null;
				dataType = new CIMDataType(CIMDataType.UINT32_ARRAY);

				//
				//	get all disks managed by this adapter
				//
				diskId = superTrakController.raGetTotalDisksWrap(controllerID);

				if(diskId == null)
				{
					disksInController = new Vector(0);
				}
				else
				{
					disksInController = new Vector(diskId.length);
					for(j = 0; j < diskId.length; j++)
					{
						disksInController.addElement(new Integer(diskId[j]));
					}
				}
				value = new CIMValue(disksInController, dataType);
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("enclosureId") == 0) 
			{ 
				Vector enclosuresInController = null;
				int[] enclosureId = null;
				dataType = new CIMDataType(CIMDataType.UINT32_ARRAY);

				//获取RAID控制器管理的所有SuperTrakStack盒
				enclosureId = superTrakController.raGetTotalEnclosuresWrap(controllerID);


				if(enclosureId == null)
				{
					enclosuresInController = new Vector(0);
				}
				else
				{
					enclosuresInController = new Vector(enclosureId.length);
					for(j = 0; j < enclosureId.length; j++)
					{
						enclosuresInController.addElement(new Integer(enclosureId[j]));
					}
				}
				value = new CIMValue(enclosuresInController, dataType);
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("rebuildPriority") == 0) 
			{ 
				boolean booleanRebuild;
				// These settings are read with no controller ID, so every controller instance
				// reports the same values.
				booleanRebuild = superTrakController.raGetRebuildPriority();
				value = new CIMValue(new Boolean(booleanRebuild),  CIMDataType.getPredefinedType(CIMDataType.BOOLEAN) );
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("autoFlushFreq") == 0) 
			{ 
				byte byteFreq;
				byteFreq = superTrakController.raGetAutoFlushFreq();
				// The getter's byte is stored as UINT8.
				value = new CIMValue(new Byte(byteFreq),  CIMDataType.getPredefinedType(CIMDataType.UINT8) );
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("smartCheckEnable") == 0) 
			{ 
				boolean booleanCheckEnable;
				booleanCheckEnable = superTrakController.raGetSmartCheckEnable();

				
				value = new CIMValue(new Boolean(booleanCheckEnable),  CIMDataType.getPredefinedType(CIMDataType.BOOLEAN) );
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("hardDiskWriteCache") == 0) 
			{ 
				boolean booleanDiskWriteCache;
				booleanDiskWriteCache = superTrakController.raGetHardDiskWriteCache();

				
				value = new CIMValue(new Boolean(booleanDiskWriteCache),  CIMDataType.getPredefinedType(CIMDataType.BOOLEAN) );
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("BuzzCtrlStatus") == 0) 
			{ 
				boolean booleanBuzzStatus;
				booleanBuzzStatus = superTrakController.raGetBuzzCtrlStatus();

				
				value = new CIMValue(new Boolean(booleanBuzzStatus),  CIMDataType.getPredefinedType(CIMDataType.BOOLEAN) );
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("GBBoundaryEnabled") == 0) 
			{ 
				boolean booleanEnabled;
				booleanEnabled = superTrakController.raGetGBBoundaryEnabled();
				
				value = new CIMValue(new Boolean(booleanEnabled),  CIMDataType.getPredefinedType(CIMDataType.BOOLEAN) );
				property.setValue(value);
			}
			else if(property.getName().compareToIgnoreCase("CreateArrayInitializeEnabled") == 0) 
			{ 
				boolean booleanEnabled;
				booleanEnabled = superTrakController.raGetCreateArrayInitializeEnabled();
				
				value = new CIMValue(new Boolean(booleanEnabled),  CIMDataType.getPredefinedType(CIMDataType.BOOLEAN) );
				property.setValue(value);
			}
		}
		// The same Vector is returned after in-place updates. Properties matching no branch keep
		// whatever values they already had.
		return propertyValues;
	}
	
	/**
	 * Maps the operation to the right it needs, collects the credentials from the input arguments,
	 * and lets the configuration decide whether they grant that right.
	 */
	boolean AuthenticateUser(Vector inputArgs, String operation)
	{
		// With authentication switched off in configuration, every operation passes, including
		// unknown names, which then fall through invokeMethod with result 0.
		if(!PromiseProviderConfigure.USEAUTHENTICATE)
			return true;

		Integer rightType = null;
		if(operation.equalsIgnoreCase(OPERATION_CREATEARRAY_NAME))
		{
			rightType = PromiseProviderConfigure.RIGHT_CREATE_ARRAY;
		}
		else if(
			operation.equalsIgnoreCase(OPERATION_SETREBUILDPRIORITY_NAME) ||
			operation.equalsIgnoreCase(OPERATION_SETAUTOFLUSHFREQ_NAME) ||
			operation.equalsIgnoreCase(OPERATION_SETHARDDISKWRITECACHE_NAME) ||
			operation.equalsIgnoreCase(OPERATION_SETSMARTCHECKENABLE_NAME) ||
			operation.equalsIgnoreCase(OPERATION_SETBUZZCTRLSTATUS_NAME) ||
			operation.equalsIgnoreCase(OPERATION_SETGBBOUNDARYENABLED_NAME) ||
			operation.equalsIgnoreCase(OPERATION_SETCREATEARRAYINITIALIZEENABLED_NAME) ) 
		{
			// All seven setting operations share one right, distinct from the create and delete
			// rights.
			rightType = PromiseProviderConfigure.RIGHT_MAINTAIN_ARRAY;
		}
		else if(operation.equalsIgnoreCase(OPERATION_DELETEARRAY_NAME))
		{
			rightType = PromiseProviderConfigure.RIGHT_DELETE_ARRAY;
		}
		else
		{
			// Unknown operations are logged and refused before any credentials are read.
			PromiseProviderLog.log("AuthenticateUser: operation=" + operation);
			return false;
		}
		// get username and password
		int i;
		String username = null;
		String password = null;
		CIMValue cimvalue = null;
		CIMProperty propertyValues ;
		// A missing username or password stays null and is passed as null. When an argument
		// repeats, its last value is used.
		for ( i = 0; i < inputArgs.size(); i++) 
		{
			propertyValues = (CIMProperty)inputArgs.elementAt(i);

			if(propertyValues.getName().compareToIgnoreCase("username") == 0) 
			{ 	
				cimvalue = propertyValues.getValue();
				username = cimvalue.toString();

			}
			else if(propertyValues.getName().compareToIgnoreCase("password") == 0) 
			{ 	
				cimvalue = propertyValues.getValue();
				password = cimvalue.toString();

			}
		}

		// The final decision rests entirely on this call's result for the credentials and the
		// chosen right.
		return PromiseProviderConfigure.UserAuthorization(username, password, rightType);
	}
	
	/**
	 * Called by initialize only after the library check passes; raTerminate is its counterpart,
	 * called from cleanup.
	 */
	public native void raInitialize();
	public native void raTerminate();
}
