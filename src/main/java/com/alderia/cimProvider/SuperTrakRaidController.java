/*
 * Declares native calls for adapter settings, array creation and deletion, and per-adapter counts
 * of disks, enclosures and arrays. Access goes through a single shared object that is created
 * lazily. The Wrap methods pass their calls straight through to the matching native methods.
 */
package com.alderia.cimProvider;

/** This class handles the array management functionality for the provider */
class SuperTrakRaidController {

    public native int raCreateArray(String arrayName, int raidType, int[] idList, int stripeSize);

    public native int raSuperTrakDeleteArray(int adapterId);

    public native int raGetChannelsPerAdapter();

    /**
     * The private constructor means the only way to get an instance is GetRaidController.
     */
    private SuperTrakRaidController() {
    }

    public native boolean raGetRebuildPriority();

    public native int raSetRebuildPriority(boolean rebuildPriority);

    public native byte raGetAutoFlushFreq();

    public native int raSetAutoFlushFreq(byte timeInterval);

    public native boolean raGetSmartCheckEnable();

    public native int raSetSmartCheckEnable(boolean smartCheckEnable);

    public native boolean raGetHardDiskWriteCache();

    public native int raSetHardDiskWriteCache(boolean diskWriteCacheEnable);

    public native boolean raGetBuzzCtrlStatus();

    public native boolean raGetGBBoundaryEnabled();

    public native boolean raGetCreateArrayInitializeEnabled();

    public native int raSetBuzzCtrlStatus(boolean buzzerStatus);

    public native int raSetGBBoundaryEnabled(boolean gbBoundaryEnable);

    public native int raSetCreateArrayInitializeEnabled(boolean createArrayInitializeEnable);

    public native int[] raGetNumberOfAdapters();

    public native int[] raGetTotalDisks(int adapterID);

    public native int[] raGetTotalEnclosures(int adapterID);

    public native int[] raGetTotalArrays(int adapterID);

    /**
     * Creates the shared controller on the first call, and every later call returns that same
     * object.
     */
    public static SuperTrakRaidController GetRaidController() {
        if (m_superTrakController == null) {
            m_superTrakController = new SuperTrakRaidController();
        }
        return m_superTrakController;
    }

    private static SuperTrakRaidController m_superTrakController = null;

    /**
     * Each Wrap method returns the native result exactly as it is, including a null array if the
     * native call returns one.
     */
    public int[] raGetNumberOfAdaptersWrap() {
        return raGetNumberOfAdapters();
    }

    public int[] raGetTotalDisksWrap(int adapterId) {
        return raGetTotalDisks(adapterId);
    }

    public int[] raGetTotalEnclosuresWrap(int adapterId) {
        return raGetTotalEnclosures(adapterId);
    }

    public int[] raGetTotalArraysWrap(int adapterId) {
        return raGetTotalArrays(adapterId);
    }
}
