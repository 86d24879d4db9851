/*
 * Turns a compact string of '&'-separated "table.column#value" entries into one parameterized SQL
 * statement. pme (or p_m_e for '~'-separated batches) clears the three maps, then populateDict,
 * via preparseTlv, strips the table prefix and sorts entries into condition, select-column and
 * value maps, and picks the operation from which maps are filled. makeQuery then builds sql_query
 * with ? placeholders, while bind moves each quoted literal into args in placeholder order. The
 * segment builders share the keys and values buffers, so makeQuery copies keys before building a
 * where clause. All state lives in instance fields reused across calls, so read sql_query, args
 * and operation before the next parse.
 */
package sqliteDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class parseMakeExecute {

    /**
     * Current input string; preparseTlv replaces it with the same entries minus their table
     * prefix.
     */
    String tlv="";
    /**
     * Entries whose text contains "_?": where-clause conditions, keyed like "1_instid_?" or
     * "2_classid_?$".
     */
    HashMap<String, String> condDict = new HashMap<String, String>();
    /**
     * Non-condition entries whose value contains "?": columns to select, keyed like "1_timetblid".
     */
    public Map<String, String>     getDict  = new HashMap<String, String>();
    /**
     * All remaining entries: column-to-value pairs for an insert or for the set part of an update.
     */
    public Map<String, String>     insertDict  = new HashMap<String, String>();
    /**
     * Scratch buffer written by every segment builder; each builder resets it, so a caller must
     * copy it before running the next builder.
     */
    String keys="";
    String values="";
    String cond = "";
    public String sql_query = "";
    /**
     * Literals pulled out by bind, in the order their ? placeholders appear in sql_query; cleared
     * at the start of makeQuery.
     */
    public List<String> args = new ArrayList<String>();
    public String schema_name = "trueguide";
    /**
     * Taken from the prefix of the first non-order entry; prefixes of later entries are dropped
     * without being compared to it.
     */
    public String tablename = "";
    public String Reply_Buff = "";
    public String cond_insert_str = "";
    public String failed_tlv  ="";
    /**
     * Regex for the table/column separator, so a literal dot; preparseTlv splits with limit 2,
     * keeping later dots in the column part.
     */
    public String delim       ="\\.";
    /**
     * Set by populateDict or by the setOperation methods; null until one of them runs.
     */
    public DB_OP operation;

    /**
     * SELECT2 is a select with no where clause; INVALID_QUERY marks a malformed entry or an
     * unsupported mix of filled maps.
     */
    public enum DB_OP {
        INSERT,SELECT,DELETE,UPDATE,SELECT2, INVALID_QUERY
    }

    /**
     * Each setter overrides the operation populateDict chose; makeQuery reads the field, so it
     * must run after the setter to build the other kind of statement.
     */
    public boolean setOperationDelete()
    {
        operation = DB_OP.DELETE;
        return true;
    }

    public boolean setOperationUpdate()
    {
        operation = DB_OP.UPDATE;
        return true;
    }

    public boolean setOperationSelect()
    {
        operation = DB_OP.SELECT;
        return true;
    }

    public boolean setOperationInsert()
    {
        operation = DB_OP.INSERT;
        return true;
    }

    public boolean isInsert()
    {
        if( operation == DB_OP.INSERT)
        {
            return true;
        }
        return false;
    }
  
    public boolean isUpdate()
    {
        if( operation == DB_OP.UPDATE)
        {
            return true;
        }
        return false;
    }

    public boolean isDelete()
    {
        if ( operation == DB_OP.DELETE )
        {
            return true;
        }
        return false;
    }

    /**
     * True for both the conditional select and the unconditional SELECT2.
     */
    public boolean isSelect()
    {
        if ( operation == DB_OP.SELECT || operation == DB_OP.SELECT2 )
        {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the conditions as "table.column#value" entries joined by '&', for SELECT only;
     * SELECT2 and others give an empty string. Entries with < or > in key or value are skipped.
     * Example: key "1_instid_?" with value "='1'" yields column "instid", and '=' becomes '#',
     * giving "ttimetbl.instid#'1'". Order follows HashMap iteration.
     */
    public String getBuffFromConditional()
    {
        String buff="";

        int i=0;
        int size = condDict.size();
        String val="";
        String key ="";
        String valx="";

        if ( operation == DB_OP.SELECT )
        {
            for (Map.Entry<String, String> entry : condDict.entrySet())
            {
                key =entry.getKey();
                val =entry.getValue(); 

                if ( !( key.contains(">") || key.contains("<") ) && ( !( val.contains(">") || val.contains("<") ) ) )
                {
                    i++;

                    valx =val.replace("=", "#");

                    String[] key_arr = key.split("_");

                    // No '&' is added after the entry whose running count equals the map size.
                    if ( i == size )
                    {
                        buff += tablename+"."+key_arr[1].concat(valx);
                    }
                    else
                    {
                        buff += tablename+"."+key_arr[1].concat(valx)+"&";
                    }
                }
            }
        }

        return buff;

    }

    /****************Table Entries****************/
    public String orderby="";
    /**
     * Returns false only when an entry does not split into exactly two parts on '#'; later entries
     * are then not read and the maps keep what was added so far. Otherwise returns true, even when
     * the operation ends as INVALID_QUERY.
     */
    boolean populateDict()
    {
        int i = 0;
        boolean return_type = false;

        // Reset so an order-by from a previous string does not carry into this one.
        orderby="";
        /* Parse the Entries */
        this.preparseTlv();

        String []entry_array= tlv.split("&");
        for ( i=0; i<entry_array.length;i++ )
        {
            // Order-by entries keep no table prefix; substring(5) assumes the "__o__" marker leads
            // the entry, so "__o__stime" gives " order by stime".
            if ( entry_array[i].contains("__o__") )
            {
               String orderbyentry   =   entry_array[i].substring(5); 
               orderby = " order by "+orderbyentry;
            }
            else
            {
               String [] array  = entry_array[i].split("#");

               /* Corrupted Entry */
               if ( array.length != 2 )
               {
                  // A value that itself contains '#' also lands here, since the split then yields
                  // three parts.
                  operation = DB_OP.INVALID_QUERY;
                  return_type = false;
                  return return_type;
               }

               /* This one is the conditional entry */
               if (entry_array[i].contains("_?"))
               {
                     // The "_?" test looks at the whole entry, so a key ending in _? is a
                     // condition whatever its value holds.
                     condDict.put(array[0], array[1]);
               }
               else
               {
                     // A value containing ? marks a column to select, e.g. "1_timetblid#?"; any
                     // other value, such as "'1'", is data for insert or update.
                     if (array[1] != null && array[1].length() > 0 && array[1].contains("?"))
                     {
                        getDict.put(array[0], array[1]);
                     }
                     else
                     {
                           insertDict.put(array[0], array[1]);
                     }
               }
            }
        }

        /* Decide the operation from which dicts are filled */
        if ( ( insertDict.size() > 0 ) && ( getDict.size() == 0 ) && ( condDict.size() == 0 )  )
        {
                // Values only give INSERT, select columns plus conditions SELECT, values plus
                // conditions UPDATE, conditions only DELETE, select columns only SELECT2; every
                // other mix, including all maps empty or values with select columns, is
                // INVALID_QUERY.
                operation = DB_OP.INSERT;
        }
        else if ( ( insertDict.size() == 0 ) && ( getDict.size() > 0 ) && ( condDict.size() > 0 ) )
        {
                operation = DB_OP.SELECT;
        }
        else if ( ( insertDict.size() > 0 ) && ( getDict.size() == 0 ) && ( condDict.size() > 0 ) )
        {
                operation = DB_OP.UPDATE;
        }
        else if ( ( insertDict.size() == 0 ) && ( getDict.size() == 0 ) && ( condDict.size() > 0 ) )
        {
                operation = DB_OP.DELETE;
        }
        else if ( ( insertDict.size() == 0 ) && ( getDict.size() > 0 ) && ( condDict.size() == 0 ) )
        {
                operation = DB_OP.SELECT2;
        }
        else
        {
                operation = DB_OP.INVALID_QUERY;
        }

        return_type = true;
        return return_type;
    }

    /* Simple Insert Operation */
    boolean getInsertSegment( Map<String, String> dict )
    {
        // Columns and values come from the same iteration, so their orders match even though
        // HashMap order is unspecified. Example: usrid#'1' and instid#'1' give keys
        // "usrid,instid", values "?,?" and args "1","1".
        int count  = 1;
        int size = dict.size(); 
        String val = ";";
        String key = ";";

        keys="";
        values="";

        for (Map.Entry<String, String> entry : dict.entrySet())
        {
                key =entry.getKey();
                val =entry.getValue(); 

                if ( count == size )
                {
                        keys+=key;
                        values+=bind(val);
                }
                else
                {
                        keys+=key+",";
                        values+=bind(val)+",";
                }

                count++;
        }
        return true;

    }


    /**
     * Sorted string order of the keys sets the column order, so a prefix like "1_" ranks columns;
     * being string order, "10_" sorts before "2_". A key that splits into exactly two parts on
     * delim contributes its second part, e.g. "3_stime" gives "stime"; any other key is used
     * whole. Map values never reach the query.
     */
    boolean getSelectSegment( Map<String, String> dict, String delim ) {

      //1. Extract the _ so that only the columnId is what is retained
      //2. Sort them in increasing order
      //3. Create the Query with _ removed and stripped of the name id

      int i = 0;
      int j = 0;
      int k = -1;
      String get_arr[]=null;

      keys="";
      values="";

      /* Parse All Keys for getting _ and delimter parsing */
      List<String> listKeys = new ArrayList<String>(dict.keySet());

      /* Sort Them so all the keys come in order */
      Collections.sort(listKeys);

      String mapVal = null;
      i = 0;
      j = listKeys.size();

      while( i < j )
      {
        String mapKey = listKeys.get(i);
        mapVal = dict.get(mapKey); // geting value from HashMap.

        get_arr = mapKey.split(delim);
        k = get_arr.length;
        if (i == (j - 1))
        {
                if((k == 2) && (get_arr[0] != null) && (get_arr[1] != null))
                {
                        keys+=get_arr[1];
                }
                else
                {
                        keys+=mapKey;
                }
        }
        else
        {
                if((k == 2) && (get_arr[0] != null) && (get_arr[1] != null))
                {
                        keys+=get_arr[1]+",";
                }
                else
                {
                        keys+=mapKey+",";
                }
        }
        i++;
      }

      return true;
    }

    /**
     * Keys are walked in sorted order, so their numeric prefix orders both the clauses and the
     * bound args. "2_classid_?$" keeps "classid_?$" after the '_' split, then splits on "_?" to
     * ["classid","$"], giving " and classid=?" for value "='1'"; a trailing '+' gives " or ".
     * "1_instid_?" splits to just ["instid"], since Java drops the trailing empty string, giving
     * "instid=?" with no connector, so the first condition should carry neither $ nor +.
     */
    boolean getConditionalSegment( Map<String, String> dict, String delim ) {

        /* 
         * Build the where clause from the conditional entries,
         * joined with "and" ($) or "or" (+).
         */

        String val = ";";
        keys="";

         String condsegment="";
         /* This is where sorting and array handling is used */
         SortedSet<String> sortedKeys = new TreeSet<String>(dict.keySet());
         for (String key2 : sortedKeys) {

		int ilenx  =0;
             /* Parse the keyv Fields */
                String keyv = key2;
                String split_keys[] = keyv.split("_");

                // A key with no '_' is used whole as the column.
                if ( split_keys.length <= 1 )
                {
                  keyv = split_keys[0];
                }
                else
                {
                  keyv=split_keys[1]+"_"+split_keys[2];
                }

                val =dict.get(key2); 

                String getValueArray[] =keyv.split(delim);

                ilenx =getValueArray.length;

                if( ilenx == 1 && getValueArray[0] != null )
                {
                	condsegment = getValueArray[0]+bind(val);
                }
                else if ( getValueArray[ilenx-1].equals("$") )
                {
                	condsegment =" and "+getValueArray[ilenx-2]+bind(val);
                }
                else if ( getValueArray[ilenx-1].equals("+") )
                {
                	condsegment =" or "+getValueArray[ilenx-2]+bind(val);
                }

                // Clauses are joined only by the " and " or " or " prefixes they carry; no
                // separator is added here.
                if( keys.isEmpty() )
                {
                        keys = condsegment;
                }
                else 
                {
                        keys+=condsegment;
                }

         } //for ends

        return true;
    }


    /**
     * Each pair becomes key plus bound value, e.g. perc#='1' gives "perc=?"; the value must carry
     * its own operator since none is added. Pairs are comma-joined in HashMap order.
     */
    boolean getUpdateSegment( Map<String, String> dict ) {

        int count = 1;
        int size = dict.size();
        String val = ";";
        String key = ";";
        keys="";

        for (Map.Entry<String, String> entry : dict.entrySet())
        {
                key =entry.getKey();
                val =entry.getValue(); 

                if ( count == size )
                {
                        keys+=key+bind(val);
                }
                else
                {
                        keys+=key+bind(val)+",";
                }
                count++;
        }
        return true;
    }


    /* The quoted value goes to args; the query takes a ? in its place */
    String bind(String val)
    {
        // Uses the first and last single quote, so embedded quotes stay in the literal: "='it's'"
        // adds "it's" to args and returns "=?". With zero or one quote, first equals last and the
        // value comes back unchanged with nothing added.
        int first = val.indexOf('\'');
        int last = val.lastIndexOf('\'');
        if ( first == last )
        {
                return val;
        }
        args.add(val.substring(first + 1, last));
        return val.substring(0, first) + "?" + val.substring(last + 1);
    }

    /**
     * Builders run in placeholder order, set values before conditions, so args lines up with the
     * ?s; for INVALID_QUERY or a null operation sql_query stays empty.
     */
    boolean makeQuery() {

        sql_query = "";
        args.clear();
        if ( operation == DB_OP.INSERT )
        {
                getInsertSegment (insertDict);  /* for all the Columns */
                sql_query = "insert into "+ tablename +" (" + keys + ")" + " values(" + values +");";
        }
        else if ( operation == DB_OP.UPDATE )
        {
                getUpdateSegment(insertDict); 
                // Copy keys now, because getConditionalSegment resets keys before writing the
                // where clause.
                String sql_query_x = keys;
                getConditionalSegment(condDict,"_\\?");

                sql_query="update "+ tablename + " set " + sql_query_x + " where " + keys + ";";
        }
        else if ( operation == DB_OP.SELECT )
        {
                // Example: the first sample string in main yields "select
                // timetblid,teacherid,stime,etime,roomno from ttimetbl where instid=? and
                // classid=? and secdesc=? and subid=? and day=?;" with args 1, 1, 11std(a), 2,
                // Mon.
                getSelectSegment(getDict,"_"); 
                String sql_query_x = keys;
                getConditionalSegment(condDict,"_\\?");
                if ( !( orderby.isEmpty() ) )
                {
                        sql_query="select "+ sql_query_x + " from "+ tablename+ " where " + keys + orderby+";";
                        orderby = ""; //Clear it so that its no longer used.
                }
                else
                {
                        sql_query="select "+ sql_query_x + " from "+ tablename+ " where " + keys + ";";
                }
        }
        else if ( operation == DB_OP.DELETE )
        {
                getConditionalSegment(condDict,"_\\?");
                sql_query ="delete from "+ tablename + " where " + keys + ";";
        }
        else if ( operation == DB_OP.SELECT2 )
        {
                getSelectSegment(getDict,"_"); 
                if ( !( orderby.isEmpty() ) )
                {
                	// SELECT2 gets no where clause and, unlike the other forms, no trailing
                	// semicolon.
                	sql_query="select " + keys+ " from "+ tablename+orderby;
                	orderby = ""; //Clear it so that its no longer used.
                }
                else
                {
                        sql_query="select " + keys+ " from "+ tablename;
                }
        }
  
        System.out.println("QUERY FORMED="+this.sql_query);
        return true;
    }

    boolean ExecuteandReplyBuff() {
        return true;
    }

    /**
     * Only the three maps are cleared here; makeQuery clears args, populateDict resets orderby and
     * preparseTlv resets tablename.
     */
    boolean clearMap()
    {
        condDict.clear();
        getDict.clear();
        insertDict.clear();
        return true;
    }

    /**
     * Example: "ttimetbl.1_studid_?#='1'" becomes "1_studid_?#='1'&" and sets tablename to
     * "ttimetbl". The trailing '&' is harmless because split drops trailing empty strings.
     * Order-by entries pass through whole.
     */
    void preparseTlv()
    {
        int i=0;
        String tlv_X = "";
        String [] x=null;
        tablename="";

        // Strip the table prefix from each entry and remember the first table name

        String []array = tlv.split("&");
        for (i = 0; i < array.length;i++)
        {
                if (array[i].contains("__o__"))
                {
                   tlv_X+=array[i];
                   tlv_X+="&";
                }
                else
                {    
        		x = array[i].split(delim, 2);
        		if ( tablename.isEmpty() )
        		{
        		        tablename = x[0];
        		}
        		tlv_X+= x[1];
        		tlv_X+="&";
                }
        }
        tlv = tlv_X;
    }
    /* Parse the tlv and build the query for it */
    public boolean pme(String tlv)
    {
        // Returns false for an empty string, before any parsing, and whenever the operation ends
        // as INVALID_QUERY; in the empty case sql_query and args still hold the previous
        // statement.
        boolean return_type = false;
        this.tlv=tlv;

	    /*Clear the Dicts*/
	    this.clearMap();

        if (0==this.tlv.length())
        {
                return return_type;  
        }

        /* Process the Entries */
        this.populateDict();

        this.makeQuery();

        this.ExecuteandReplyBuff();

        return_type = ( operation != DB_OP.INVALID_QUERY );
        return return_type;
    }

    /* Build a select query from the tables, get and cond entries */
    public boolean pme_v2(String tlv)
    {
        // Splits on '&' and '#' and keeps the last value seen for each of tables, get and cond;
        // other names are ignored. The query is only printed, not stored in sql_query, and the
        // result is always false.
        boolean return_type = false; 

        System.out.println("tlvStr="+tlv);
        String get = "";
        String tables = "";
        String cond = "";

        String[] tlvStr = tlv.split("&");

        String[] pair = null;
        for ( int i = 0; i < tlvStr.length; i++)
        {
          pair = tlvStr[i].split("#");
	  if (pair[0].equals("tables"))
          {
		  tables=pair[1];
          }
	  else if ( pair[0].equals("get") )
          {
		  get=pair[1];
          }
	  else if ( pair[0].equals("cond") )
          {
		  cond=pair[1];
          }
        }

        String token="";

        token = "select "+get+" from "+tables+" where "+cond;
        System.out.println("Query is="+token);
        return return_type;
    }

    /**
     * Runs each '~'-separated statement like pme, but without the empty check; each pass
     * overwrites sql_query and args, so afterwards they hold only the last statement's query.
     * Always returns true.
     */
    public boolean p_m_e( String sql_statement )
    {
        int ii=0;

        String[] split = sql_statement.split("~");
        for (ii=0;ii<split.length;ii++)
        {
                this.tlv = split[ii];

                /*Clear the Dicts*/
                this.clearMap();

                /* Process the Entries */
                this.populateDict();

                this.makeQuery();

                this.ExecuteandReplyBuff();
        }
        return true;
    }


    /**
     * No parse runs before the first print, so it shows operation null and an empty query; pme_v2
     * then prints "select tattperctbl.perc,tattperctbl.studid,tattperctbl.subid from
     * tstudentinformationtbl , tattperctbl where" followed by the cond text.
     */
    public static void main(String[] args) {

      parseMakeExecute pME = new parseMakeExecute();
      String dump="";
      String dump2="";
      String dump3="";
      String dump4="";
    
      dump="ttimetbl.1_timetblid#?&ttimetbl.2_teacherid#?&ttimetbl.3_stime#?&ttimetbl.4_etime#?&ttimetbl.5_roomno#?&ttimetbl.1_instid_?#='1'&ttimetbl.2_classid_?$#='1'&ttimetbl.3_secdesc_?$#='11std(a)'&ttimetbl.4_subid_?$#='2'&ttimetbl.5_day_?$#='Mon'";
      dump2="tteachertbl.usrid#'1'&tteachertbl.instid#'1'&tteachertbl.level#'1'&tteachertbl.status#'0'"; 
      dump3="tattperctbl.perc#='1'&tattperctbl.ttids#='1'&tattperctbl.tstat#='1'&tattperctbl.1_studid_?#='1'"; 
      dump4="tstudenttbl.1_studid_?#='1'"; 
      dump4 = "ttimetbl.teacherid#'val'&ttimetbl.instid#'val'&ttimetbl.classid#'val'&ttimetbl.secdesc#'val'&ttimetbl.subid#'val'&ttimetbl.day#'val'&ttimetbl.stime#'val'&ttimetbl.etime#'val'&ttimetbl.roomno#'val'";

      System.out.println("Operation:"+pME.operation+"sql="+pME.sql_query);
      pME.pme_v2("tables#tstudentinformationtbl , tattperctbl&get#tattperctbl.perc,tattperctbl.studid,tattperctbl.subid&cond#tattperctbl.studid=tstudentinformationtbl.studid and tstudentinformationtbl.gender='Female'");
    }

}
