/*
 * JUnit tests of the desktop SQLite store, each run on a fresh file in a temporary folder with
 * DBTables' central schema. Requests are TLV strings: "tbl.col#'v'" pairs insert a row, "#=" with
 * a condition updates, a condition alone deletes, and '~' joins several requests. Numbered '#?'
 * columns with '_?#=' conditions select. Each call leaves its answer in the static pme.Reply_Buff,
 * as 'ErrorCode#0' per write or 'record#N&...' items per row. The tests cover empty selects,
 * failed writes, and/or conditions, async writes, raw SQL, reply-to-TLV conversion and file
 * deletion.
 */
package ixvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorvoro.DBTables;
import sqliteDB.parseMakeExecute;

public class SqlitedbdesktopTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file;
    private sqlitedbdesktop db;

    private static final String BANK_1 = "tcenterbanktbl.cbankid#'1'&tcenterbanktbl.bankname#'Canara'&tcenterbanktbl.cid#'7'";
    private static final String BANK_2 = "tcenterbanktbl.cbankid#'2'&tcenterbanktbl.bankname#'Syndicate'&tcenterbanktbl.cid#'7'";
    /**
     * Selects cbankid and bankname of the rows with cid 7. Each column's number sets its place in
     * the reply keys, and '__o__cbankid' orders the rows by cbankid.
     */
    private static final String BANKS_OF_7 = "tcenterbanktbl.1_cbankid#?&tcenterbanktbl.2_bankname#?&tcenterbanktbl.1_cid_?#='7'&__o__cbankid";

    @Before
    public void createStore() {
        file = new File(folder.getRoot(), "desktop.db");
        // The parser and the store are static and shared, so each test replaces both before
        // building the store on its own file.
        sqlitedbdesktop.pme = new parseMakeExecute();
        db = sqlitedbdesktop.dbhand = new sqlitedbdesktop(file.getPath());
        db.schema = DBTables.CentralizeSchema;
        // On a file that does not exist yet the call answers false;
        // schemaOnAnExistingFileKeepsItsRows expects true once the file holds rows.
        assertFalse(db.CreateDBAcademicSchema(file.getPath()));
    }

    @Test
    public void writesAndSelectsAnswerWithReplyBuffers() throws Exception {
        assertTrue(db.get_from_db(BANK_1 + "~" + BANK_2));
        // Two requests joined by '~' leave one 'ErrorCode#0' each, concatenated with no separator.
        assertEquals("ErrorCode#0ErrorCode#0", sqlitedbdesktop.pme.Reply_Buff);
        assertTrue(db.get_from_db(BANKS_OF_7));
        assertEquals("record#1&tcenterbanktbl.1_cbankid#1&tcenterbanktbl.2_bankname#Canara"
                + "&record#2&tcenterbanktbl.1_cbankid#2&tcenterbanktbl.2_bankname#Syndicate", sqlitedbdesktop.pme.Reply_Buff);

        // 'bankname#=' sets a column and '1_cbankid_?#=' picks the row, so this updates row 1; the
        // next request has a condition only and deletes row 2.
        assertTrue(db.get_from_db("tcenterbanktbl.bankname#='Canara Bank'&tcenterbanktbl.1_cbankid_?#='1'"));
        assertTrue(db.get_from_db("tcenterbanktbl.1_cbankid_?#='2'"));
        assertTrue(db.get_from_db(BANKS_OF_7));
        assertEquals("record#1&tcenterbanktbl.1_cbankid#1&tcenterbanktbl.2_bankname#Canara Bank", sqlitedbdesktop.pme.Reply_Buff);
    }

    @Test
    public void selectThatMatchesNothingIsFalse() throws Exception {
        // A select that matches no row answers false and leaves an empty reply, not an empty
        // record.
        assertFalse(db.get_from_db(BANKS_OF_7));
        assertEquals("", sqlitedbdesktop.pme.Reply_Buff);
    }

    @Test
    public void failedWriteDoesNotSpoilTheNextOne() throws Exception {
        db.get_from_db(BANK_1);
        // Inserting cbankid 1 a second time fails, and the reply is empty rather than still
        // holding the first insert's code.
        assertFalse(db.get_from_db(BANK_1));
        assertEquals("", sqlitedbdesktop.pme.Reply_Buff);
        db.get_from_db(BANK_2);
        // The following write reports its own success, with nothing left over from the failed one.
        assertEquals("ErrorCode#0", sqlitedbdesktop.pme.Reply_Buff);
    }

    @Test
    public void conditionsMixAndWithOr() throws Exception {
        db.get_from_db(BANK_1 + "~" + BANK_2 + "~tcenterbanktbl.cbankid#'3'&tcenterbanktbl.bankname#'Vijaya'&tcenterbanktbl.cid#'8'");
        // '_?$#=' joins a condition with and, and '_?+#=' joins one with or. Here "cid=7 and
        // cbankid=2 or bankname=third" matches rows 2 and 3, which come back renumbered as records
        // 1 and 2.
        assertTrue(db.get_from_db("tcenterbanktbl.1_bankname#?&tcenterbanktbl.1_cid_?#='7'&tcenterbanktbl.2_cbankid_?$#='2'"
                + "&tcenterbanktbl.3_bankname_?+#='Vijaya'&__o__cbankid"));
        assertEquals("record#1&tcenterbanktbl.1_bankname#Syndicate&record#2&tcenterbanktbl.1_bankname#Vijaya",
                sqlitedbdesktop.pme.Reply_Buff);
    }

    @Test
    public void aColumnNamedLikeAWriteIsStillSelected() throws Exception {
        // SendQuery runs raw SQL. The column name lastupdate contains the word update, yet the
        // request below must still be read as a select.
        db.SendQuery("create table tnotetbl(noteid integer, lastupdate text)");
        assertTrue(db.get_from_db("tnotetbl.noteid#'1'&tnotetbl.lastupdate#'today'"));
        assertTrue(db.get_from_db("tnotetbl.1_lastupdate#?&tnotetbl.1_noteid_?#='1'"));
        assertEquals("record#1&tnotetbl.1_lastupdate#today", sqlitedbdesktop.pme.Reply_Buff);
    }

    @Test
    public void schemaOnAnExistingFileKeepsItsRows() throws Exception {
        db.get_from_db(BANK_1);
        // Once the file exists the call answers true, and the inserted row survives it.
        assertTrue(db.CreateDBAcademicSchema(file.getPath()));
        assertTrue(db.get_from_db(BANKS_OF_7));
    }

    @Test
    public void asyncWriteReturnsAtOnceAndLands() throws Exception {
        // The async call returns true before the write is done. The loop then polls Reply_Buff
        // every 50 ms, at most 100 times (about five seconds), before checking the row.
        assertTrue(db.get_from_db_async(BANK_1));
        for (int i = 0; i < 100 && !"ErrorCode#0".equals(sqlitedbdesktop.pme.Reply_Buff); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("Canara"), db.fireSelect("select bankname from tcenterbanktbl", new String[] {"bankname"}));
    }

    @Test
    public void sendQueryAndFireSelectReadEveryColumnOfEveryRow() {
        db.SendQuery("insert into tcenterpayertbl values(1, 'Anil', 'A1', 7)");
        db.SendQuery("insert into tcenterpayertbl values(2, 'Bina', 'B2', 7)");
        // fireSelect returns only the named columns, flattened row by row: row 1's payerid and
        // payername, then row 2's.
        assertEquals(Arrays.asList("1", "Anil", "2", "Bina"),
                db.fireSelect("select * from tcenterpayertbl order by payerid", new String[] {"payerid", "payername"}));
    }

    @Test
    public void postDBExecStoresASelectReplyAndTurnsAWriteIntoASelect() throws Exception {
        db.get_from_db(BANK_1);
        sqlitedbdesktop.keyStr = "tcenterbanktbl.1_cbankid";
        // With keyStr set and an empty reply, PostDBExec leaves in newTlv a select of that key
        // column, which the next line runs.
        assertTrue(db.PostDBExec(""));
        assertTrue(db.get_from_db(sqlitedbdesktop.newTlv));
        assertEquals("record#1&tcenterbanktbl.1_cbankid#1", sqlitedbdesktop.pme.Reply_Buff);

        db.get_from_db("tcenterbanktbl.1_cbankid#?&tcenterbanktbl.2_bankname#?&tcenterbanktbl.3_cid#?&tcenterbanktbl.1_cid_?#='7'");
        String reply = sqlitedbdesktop.pme.Reply_Buff;
        db.SendQuery("delete from tcenterbanktbl");
        // After setSelectOp, PostDBExec takes a select reply and writes each record back as a row,
        // restoring what the delete removed.
        db.setSelectOp();
        assertTrue(db.PostDBExec(reply));
        assertEquals(Arrays.asList("1", "Canara", "7"),
                db.fireSelect("select * from tcenterbanktbl", new String[] {"cbankid", "bankname", "cid"}));
    }

    @Test
    public void aSelectReplyOfOverFiveHundredRecordsBecomesTlvs() {
        StringBuilder reply = new StringBuilder("record#1&tcenterbanktbl.1_cbankid#1");
        for (int i = 2; i <= 501; i++) {
            reply.append("&record#").append(i).append("&tcenterbanktbl.1_cbankid#").append(i);
        }
        // Each record of the reply becomes one write TLV, joined by '~'. The number prefix of each
        // column is dropped, so record 501 gives "tcenterbanktbl.cbankid#'501'".
        String[] tlvs = sqlitedbdesktop.makePowerTlv(reply.toString()).split("~");
        assertEquals(501, tlvs.length);
        assertEquals("tcenterbanktbl.cbankid#'501'", tlvs[500]);
    }

    @Test
    public void deleteDBRemovesTheFile() {
        // ShutDownDB leaves the file on disk; only DeleteDB removes it.
        db.ShutDownDB();
        assertTrue(file.exists());
        db.DeleteDB();
        assertFalse(file.exists());
    }
}
