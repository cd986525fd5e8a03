/*
 * Stand-in for another maker's provider library (com.lsilogic.provider.cim): the classes of
 * mofs/LSI_Schema27.mof that CIMServer.main gives the LsiProvider provider qualifier.
 */
package com.lsilogic.provider.cim;

public class LsiClassVector {
    private String[] classNames = { "LSI_HBAController", "LSI_HBAPort",
	"LSI_HBADisk", "LSI_HBAControllerPort" };

    public int getSize() {
	return classNames.length;
    }

    public String getClassName(int i) {
	return classNames[i];
    }
}
