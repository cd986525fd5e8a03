/*
 * Builds CIM instances describing disk enclosures and their fans from values read through native
 * hardware calls. Both enumInstances and getInstance create blank instances from the requested
 * class and pass each instance's property vector to SetPropertyValues. That method queries the
 * native layer for one id and fills the properties whose names it recognises. initialize must run
 * native setup and start the event manager thread, and cleanup runs the native teardown. Create,
 * set, delete and query requests do nothing or return null, and the static block loads the JNI
 * library as soon as the class is loaded.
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

public class SuperSwap_DiskEnclosure_Provider implements InstanceProvider {

    /**
     * Selectors passed to SetPropertyValues to choose between the enclosure and the fan property
     * sets.
     */
    private static final int ENCLOSURECLASS = 0;
    private static final int FANCLASS = 1;
    /**
     * Values written to the Status property: 0 means functional and 1 means bad, for both fans and
     * enclosures.
     */
    private static final int STATUSFANFUNCTIONAL = 0;
    private static final int STATUSFANBAD = 1;
    private static final int STATUSENCLOSUREFUNCTIONAL = 0;
    private static final int STATUSENCLOSUREBAD = 1;

    @Override
    public void cleanup() throws CIMException {
        // Native teardown that pairs with the raInitialize call made in initialize.
        this.raTerminate();

    }

    public void deleteInstance(CIMObjectPath cop) throws CIMException {
        // This Enclosure class does not support deleting instances.
    }

    public Vector execQuery(CIMObjectPath op, String queryStatement, int ql, CIMClass cimClass) throws CIMException {
        // This Enclosure class does not execute queries.
        return null;
    }

    @Override
    public void initialize(CIMOMHandle ch) throws CIMException {
        // Native setup runs first, and only after it returns is the shared event manager fetched
        // and its thread started.
        this.raInitialize();
        manager = SuperTrak_Event_Manager.getArrayEventManager();
        manager.StartThread();
    }

    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
        // This Enclosure class does not support creating instances.
        return null;
    }

    public void setInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
        // This Enclosure class does not support setting instances.
    }

    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly) throws CIMException {

        // If the path has no DeviceID key, this blank instance is returned without any properties
        // filled in.
        CIMInstance instance = cimClass.newInstance();
        String id = null;
        Vector keys = cop.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty cp = (CIMProperty) keys.elementAt(i);
            // DeviceID should be the key property.
            if (cp.getName().compareToIgnoreCase("DeviceID") == 0) {
                CIMValue cv = cp.getValue();
                // The key value is cast to String and then parsed as a decimal int. For example,
                // "3" gives id 3, while text that is not numeric makes Integer.parseInt throw
                // NumberFormatException.
                id = (String) cv.getValue();
                Vector pv = instance.getProperties();
                // The object name is compared without regard to case. Any name other than the fan
                // class, including unknown names, is filled as an enclosure.
                if (("Promise_SuperSwapFan").compareToIgnoreCase(cop.getObjectName()) == 0) {
                    pv = SetPropertyValues(pv, Integer.parseInt(id), FANCLASS);
                } else {
                    pv = SetPropertyValues(pv, Integer.parseInt(id), ENCLOSURECLASS);
                }
                instance.setProperties(pv);
                // Only the first DeviceID key is used.
                break;
            }
        }
        return instance;
    }

    /**
     * Retrieve all the Enclosure for the local system.
     * 
     * @param cop The object path of the class to be enumerated.
     * @param deep
     * @param cimClass The cimClass of the objects to be enumerated.
     * @param localOnly Indicates if only the local instance attributes are
     *    requested.
     * @return Vector containing all the Enclosure for the local system.
     */
    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly)
            throws CIMException {
        Vector enclosures = new Vector(0);
        SuperSwap_DiskEnclosure superswapDiskEnclosure = new SuperSwap_DiskEnclosure();

        // Fans are requested
        if (("Promise_SuperSwapFan").compareToIgnoreCase(cop.getObjectName()) == 0) {
            int[] fanTotal = superswapDiskEnclosure.raGetAllEnclosuresWrap();
            // If the native call returns null, an empty vector is returned in place of fan
            // instances.
            if (fanTotal == null) {
                return new Vector();
            }
            for (int i = 0; i < fanTotal.length; i++) {
                CIMInstance instance = cimClass.newInstance();
                Vector properties = SetPropertyValues(instance.getProperties(), fanTotal[i], FANCLASS);
                instance.setProperties(properties);
                enclosures.addElement(instance);
            }
        }

        // Enclosures are requested
        if (("Promise_SuperSwapEnclosure").compareToIgnoreCase(cop.getObjectName()) == 0) {
            // Any exception, including one caused by a null array, discards instances already
            // built and returns an empty vector.
            try {
                int[] enclosureTotal = superswapDiskEnclosure.raGetAllEnclosuresWrap();
                for (int i = 0; i < enclosureTotal.length; i++) {
                    CIMInstance instance = cimClass.newInstance();
                    Vector properties = SetPropertyValues(instance.getProperties(), enclosureTotal[i],
                            ENCLOSURECLASS);
                    instance.setProperties(properties);
                    enclosures.addElement(instance);
                }
            } catch (Exception e) {
                return new Vector();
            }
        }
        return enclosures;
    }

    @Override
    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass) throws CIMException {
        // This overload without localOnly always returns null.
        return null;
    }

    static {
        // Runs once when the class is loaded, so that the native methods declared here and used by
        // the helper classes can be resolved.
        System.loadLibrary("SuperTrakJNI");
    }

    public native void raInitialize();

    public native void raTerminate();

    /**
     * Holds the array passed to SetArrayValue.
     */
    private int[] m_diskValue = null;

    /**
     * Set in initialize, where its thread is started.
     */
    private SuperTrak_Event_Manager manager;

    private void SetArrayValue(int[] diskValue) {
        m_diskValue = diskValue;
    }

    /**
     * Function to iterate through all the given properties. It then assigns the
     * correct values for each property of the given property class
     * 
     * @param pv - the properties to fill in
     * @param id - the enclosure or fan id
     * @param className - ENCLOSURECLASS or FANCLASS
     * @return Vector - the filled in properties
     */
    private Vector SetPropertyValues(Vector pv, int id, int className) {
        SuperSwap_DiskEnclosure superswapDiskEnclosure = new SuperSwap_DiskEnclosure();

        CIMValue cv = null;
        int status;

        SuperTrak_DiskDrive superTrakDisk = new SuperTrak_DiskDrive();
        // The name is the native channel number plus one. For example, channel 0 gives
        // "Enclosure1" for an enclosure or "Fan1" for a fan.
        String enclosureName = String.valueOf(superTrakDisk.raGetChannelNumber(id) + 1);
        if (className == ENCLOSURECLASS) {
            enclosureName = "Enclosure".concat(String.valueOf(enclosureName));
        } else {
            enclosureName = "Fan".concat(String.valueOf(enclosureName));
        }
        String hostName = PromiseProviderConfigure.HOSTNAME;
        int fanSpeed = -1;
        if (className == FANCLASS) {
            fanSpeed = superswapDiskEnclosure.raGetFanSpeed(id);
            // Speeds below 2000 count as bad. For example, 1999 gives status 1, and 2000 gives
            // status 0.
            if (fanSpeed < 2000) {
                status = STATUSFANBAD;
            } else {
                status = STATUSFANFUNCTIONAL;
            }
            // Loop through all the properties
            for (int pc = 0; pc < pv.size(); pc++) {

                CIMProperty cp = (CIMProperty) pv.elementAt(pc);
                cp.getType();

                if (cp.getName().compareToIgnoreCase("DeviceID") == 0) {
                    cv = new CIMValue(new UnsignedInt32(id), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("Status") == 0) {
                    cv = new CIMValue(new UnsignedInt32(status), CIMDataType.getPredefinedType(CIMDataType.SINT32));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("CreationClassName") == 0) {
                    cv = new CIMValue("Promise_SuperSwapFan");
                    cp.setValue(cv);
                    continue;
                } else if(cp.getName().compareToIgnoreCase("SystemCreationClassName") == 0) {
                    cv = new CIMValue(String.valueOf(hostName).concat(
                            ".Promise_SuperSwapFan"));
                    cp.setValue(cv);
                    continue;
                } else if(cp.getName().compareToIgnoreCase("SystemName") == 0) {
                    cv = new CIMValue(hostName);
                    cp.setValue(cv);
                    continue;
                } else if(cp.getName().compareToIgnoreCase("FanRPM") == 0) {
                    cv = new CIMValue(new UnsignedInt32(fanSpeed), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                    cp.setValue(cv);
                    continue;
                } else if(cp.getName().compareToIgnoreCase("Name") == 0) {
                    cv = new CIMValue(enclosureName);
                    cp.setValue(cv);
                    continue;
                }
            } // end of for loop

        } else if (className == ENCLOSURECLASS) {
            Vector fanInArray = null;
            int[] fans = null;

            String enclosureTypeString;
            float temperature;
            float fTemperature;
            float cTemperature;
            float fiveVolt;
            float twelveVolt;
            Float fTempature;
            Float cTempature;
            Float vol5;
            Float vol12;

            fans = superswapDiskEnclosure.raGetFansWrap(id);
            
            
            // A null fan list becomes an empty vector, so FanId is still set, to an empty array.
            if (fans != null) {
                fanInArray = new Vector(fans.length);
                for (int i = 0; i < fans.length; ++i) {
                    fanInArray.addElement(new Integer(fans[i]));
                }

            } else {
                fanInArray = new Vector(0);
            }

            Vector diskInArray = null;
            int[] disks = null;

            // If the native call returns null, reading disks.length throws, and the catch below
            // leaves DiskId as an empty array.
            try {
                disks = superswapDiskEnclosure.raGetDisksWrap(id);
                
                diskInArray = new Vector(disks.length);
                for (int i = 0; i < disks.length; ++i) {
                    diskInArray.addElement(new Integer(disks[i]));
                }

            } catch (Exception e) {
                // No disks available.
                diskInArray = new Vector(0);
            }

            enclosureTypeString = superswapDiskEnclosure.GetEnclosureTypeString(id);

            temperature = superswapDiskEnclosure.raGetTemperature(id);
            // The Celsius value is half of the raw native reading. For example, a raw value of 75
            // gives 37.5.
            cTemperature = temperature / 2;
            // The Fahrenheit value is truncated to one decimal place. For example, 37.5 C gives
            // 1.8*37.5+32 = 99.5, then 995 after multiplying by 10, then 99.5.
            fTemperature = (long)((1.8f * cTemperature + 32) * 10) / 10.0f;
            cTempature = new Float(cTemperature);
            fTempature = new Float(fTemperature);
            fiveVolt = superswapDiskEnclosure.raGetFiveVolts(id);
            // The raw reading is divided by 1000 and then truncated to two decimal places. For
            // example, 5123 gives 5.123, then 512, then 5.12.
            fiveVolt = (fiveVolt / 1000);
            fiveVolt = ((long)(fiveVolt * 100)) / 100.0f;

            vol5 = new Float(fiveVolt);
            twelveVolt = superswapDiskEnclosure.raGetTwelveVolts(id);
            twelveVolt = (twelveVolt / 1000);
            twelveVolt = ((long)(twelveVolt * 100))/100.0f;
            
            vol12 = new Float(twelveVolt);
            
            // A reading is out of range if 12V falls outside 11.04 to 12.96, 5V falls outside 4.75
            // to 5.25, or Celsius is above 52. Values exactly on these limits still count as
            // functional.
            if ((twelveVolt > 12.96) || (twelveVolt < 11.04)
                    || (fiveVolt > 5.25) || (fiveVolt < 4.75) || (cTemperature > 52)) {
                status = STATUSENCLOSUREBAD;
            } else {
                status = STATUSENCLOSUREFUNCTIONAL;
            }

            // Loop through all the properties
            for (int pc = 0; pc < pv.size(); pc++) {

                CIMProperty cp = (CIMProperty) pv.elementAt(pc);
                cp.getType();

                if (cp.getName().compareToIgnoreCase("DeviceID") == 0) {
                    cv = new CIMValue(new UnsignedInt32(id), CIMDataType.getPredefinedType(CIMDataType.UINT32));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("FanId") == 0) {
                    // FanId and DiskId are set from vectors of Integer that are typed as uint32
                    // arrays.
                    cv = new CIMValue(fanInArray, CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("DiskId") == 0) {
                    cv = new CIMValue(diskInArray, CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("EnclosureType") == 0) {
                    cv = new CIMValue(enclosureTypeString);
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("FarenheitTemp") == 0) {
                    cv = new CIMValue(fTempature, CIMDataType.getPredefinedType(CIMDataType.REAL32));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("CelsiusTemp") == 0) {
                    cv = new CIMValue(cTempature, CIMDataType.getPredefinedType(CIMDataType.REAL32));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("PowerStatus5V") == 0) {
                    cv = new CIMValue(vol5, CIMDataType.getPredefinedType(CIMDataType.REAL32));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("PowerStatus12V") == 0) {
                    cv = new CIMValue(vol12, CIMDataType.getPredefinedType(CIMDataType.REAL32));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("Status") == 0) {
                    cv = new CIMValue(new UnsignedInt32(status), 
                    		CIMDataType.getPredefinedType(CIMDataType.SINT32));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("CreationClassName") == 0) {
                    cv = new CIMValue("Promise_SuperSwapEnclosure");
                    cp.setValue(cv);
                    continue;
                } else if(cp.getName().compareToIgnoreCase("SystemCreationClassName") == 0) {
                    cv = new CIMValue(String.valueOf(hostName).concat(
                            ".Promise_SuperSwapEnclosure"));
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("SystemName") == 0) {
                    cv = new CIMValue(hostName);
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("Tag") == 0) {
                    cv = new CIMValue("SuperSwapChassis");
                    cp.setValue(cv);
                    continue;
                } else if (cp.getName().compareToIgnoreCase("Name") == 0) {
                	cv = new CIMValue(enclosureName);
                    cp.setValue(cv);
                }
            }
        }
        // The same vector that was passed in is returned, with its matched properties set through
        // setValue.
        return pv;
    }
}
