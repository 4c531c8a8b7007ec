/*
 * Defines an Android SQLiteOpenHelper for a local database with two tables: a wide trolley table
 * and a narrower subs table of coded text and number fields, whose rows carry an integer parent
 * value. The column names are public string constants that the CREATE TABLE strings are built
 * from, so code outside this class can use the same names. The database is created on first open.
 * Any version increase drops both tables and rebuilds them empty, so their rows do not survive a
 * schema change.
 */
package com.solrinix.genserialmst.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Holds only constants and the create/upgrade callbacks, with no query or insert methods.
 * SQLiteOpenHelper decides when onCreate or onUpgrade runs, by comparing DATABASE_VERSION with the
 * version stored in the file when the database is first opened.
 */
public class db extends SQLiteOpenHelper {

	//single table "trolley"
	public static final String TABLE_Trolley = "my_trolley";
	
	//single table "trolley sub items"
	public static final String TABLE_Trolley_Subs = "my_trolley_subs";
	
	/**
	 * Exists only in the subs table, as a nullable INTEGER. No foreign key or other constraint
	 * ties it to a trolley row, so the link and any deletes across the two tables are up to the
	 * calling code.
	 */
	public static final String COLUMN_PARENT = "_PARENT";
	
	//trolley_Subs items
	public static final String COLUMN_Code = "_Code";
	/**
	 * The subs table declares this column and the code column as VARCHAR NOT NULL. SQLite gives
	 * VARCHAR(n) TEXT affinity and does not enforce the length, so a 60-character title is stored
	 * whole.
	 */
	public static final String COLUMN_Title = "_Title";
	/**
	 * TEXT1 to TEXT5 are all NOT NULL with no default, so every insert into the subs table must
	 * supply all five, even as empty strings. Leaving one out makes SQLite reject the row.
	 */
	public static final String COLUMN_TEXT1 = "_TEXT1";
	public static final String COLUMN_TEXT2 = "_TEXT2";
	public static final String COLUMN_TEXT3 = "_TEXT3";
	public static final String COLUMN_TEXT4 = "_TEXT4";
	public static final String COLUMN_TEXT5 = "_TEXT5";
	/**
	 * NUM1 to NUM5 are declared FLOAT, which SQLite maps to REAL affinity. An integer 3 written
	 * here is read back as 3.0.
	 */
	public static final String COLUMN_NUM1 = "_NUM1";
	public static final String COLUMN_NUM2 = "_NUM2";
	public static final String COLUMN_NUM3 = "_NUM3";
	public static final String COLUMN_NUM4 = "_NUM4";
	public static final String COLUMN_NUM5 = "_NUM5";

	//trolley items
	public static final String COLUMN_BasePriceCode = "_BasePriceCode";
	/**
	 * In the trolley table the three Base columns are VARCHAR(50) NOT NULL, while BasePrice is a
	 * NOT NULL float. None has a default.
	 */
	public static final String COLUMN_BaseRef = "_BaseRef";
	public static final String COLUMN_BaseType = "_BaseType";
	public static final String COLUMN_DEBDEALEXCL = "_DebDealExcl";
	public static final String COLUMN_DEBDEALINCL = "_DebDealIncl";
	public static final String COLUMN_BasePrice = "_BasePrice";
	/**
	 * Declared INTEGER NOT NULL, while the dispatch branch next to it is text.
	 */
	public static final String COLUMN_DispatchBox = "_DispatchBox";
	public static final String COLUMN_DispatchBranch = "_DispatchBranch";
	public static final String COLUMN_QTYBalance = "_QTYBalance";
	public static final String COLUMN_QTYRETURNED = "_QTYRETURNED";
	public static final String COLUMN_SUPERVISOR = "_SUPERVISOR";
	public static final String COLUMN_Supervisor2 = "_Supervisor2";
	/**
	 * Declared INT and nullable near the end of the trolley table. It is not grouped with the NOT
	 * NULL columns listed around it here.
	 */
	public static final String COLUMN_LoyaltyPnts = "_LoyaltyPnts";
	public static final String COLUMN_FreeStockQty = "_FreeStockQty";
	public static final String COLUMN_FreePerQty = "_FreePerQty";
	public static final String COLUMN_RebAvgAmnt = "_RebAvgAmnt";
	public static final String COLUMN_BINLOCATION = "_BINLOCATION";
	
	
	/**
	 * The three Free columns are text NOT NULL in the trolley table. Their lengths are 20, 20 and
	 * 50, and SQLite does not enforce them.
	 */
	public static final String COLUMN_FreeStockCode = "_FreeStockCode";
	public static final String COLUMN_FreeLinkCode = "_FreeLinkCode";
	public static final String COLUMN_FreeDescription01 = "_FreeDescription01";
	
