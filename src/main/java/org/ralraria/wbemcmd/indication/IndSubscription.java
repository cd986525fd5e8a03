package org.ralraria.wbemcmd.indication;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.ProviderCIMOMHandle;

/**
 * The subscription of a CIM_IndicationSubscription instance: finds the active handler of the
 * handler path, and the active filter of the filter path or makes and activates it.
 */
class IndSubscription extends IndicationSubscription
{
	IndSubscription(ProviderCIMOMHandle ch, CIMInstance sub, CIMObjectPath fcop, CIMInstance fci,
			CIMObjectPath hcop, CIMInstance hci) throws CIMException
	{
		// Handlers live in memory only, so after a restart a stored subscription may have none.
		handler = (IndicationHandler) IndicationProcessor.handlrHt.get(hcop.toString());
		if (handler == null && !IndicationProcessor.inRestartMode())
			throw new CIMException("Handler not active: " + hcop);

		filter = (IndicationFilter) IndFilter.locateIndFilter(fcop);
		if (filter == null) {
			filter = new IndicationFilter(fcop, fci);
			IndicationProcessor.activateFilter(filter);
			filter.key = IndHandler.normalizePathToString("if", fcop);
			IndFilter.filterHt.put(filter.key, filter);
		}
		filter.addSubscription(this);
		if (handler != null)
			handler.sbr.addElement(this);
	}

	/**
	 * Detaches the subscription; a filter left without subscriptions is deactivated.
	 */
	void remove()
	{
		if (filter != null) {
			filter.remSubscription(this);
			if (filter.sbr.size() == 0)
				filter.drop();
		}
		if (handler != null)
			handler.sbr.removeElement(this);
	}
}
