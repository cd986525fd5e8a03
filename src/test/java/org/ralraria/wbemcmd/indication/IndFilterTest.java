/*
 * Checks IndicationFilter against indications built in memory, with no server involved. filter()
 * stores a query in the Query property of a CIM_IndicationFilter instance and builds the filter
 * from it. disk() builds a T_Disk source instance, and indication() wraps a source and an optional
 * previous instance into an indication. matches() chains these three, so each WHERE clause is
 * judged against the same disk: N 5, S "abc", B true. The query is parsed inside the
 * IndicationFilter constructor, so a malformed query fails in filter() with CIMException before
 * doFilter, genResult or getCandClasses is ever called.
 */
package org.ralraria.wbemcmd.indication;

import static org.junit.Assert.*;

import org.junit.Test;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt64;

/** The filter language: select lists, WHERE operators, ISA and the previous instance. */
public class IndFilterTest {

    /**
     * The constructor receives both a path and the filter instance holding Query, so any parse
     * error is thrown from this call.
     */
    static IndicationFilter filter(String query) throws CIMException {
        CIMInstance fi = new CIMInstance("CIM_IndicationFilter");
        fi.setProperty("Query", new CIMValue(query));
        return new IndicationFilter(new CIMObjectPath("CIM_IndicationFilter"), fi);
    }

    /**
     * Only N, S and B vary between calls; U is always an unsigned 64-bit 7 and R is always 1.5. N
     * is a Long tagged SINT32, so a literal such as 5 is compared with a signed value here and
     * with an unsigned one through U.
     */
    static CIMInstance disk(long n, String s, boolean b) {
        CIMInstance ci = new CIMInstance("T_Disk");
        ci.setProperty("N", new CIMValue(Long.valueOf(n), new CIMDataType(CIMDataType.SINT32)));
        ci.setProperty("S", new CIMValue(s));
        ci.setProperty("B", new CIMValue(Boolean.valueOf(b)));
        ci.setProperty("U", new CIMValue(new UnsignedInt64("7")));
        ci.setProperty("R", new CIMValue(Double.valueOf(1.5)));
        return ci;
    }

    /**
     * A null prev gives a CIM_InstCreation with SourceInstance only; otherwise the indication is a
     * CIM_InstModification that also carries PreviousInstance. Both embedded values use type code
     * 42 as written.
     */
    static CIMInstance indication(CIMInstance src, CIMInstance prev) {
        CIMInstance ind = new CIMInstance(prev == null ? "CIM_InstCreation" : "CIM_InstModification");
        ind.setProperty("SourceInstance", new CIMValue(src, new CIMDataType(42)));
        if (prev != null)
            ind.setProperty("PreviousInstance", new CIMValue(prev, new CIMDataType(42)));
        return ind;
    }

    /**
     * The indication never has a previous instance, so any previousinstance operand in the clause
     * sees nothing.
     */
    static boolean matches(String where) throws CIMException {
        return filter("select * from cim_instcreation where " + where).doFilter(indication(disk(5, "abc", true), null));
    }

    @Test public void selectLists() throws CIMException {
        CIMInstance src = disk(5, "abc", true), prev = disk(4, "abc", true);
        IndicationFilter all = filter("SELECT * FROM CIM_InstCreation WHERE SourceInstance ISA T_Disk");
        // The test pins the kind codes: a creation query yields indType 8, modification 10 and
        // deletion 9; the class keywords match in any case.
        assertEquals(8, all.indType);
        // With select *, genResult hands back the very instance it was given.
        assertSame(src, all.genResult(src, "sourceinstance"));

        IndicationFilter some = filter("select sourceinstance.N, sourceinstance.S, previousinstance.N"
                                       + " from cim_instmodification where sourceinstance isa T_Disk");
        assertEquals(10, some.indType);
        // The projection keeps N and S of the source, so the result has two properties and B is
        // absent; for previousinstance only N is selected, giving one property.
        CIMInstance p = some.genResult(src, "sourceinstance");
        assertEquals(2, p.getProperties().size());
        assertEquals("abc", p.getProperty("S").getValue().getValue());
        assertNull(p.getProperty("B"));
        assertEquals(1, some.genResult(prev, "previousinstance").getProperties().size());
        assertEquals(9, filter("select sourceinstance.N from cim_instdeletion where sourceinstance isa T_Disk").indType);
        // A deletion query that selects nothing from previousinstance yields null for it, not an
        // empty instance.
        assertNull(filter("select sourceinstance.N from cim_instdeletion where sourceinstance isa T_Disk")
                   .genResult(prev, "previousinstance"));
        // The candidate classes are the ISA targets, listed in the order they appear in the query.
        assertEquals(java.util.Arrays.asList("T_Disk", "T_Fan"), java.util.Collections.list(
            filter("select * from cim_instcreation where sourceinstance isa T_Disk or sourceinstance isa T_Fan").getCandClasses()));

        // Each query must be refused: no WHERE, an unknown indication class, no SELECT, no FROM,
        // ISA without a class, a prefix other than sourceinstance or previousinstance, a doubled
        // operator, an unclosed bracket, and a trailing token.
        for (String bad : new String[] { "select * from cim_instcreation", "select * from cim_other where sourceinstance isa X",
                                         "from cim_instcreation where sourceinstance isa X", "select * cim_instcreation",
                                         "select * from cim_instcreation where sourceinstance isa",
                                         "select * from cim_instcreation where other.N = 1",
                                         "select * from cim_instcreation where sourceinstance.N = = 1",
                                         "select * from cim_instcreation where (sourceinstance.N = 1",
                                         "select * from cim_instcreation where sourceinstance.N = 1 sourceinstance" }) {
            try {
                filter(bad);
                // fail throws AssertionError, which the CIMException catch does not take, so a
                // query that parses ends the test.
                fail(bad);
            } catch (CIMException e) {
            }
        }
    }