	/**
	 * Float NOT NULL in the trolley table, unlike the other Split columns further down, which are
	 * nullable.
	 */
	public static final String COLUMN_SplitRemQty = "_SplitRemQty";

	public static final String COLUMN_AuthoriseCode = "_AuthoriseCode";
	public static final String COLUMN_PriceChange = "_PriceChange";
	/**
	 * These two names are lowercase strings. Both are VARCHAR(10) NOT NULL, and they lead the
	 * column lists of the first two trolley index definitions in the create string.
	 */
	public static final String COLUMN_CO = "_co";
	public static final String COLUMN_BRANCH = "_branch";
	/**
	 * OLD_PRICE, OLD_EXCL and OLD_INCL are NOT NULL floats, so an insert has to pass a number,
	 * such as 0, even when nothing changed.
	 */
	public static final String COLUMN_OLD_PRICE = "_OLD_PRICE";
	public static final String COLUMN_OLD_EXCL = "_OLD_EXCL";
	public static final String COLUMN_OLD_INCL = "_OLD_INCL";
	public static final String COLUMN_AVAILABLE = "_AVAILABLE";
	
	/**
	 * Both are NOT NULL floats in the trolley table.
	 */
	public static final String COLUMN_ONLAYBYE = "_ONLAYBYE";
	public static final String COLUMN_ONDISPATCH = "_ONDISPATCH";
	
	/**
	 * OrdItemUnits, VarPromCount and VarPromMulti are INTEGER NOT NULL. With INTEGER affinity, a
	 * value like 2.5 stays REAL, while 2.0 is stored as the integer 2.
	 */
	public static final String COLUMN_OrdItemUnits = "_OrdItemUnits";
	public static final String COLUMN_VarPromCount = "_VarPromCount";
	public static final String COLUMN_VarPromMulti = "_VarPromMulti";
	
	public static final String COLUMN_EDITABLE = "_EDITABLE";
	public static final String COLUMN_ScaleLine = "_ScaleLine";
	public static final String COLUMN_KIT_FUNCTION = "_KIT_FUNCTION";
	public static final String COLUMN_SINGLES = "_SINGLES";
	/**
	 * The stored column name is "_LINE", not "_LINENO", so raw SQL must use the constant or that
	 * exact text. It is a nullable INTEGER in both tables.
	 */
	public static final String COLUMN_LINENO = "_LINE";
	public static final String COLUMN_TileItem = "_TileItem";
	
	/**
	 * VARCHAR(10) NOT NULL text, a separate column from the PriceChange one above.
	 */
	public static final String COLUMN_CHANGEPRICE = "_CHANGEPRICE";
	
