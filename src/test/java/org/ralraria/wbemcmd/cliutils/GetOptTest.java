/*
 * Drives GetOpt through option strings where a trailing colon marks an option that takes an
 * argument, checking each getOpt result in turn.
 */
package org.ralraria.wbemcmd.cliutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GetOptTest {

	@Test
	public void flagsArgumentsAndNonOptions() {
		// "-ab" groups two flags; g's argument may be joined ("-gfoo") or be the next word
		// ("bar").
		GetOpt g = new GetOpt(new String[] {"-ab", "-gfoo", "-g", "bar", "word", "-", "-g"}, "abg:");
		assertEquals('a', g.getOpt());
		assertEquals('b', g.getOpt());
		assertEquals('g', g.getOpt());
		assertEquals("foo", g.getOptArg());
		assertEquals('g', g.getOpt());
		assertEquals("bar", g.getOptArg());
		// A plain word and a lone "-" come back as non-options, with the word in getOptArg.
		assertEquals(GetOpt.GETOPT_NON_OPTION, g.getOpt());
		assertEquals("word", g.getOptArg());
		assertEquals(GetOpt.GETOPT_NON_OPTION, g.getOpt());
		assertEquals("-", g.getOptArg());
		// The final "-g" has no argument left, so getOpt reports a missing value and getOptOpt
		// names 'g'.
		assertEquals(GetOpt.GETOPT_MISSING_ARG_VALUE, g.getOpt());
		assertEquals('g', g.getOptOpt());
		assertEquals(GetOpt.GETOPT_NO_MORE_OPTIONS, g.getOpt());
	}

	@Test
	public void invalidOptionAndDoubleDash() {
		// cimconfig's pattern: the leading "-:" only makes '-' an option with an argument
		GetOpt g = new GetOpt(new String[] {"-x", "--", "swallowed", "-g", "-l"}, "-:g:s:u:l");
		assertEquals(GetOpt.GETOPT_INVALID_OPTION, g.getOpt());
		assertEquals('x', g.getOptOpt());
		// "--" is returned as option '-' and takes the next word as its argument.
		assertEquals('-', g.getOpt());
		assertEquals("swallowed", g.getOptArg());
		// -g takes "-l" as its argument even though it looks like an option.
		assertEquals('g', g.getOpt());
		assertEquals("-l", g.getOptArg());
		assertEquals(GetOpt.GETOPT_NO_MORE_OPTIONS, g.getOpt());
	}
}
