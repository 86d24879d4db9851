/*
 * Runs SQL against one SQLite file over JDBC for requests made of "~"-separated segments, each
 * parsed by the shared static parseMakeExecute object pme into pme.sql_query plus pme.args.
 * get_from_db passes each segment through pme.pme and then getReplyBuff, which runs the statement
 * and leaves a reply string in pme.Reply_Buff. Select rows come back as "record#N&..." text keyed
 * by pme.getDict. PostDBExec uses makePowerTlv and getInsertToSelectSegment to turn that reply or
 * pme.insertDict into new segment text. The static conn and DB_NAME_PATH are shared by all
 * instances, so pme and the constructor must be set before any query, and each query opens and
 * closes its own connection.
 */
package ixvivia;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import sqliteDB.parseMakeExecute;

public class sqlitedbdesktop {

    private static final int DATABASE_VERSION = 1;
    /**
     * Shared by every instance and read by nearly every method below; get_from_db dereferences it
     * at once, so it must be assigned first.
     */
    public static parseMakeExecute pme = null;
    /**
     * Checked right after each segment is parsed; when true, get_from_db resets it and stops with
     * false before running any SQL.
     */
    public boolean skip_db_exec = false;
    public static boolean count_query = false;
    public int tblCreated = 0, emptyDB = 1, rec_index = 0, DB = 0;
    public String[] schema = null;
    /**
     * Static, so each new instance replaces the database path used by all instances; it holds the
     * full JDBC URL, not a file path.
     */
    public static String DB_NAME_PATH, newTlv = "";
    /**
     * Appended before the key list that PostDBExec builds for insert, update and delete.
     */
    public static String keyStr = "";
    public  String DBURL="jdbc:sqlite:";
    public static sqlitedbdesktop dbhand;
    private String DB_NAME_PATH_LOGIN;

    /**
     * Scratch array for makePowerTlv, replaced with a new array sized to the reply on every call.
     */
    static String[] arr = new String[500];
    /**
     * Reassigned by each query method and closed afterward, so it is only open during a call.
     */
    public static Connection conn = null;

    /**
     * Produces a URL such as "jdbc:sqlite:app.db", which DeleteDB later strips back to "app.db".
     */
    public sqlitedbdesktop(String DBName)
    {
        DB_NAME_PATH=DBURL+DBName;
    }

    /**
     * Returns true at once, before the query runs; failures are only logged, and the reply arrives
     * in pme.Reply_Buff later.
     */
    public boolean get_from_db_async(String tlv) {
        new Thread(() -> {
            try {
                get_from_db(tlv);
            } catch (ClassNotFoundException | SQLException ex) {
                Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
            }
        }).start();
        return true;
    }

    /**
     * Returns true if at least one segment succeeded. The replies of all segments are joined into
     * pme.Reply_Buff.
     */
    public boolean get_from_db(String tlv) throws ClassNotFoundException, SQLException {

        String rep_buff = "", tlvStr;
        // An input with no "~" gives a single segment; an empty string gives one empty segment,
        // which getReplyBuff reports as malformed.
        String[] tlvSplited = tlv.split("~");
        // Get the no of Optlv's present in the Tlv

        int sz = tlvSplited.length;
        int i = 0;
        boolean ret = false;
        boolean retVal = false;

        System.out.println("pme========??"+pme);
        pme.failed_tlv="";

        // Record numbers continue across segments, so a second select in the same input starts at
        // the count left by the first.
        rec_index = 0;
        for (i = 0; i < sz; i++) {

            tlvStr = tlvSplited[i];

            // getReplyBuff then runs whatever pme.sql_query and pme.args hold after this call.
            pme.pme(tlvStr);

            // Check whether it is the valid query or not.
            if (skip_db_exec) {
                skip_db_exec = false;
                return false;
            }
            pme.Reply_Buff = "";
            ret = getReplyBuff(pme.sql_query);
            // Latches the first success, so one good segment makes the whole call succeed even if
            // later ones fail.
            if (ret == true && retVal == false) {
                retVal = ret;
            }
            System.out.println("-->ret=" + ret + " Reply_Buff=" + pme.Reply_Buff);
            skip_db_exec = false;

            // A failed or empty select stops the chain with false and drops the replies gathered
            // so far; a failed write is blanked and the loop goes on.
            if (ret == false && pme.isSelect()) {
                pme.sql_query = "";
                pme.Reply_Buff = "";
                return false;
            } else if (ret == false) {
                pme.sql_query = "";
                pme.Reply_Buff = "";
            } else {
                System.out.println("sql query =" + pme.sql_query + "pme.Reply_Buff="
                        + pme.Reply_Buff + "ret=" + ret);
            }
            pme.sql_query = "";
            // No separator is added here; a later select reply already starts with "&" because its
            // record number is not 1.
            rep_buff += pme.Reply_Buff;
        }

        pme.Reply_Buff = rep_buff;

        // For example, segments that return true, false, false give true; when every segment
        // fails, ret is the last false.
        if (retVal == true) {
            ret = retVal;
        }
        System.out.println("==>rep_buff=" + rep_buff + "ret=" + ret);
        return ret;
    }