	public static final String COLUMN_PRICE = "_PRICE";
	/**
	 * Column names in SQLite ignore case, so "_scaleitem" here and "_ScaleType" match however a
	 * query spells them. They still must not clash with another name in the same table.
	 */
	public static final String COLUMN_ScaleItem = "_scaleitem";
	public static final String COLUMN_ScaleType = "_ScaleType";
	/**
	 * The only Scale column that is nullable. ScaleLine, ScaleItem and ScaleType are NOT NULL
	 * text.
	 */
	public static final String COLUMN_ScaleValue = "_ScaleValue";
	
	
	public static final String COLUMN_PriceExcl = "_priceexcl";
	public static final String COLUMN_PriceIncl = "_priceincl";
	/**
	 * VATRATE and CUSTOM_VATRATE are NOT NULL floats, and VATCODE is VARCHAR(50) NOT NULL.
	 */
	public static final String COLUMN_VATRATE = "_vatrate";
	public static final String COLUMN_VATCODE = "_vatcode";
	/**
	 * The plain string "_max" is used as a column name here. It is a NOT NULL float.
	 */
	public static final String COLUMN_MAX = "_max";
	public static final String COLUMN_RebAmnt = "_RebAmnt";
	public static final String COLUMN_PromoIncl = "_promoincl";
	public static final String COLUMN_PromoExcl = "_promoexcl";
	public static final String COLUMN_CUSTOM_VATRATE = "_CUSTOM_VATRATE";
	public static final String COLUMN_CostExcl = "_costexcl";
	public static final String COLUMN_CostIncl = "_costincl";
	/**
	 * The promo quantity bounds are NOT NULL floats, while PromoType, Promo, PromoCode and PROMONO
	 * are nullable text.
	 */
	public static final String COLUMN_PROMOFROMQTY = "_PromoFromQTY";
	public static final String COLUMN_PROMOTOQTY = "_PromoToQTY";
	/**
	 * EXCL01, INCL01 and PRICE01 are NOT NULL floats, declared after the plain price columns.
	 */
	public static final String COLUMN_EXCL01 = "_Excl01";
	public static final String COLUMN_INCL01 = "_Incl01";
	public static final String COLUMN_PRICE01 = "_Price01";
	
	/**
	 * Primary key with AUTOINCREMENT in both tables, so it aliases the SQLite rowid. Inserts
	 * should leave it out, and the new value is what SQLiteDatabase.insert returns. AUTOINCREMENT
	 * also stops ids of deleted rows from being handed out again in that table.
	 */
	public static final String COLUMN_RECID = "_recid";
	/**
	 * Declared last in the trolley table as a nullable float. Two trolley index definitions in the
	 * create string name it, one alone and one with RECID.
	 */
	public static final String COLUMN_Quantity = "_qty";
	/**
	 * A nullable float, while FreeStockQty and FreePerQty earlier are NOT NULL.
	 */
	public static final String COLUMN_FreeQuantity = "_freeqty";
	public static final String COLUMN_Description1 = "_desc1";
	public static final String COLUMN_Description2 = "_desc2";
	/**
	 * VARCHAR(1) NOT NULL. The length is not enforced, so longer text is kept whole.
	 */
	public static final String COLUMN_StockType = "_stocktype";
	/**
	 * StockCode, Barcode and LinkCode appear in both tables with the same types, and all are NOT
	 * NULL.
	 */
	public static final String COLUMN_StockCode = "_stockcode";
	public static final String COLUMN_Barcode = "_barcode";
	public static final String COLUMN_LinkCode = "_linkcode";
	/**
	 * The one nullable column among the NOT NULL columns that run from TileItem to DiscV in the
	 * trolley table. An insert may leave it out.
	 */
	public static final String COLUMN_WH = "_wh";
	public static final String COLUMN_PriceCode = "_pricecode";
	public static final String COLUMN_MUP = "_mup";
	public static final String COLUMN_GP = "_gp";
	/**
	 * The last NOT NULL column before the descriptions. DiscP and DiscV, further down, are also
	 * NOT NULL.
	 */
	public static final String COLUMN_DiscountValue = "_discvalue";
	public static final String COLUMN_DiscP = "_discp";
	public static final String COLUMN_DiscV = "_discv";
	/**
	 * First of the run of nullable trolley columns. Every column from here through Quantity is
	 * declared without NOT NULL, so inserts may leave them out and they read back as null.
	 */
	public static final String COLUMN_MaxDiscP = "_maxdiscp";
	public static final String COLUMN_MaxDiscV = "_maxdiscv";
	public static final String COLUMN_MinGP = "_mingp";
	public static final String COLUMN_Rounding = "_rounding";
	public static final String COLUMN_DiscountType = "_discType";
	public static final String COLUMN_PromoType = "_promoType";
	public static final String COLUMN_Promo = "_promo";
	public static final String COLUMN_PromoCode = "_promoCode";
	public static final String COLUMN_PROMONO = "_PROMONO";
	

	/**
	 * VARCHAR(1) and nullable, unlike StockType, which has the same length but is NOT NULL.
	 */
	public static final String COLUMN_STATUS = "_status";

