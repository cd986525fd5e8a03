package org.ralraria.wbemcmd.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.ralraria.wbemcmd.cliutils.CommandFormatException;
import org.ralraria.wbemcmd.cliutils.InvalidOptionArgumentException;
import org.ralraria.wbemcmd.cliutils.InvalidOptionException;
import org.ralraria.wbemcmd.cliutils.MissingOptionArgumentException;
import org.ralraria.wbemcmd.cliutils.UnexpectedArgumentException;
import org.ralraria.wbemcmd.cliutils.UnexpectedOptionException;

public class CIMConfigCommandTest {

	private static void refused(Class expected, String message, String... args) {
		try {
			new CIMConfigCommand().setCommand(args);
			fail("accepted " + String.join(" ", args));
		} catch (CommandFormatException e) {
			assertEquals(expected, e.getClass());
			if (message != null)
				assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void refusedCommandLines() {
		refused(UnexpectedOptionException.class, null, "-g", "a", "-l");
		refused(UnexpectedOptionException.class, null, "-s", "a=1", "-u", "a");
		refused(UnexpectedArgumentException.class, null, "-l", "word");
		refused(InvalidOptionException.class, "option \"-x\" is not valid for this command", "-x");
		refused(MissingOptionArgumentException.class, null, "-g");
		refused(InvalidOptionArgumentException.class, "argument \"a\" is not valid for option \"-s\"", "-s", "a");
		refused(InvalidOptionArgumentException.class, null, "-g", "a=b");
		refused(InvalidOptionArgumentException.class, null, "-u", "a=b");
	}

	@Test
	public void noOptionListsAndUnparsedCommandFails() throws Exception {
		StringWriter out = new StringWriter();
		PrintWriter w = new PrintWriter(out, true);
		CIMConfigCommand c = new CIMConfigCommand();
		assertEquals(1, c.execute(w, w));
		c.setCommand(new String[0]);
		assertEquals(0, c.execute(w, w));
		assertEquals(true, out.toString().contains("-- listing properties --"));
	}
}
