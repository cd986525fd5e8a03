package org.ralraria.wbem.client;

import java.util.HashSet;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.provider.InstanceProvider;
import org.ralraria.wbem.provider20.EventProvider;
import org.ralraria.wbemcmd.indication.IndicationProcessor;

/**
 * The handle the object manager gives to its own internal services.
 */
public interface ProviderCIMOMHandle extends CIMOMHandle {

	/**
	 * The provider that reads and writes the stored instances of the name space.
	 */
	public InstanceProvider getInternalProvider();

	/**
	 * The lower-case names of every class derived from the class.
	 */
	public HashSet getChildClassNames(String className) throws CIMException;

	/**
	 * The object manager tells the processor of every instance and class created, modified or
	 * deleted, until disableLifeCycleIndications.
	 */
	public void enableLifeCycleIndications(IndicationProcessor ip);

	public void disableLifeCycleIndications();

	/**
	 * The provider that raises the indications of the class (lower-case name).
	 */
	public EventProvider getEventProvider(String className);
}
