/*
 * Data holder with a battery count, a status array and gauge fields as char values.
 */
package com.alderia.cimProvider;

class SONOMABattery {

	int battery_cnt;

	short[] battery_op_status;
	char battery_gg_voltage;
	char battery_gg_cyclecount;
	char battery_gg_RemainingCapacity;
	char battery_gg_temperature;
	char battery_gg_current;
	char battery_gg_bit_status;
}
