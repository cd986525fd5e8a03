package org.ralraria.wbemcmd.cimom;

/**
 * The features a CIM server advertises: its validation mode and its functional groups.
 */
public class CIMFeatures {
    public String cimValidation;
    public boolean basicread;
    public boolean basicwrite;
    public boolean schemamanipulation;
    public boolean instancemanipulation;
    public boolean qualifierdeclaration;
    public boolean associationtraversal;
    public boolean queryexecution;

    public CIMFeatures() {
    }
}