    public void DeleteDB() {
        System.out.println("DB_NAME_PATH:" + DB_NAME_PATH);
        // Removes the "jdbc:sqlite:" prefix to get the file path; the delete result is not
        // checked.
        File dbFile = new File(DB_NAME_PATH.substring(DBURL.length()));
        if (dbFile.exists()) {
            dbFile.delete();
            System.out.println("Deleted the file");
        }
        System.out.println("Deleted DB");
    }
    
    /**
     * Runs a statement without bound arguments on its own connection. A failure during execution
     * is printed, not thrown, so callers cannot tell whether it succeeded.
     */
    public void SendQuery(String Query)
    {
         try {
                  Class.forName("org.sqlite.JDBC");
                  conn = DriverManager.getConnection(DB_NAME_PATH);
             } catch (SQLException ex) {
                Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
                return;
             } catch (ClassNotFoundException ex) {
                Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
             }
         System.out.println("Open Sucess=" + DB_NAME_PATH + " conn=" + conn);
         try {
             Statement stmt = conn.createStatement();

            stmt.executeUpdate(Query);
            stmt.close();
        } catch (SQLException ex) {
            System.out.println("Exception in SendQuery=" + ex.getMessage());
        }

        try {
            conn.close();
         } catch (SQLException ex) {
            Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
         }
     }

    /**
     * Returns the requested columns of every row in one flat list, row by row: two rows with cols
     * {a,b} give [a1,b1,a2,b2]. An empty query gives an empty list; on an SQL error, the values
     * read so far are returned.
     */
    public List fireSelect(String query,String[] cols)
    {
    List lst=new ArrayList();
        if (!query.isEmpty()) {
             try {
                 System.out.println("Select query=" + query);
                    Class.forName("org.sqlite.JDBC");
                    conn = DriverManager.getConnection(DB_NAME_PATH);

                    System.out.println("conn=" + conn );
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(query);

                System.out.println("rs==>" + rs);
                int col=0;
                String d="";
                while(rs.next())
               {
                   for (col = 0; col < cols.length; col++)
                   {
                      d=rs.getString(cols[col]);
                       System.out.println("d====" + d);
                       lst.add(d);
                   }
                }
                stmt.close();
                conn.close();
             } catch (SQLException ex) {
                Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
                if (conn != null) {
                    CloseDb();
                }
             } catch (ClassNotFoundException ex) {
                Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
            }
}
        return lst;
    }
    /**
     * Returns the last connection opened, which the query methods have usually closed already.
     */
    public Connection GetConnection() {
        return conn;
    }
    public void CloseDb()
   {
            try {
                conn.close();
            } catch (SQLException ex) {
                Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
            }
   }
        /**
         * Set to 1 when the last insert, delete or update failed. Only that branch writes it, so
         * it keeps its value through later selects.
         */
        int flag = 0;