	/**
	 * PackSize is stored as text and PackUnit as a float, so comparing them in SQL follows
	 * SQLite's cross-type rules rather than numeric ones.
	 */
	public static final String COLUMN_PackSize = "_packsize";
	public static final String COLUMN_PackUnit = "_packunit";
	/**
	 * The PIN, reference, serial and four text-part columns are all nullable VARCHAR(100).
	 */
	public static final String COLUMN_PIN = "_pin";
	public static final String COLUMN_PINTYPE = "_pintype";
	public static final String COLUMN_REFERENCE = "_reference";
	public static final String COLUMN_SERIAL = "_serial";
	public static final String COLUMN_PIN_Header = "_textheader";
	public static final String COLUMN_PIN_Body = "_textbody";
	public static final String COLUMN_PIN_Help = "_texthelp";
	public static final String COLUMN_PIN_Footer = "_textfooter";

	public static final String COLUMN_SALESREP = "_SalesRep";
	/**
	 * The line totals, VAT, profit and average cost columns are nullable FLOATs. They are stored
	 * as given, with nothing in the schema deriving one from another.
	 */
	public static final String COLUMN_LINEVAT = "_LineVAT";
	public static final String COLUMN_LINETOTALEXCL = "_LineTotalExcl";
	public static final String COLUMN_LINETOTALINCL = "_LineTotalIncl";
	public static final String COLUMN_LINETOTALCOSTEXCL = "_LineTotalCostExcl";
	public static final String COLUMN_LINETOTALCOSTINCL = "_LineTotalCostIncl";
	public static final String COLUMN_PROFIT = "_Profit";
	public static final String COLUMN_AVGCOSTINCL = "_AvgCostIncl";
	public static final String COLUMN_AVGCOSTEXCL = "_AvgCostExcl";
	public static final String COLUMN_LINETOTAL = "_LineTotal";

	/**
	 * The three DECIMAL columns are nullable INT. A stored 2 is read back as an integer, not as
	 * 2.0.
	 */
	public static final String COLUMN_QTYDECIMAL = "_QtyDecimal";
	public static final String COLUMN_COSTDECIMAL = "_CostDecimal";
	public static final String COLUMN_SELLDECIMAL = "_SellDecimal";
	public static final String COLUMN_QTYINVOICE = "_QTYInvoice";
	/**
	 * DEBDeal, SellBelow and TrueMiscItem are nullable VARCHAR(100) text.
	 */
	public static final String COLUMN_DEBDeal = "_DEBDeal";
	public static final String COLUMN_SellBelow = "_SellBelow";
	public static final String COLUMN_TrueMiscItem = "_TrueMiscItem";

	public static final String COLUMN_Dept = "_Dept";
	public static final String COLUMN_SubDept = "_SubDept";
	public static final String COLUMN_SaleGroup = "_SaleGroup";
	/**
	 * DIMENSIONS and SQMBOX are nullable floats, while TILESIZE and TILEGRADE are text.
	 */
	public static final String COLUMN_DIMENSIONS = "_DIMENSIONS";
	public static final String COLUMN_DRCR = "_DRCR";
	public static final String COLUMN_SQMBOX = "_SQMBOX";
	public static final String COLUMN_TILESIZE = "_TILESIZE";
	public static final String COLUMN_TILEGRADE = "_TILEGRADE";
	/**
	 * Declared INT, so a whole value like 4.0 is stored as 4. CASES and PALETTES next to it are
	 * floats.
	 */
	public static final String COLUMN_NOOFBOX = "_NOOFBOX";
	public static final String COLUMN_CASES = "_CASES";
	public static final String COLUMN_PALETTES = "_PALETTES";
	/**
	 * WEIGHT and LINEWEIGHT are nullable floats with no link between them in the schema.
	 */
	public static final String COLUMN_WEIGHT = "_WEIGHT";
	public static final String COLUMN_LINEWEIGHT = "_LINEWEIGHT";
	public static final String COLUMN_MiscGP = "_MiscGP";

