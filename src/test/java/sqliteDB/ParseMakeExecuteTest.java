/*
 * JUnit tests of parseMakeExecute, which turns a TLV request into one SQL statement with '?'
 * placeholders in sql_query and the values to bind in args. "tbl.col#'v'" pairs insert, "#='v'"
 * with a '_?#=' condition updates, and a condition alone deletes. Numbered '#?' columns select;
 * '$' and '+' add and/or conditions, and '__o__col' adds an order by. p_m_e handles '~'-joined
 * requests, and pme_v2 prints a multi-table select.
 */
package sqliteDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class ParseMakeExecuteTest {

    private final parseMakeExecute pme = new parseMakeExecute();

    /**
     * pme parses and builds; the statement is then read back from sql_query.
     */
    private String query(String tlv) {
        pme.pme(tlv);
        return pme.sql_query;
    }

    /**
     * Captures what job prints to System.out, restoring the stream even when job throws.
     */
    private static String printed(Runnable job) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void writesBecomeInsertUpdateAndDelete() {
        assertEquals("insert into tusertbl (mobno) values(?);", query("tusertbl.mobno#'98'"));
        assertEquals(Arrays.asList("98"), pme.args);
        assertTrue(pme.isInsert());
        assertEquals("update tusertbl set status=? where usrid=?;", query("tusertbl.status#='1'&tusertbl.1_usrid_?#='5'"));
        assertEquals(Arrays.asList("1", "5"), pme.args);
        assertTrue(pme.isUpdate());
        assertEquals("delete from tusertbl where usrid=?;", query("tusertbl.1_usrid_?#='5'"));
        assertTrue(pme.isDelete());
    }

    @Test
    public void valuesAreBoundWholeAndNeverSpliced() {
        assertEquals("select usrid from tusertbl where mobno=?;", query("tusertbl.1_usrid#?&tusertbl.1_mobno_?#='9' or '1'='1'"));
        // The outer quotes are stripped, and everything between them, inner quote and or-clause
        // included, becomes one bound value behind a single '?'.
        assertEquals(Arrays.asList("9' or '1'='1"), pme.args);
        query("tusertbl.email#'a.b@c.com'&tusertbl.1_usrid_?#='5'");
        assertEquals(Arrays.asList("a.b@c.com", "5"), pme.args);
    }

    @Test
    public void corruptOrMixedRequestMakesNoQuery() {
        // This call first leaves a statement in sql_query. A column with no '#' value, or a select
        // mixed with an insert, must then empty it rather than keep that statement.
        query("tusertbl.1_usrid_?#='5'");
        assertEquals("", query("tusertbl.1_usrid_?#='5'&tusertbl.status"));
        assertEquals("", query("tusertbl.1_usrid#?&tusertbl.mobno#'98'"));
    }

    @Test
    public void selectJoinsAndOrConditionsInKeyOrderWithOrderBy() {
        // Columns are listed by number (usrid before status) and conditions likewise, so args come
        // out as 98, 1, x.
        assertEquals("select usrid,status from tusertbl where mobno=? and status=? or usrname=? order by usrid;",
                query("tusertbl.2_status#?&tusertbl.1_usrid#?&tusertbl.3_usrname_?+#='x'&tusertbl.1_mobno_?#='98'"
                        + "&tusertbl.2_status_?$#='1'&__o__usrid"));
        assertEquals(Arrays.asList("98", "1", "x"), pme.args);
        assertTrue(pme.isSelect());
        assertEquals("select usrid from tusertbl where mobno=?;", query("tusertbl.1_usrid#?&tusertbl.1_mobno_?#='98'"));
        // getBuffFromConditional turns the select's condition back into an insert pair.
        assertEquals("tusertbl.mobno#'98'", pme.getBuffFromConditional());
    }

    @Test
    public void selectWithoutConditions() {
        // With no conditions there is no where clause and no trailing ';', and '__o__' may appear
        // anywhere in the request.
        assertEquals("select countryid,countryname from pcountrytbl order by countryname",
                query("pcountrytbl.1_countryid#?&pcountrytbl.2_countryname#?&__o__countryname"));
        assertEquals("select countryid,countryname from pcountrytbl order by countryname",
                query("pcountrytbl.1_countryid#?&__o__countryname&pcountrytbl.2_countryname#?"));
        assertEquals("select countryid from pcountrytbl", query("pcountrytbl.1_countryid#?"));
        assertTrue(pme.isSelect());
    }

    @Test
    public void severalTlvsAreEachMadeIntoQueries() {
        // p_m_e splits on '~' and builds each part in turn, printing each query; sql_query keeps
        // only the last one.
        String out = printed(() -> pme.p_m_e("tusertbl.mobno#'98'~tusertbl.1_usrid_?#='5'"));
        assertTrue(out, out.contains("QUERY FORMED=insert into tusertbl (mobno) values(?);"));
        assertEquals("delete from tusertbl where usrid=?;", pme.sql_query);
    }

    @Test
    public void multiTableSelectIsPrinted() {
        // pme_v2 takes tables#, get# and cond# parts separated by '&' and prints the select it
        // forms.
        String out = printed(() -> pme.pme_v2("tables#a , b&get#a.x,b.y&cond#a.id=b.id"));
        assertTrue(out, out.contains("Query is=select a.x,b.y from a , b where a.id=b.id"));
        // main prints a fixed two-table example query.
        out = printed(() -> parseMakeExecute.main(new String[0]));
        assertTrue(out, out.contains("Query is=select tattperctbl.perc,tattperctbl.studid,tattperctbl.subid from "
                + "tstudentinformationtbl , tattperctbl where tattperctbl.studid=tstudentinformationtbl.studid"));
    }
}
