package sqliteDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ParseMakeExecuteTest {

    private final parseMakeExecute pme = new parseMakeExecute();

    private String query(String tlv) {
        pme.pme(tlv);
        return pme.sql_query;
    }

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
        assertEquals("insert into tusertbl (mobno) values('98');", query("tusertbl.mobno#'98'"));
        assertTrue(pme.isInsert());
        assertEquals("update tusertbl set status='1' where usrid='5';", query("tusertbl.status#='1'&tusertbl.1_usrid_?#='5'"));
        assertTrue(pme.isUpdate());
        assertEquals("delete from tusertbl where usrid='5';", query("tusertbl.1_usrid_?#='5'"));
        assertTrue(pme.isDelete());
    }

    @Test
    public void selectJoinsAndOrConditionsInKeyOrderWithOrderBy() {
        assertEquals("select usrid,status from tusertbl where mobno='98' and status='1' or usrname='x' order by usrid;",
                query("tusertbl.2_status#?&tusertbl.1_usrid#?&tusertbl.3_usrname_?+#='x'&tusertbl.1_mobno_?#='98'"
                        + "&tusertbl.2_status_?$#='1'&__o__usrid"));
        assertTrue(pme.isSelect());
        assertEquals("select usrid from tusertbl where mobno='98';", query("tusertbl.1_usrid#?&tusertbl.1_mobno_?#='98'"));
        assertEquals("tusertbl.mobno#'98'", pme.getBuffFromConditional());
    }

    @Test
    public void selectWithoutConditions() {
        assertEquals("select countryid,countryname from pcountrytbl order by countryname",
                query("pcountrytbl.1_countryid#?&pcountrytbl.2_countryname#?&__o__countryname"));
        assertEquals("select countryid from pcountrytbl", query("pcountrytbl.1_countryid#?"));
        assertTrue(pme.isSelect());
    }

    @Test
    public void severalTlvsAreEachMadeIntoQueries() {
        String out = printed(() -> pme.p_m_e("tusertbl.mobno#'98'~tusertbl.1_usrid_?#='5'"));
        assertTrue(out, out.contains("QUERY FORMED=insert into tusertbl (mobno) values('98');"));
        assertEquals("delete from tusertbl where usrid='5';", pme.sql_query);
    }

    @Test
    public void multiTableSelectIsPrinted() {
        String out = printed(() -> pme.pme_v2("tables#a , b&get#a.x,b.y&cond#a.id=b.id"));
        assertTrue(out, out.contains("Query is=select a.x,b.y from a , b where a.id=b.id"));
        out = printed(() -> parseMakeExecute.main(new String[0]));
        assertTrue(out, out.contains("Query is=select tattperctbl.perc,tattperctbl.studid,tattperctbl.subid from "
                + "tstudentinformationtbl , tattperctbl where tattperctbl.studid=tstudentinformationtbl.studid"));
    }
}