	/**
	 * Declared INT and nullable. SplitQty and SplitUnits are INT too, while the split prices are
	 * floats.
	 */
	public static final String COLUMN_SPLITCODE = "_SplitCode";
	/**
	 * A float, while PickBox is INT.
	 */
	public static final String COLUMN_PickQty = "_PickQty";
	public static final String COLUMN_SplitQty = "_SplitQty";
	public static final String COLUMN_SplitUnits = "_SplitUnits";
	public static final String COLUMN_SplitPriceExcl = "_SplitPriceExcl";
	public static final String COLUMN_SplitPriceIncl = "_SplitPriceIncl";
	public static final String COLUMN_PickBox = "_PickBox";

	/**
	 * SerialTrack, Variant and NegativeQty are nullable text. SerialCount is INT and OnHand is a
	 * float.
	 */
	public static final String COLUMN_SerialTrack = "_SerialTrack";
	public static final String COLUMN_Variant = "_Variant";
	public static final String COLUMN_SerialCount = "_SerialCount";
	public static final String COLUMN_OnHand = "_OnHand";
	public static final String COLUMN_NegativeQty = "_NegativeQty";
	
	
	
	
	
	// Database creation sql statement
	public static final String DATABASE_Trolley_Subs = 
			"create table if not exists " + TABLE_Trolley_Subs
					+ "(" 
					+ COLUMN_RECID + " INTEGER  primary key AUTOINCREMENT, "
					+ COLUMN_PARENT + " INTEGER ,"
					+ COLUMN_LINENO + " INTEGER ,"
					+ COLUMN_StockCode + " VARCHAR(25) not null,"
					+ COLUMN_Barcode + " VARCHAR(50)  not null,"
					+ COLUMN_LinkCode + " VARCHAR(25) not  null,"
					+ COLUMN_Code + " VARCHAR(25) not null,"
					+ COLUMN_Title + " VARCHAR(50) not null,"
					+ COLUMN_TEXT1 + " VARCHAR(100) not null,"
					+ COLUMN_TEXT2 + " VARCHAR(100) not null,"
					+ COLUMN_TEXT3 + " VARCHAR(100) not null,"
					+ COLUMN_TEXT4 + " VARCHAR(100) not null,"
					+ COLUMN_TEXT5 + " VARCHAR(100) not null,"
					+ COLUMN_NUM1 + " FLOAT not null,"
					+ COLUMN_NUM2 + " FLOAT not null,"
					+ COLUMN_NUM3 + " FLOAT not null,"
					+ COLUMN_NUM4 + " FLOAT not null,"
					+ COLUMN_NUM5 + " FLOAT  not null); "
					
					+ "CREATE INDEX idx_" + TABLE_Trolley_Subs
					+ " ON " + TABLE_Trolley_Subs + " (" 
					+ COLUMN_StockCode + "," 
					+ COLUMN_LinkCode + "," 
					+ COLUMN_Code + ") "

					+ "CREATE INDEX idx_" + TABLE_Trolley_Subs + "1"
					+ " ON " + TABLE_Trolley_Subs + " (" 
					+ COLUMN_StockCode + "," 
					+ COLUMN_LinkCode + ") "

					+ "CREATE INDEX idx_" + TABLE_Trolley_Subs + "3"
					+ " ON " + TABLE_Trolley_Subs + " (" 
					+ COLUMN_PARENT + ") "

