/*
 * Holds a CIM uint64 in all 64 bits of a long, printed as unsigned, so -1 reads as
 * 18446744073709551615.
 */
package org.ralraria.wbem.cim;

public class UnsignedInt64 extends UnsignedNumber {

	private static final long serialVersionUID = 306464L;

	public UnsignedInt64(long value) {
		super(value, -1L);
	}

	public UnsignedInt64(String value) {
		super(Long.parseUnsignedLong(value), -1L);
	}
}