    // A query made by pme, with pme's values bound to its ?s
    private PreparedStatement prepare(String query) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(query);
        // JDBC parameters are 1-based, so args entry a binds placeholder a+1; args must match the
        // placeholders in count and order.
        for (int a = 0; a < pme.args.size(); a++) {
            ps.setString(a + 1, pme.args.get(a));
        }
        return ps;
    }

    /**
     * Runs one query with pme.args bound and writes the reply into pme.Reply_Buff. A select reply
     * has one record per row; a write reply is a status code. Returns true for a successful write
     * or for a select that produced at least one row.
     */
    public boolean getReplyBuff(String query) throws ClassNotFoundException, SQLException {
        boolean ret = false;
        String k, v, d, dm, reply = "";
        int executeUpdate;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // The match is case-sensitive, so an "INSERT ..." query falls to the select branch below.
        if (query.startsWith("insert") || query.startsWith("delete") || query.startsWith("update")) {
            flag = 0;
            try {
                    Class.forName("org.sqlite.JDBC");
                    conn = DriverManager.getConnection(DB_NAME_PATH);
                 stmt = prepare(query);
               executeUpdate = stmt.executeUpdate();
                System.out.println("query=" + query + " executeUpdate=" + executeUpdate);
                stmt.close();
            } catch (SQLException e) {
                flag = 1;
                System.out.println("getReplyBuff-->" + e.getMessage());
            }
            conn.close();
            // A write's result is decided here; rs stays null in this branch.
            ret = (flag == 0);
        } else if (!query.isEmpty()) {
            try {
                System.out.println("Select query=" + query);
                    Class.forName("org.sqlite.JDBC");
                    conn = DriverManager.getConnection(DB_NAME_PATH);
                stmt = prepare(query);
                rs = stmt.executeQuery();
            } catch (SQLException ex) {
                Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            System.out.println("Malformed Query.. =" + query);
        }
        // A failed write and a failed or unrun select both end here with ErrorCode#2.
        if (ret == false && rs == null) {
            pme.Reply_Buff = "ErrorCode#2";
        } else if ( pme.operation == parseMakeExecute.DB_OP.SELECT || pme.operation == parseMakeExecute.DB_OP.SELECT2 ) {
            System.out.println("==>> Select Query ");

            // Keys are sorted so that columns appear in the same order in every record.
            List<String> sortedKeys = new ArrayList<String>(pme.getDict.keySet());
            Collections.sort(sortedKeys);
            String[] split;
            k = "";
            v = "";
            int tlen = sortedKeys.size();
            // Numbering starts from rec_index, so the rows of a second select become record#3,
            // record#4 after two earlier rows.
            int i = 0, rec = rec_index;
            pme.Reply_Buff = "";
            String rep_Buff = "";
            try {
                while (rs.next()) {

                    rec++;
                    String rep_seg = "";

                    for (i = 0; i < tlen; i++) {
                        k = sortedKeys.get(i);
                        // The column name is the last "_"-separated part of the key
                        split = k.split("_");
                        v = split[split.length - 1];
                        // A key whose last part is not a result column yields the text "null" as
                        // its value; the error is logged.
                        d = null;


                        try {
                            d = rs.getString(v);
                        } catch (SQLException ex) {
                            Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        // Backslashes are removed because delim is also used as a regex in
                        // makePowerTlv; for example, "\\|" becomes "|".
                        dm = pme.delim.replace("\\", "");

                        // Table "users", dm "|", key "a_id" and value 5 give "&users|a_id#5".
                        rep_seg += "&" + pme.tablename + dm + k + "#" + d;
                    }

                    reply = "record#" + rec + rep_seg;

                    // Only record 1 starts without "&"; every later record, even the first of a
                    // later segment, is joined with "&".
                    if (rec == 1) {
                        rep_Buff = reply;
                    } else {
                        rep_Buff += "&" + reply;
                    }

                    ret = true;
                    reply = "";
                }
            } catch (SQLException ex) {
                Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
            }
            pme.Reply_Buff = rep_Buff;
            // Saves the count so the next segment in get_from_db continues the numbering.
            rec_index = rec;

            stmt.close();
            conn.close();
        } else {
            // When flag is 0, a successful write replies "ErrorCode#0".
            if (flag == 1) {
                pme.Reply_Buff = "";
            } else {
                pme.Reply_Buff = "ErrorCode#0";
            }
        }
        if (rs != null) {
            System.out.println("transaction ended");
            try {
                rs.close();
            } catch (SQLException ex) {
                Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
            }
            CloseDb();
        }
        // Cleared after every query so no stale value carries into the next segment.
        pme.cond_insert_str = "";
        if (ret) {
            System.out.println("DB SUCESS");
        } else {
            System.out.println("DB FAILED");
        }

        return ret;
    }

    // Turns a select reply buffer back into "~"-separated record tlvs
    static String makePowerTlv(String replyBuff) {

        // Traced: "record#1&users|a_id#5&record#2&users|a_id#6" with delim "\\|" gives
        // "users|id#'5'&~users|id#'6'". The part before the first "_" in each key is dropped,
        // values are quoted, and each record except the last ends with "&".
        String[] split = null;
        int sz, i = 0, index;
        String item, tablename, powerTLV = "";
        boolean new_rec = false;
        int trec = 0;
        String sp[], tbl[], split1[], dm;

        split = replyBuff.split("&");
        sz = split.length;
        arr = new String[sz];
        for (i = 0; i < arr.length; i++) {
            arr[i] = "";
        }
        index = -1;

        for (i = 0; i < sz; i++) {
            // Any part containing "record" begins a new record and flushes the previous one with a
            // trailing "~".
            if (split[i].contains("record")) {
                index++;
                arr[index] = "";
                if (index != 0) {
                    powerTLV += arr[index - 1] + "~";
                }
            } else {
                // The split on "_" separates "users|a" from "id#5"; the table name is taken from
                // before delim in the first half.
                sp = split[i].split("_");
                System.out.println("split===" + split[i]);

                tbl = sp[0].split(pme.delim);
                System.out.println("dlim==----" + pme.delim);
                tablename = tbl[0];

                split1 = sp[1].split("#");
                item = split1[0] + "#'" + split1[1] + "'";

                dm = pme.delim.replace("\\", "");
                // Only the final part of the whole reply gets no "&", so the last record is the
                // only one that does not end with "&".
                if (i < sz - 1) {
                    arr[index] += tablename + dm + item + "&";
                } else {
                    arr[index] += tablename + dm + item;
                }

            }
        }
        if (arr[index] != null) {
            powerTLV += arr[index];
        }

        return (powerTLV);
    }

    /**
     * Builds a segment of all pme.insertDict entries in key order. With appendStr "K", table "t",
     * dm "|" and {name:x, age:3}, it returns "K#?&t|1_age_?#=3&t|2_name_?$#=x". Only the first
     * entry lacks the "$".
     */
    public String getInsertToSelectSegment(String appendStr) {

        // This local variable hides the static newTlv, which only PostDBExec assigns.
        String newTlv = appendStr + "#?";

        SortedSet<String> keys = new TreeSet<String>(pme.insertDict.keySet());

        String kk = "", Key = "", val = "";
        Iterator<String> iterator = keys.iterator();

        int n = 0, z = 0;
        String dm = pme.delim.replace("\\", "");
        for (int j = 0; j < keys.size(); j++) {
            kk = iterator.next();
            val = pme.insertDict.get(kk).toString();
            n = j + 1;
            // Positions 1 to 9 are written as digits.
            if (n == 1) {
                Key = pme.tablename + dm + n + "_" + kk + "_?#=" + val;
            } else {
                if (n > 9) {
                    // Positions past 9 are encoded with letters
                    int rem = n - 9 + 97;
                    // Position 10 gives rem 98, so the tag is "9b"; positions up to 34 (rem 122)
                    // follow the same "9"+letter form.
                    String str = "";
                    // Position 35 gives rem 123, z 1, rem2 (1 % 25) + 97 = 98 and first 98, so the
                    // tag is "bb".
                    if (rem > 122) {
                        z = (rem / 73);
                        int rem2 = (rem % 122) % 25 + 97;
                        int first = 97 + z;
                        str = Character.toString((char) first) + Character.toString((char) rem2);
                    } else {
                        str = "9" + Character.toString((char) rem);
                    }
                    Key = pme.tablename + dm + str + "_" + kk + "_?$#=" + val;
                } else {
                    Key = pme.tablename + dm + n + "_" + kk + "_?$#=" + val;
                }
            }
            newTlv = newTlv + "&" + Key;
        }
        return newTlv;
    }
    
    public boolean setDeleteOp()
    {
        return (pme.setOperationDelete());
    }
    public boolean setSelectOp()
    {
        return (pme.setOperationSelect());
    }
    public boolean setInsertOp()
    {
        return (pme.setOperationInsert());
    }
    public boolean setUpdateOp()
    {
        return (pme.setOperationUpdate());
    }
    
    public boolean isSelectOperation()
    {
        return (pme.isSelect());
    }
    
     public boolean isInsertOperation()
    {
        return (pme.isInsert());
    }
    
      public boolean isUpdateOperation()
    {
        return (pme.isUpdate());
    }
    
       public boolean isDeleteOperation()
    {
        return (pme.isDelete());
    }
    
    /**
     * Returns true only when pme holds a select, insert, update or delete operation. A select is
     * run again from its own reply; for a write, the segment is only stored in newTlv and not run.
     */
    public boolean PostDBExec(String buff) throws ClassNotFoundException, SQLException {

        boolean chck = false;

        System.out.println("PostDBExec = operation="+pme.operation);
        if (pme.isSelect()) {
            // The reply is turned back into quoted record segments, which get_from_db runs again
            // and whose replies replace pme.Reply_Buff.
            newTlv = makePowerTlv(buff);
            get_from_db(newTlv);
            chck = true;
        } else if (pme.isInsert() || pme.isUpdate() || pme.isDelete()) {
            newTlv = getInsertToSelectSegment(keyStr);
            chck = true;
        }

        return chck;

    }
    
   public void ShutDownDB() {
       try {
           conn.close();
       } catch (SQLException ex) {
           Logger.getLogger(sqlitedbdesktop.class.getName()).log(Level.SEVERE, null, ex);
       }
       
      }
   
  /**
   * Takes a plain file path, not the JDBC URL, and is true only for an existing file of non-zero
   * length.
   */
  public boolean CheckSchemaExits(String dbNamePath)
  {
       boolean exts=false;
           System.out.println("schema="+dbNamePath);
      File check=new File(dbNamePath);
      
      System.out.println("len="+check.length());

      // A file that exists but is empty counts as missing, so its schema is created again.
      if(check!=null && (check.exists() && check.length()>0)  )
      {
       exts= true;
      }
      return exts;
  }
   /**
    * Returns true when the file already has content and nothing is run. Otherwise it runs each
    * schema statement and returns false; schema must be assigned before this call.
    */
   public boolean CreateDBAcademicSchema(String dbNamePath)
       {
        boolean check=CheckSchemaExits(dbNamePath);

        if(check==true)
        {
         return true;
        }
          // Each statement is lowercased as a whole, quoted text included, and each one opens its
          // own connection in SendQuery.
          for(String sql:schema)
          {
              System.out.println("Sql in Lower case-->"+sql.toLowerCase());
              SendQuery(sql.toLowerCase());
          }
         
          return false;
       }

public static void main(String[] args)
 {
  }

}