					+ "CREATE INDEX idx_" + TABLE_Trolley_Subs + "2"
					+ " ON " + TABLE_Trolley_Subs + " (" 
					+ COLUMN_StockCode + "," 
					+ COLUMN_LinkCode + "," 
					+ COLUMN_Barcode + ")";
	
	
	
	
	// Database creation sql statement
	public static final String DATABASE_Trolley = 
			"create table if not exists " + TABLE_Trolley+ "(" 
					+ COLUMN_RECID + " INTEGER  primary key AUTOINCREMENT, "
					+ COLUMN_LINENO + " INTEGER ,"
					+ COLUMN_ScaleValue+ " FLOAT ,"
					+ COLUMN_TileItem + " VARCHAR(2) not null,"
					+ COLUMN_EDITABLE + " VARCHAR(10) not null,"
					+ COLUMN_ScaleLine + " VARCHAR(10) not null,"
					+ COLUMN_ScaleItem + " VARCHAR(10) not null,"
					+ COLUMN_ScaleType + " VARCHAR(10) not null,"
					+ COLUMN_KIT_FUNCTION + " VARCHAR(10) not null,"
					+ COLUMN_OrdItemUnits + " INTEGER not null,"
					+ COLUMN_VarPromCount + " INTEGER not null,"
					+ COLUMN_VarPromMulti + " INTEGER not null,"
					+ COLUMN_SINGLES + " INTEGER not null,"
					+ COLUMN_ONLAYBYE + " float not null,"
					+ COLUMN_ONDISPATCH+ " float not null,"
					+ COLUMN_AVAILABLE+ " float not null,"
					+ COLUMN_OLD_PRICE + " float not null,"
					+ COLUMN_OLD_EXCL + " float not null,"
					+ COLUMN_OLD_INCL + " float not null,"
					+ COLUMN_SplitRemQty + " float not null,"
					+ COLUMN_PriceChange + " VARCHAR(10) not null,"
					+ COLUMN_CO + " VARCHAR(10) not null,"
					+ COLUMN_BRANCH + " VARCHAR(10) not null,"
					+ COLUMN_AuthoriseCode + " VARCHAR(50) not null,"
					+ COLUMN_CHANGEPRICE + " VARCHAR(10) not null,"
					+ COLUMN_BaseType + " VARCHAR(50) not null,"
					+ COLUMN_BaseRef + " VARCHAR(50) not null,"
					+ COLUMN_BasePriceCode + " VARCHAR(50) not null,"
					+ COLUMN_DEBDEALEXCL + " float not null,"
					+ COLUMN_DEBDEALINCL+ " float not null,"

					+ COLUMN_BasePrice+ " float not null,"
					+ COLUMN_DispatchBox+ " INTEGER not null,"
					+ COLUMN_DispatchBranch+ " VARCHAR(50) not null,"
					+ COLUMN_QTYBalance+ " float not null,"
					+ COLUMN_QTYRETURNED+ " float not null,"
					+ COLUMN_SUPERVISOR+ " VARCHAR(50) not null,"
					+ COLUMN_Supervisor2+ " VARCHAR(50) not null,"
					+ COLUMN_FreeStockQty + " float not null,"
					+ COLUMN_FreePerQty + " float not null,"
					+ COLUMN_RebAvgAmnt+ " float not null,"
					+ COLUMN_BINLOCATION+ " VARCHAR(50) not null,"
					+ COLUMN_FreeStockCode+ " VARCHAR(20) not null,"
					+ COLUMN_FreeLinkCode+ " VARCHAR(20) not null,"
					+ COLUMN_FreeDescription01+ " VARCHAR(50) not null,"
					+ COLUMN_PriceIncl + " float not null,"
					+ COLUMN_PriceExcl + " float not null,"
					+ COLUMN_PRICE + " float not null,"
					+ COLUMN_EXCL01 + " float not null,"
					+ COLUMN_INCL01 + " float not null,"
					+ COLUMN_PRICE01 + " float not null,"
					
					+ COLUMN_VATRATE + " float not null,"
					+ COLUMN_VATCODE + " VARCHAR(50) not null,"
					+ COLUMN_MAX + " float not null,"
					+ COLUMN_RebAmnt + " float not null,"
					+ COLUMN_CostExcl + " float not null,"
					+ COLUMN_CostIncl + " float not null,"
					+ COLUMN_PromoIncl + " float not null,"
					+ COLUMN_PromoExcl + " float not null,"
					+ COLUMN_CUSTOM_VATRATE + " float not null,"
					+ COLUMN_PROMOFROMQTY + " float not null,"
					+ COLUMN_PROMOTOQTY + " float not null,"
					+ COLUMN_DiscountValue + " float not null,"
					+ COLUMN_Description1 + " VARCHAR(50) not null,"
					+ COLUMN_Description2 + " VARCHAR(50)  not null," 
					+ COLUMN_StockType + " VARCHAR(1) not null,"
					+ COLUMN_StockCode + " VARCHAR(25) not null,"
					+ COLUMN_Barcode + " VARCHAR(50)  not null,"
					+ COLUMN_PriceCode + " VARCHAR(25)  not null,"
					+ COLUMN_LinkCode + " VARCHAR(25) not  null,"
					+ COLUMN_WH + " VARCHAR(25)  ,"
					+ COLUMN_MUP + " float  not null,"
					+ COLUMN_GP + " float  not null,"
					+ COLUMN_DiscP + " float  not null,"
					+ COLUMN_DiscV + " float  not null,"
					+ COLUMN_MaxDiscP + " float  ,"
					+ COLUMN_MaxDiscV + " float  ,"
					+ COLUMN_MinGP + " float  ,"
					+ COLUMN_Rounding + " VARCHAR(10)  ,"
					+ COLUMN_DiscountType + " VARCHAR(25) ,"
					+ COLUMN_PromoType + " VARCHAR(25)  ,"
					+ COLUMN_Promo + " VARCHAR(25) ,"

