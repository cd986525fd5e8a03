/*
 * Data holder pairing a count with each array: volts, temperatures and fan status.
 */
package com.alderia.cimProvider;

public class SONOMAEnclosure {

	int numofvolts;
	int[] volts;

	int numoftemps;
	int[] temperature;

	int numoffans;
	int[] fanstatus;
}
