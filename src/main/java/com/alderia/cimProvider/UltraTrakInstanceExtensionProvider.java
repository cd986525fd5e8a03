package com.alderia.cimProvider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;

/**
 * A provider with no state: every operation does nothing, and the lookup and query methods return
 * null instead of instances or empty Vectors.
 */
class UltraTrakInstanceExtensionProvider implements InstanceProvider {

    UltraTrakInstanceExtensionProvider(){
	
    } //constructor end
    
    
    
    public void cleanup() throws CIMException
    {
    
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
     * No setup is done here, so cleanup has nothing to release.
     */
    public void initialize(CIMOMHandle ch) throws CIMException
    {
        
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
     * Returns null for every request, so callers must handle null rather than an instance.
     */
    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly) throws CIMException
    {
       
        return null;
    }//end getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly)
    
    /**
     * Both overloads return null, never an empty Vector, whatever the arguments.
     */
    public Vector enumInstances(CIMObjectPath cop,boolean deep,CIMClass cimClass,boolean localOnly)throws CIMException
    {
        return null;
    }//end enumInstances(CIMObjectPath cop,boolean deep,CIMClass cimClass,boolean localOnly)
    
    public Vector enumInstances(CIMObjectPath cop,boolean deep,CIMClass cimClass) throws CIMException
    {
       return null;
    }//end enumInstances(CIMObjectPath cop,boolean deep,CIMClass cimClass)
    
    
}//End of class definition