					+ COLUMN_PromoCode + " VARCHAR(25)   ,"
					+ COLUMN_PROMONO + " VARCHAR(25)   ,"
					
					+ COLUMN_STATUS + " VARCHAR(1)  ,"
					+ COLUMN_PackSize + " VARCHAR(25) ,"
					+ COLUMN_PackUnit + " float  ," 
					+ COLUMN_PIN + " VARCHAR(100)  ,"
					+ COLUMN_PINTYPE + " VARCHAR(100)  ," 
					+ COLUMN_REFERENCE + " VARCHAR(100)  ,"
					+ COLUMN_SERIAL + " VARCHAR(100)  ,"
					+ COLUMN_PIN_Header + " VARCHAR(100)  ,"
					+ COLUMN_PIN_Body + " VARCHAR(100)  ,"
					+ COLUMN_PIN_Help + " VARCHAR(100)  ,"
					+ COLUMN_PIN_Footer + " VARCHAR(100)  ,"
					+ COLUMN_SALESREP + " VARCHAR(100)  ,"
					+ COLUMN_LINEVAT + " FLOAT  ,"
					+ COLUMN_LINETOTALEXCL + " FLOAT  ,"
					+ COLUMN_LINETOTALINCL + " FLOAT  ,"
					+ COLUMN_LINETOTALCOSTEXCL + " FLOAT  ,"
					+ COLUMN_LINETOTALCOSTINCL + " FLOAT  ,"
					+ COLUMN_PROFIT + " FLOAT  ,"
					+ COLUMN_AVGCOSTINCL + " FLOAT  ,"
					+ COLUMN_AVGCOSTEXCL + " FLOAT  ,"
					+ COLUMN_LINETOTAL + " FLOAT  ," 
					+ COLUMN_QTYDECIMAL +" INT  ,"
					+ COLUMN_COSTDECIMAL + " INT  ,"
					+ COLUMN_SELLDECIMAL +" INT  ,"
					+ COLUMN_QTYINVOICE +" FLOAT  ,"
					+ COLUMN_DEBDeal +" VARCHAR(100)  ,"
					+ COLUMN_SellBelow+" VARCHAR(100)  ,"
					+ COLUMN_TrueMiscItem+" VARCHAR(100)  ,"
					+ COLUMN_Dept+" VARCHAR(100)  ,"
					+ COLUMN_SubDept+" VARCHAR(100)  ,"
					+ COLUMN_SaleGroup+" VARCHAR(100)  ,"
					+ COLUMN_DIMENSIONS+" FLOAT  ,"
					+ COLUMN_DRCR+" VARCHAR(100)  ,"
					+ COLUMN_SQMBOX+" FLOAT  ,"
					+ COLUMN_TILESIZE+" VARCHAR(100)  ,"
					+ COLUMN_TILEGRADE+" VARCHAR(100)  ,"
					+ COLUMN_NOOFBOX+" INT  ,"
					+ COLUMN_CASES+" FLOAT  ,"
					+ COLUMN_PALETTES+" FLOAT  ,"
					+ COLUMN_WEIGHT+" FLOAT  ,"
					+ COLUMN_LINEWEIGHT+" FLOAT  ,"
					+ COLUMN_MiscGP+" FLOAT  ,"
					

