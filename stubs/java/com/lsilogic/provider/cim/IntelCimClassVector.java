/*
 * Stand-in for another maker's provider library (com.lsilogic.provider.cim): the classes of
 * mofs/LSI_IntelSchema27.mof that CIMServer.main gives the LsiProvider provider qualifier.
 */
package com.lsilogic.provider.cim;

public class IntelCimClassVector {
    private String[] classNames = { "LSI_IntelRaidController", "LSI_IntelDiskDrive" };

    public int getSize() {
	return classNames.length;
    }

    public String getIntelClassName(int i) {
	return classNames[i];
    }
}
