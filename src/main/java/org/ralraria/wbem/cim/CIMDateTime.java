/*
 * Holds a CIM datetime as its text, either built from the clock and default time zone or taken as
 * given; equality and hashing both use that text.
 */
package org.ralraria.wbem.cim;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A CIM datetime in its text form yyyymmddhhmmss.mmmmmmsutc, e.g. 20240131120000.000000+060.
 */
public class CIMDateTime implements java.io.Serializable {

	private static final long serialVersionUID = 3005L;

	String dateTime;

	/**
	 * The current time.
	 */
	public CIMDateTime() {
		Date now = new Date();
		int offset = TimeZone.getDefault().getOffset(now.getTime()) / 60000;
		// Pads the minute offset to three digits, so +60 minutes gives 1060, cut to "060".
		String utc = String.valueOf(1000 + Math.abs(offset)).substring(1);
		// Milliseconds plus "000" fill the six fractional digits.
		dateTime = new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(now) + "000"
			+ (offset < 0 ? "-" : "+") + utc;
	}

	public CIMDateTime(String _dateTime) {
		dateTime = _dateTime;
	}

	public String toString() {
		return dateTime;
	}

	public boolean equals(Object o) {
		return o instanceof CIMDateTime && dateTime.equals(o.toString());
	}

	public int hashCode() {
		return dateTime.hashCode();
	}
}