					+ COLUMN_FreeQuantity+" float   ," 
					+ COLUMN_SPLITCODE+" INT   ," 
					+ COLUMN_LoyaltyPnts+" INT   ," 
					+ COLUMN_SplitQty+" INT   ," 
					+ COLUMN_SplitUnits+" INT   ," 
					+ COLUMN_SplitPriceExcl+" float   ," 
					+ COLUMN_SplitPriceIncl+" float   ," 

					+ COLUMN_PickQty + " float   ," 
					+ COLUMN_PickBox+" INT   ," 

					+ COLUMN_SerialTrack+"  VARCHAR(100)   ," 
					+ COLUMN_Variant+"  VARCHAR(100)   ," 
					+ COLUMN_SerialCount+" INT   ," 
					+ COLUMN_OnHand+" float   ," 
					+ COLUMN_NegativeQty +"  VARCHAR(100)   ," 

					+ COLUMN_Quantity+" float  ); "

					+ "CREATE INDEX idx_" + TABLE_Trolley
					+ " ON " + TABLE_Trolley + " (" 
					+ COLUMN_CO + "," 
					+ COLUMN_BRANCH + "," 
					+ COLUMN_StockCode + "," 
					+ COLUMN_LinkCode + "," 
					+ COLUMN_Barcode + ") "

					+ "CREATE INDEX idx_" + TABLE_Trolley + "1"
					+ " ON " + TABLE_Trolley + " (" 
					+ COLUMN_CO + "," 
					+ COLUMN_BRANCH + ") "

					+ "CREATE INDEX idx_" + TABLE_Trolley + "3"
					+ " ON " + TABLE_Trolley + " (" 
					+ COLUMN_Quantity + ") "

					+ "CREATE INDEX idx_" + TABLE_Trolley + "4"
					+ " ON " + TABLE_Trolley + " (" 
					+ COLUMN_Quantity + "," 
					+ COLUMN_RECID + ") "

					+ "CREATE INDEX idx_" + TABLE_Trolley + "2"
					+ " ON " + TABLE_Trolley + " (" 
					+ COLUMN_StockCode + "," 
					+ COLUMN_LinkCode + "," 
					+ COLUMN_Barcode + ")";
	

	/**
	 * Because this name is not null, SQLiteOpenHelper keeps the database as a file in the app's
	 * databases directory. It stays across app restarts until onUpgrade drops the tables or the
	 * app data is cleared.
	 */
	private static final String DATABASE_NAME = "temp.db";

	/**
	 * Compared with the version stored in the file. Raising it, for example to 7, makes the next
	 * open run onUpgrade, which empties both tables. Opening an existing file with a lower number
	 * makes SQLiteOpenHelper's default onDowngrade throw.
	 */
	private static final int DATABASE_VERSION = 6;

	/**
	 * Building the helper does not touch the file. The first getWritableDatabase or
	 * getReadableDatabase call opens it and triggers onCreate or onUpgrade as needed.
	 */
	public db(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction and stores DATABASE_VERSION only if it
	 * returns normally. If any execSQL throws, nothing is kept and the next open tries onCreate
	 * again.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
        ArrayList<String> sql = new ArrayList<>();
        sql.add("PRAGMA TEMP_STORE  = MEMORY");
        sql.add("PRAGMA CACHE_SIZE  = 100000");
        // The table is created with IF NOT EXISTS, so if a trolley table already exists this
        // leaves it as it is. Adding a column means raising DATABASE_VERSION so onUpgrade drops
        // the table first.
        sql.add(DATABASE_Trolley);
        sql.add(DATABASE_Trolley_Subs);
        // Each entry goes through its own execSQL call, and a failure throws right away, before
        // the later entries run.
        for(String s : sql){
            database.execSQL(s);
        }
	}

	/**
	 * Ignores both version arguments, so every upgrade path, from 5 to 6 or from 1 to 6, ends in
	 * the same fresh schema with all old rows gone.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Uses IF EXISTS so the drop works even when an older file never had one of the tables.
        String[] sql = new String[]{"DROP TABLE IF EXISTS " + TABLE_Trolley, "DROP TABLE IF EXISTS " + TABLE_Trolley_Subs};
        for(String s : sql){
            db.execSQL(s);
        }
		onCreate(db);
	}

}
