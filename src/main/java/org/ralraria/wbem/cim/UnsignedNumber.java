package org.ralraria.wbem.cim;

/**
 * Base of the UnsignedInt classes: the value is held in a long and printed in decimal, so it
 * can be parsed back from toString().
 */
abstract class UnsignedNumber extends Number {

	private static final long serialVersionUID = 3010L;

	long value;

	/**
	 * The value is cut to the bits of the type, so a negative Java number reads as unsigned.
	 */
	UnsignedNumber(long _value, long mask) {
		value = _value & mask;
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public double doubleValue() {
		return value >= 0 ? value : Double.parseDouble(toString());
	}

	public String toString() {
		return Long.toUnsignedString(value);
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((UnsignedNumber) o).value == value;
	}

	public int hashCode() {
		return Long.hashCode(value);
	}
}