    @Test public void whereOperators() throws CIMException {
        // Against N 5: a missing property compared with = is false, yet IS NULL on it is true and
        // NOT of that comparison is true. A literal on the left works like one on the right.
        String[] yes = { "sourceinstance.N = 5", "SourceInstance.N <> 4", "sourceinstance.N != 4", "sourceinstance.N < 6",
                         "sourceinstance.N <= 5", "sourceinstance.N > -1", "sourceinstance.N >= 5", "5 = sourceinstance.N",
                         "sourceinstance.S = \"abc\"", "sourceinstance.S < \"abd\"", "sourceinstance.B = true",
                         "sourceinstance.B IS TRUE", "sourceinstance.B is not false", "sourceinstance.U = 7",
                         "sourceinstance.Missing IS NULL", "sourceinstance.S IS NOT NULL",
                         "NOT sourceinstance.N = 4", "sourceinstance.N = 4 OR sourceinstance.N = 5",
                         "sourceinstance.Missing = 1 OR sourceinstance.N = 5", "NOT sourceinstance.Missing = 1",
                         "(sourceinstance.N = 1 OR sourceinstance.N = 5) AND sourceinstance.S = \"abc\"",
                         "sourceinstance.N = 1 OR sourceinstance.N = 5 AND NOT sourceinstance.S = \"x\"" };
        // A string compared with a number, an ordering applied to booleans, R 1.5 against 1, and a
        // bare sourceinstance compared with a string must all be false.
        String[] no = { "sourceinstance.N = 4", "sourceinstance.N <> 5", "sourceinstance.N > 5", "sourceinstance.N < 5",
                        "sourceinstance.N >= 6", "sourceinstance.N <= 4", "sourceinstance.B = false",
                        "sourceinstance.B is false", "sourceinstance.S is null", "sourceinstance.Missing = 1",
                        "sourceinstance.S = 5", "sourceinstance.B > true",
                        "sourceinstance.R = 1", "sourceinstance.N = 5 AND sourceinstance.S = \"x\"",
                        "sourceinstance.N = 1 OR sourceinstance.N = 5 AND sourceinstance.S = \"x\"",
                        "sourceinstance = \"T_Disk\"" };
        for (String w : yes)
            assertTrue(w, matches(w));
        for (String w : no)
            assertFalse(w, matches(w));
    }

    @Test public void isaAndPreviousInstance() throws CIMException {
        assertTrue(matches("sourceinstance isa T_Disk"));
        // ISA also accepts a quoted class name written in another case.
        assertTrue(matches("SourceInstance ISA \"t_disk\" AND sourceinstance.N = 5"));
        // The filter needs previousinstance.N to equal 4 and N to have changed.
        IndicationFilter f = filter("select * from cim_instmodification where sourceinstance isa T_Disk"
                                    + " and previousinstance.N = 4 and sourceinstance.N <> previousinstance.N");
        // Tracing the three cases: 5 after 4 matches; 5 after 5 fails the <> test; and with no
        // previous instance, previousinstance.N = 4 cannot hold.
        assertTrue(f.doFilter(indication(disk(5, "abc", true), disk(4, "abc", true))));
        assertFalse(f.doFilter(indication(disk(5, "abc", true), disk(5, "abc", true))));
        assertFalse(f.doFilter(indication(disk(5, "abc", true), null)));
        // On a creation, previousinstance.N counts as null.
        assertTrue(filter("select * from cim_instcreation where previousinstance.N is null")
                   .doFilter(indication(disk(5, "abc", true), null)));
    }
}
