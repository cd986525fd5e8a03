/*
 * Checks CIMConfigCommand's command-line validation and its execute status before and after
 * setCommand. Also checks that ConfigFile matches names regardless of case and writes only its own
 * file.
 */
package org.ralraria.wbemcmd.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbemcmd.cliutils.CommandFormatException;
import org.ralraria.wbemcmd.cliutils.InvalidOptionArgumentException;
import org.ralraria.wbemcmd.cliutils.InvalidOptionException;
import org.ralraria.wbemcmd.cliutils.MissingOptionArgumentException;
import org.ralraria.wbemcmd.cliutils.UnexpectedArgumentException;
import org.ralraria.wbemcmd.cliutils.UnexpectedOptionException;

public class CIMConfigCommandTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Passes only if setCommand throws exactly the expected exception class; a subclass fails the
	 * equality check. The message is compared only when it is non-null.
	 */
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
		// Two actions in one command line (-g with -l, -s with -u) are refused.
		refused(UnexpectedOptionException.class, null, "-g", "a", "-l");
		refused(UnexpectedOptionException.class, null, "-s", "a=1", "-u", "a");
		refused(UnexpectedArgumentException.class, null, "-l", "word");
		refused(InvalidOptionException.class, "option \"-x\" is not valid for this command", "-x");
		refused(MissingOptionArgumentException.class, null, "-g");
		// -s needs name=value, while -g and -u take a bare name, so "a=b" is refused for them.
		refused(InvalidOptionArgumentException.class, "argument \"a\" is not valid for option \"-s\"", "-s", "a");
		refused(InvalidOptionArgumentException.class, null, "-g", "a=b");
		refused(InvalidOptionArgumentException.class, null, "-u", "a=b");
	}

	@Test
	public void noOptionListsAndUnparsedCommandFails() throws Exception {
		StringWriter out = new StringWriter();
		PrintWriter w = new PrintWriter(out, true);
		CIMConfigCommand c = new CIMConfigCommand();
		// Before setCommand has parsed anything, execute returns 1; with no options it lists the
		// properties and returns 0.
		assertEquals(1, c.execute(w, w));
		c.setCommand(new String[0]);
		assertEquals(0, c.execute(w, w));
		assertEquals(true, out.toString().contains("-- listing properties --"));
	}

	@Test
	public void configFileNamesInAnyCaseAndItsOwnFile() throws Exception {
		File a = tmp.newFile("a.properties");
		File b = tmp.newFile("b.properties");
		try (FileWriter w = new FileWriter(a)) {
			w.write("maxThreadCounter=12\n");
		}
		ConfigFile first = new ConfigFile(a.getPath());
		first.load();
		// "maxThreadCounter" was written in mixed case but is found under either spelling.
		assertEquals("12", first.getProperty("MAXTHREADCOUNTER"));
		assertEquals("12", first.getProperty("maxThreadCounter"));

		// a second ConfigFile on another file leaves the first one's file alone
		new ConfigFile(b.getPath());
		first.setProperty("trace", "3");
		first.save();
		// The saved name is written in upper case: "trace" becomes TRACE=3.
		assertEquals(true, new String(Files.readAllBytes(a.toPath())).contains("TRACE=3"));
		assertEquals(0, b.length());
	}
}
