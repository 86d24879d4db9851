/*
 * Holds, as a string array, the SQL that creates six tables: banks, bank account details,
 * transactions, expense buyees, vendors and payers, each with a unique integer id and a cid
 * column.
 */
package lorvoro;

public class DBTables {
	/**
	 * Each entry is one full CREATE TABLE statement. None says IF NOT EXISTS, so running one where
	 * its table already exists makes the database reject it.
	 */
	public static String[] CentralizeSchema= {
			"CREATE TABLE tcenterbanktbl(cbankid integer UNIQUE NOT NULL, bankname text, cid integer);",
			"CREATE TABLE tcenterbankdetailstbl(cbankdetid integer UNIQUE NOT NULL, cbankid integer, accntno integer, ifsccode text, cid integer);",
			"CREATE TABLE tcentertranstbl(ctransid integer UNIQUE NOT NULL, cid integer, transdate date, feespaid integer, mode text, checkno text, checkdate date, bankname text, ddno text, dddate text, chalanno text, accountno text, ifsccode text, remark text, vtype text, lentry integer default 1, deduct integer default 0, enttype integer default 1,payername text, payerid integer );",
			"CREATE TABLE tcenterexpensebuyeetbl(buyeeid integer UNIQUE NOT NULL, buyname text, buycode text, cid integer);",
			"CREATE TABLE tcenterexpensevendortbl(vandorid integer UNIQUE NOT NULL, vendorname text, vendorcode text, cid integer);",
			"CREATE TABLE tcenterpayertbl(payerid integer UNIQUE NOT NULL,payername text, payercode text, cid integer);",
	};
}
