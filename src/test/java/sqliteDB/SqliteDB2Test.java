/*
 * Robolectric-run JUnit tests of sqliteDB_2, the Android SQLite store, which takes the same TLV
 * requests as the desktop store and leaves its answers in the static pme.Reply_Buff. Each test
 * builds the store as "android.db" under the test application's context with DBTables' central
 * schema; DB_NAME_PATH gives the file's path. Besides the shared write and select cases, it checks
 * version registration and that repeated connections leave no file handle open. It also covers
 * ContentValues inserts and updates, row-by-row offline reads, and a multi-table request that runs
 * no query.
 */
package sqliteDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import lorvoro.DBTables;
import trueguidelibrary.TrueGuideLibrary;

@RunWith(RobolectricTestRunner.class)
public class SqliteDB2Test {

    private sqliteDB_2 db;

    private static final String BANK_1 = "tcenterbanktbl.cbankid#'1'&tcenterbanktbl.bankname#'Canara'&tcenterbanktbl.cid#'7'";
    private static final String BANK_2 = "tcenterbanktbl.cbankid#'2'&tcenterbanktbl.bankname#'Syndicate'&tcenterbanktbl.cid#'7'";
    private static final String BANKS_OF_7 = "tcenterbanktbl.1_cbankid#?&tcenterbanktbl.2_bankname#?&tcenterbanktbl.1_cid_?#='7'&__o__cbankid";

    @Before
    public void createStore() {
        sqliteDB_2.pme = new parseMakeExecute();
        // The store and its parser are static, so each test replaces both before use.
        db = sqliteDB_2.dbhand = new sqliteDB_2(RuntimeEnvironment.getApplication(), "android.db", null);
        db.schema = DBTables.CentralizeSchema;
        // The call answers false on a fresh store; after rows exist it answers true and keeps
        // them.
        assertFalse(db.CreateDBAcademicSchema(sqliteDB_2.DB_NAME_PATH));
    }

    @Test
    public void storeRegistersItsVersion() {
        // After setup, the shared TrueGuideLibrary.versions map holds this store's version_id
        // under its libname.
        assertEquals(sqliteDB_2.version_id, TrueGuideLibrary.versions.get(sqliteDB_2.libname));
    }

    @Test
    public void writesAndSelectsAnswerWithReplyBuffers() {
        assertTrue(db.get_from_db(BANK_1 + "~" + BANK_2));
        assertEquals("ErrorCode#0ErrorCode#0", sqliteDB_2.pme.Reply_Buff);
        // A "#=" value with a condition updates row 1's bankname.
        assertTrue(db.get_from_db("tcenterbanktbl.bankname#='Canara Bank'&tcenterbanktbl.1_cbankid_?#='1'"));
        assertTrue(db.get_from_db(BANKS_OF_7));
        assertEquals("record#1&tcenterbanktbl.1_cbankid#1&tcenterbanktbl.2_bankname#Canara Bank"
                + "&record#2&tcenterbanktbl.1_cbankid#2&tcenterbanktbl.2_bankname#Syndicate", sqliteDB_2.pme.Reply_Buff);
        // Row 2 is deleted; building the schema again must keep only row 1.
        assertTrue(db.get_from_db("tcenterbanktbl.1_cbankid_?#='2'"));
        assertTrue(db.CreateDBAcademicSchema(sqliteDB_2.DB_NAME_PATH));
        assertTrue(db.get_from_db(BANKS_OF_7));
        assertEquals("record#1&tcenterbanktbl.1_cbankid#1&tcenterbanktbl.2_bankname#Canara Bank", sqliteDB_2.pme.Reply_Buff);
    }

    @Test
    public void aColumnNamedLikeAWriteIsStillSelected() {
        db.SendQuery("create table tnotetbl(noteid integer, lastupdate text)");
        assertTrue(db.get_from_db("tnotetbl.noteid#'1'&tnotetbl.lastupdate#'today'"));
        assertTrue(db.get_from_db("tnotetbl.1_lastupdate#?&tnotetbl.1_noteid_?#='1'"));
        assertEquals("record#1&tnotetbl.1_lastupdate#today", sqliteDB_2.pme.Reply_Buff);
    }

    @Test
    public void aSelectReplyOfOverFiveHundredRecordsBecomesTlvs() {
        StringBuilder reply = new StringBuilder("record#1&tcenterbanktbl.1_cbankid#1");
        for (int i = 2; i <= 501; i++) {
            reply.append("&record#").append(i).append("&tcenterbanktbl.1_cbankid#").append(i);
        }
        String[] tlvs = sqliteDB_2.makePowerTlv(reply.toString()).split("~");
        assertEquals(501, tlvs.length);
        assertEquals("tcenterbanktbl.cbankid#'501'", tlvs[500]);
    }

