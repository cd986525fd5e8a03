package org.ralraria.wbemcmd.indication;

/**
 * Joins one filter to one handler; either side is set to null when it goes away first.
 */
class IndicationSubscription
{
	IndicationFilter filter = null;
	IndicationHandler handler = null;

	IndicationHandler getHandler()
	{
		return handler;
	}

	void removeFilter()
	{
		filter = null;
	}

	void removeHandler()
	{
		handler = null;
	}
}
