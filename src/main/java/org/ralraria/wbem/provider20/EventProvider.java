package org.ralraria.wbem.provider20;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.provider.CIMProvider;
import org.ralraria.wbemcmd.query.SelectExp;

/**
 * A provider that raises indications of its classes itself. The object manager asks it before
 * a filter naming one of its classes is activated.
 */
public interface EventProvider extends CIMProvider {

	/**
	 * true when the object manager would have to poll for these events.
	 */
	public boolean mustPoll(SelectExp filter, String eventType, CIMObjectPath classPath)
		throws CIMException;

	public void authorizeFilter(SelectExp filter, String eventType, CIMObjectPath classPath,
		String owner) throws CIMException;

	public void activateFilter(SelectExp filter, String eventType, CIMObjectPath classPath,
		boolean firstActivation) throws CIMException;
}