    /** Open handles on the store's file, as the process's descriptors show them. */
    private static long openHandles() throws IOException {
        long n = 0;
        // /proc/self/fd exists on Linux; each entry is a link to what the descriptor has open,
        // counted when its target ends in android.db.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                n += Files.readSymbolicLink(fd.toPath()).toString().endsWith("android.db") ? 1 : 0;
            } catch (IOException gone) {
                // the listing's own descriptor
            }
        }
        return n;
    }

    @Test
    public void connectionsAndQueriesLeaveNoHandleOpen() throws IOException {
        db.GetConnection();
        // The count after one GetConnection is the baseline; five more queries and connections
        // must not raise it.
        long open = openHandles();
        for (int i = 0; i < 5; i++) {
            db.SendQuery("delete from tcenterpayertbl");
            db.GetConnection();
        }
        assertEquals(open, openHandles());
    }

    @Test
    public void selectThatMatchesNothingIsFalse() {
        assertFalse(db.get_from_db(BANKS_OF_7));
        assertEquals("", sqliteDB_2.pme.Reply_Buff);
    }

    @Test
    public void failedWriteDoesNotSpoilTheNextOne() {
        db.get_from_db(BANK_1);
        db.get_from_db(BANK_1);
        // Here a repeated insert reports "ErrorCode#2", where the desktop store leaves an empty
        // reply.
        assertEquals("ErrorCode#2", sqliteDB_2.pme.Reply_Buff);
        db.get_from_db(BANK_2);
        assertEquals("ErrorCode#0", sqliteDB_2.pme.Reply_Buff);
    }

    @Test
    public void asyncWriteReturnsAtOnceAndLands() throws Exception {
        assertTrue(db.get_from_db_async(BANK_1));
        for (int i = 0; i < 100 && !"ErrorCode#0".equals(sqliteDB_2.pme.Reply_Buff); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("Canara"), db.fireSelect("select bankname from tcenterbanktbl", new String[] {"bankname"}));
    }

    @Test
    public void multiTableSelectIsOnlyPrinted() {
        // A tables#/get#/cond# request gives false, as no query is run on the store.
        assertFalse(db.get_from_db_v2("tables#tcenterbanktbl&get#bankname&cond#cid=7"));
    }

    @Test
    public void contentValuesAndRawQueries() {
        ContentValues payer = new ContentValues();
        payer.put("payerid", 1);
        payer.put("payername", "Anil");
        db.InsertQuery(payer, "tcenterpayertbl");
        db.SendQuery("insert into tcenterpayertbl values(2, 'Bina', 'B2', 7)");
        payer.put("payername", "Anil Rao");
        // The changed payername is written to the rows matching the where text "payerid=1".
        db.UpdateQuery(payer, "tcenterpayertbl", "payerid=1");
        assertEquals(Arrays.asList("1", "Anil Rao", "2", "Bina"),
                db.fireSelect("select * from tcenterpayertbl order by payerid", new String[] {"payerid", "payername"}));
        // FetchValues maps each named column to its values down the rows, in query order.
        assertEquals(Arrays.asList("Anil Rao", "Bina"),
                db.FetchValues("select * from tcenterpayertbl order by payerid", new String[] {"payername", "payerid"}).get("payername"));
    }

    @Test
    public void offlineQueriesCanBeReadAgainAfterAPass() {
        db.SendQuery("insert into tcenterpayertbl values(1, 'Anil', 'A1', 7)");
        String sql = "select * from tcenterpayertbl order by payerid";
        // Each call returns the third column of the next row of the query's result, and null once
        // the rows run out. The call after that starts again from the first row and sees the row
        // inserted in between.
        assertEquals("A1", db.GetNextOfflineQuery(sql));
        assertNull(db.GetNextOfflineQuery(sql));
        db.SendQuery("insert into tcenterpayertbl values(2, 'Bina', 'B2', 7)");
        assertEquals("A1", db.GetNextOfflineQuery(sql));
        assertEquals("B2", db.GetNextOfflineQuery(sql));
        assertNull(db.GetNextOfflineQuery(sql));
    }

    @Test
    public void postDBExecStoresASelectReplyAndTurnsAWriteIntoASelect() {
        db.get_from_db(BANK_1);
        sqliteDB_2.keyStr = "tcenterbanktbl.1_cbankid";
        // With keyStr set and an empty reply, PostDBExec leaves in newTlv a select of that key
        // column.
        assertTrue(db.PostDBExec(""));
        assertTrue(db.get_from_db(sqliteDB_2.newTlv));
        assertEquals("record#1&tcenterbanktbl.1_cbankid#1", sqliteDB_2.pme.Reply_Buff);

        db.get_from_db("tcenterbanktbl.1_cbankid#?&tcenterbanktbl.2_bankname#?&tcenterbanktbl.3_cid#?&tcenterbanktbl.1_cid_?#='7'");
        String reply = sqliteDB_2.pme.Reply_Buff;
        db.SendQuery("delete from tcenterbanktbl");
        // After setSelectOp, PostDBExec writes each record of the select reply back as a row.
        db.setSelectOp();
        assertTrue(db.PostDBExec(reply));
        assertEquals(Arrays.asList("1", "Canara", "7"),
                db.fireSelect("select * from tcenterbanktbl", new String[] {"cbankid", "bankname", "cid"}));
    }

    @Test
    public void deleteDBRemovesTheFile() {
        // Connect, close, shut down, then delete; nothing may remain at DB_NAME_PATH.
        db.GetConnection();
        db.CloseDb();
        db.ShutDownDB();
        db.DeleteDB();
        assertFalse(new File(sqliteDB_2.DB_NAME_PATH).exists());
    }
}
