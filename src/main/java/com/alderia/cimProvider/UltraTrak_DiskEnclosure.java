/*
 * Declares native reads of the enclosure state for one controller, covering voltages,
 * temperatures, fans, attached disks and battery. Two wrappers pass their native results through
 * unchanged, and one method turns the controller's hardware type into a display name.
 */
package com.alderia.cimProvider;

// Native access to the enclosure data of the UltraTrak controller
class UltraTrak_DiskEnclosure {
    public UltraTrak_DiskEnclosure() {
    }

    /**
     * Like every call here, this one takes the controller number as a char, as the native API
     * expects.
     */
    public native int raGetAllEnclosures(char controllerID);

    public native int raGetEnclosureType(int enclosureId, char controllerID);

    public native int raGetFiveVolts(int enclosureId, char controllerID);

    public native int raGetTwelveVolts(int enclosureId, char controllerID);

    public native float raGetTemperature1(int enclosureId, char controllerID);

    public native float raGetTemperature2(int enclosureId, char controllerID);

    public native float raGetTemperature3(int enclosureId, char controllerID);

    public native int raGetTotalFans(char controllerID);

    public native int raGetFanSpeed(int Id, char controllerID);

    public native int[] raGetDisks(int Id, char controllerID);

    public native int[] raGetFans(int Id, char controllerID);

    /**
     * Returns the native array as is, including null.
     */
    public int[] raGetDisksWrap(int Id, char controllerID) {
        return raGetDisks(Id, controllerID);
    }

    public int[] raGetFansWrap(int Id, char controllerID) {
        return raGetFans(Id, controllerID);
    }

    public native int raGetBatteryCapacity(char controllerID);

    public native int raGetBatteryVoltage(char controllerID);

    public native String raGetBatterySerialNumber(char controllerID);

    // New API for SONOMA
    public native int[] raGetSONOMAEnclosureVoltages(char controllerID);

    public native int[] raGetSONOMAEnclosureTemperatures(char controllerID);

    public native int[] raGetSONOMAEnclosureFansRPM(char controllerID);

    public native SONOMABattery raGetSONOMAEnclosureBattery(char controllerID);

    // Maps the controller hardware type to a product name
    public String GetEnclosureTypeString(int Id, int controllerID) {

        // A new controller object is built on every call; only its hardware type, narrowed to
        // short, decides the name, and Id has no effect on the result.
        short hardwareVersion = (short) new UltraTrakRaidController()
                .raGetHardwareType((char) controllerID);
        String enclosureType = "";
        // Only codes 4 to 10 have names of their own; any other code falls through to default.
        switch (hardwareVersion) {
        case 4:
            enclosureType = "UltraTrak SX4000";
            break;
        case 5:
            enclosureType = "UltraTrak SX8000";
            break;
        case 6:
            enclosureType = "UltraTrak RM4000";
            break;
        case 7:
            enclosureType = "UltraTrak RM8000";
            break;
        case 8:
            enclosureType = "UltraTrak RM15000";
            break;
        case 9:
            enclosureType = "VTrak 15100";
            break;
        case 10:
            enclosureType = "VTrak 15200";
            break;
        default:
            // Generic name used for any hardware code the switch does not list.
            enclosureType = "Promise Product";
        }
        return enclosureType;
    }
}
