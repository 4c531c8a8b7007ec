/*
 * Keeps a trolley of sale lines, plus optional sub-lines, in two SQLite tables, my_trolley and
 * my_trolley_subs, and converts rows to and from TrolleyItem and SubTrolleyItem objects. Most
 * methods first make sure the shared database field holds an open handle, then run a single query,
 * insert, update or delete. The insert and update methods return a SparseArray: key 0 holds a
 * status code and key 1 holds a message or a count. Read methods swallow exceptions and return
 * whatever they had built so far, which starts out empty or zero. BeginQuery and EndQuery wrap a
 * group of these calls in one transaction.
 */
package com.solrinix.genserialmst.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance owns a single database handle and the column lists for both tables. Trolley writes
 * pair a lookup with a write. A private check method decides whether a matching row exists, and
 * the caller then either updates that row in place or inserts a new one through createTrolleyItem.
 * Key-based writes match on stock code, link code, split code, barcode and line number. Some of
 * them also limit the match to rows whose _EDITABLE is 'Y' or empty.
 */
public class SQLliteDB {
    /**
     * Shared handle used by every statement in this class. It stays null until open() runs.
     * close() leaves the closed object in this field, so later guards see isOpen() as false and
     * call open() again.
     */
    private SQLiteDatabase database;
    /**
     * open() stores whatever this helper's getWritableDatabase() returns in database. close()
     * closes the helper before it closes the handle.
     */
    private db dbHelper;
    private Context context;

    /**
     * All Trolley Fields
     */
    private final String[] allTrolley = { "_recid", "_PromoToQTY", "_LINE", "_TileItem", "_PromoFromQTY",
            "_CUSTOM_VATRATE", "_ScaleLine", "_EDITABLE", "_ScaleValue", "_scaleitem", "_ScaleType", "_KIT_FUNCTION",
            "_OrdItemUnits", "_OLD_PRICE", "_OLD_EXCL", "_OLD_INCL", "_VarPromCount", "_VarPromMulti", "_SplitRemQty",
            "_PriceChange", "_co", "_branch", "_stockcode", "_barcode", "_packunit", "_desc1", "_desc2", "_priceincl",
            "_priceexcl", "_qty", "_packsize", "_pricecode", "_linkcode", "_freeqty", "_wh", "_mup", "_gp", "_discp",
            "_discv", "_maxdiscp", "_maxdiscv", "_mingp", "_rounding", "_stocktype", "_costincl", "_costexcl",
            "_promoincl", "_promoexcl", "_discvalue", "_discType", "_promo", "_promoCode", "_promoType", "_RebAmnt",
            "_max", "_status", "_pin", "_pintype", "_reference", "_serial", "_textbody", "_textfooter", "_textheader",
            "_texthelp", "_SalesRep", "_LineVAT", "_LineTotalExcl", "_LineTotalIncl", "_LineTotalCostExcl",
            "_LineTotalCostIncl", "_Profit", "_AvgCostIncl", "_AvgCostExcl", "_LineTotal", "_QtyDecimal",
            "_CostDecimal", "_SellDecimal", "_QTYInvoice", "_PRICE", "_PROMONO", "_DEBDeal", "_SellBelow",
            "_TrueMiscItem", "_Dept", "_SubDept", "_MiscGP", "_Excl01", "_Incl01", "_Price01", "_vatcode", "_vatrate",
            "_SaleGroup", "_DIMENSIONS", "_DRCR", "_SQMBOX", "_TILESIZE", "_TILEGRADE", "_NOOFBOX", "_CASES",
            "_PALETTES", "_WEIGHT", "_LINEWEIGHT", "_SplitCode", "_LoyaltyPnts", "_SplitQty", "_SplitUnits",
            "_SplitPriceExcl", "_SplitPriceIncl", "_PickQty", "_PickBox", "_SerialTrack", "_Variant", "_SerialCount",
            "_OnHand", "_NegativeQty", "_FreeStockCode", "_FreeLinkCode", "_FreeDescription01", "_FreeStockQty",
            "_FreePerQty", "_BINLOCATION", "_RebAvgAmnt", "_DispatchBox", "_DispatchBranch", "_QTYBalance",
            "_QTYRETURNED", "_SUPERVISOR", "_Supervisor2", "_BaseType", "_BaseRef", "_BasePriceCode", "_BasePrice",
            "_CHANGEPRICE", "_DebDealExcl", "_DebDealIncl", "_AuthoriseCode", "_ONLAYBYE", "_ONDISPATCH", "_AVAILABLE",
            "_SINGLES"
    };
    /**
     * All Trolley Subs Fields
     */
    private final String[] allTrolleySub = { "_recid", "_PARENT", "_LINE", "_Code", "_stockcode", "_linkcode",
            "_barcode", "_Title", "_TEXT1", "_TEXT2", "_TEXT3", "_TEXT4", "_TEXT5", "_NUM1", "_NUM2", "_NUM3", "_NUM4",
            "_NUM5"};

    /**
     * Only stores the helper and the context. No database is opened here; the first method that
     * reads or writes triggers open() through its guard.
     */
    public SQLliteDB(Context context) {
        this.dbHelper = new db(context);
        this.context = context;
    }

    /**
     * Brings database into a usable state. The first call fetches a handle and returns at once.
     * Later calls fetch a new handle when the current one is closed, and also whenever the calling
     * thread does not hold the database lock. So outside a transaction begun on this thread, each
     * call to open() refreshes the field.
     */
    public void open() {
        if (this.database == null) {
            this.database = dbHelper.getWritableDatabase();
            return;
        }
        // A closed handle cannot run statements, so it is replaced. This also covers the state
        // left behind by close().
        if (!this.database.isOpen()) {
            this.database = dbHelper.getWritableDatabase();
        }
        // When the current thread holds the lock, as it does inside a transaction started by
        // BeginQuery on this thread, the handle is kept. Later statements therefore run inside
        // that same transaction instead of on a new handle.
        if (!database.isDbLockedByCurrentThread()){
            this.database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Releases the helper first and the handle second. Any exception is caught, so close() never
     * throws. Calling other methods afterwards is allowed, because their guards reopen the handle.
     */
    public void close() {
        try {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            // fillInStackTrace only refreshes the trace stored on the exception object. Nothing is
            // logged or rethrown, so a failed close is silent. The same pattern ends the catch
            // blocks throughout this class.
            e.fillInStackTrace();
        }
    }

    /**
     * Starts a transaction that groups every statement issued through this instance until
     * EndQuery, so they commit or roll back together. Each BeginQuery needs exactly one matching
     * EndQuery on the same thread. Holding the lock in between is also what stops open() from
     * swapping the handle.
     */
    public void BeginQuery(){
        try {
            // This guard appears throughout the class. It calls open() when the handle is missing,
            // closed, or locked by this thread. In the locked case open() keeps the same handle,
            // so inside a transaction the guard changes nothing. Outside a transaction, with an
            // open handle, open() is not called at all.
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                open();
            }
            // beginTransactionNonExclusive starts the transaction in IMMEDIATE mode rather than
            // EXCLUSIVE mode. If it throws, the exception is swallowed and no transaction is
            // active for the calls that follow.
            database.beginTransactionNonExclusive();
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
    }
    /**
     * Closes the transaction begun by BeginQuery. It marks the transaction successful and then
     * ends it. The finally block always runs, so the transaction is closed even when marking it
     * fails.
     */
    public void EndQuery(){
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                open();
            }
            // endTransaction commits only a transaction that was marked successful. If this call
            // throws, the empty catch skips the mark, and the finally block then rolls the whole
            // group of statements back.
            database.setTransactionSuccessful();
        }
        catch (Exception e){
        }finally {
            if (database != null) {
                // The null test keeps the finally block from throwing when no handle could be
                // obtained at all.
                database.endTransaction();
            }
        }
    }

    /**
     * Empties my_trolley in one statement. Sub-lines in my_trolley_subs are not touched;
     * clearTrolleySub clears those separately.
     */
    public void clearTrolley(){
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                open();
            }
            // Passing null for both the filter and its arguments makes delete remove every row.
            // The row count it returns is ignored.
            database.delete("my_trolley", null, null);
        }
        catch(Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * Deletes the trolley line whose _recid equals recID and returns the row count that delete
     * reports. The id is written into the SQL text as a plain number.
     */
    public int deleteTrolley(int recID){
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                open();
            }
            // Ids at or below zero are skipped. For example, deleteTrolley(0) or deleteTrolley(-1)
            // returns 0 without touching the table. Exceptions also end in a return of 0.
            if (recID > 0) {
                return database.delete("my_trolley", "_recid=" + recID + " " , null);
            }
        }catch(Exception e){
            e.fillInStackTrace();
        }
        return 0;
    }

    /**
     * Reports whether an editable trolley line matches the item's key, without reading the row
     * itself. Key 0 holds the status: 0 found, 1 not found, 2 when the query gave no cursor,
     * E-0004 for a null item, E-0006 when an exception was thrown. The update methods branch on
     * these exact strings, so they must not change.
     */
    private SparseArray<String> checkTrolleyItem(TrolleyItem trolleyItem) {
        SparseArray<String> resultMessage = new SparseArray<>();

        try {
            if (trolleyItem != null) {
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                    open();
                }

                Cursor cursor = database.query("my_trolley", allTrolley,
                        "_stockcode= ? " +
                                "AND _linkcode=? " +
                                "AND _SplitCode=" + trolleyItem.getSplitCode() + " " +
                                "AND _barcode=? " +
                                "AND _LINE='" + trolleyItem.LINENO + "' " +
                                "AND _EDITABLE IN ('Y','') ",
                        new String[]{String.valueOf(trolleyItem.getStockCode()), String.valueOf(trolleyItem.getLinkCode()),
                                String.valueOf(trolleyItem.getBarcode())}, null, null, null);
                if (cursor != null) {
                    // Any positive count means found. Two matching rows still give status 0, and
                    // the update that follows then writes both of them.
                    if (cursor.getCount() > 0) {
                        //Item found
                        resultMessage.put(0, "0");
                        resultMessage.put(1, "Item Found!!");
                    }
                    else {
                        //No Item found
                        resultMessage.put(0, "1");
                        resultMessage.put(1, "Item Not Found!!");
                    }
                    // make sure to close the cursor
                    cursor.close();
                    return resultMessage;
                }
                // Reached only when query returned null instead of a cursor. Status 2 is passed
                // back unchanged by the update methods, which neither update nor insert in that
                // case.
                resultMessage.put(0, "2");
                resultMessage.put(1, "Item/Table Not Found!!");
                return resultMessage;
            }
            // A null item ends here without the database being touched. The update methods use
            // E-0002 for the same case.
            resultMessage.put(0, "E-0004");
            resultMessage.put(1, "Invalid Trolley Item...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            // The exception's own message becomes the text in key 1, so a caller can show it next
            // to status E-0006.
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Uses the same status codes as checkTrolleyItem, but the WHERE clause has no _EDITABLE test,
     * so locked lines count as matches too. updateTrolleyItem_CODE relies on this so it can
     * overwrite a line whatever its editable flag.
     */
    private SparseArray<String> checkTrolleyItemNoEdit(TrolleyItem trolleyItem) {
        SparseArray<String> resultMessage = new SparseArray<>();

        try {
            if (trolleyItem != null) {
                // This guard leaves out the lock test used elsewhere and only reopens a missing or
                // closed handle. That makes no difference inside a transaction, since open() would
                // keep such a handle anyway.
                if (this.database == null || !this.database.isOpen()) {
                    open();
                }

                // The columns are listed in a different order from checkTrolleyItem, but the same
                // five key values decide the match: stock code, link code, split code, line and
                // barcode.
                Cursor cursor = database.query("my_trolley", allTrolley,
                        "_stockcode= ? " +
                                "AND _linkcode=? " +
                                "AND _SplitCode=" + trolleyItem.getSplitCode() + " " +
                                "AND _LINE='" + trolleyItem.LINENO + "' " +
                                "AND _barcode=?  ",
                        new String[]{String.valueOf(trolleyItem.getStockCode()), String.valueOf(trolleyItem.getLinkCode()),
                                String.valueOf(trolleyItem.getBarcode())}, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        //Item found
                        resultMessage.put(0, "0");
                        resultMessage.put(1, "Item Found!!");
                    }
                    else{
                        //No Item found
                        resultMessage.put(0, "1");
                        resultMessage.put(1, "Item Not Found!!");
                    }
                    // make sure to close the cursor
                    cursor.close();
                    return resultMessage;
                }
                resultMessage.put(0, "2");
                resultMessage.put(1, "Item/Table Not Found!!");
                return resultMessage;
            }
            resultMessage.put(0, "E-0004");
            resultMessage.put(1, "Invalid Trolley Item...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * First writes the item back to its own row by _recid. It then resets the price and promotion
     * columns of every editable line in the same variant. Nothing happens unless checkTrolleyItem
     * reports status 0. Errors are swallowed, so if the reset fails after the row write succeeded,
     * the row stays written and the variant's other lines stay unchanged.
     */
    private void VariantTrolleyItemUpdate(TrolleyItem trolleyItem, String PriceType){
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                open();
            }
            // The status string is compared with 0, ignoring case. Not found, the error codes and
            // the null-item code all skip both writes.
            if (Utils.Number_Map_String(checkTrolleyItem(trolleyItem), 0).equalsIgnoreCase("0")) {
                //Item found
                this.updateTrolleyItem_ID(trolleyItem);
                // Restore the old price on all editable lines of this variant:
                // I = old price includes VAT, E = old price excludes VAT, N = no VAT split
                StringBuilder priceUpdate = new StringBuilder();
                // VAT is taken out of the old price. With _OLD_PRICE 115.00, _vatrate 15.0 and
                // _qty 2: _priceexcl = ROUND(115 / 1.15, 2) = 100.00, _priceincl = 115.00,
                // _LineTotalIncl = 230.00 and _LineTotalExcl = 200.00. The exclusive total
                // multiplies the rounded unit price.
                if (PriceType.equalsIgnoreCase("I")) {
                    priceUpdate.append("_priceexcl=ROUND((_OLD_PRICE / (1 + (_vatrate/100))),2) , _priceincl=_OLD_PRICE, _LineTotalIncl=_OLD_PRICE * _qty,  _LineTotalExcl=ROUND((_OLD_PRICE / (1 + (_vatrate/100))),2) * _qty ");
                }
                else if (PriceType.equalsIgnoreCase("E")) {
                    // VAT is added to the old price. With _OLD_PRICE 100.00, _vatrate 15.0 and
                    // _qty 3: _priceincl = ROUND(100 * 1.15, 2) = 115.00, _LineTotalIncl = 345.00
                    // and _LineTotalExcl = 300.00.
                    priceUpdate.append("_priceexcl=_OLD_PRICE , _priceincl=ROUND((_OLD_PRICE * (1 + (_vatrate/100))),2), _LineTotalIncl=ROUND((_OLD_PRICE * (1 + (_vatrate/100))),2) * _qty,  _LineTotalExcl=_OLD_PRICE * _qty ");
                }
                // This test is a separate if rather than an else-if. PriceType can equal only one
                // of the letters, so it gives the same outcome. With N both unit prices become
                // _OLD_PRICE, so _OLD_PRICE 50.00 and _qty 2 give 100.00 for each line total. Only
                // I, E and N add price columns to the statement.
                if (PriceType.equalsIgnoreCase("N")) {
                    priceUpdate.append("_priceincl=_OLD_PRICE, _priceexcl=_OLD_PRICE, _LineTotalExcl=_OLD_PRICE * _qty, _LineTotalIncl=_OLD_PRICE * _qty  ");
                }
                // Every form of the statement also sets _PRICE back to _OLD_PRICE and clears the
                // promotion flag, type and code. The price assignments built above are placed just
                // before the WHERE clause.
                String sql = "UPDATE my_trolley SET _PRICE=_OLD_PRICE, _promo='N', _promoType='', _promoCode='', _promoCode='', "
                        + priceUpdate.toString() + " WHERE _Variant=? AND _EDITABLE IN ('Y','') ";
                // The variant is bound as a string. Every editable line with that _Variant is
                // changed, including lines other than the one just written. SQLite computes each
                // new value from that row's own columns.
                this.database.execSQL(sql, new Object[]{String.valueOf(trolleyItem.getVariant())});
            }
        }
        catch (Exception e){
            // Any SQL error ends the method silently, and callers receive no result from it.
            e.fillInStackTrace();
        }
    }

    /**
     * Overwrites the row whose _recid equals the item's record id with every field of the item,
     * key columns included, so it can move a line to a new stock code or line number. _recid
     * itself is not written. Status 0 comes with the changed-row count as text; E-0001 means no
     * row had that id; E-0002 means a null item; E-0006 means an exception.
     */
    public SparseArray<String> updateTrolleyItem_ID(TrolleyItem trolleyItem) {
        SparseArray<String> resultMessage = new SparseArray<>();
        try {
            if (trolleyItem != null) {
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                    open();
                }
                // The same column-to-getter mapping is repeated in every trolley writer in this
                // class. A new column must be added to allTrolley, to each writer and to
                // cursorToTrolleyItem, or it will be missing from reads or writes.
                ContentValues values = new ContentValues();
                values.put("_LINE", trolleyItem.LINENO);
                values.put("_TileItem", trolleyItem.getTileItem());
                values.put("_PromoFromQTY", trolleyItem.getPromoFromQty());
                values.put("_PromoToQTY", trolleyItem.getPromoToQty());
                values.put("_ScaleLine", trolleyItem.getScaleLine());
                values.put("_ScaleValue", trolleyItem.getScaleValue());
                values.put("_ONLAYBYE", trolleyItem.getOnLaybye());
                values.put("_ONDISPATCH", trolleyItem.getOnDispatch());
                values.put("_AVAILABLE", trolleyItem.getOnAvailable());
                values.put("_SINGLES", trolleyItem.getSingles());
                values.put("_scaleitem", trolleyItem.getScaleItem());
                values.put("_ScaleType", trolleyItem.getScaleType());
                values.put("_KIT_FUNCTION", trolleyItem.getKitFunction());
                values.put("_OrdItemUnits", trolleyItem.getOrdItemUnits());
                values.put("_OLD_PRICE", trolleyItem.getOldPrice());
                values.put("_OLD_EXCL", trolleyItem.getOldExcl());
                values.put("_OLD_INCL", trolleyItem.getOldIncl());
                values.put("_VarPromCount", trolleyItem.getVarPromCount());
                values.put("_VarPromMulti", trolleyItem.getVarPromMulti());
                values.put("_PriceChange", trolleyItem.getPriceChange());
                values.put("_SplitRemQty", trolleyItem.getSplitRemQty());

                values.put("_co", trolleyItem.getCO());
                values.put("_branch", trolleyItem.getBranch());
                values.put("_CHANGEPRICE", trolleyItem.getChangeSelling());
                values.put("_stocktype", trolleyItem.getStockType());
                values.put("_stockcode", trolleyItem.getStockCode());
                values.put("_packunit", trolleyItem.getUnits());
                values.put("_barcode", trolleyItem.getBarcode());
                values.put("_priceexcl", trolleyItem.getExcl());
                values.put("_priceincl", trolleyItem.getIncl());
                // Here _qty is always overwritten. In updateTrolleyItem and
                // updateTrolleyItem_NOedit, a flag can keep the stored quantity instead.
                values.put("_qty", trolleyItem.getQuantity());
                values.put("_desc1", trolleyItem.getDescription1());
                values.put("_desc2", trolleyItem.getDescription2());
                values.put("_packsize", trolleyItem.getPackSize());
                values.put("_pricecode", trolleyItem.getPriceCode());
                values.put("_linkcode", trolleyItem.getLinkCode());
                values.put("_freeqty", trolleyItem.getFreeQuantity());
                values.put("_wh", trolleyItem.getWH());
                values.put("_mup", trolleyItem.getMUP());
                values.put("_gp", trolleyItem.getGP());
                values.put("_discp", trolleyItem.getDiscP());
                values.put("_discv", trolleyItem.getDiscV());
                values.put("_maxdiscp", trolleyItem.getMaxDiscP());
                values.put("_maxdiscv", trolleyItem.getMaxDiscV());
                values.put("_mingp", trolleyItem.getMinGP());
                values.put("_rounding", trolleyItem.getRounding());
                values.put("_costexcl", trolleyItem.getCostExcl());
                values.put("_costincl", trolleyItem.getCostIncl());
                values.put("_promoexcl", trolleyItem.getPromoExcl());
                values.put("_promoincl", trolleyItem.getPromoIncl());
                values.put("_discvalue", trolleyItem.getDiscountValue());
                values.put("_discType", trolleyItem.getDiscountType());
                values.put("_promo", trolleyItem.getPromotion());
                values.put("_promoCode", trolleyItem.getPromotionCode());
                values.put("_promoType", trolleyItem.getPromotionType());
                values.put("_RebAmnt", trolleyItem.getRebAmnt());
                values.put("_max", trolleyItem.getMaxQuantity());
                values.put("_status", trolleyItem.getStatus());

                values.put("_pin", trolleyItem.getPin());
                values.put("_pintype", trolleyItem.getPinType());
                values.put("_reference", trolleyItem.getReference());
                values.put("_serial", trolleyItem.getSerial());
                values.put("_textbody", trolleyItem.getPinBody());
                values.put("_textheader", trolleyItem.getPinHeader());
                values.put("_texthelp", trolleyItem.getPinHelp());
                values.put("_textfooter", trolleyItem.getPinFooter());

                values.put("_SalesRep", trolleyItem.getSalesRep());
                values.put("_LineVAT", trolleyItem.getLineVAT());
                values.put("_LineTotalExcl", trolleyItem.getLineTotalExcl());
                values.put("_LineTotalIncl", trolleyItem.getLineTotalIncl());

                values.put("_LineTotalCostExcl", trolleyItem.getLineTotalCostExcl());
                values.put("_LineTotalCostIncl", trolleyItem.getLineTotalCostIncl());

                values.put("_Profit", trolleyItem.getProfit());
                values.put("_AvgCostIncl", trolleyItem.getAvgCostIncl());
                values.put("_AvgCostExcl", trolleyItem.getAvgCostExcl());
                values.put("_LineTotal", trolleyItem.getLineTotal());

                values.put("_QtyDecimal", trolleyItem.getQtyDecimal());
                values.put("_CostDecimal", trolleyItem.getCostDecimal());
                values.put("_SellDecimal", trolleyItem.getSellDecimal());

                values.put("_QTYInvoice", trolleyItem.getQTYInvoice());
                values.put("_PRICE", trolleyItem.getPrice());
                values.put("_PROMONO", trolleyItem.getPromotionNo());

                values.put("_DEBDeal", trolleyItem.getDEBDeal());
                values.put("_SellBelow", trolleyItem.getSellBelow());
                values.put("_TrueMiscItem", trolleyItem.getTrueMiscItem());
                values.put("_Dept", trolleyItem.getDept());
                values.put("_SubDept", trolleyItem.getSubDept());
                values.put("_MiscGP", trolleyItem.getMiscGP());

                values.put("_Excl01", trolleyItem.getExcl01());
                values.put("_Incl01", trolleyItem.getIncl01());
                values.put("_Price01", trolleyItem.getPrice01());

                values.put("_vatrate", trolleyItem.getVATRate());
                values.put("_vatcode", trolleyItem.getVATCode());
                values.put("_SaleGroup", trolleyItem.getSaleGroup());
                values.put("_DIMENSIONS", trolleyItem.getDIMENSIONS());
                values.put("_DRCR", trolleyItem.getDRCR());

                values.put("_SQMBOX", trolleyItem.getSQMBOX());
                values.put("_TILESIZE", trolleyItem.getTILESIZE());
                values.put("_TILEGRADE", trolleyItem.getTILEGRADE());
                values.put("_NOOFBOX", trolleyItem.getNOOFBOX());
                values.put("_CASES", trolleyItem.getCASES());
                values.put("_PALETTES", trolleyItem.getPALETTES());
                values.put("_WEIGHT", trolleyItem.getWEIGHT());
                values.put("_LINEWEIGHT", trolleyItem.getLineWEIGHT());
                values.put("_LoyaltyPnts", trolleyItem.getLoyaltyPnts());

                values.put("_SplitQty", trolleyItem.getSplitQty());
                values.put("_SplitUnits", trolleyItem.getSplitUnits());
                values.put("_SplitPriceExcl", trolleyItem.getSplitPriceExcl());
                values.put("_SplitPriceIncl", trolleyItem.getSplitPriceIncl());

                values.put("_PickQty", trolleyItem.getPickQty());
                values.put("_PickBox", trolleyItem.getPickBox());
                values.put("_SerialTrack", trolleyItem.getSerialTrack());
                values.put("_Variant", trolleyItem.getVariant());
                values.put("_SerialCount", trolleyItem.getSerialCount());

                values.put("_SplitCode", trolleyItem.getSplitCode());
                values.put("_OnHand", trolleyItem.getOnHand());
                values.put("_NegativeQty", trolleyItem.getNegativeQty());
                values.put("_FreeStockCode", trolleyItem.getFreeStockCode());
                values.put("_FreeLinkCode", trolleyItem.getFreeLinkCode());
                values.put("_FreeDescription01", trolleyItem.getFreeDescription01());
                values.put("_FreeStockQty", trolleyItem.getFreeStockQty());
                values.put("_FreePerQty", trolleyItem.getFreePerQty());
                values.put("_BINLOCATION", trolleyItem.getBinLocation());
                values.put("_RebAvgAmnt", trolleyItem.getRebAvgAmnt());

                values.put("_DispatchBox", trolleyItem.getDispatchBox());
                values.put("_DispatchBranch", trolleyItem.getDispatchBranch());

                values.put("_QTYBalance", trolleyItem.getQTYBalance());
                values.put("_QTYRETURNED", trolleyItem.getQTYRETURNED());
                values.put("_SUPERVISOR", trolleyItem.getSUPERVISOR());
                values.put("_Supervisor2", trolleyItem.getSupervisor2());

                values.put("_BaseType", trolleyItem.getBaseType());
                values.put("_BaseRef", trolleyItem.getBaseRef());
                values.put("_BasePriceCode", trolleyItem.getBasePriceCode());
                values.put("_BasePrice", trolleyItem.getBasePrice());

                values.put("_DebDealExcl", trolleyItem.getDebDealExcl());
                values.put("_DebDealIncl", trolleyItem.getDebDealIncl());

                values.put("_AuthoriseCode", trolleyItem.getAuthoriseCode());
                // _EDITABLE is written from the item as well. An update can therefore lock or
                // unlock the line for the lookups that accept only editable rows.
                values.put("_EDITABLE", trolleyItem.getEditable());
                values.put("_CUSTOM_VATRATE", trolleyItem.getCustomVATRate());

                // The id is compared as quoted text, for example _recid= '12'. update returns the
                // number of rows changed, which becomes the count in key 1.
                long result = database.update("my_trolley", values,
                        "_recid= '" + trolleyItem.getRecID() + "' ", null);
                // Zero rows changed means no line had that id. That case is reported as E-0001,
                // not as the not-found status 1.
                if (result > 0) {
                    resultMessage.put(0, "0");
                    resultMessage.put(1, String.valueOf(result));
                    return resultMessage;
                }
                else{
                    resultMessage.put(0, "E-0001");
                    resultMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                    return resultMessage;
                }
            }
            // Only a null item reaches this point. It is reported as E-0002, whereas the check
            // methods use E-0004 for the same case.
            resultMessage.put(0, "E-0002");
            resultMessage.put(1, "Invalid Trolley Item...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Overwrites the editable lines that share the item's key, line number included, with all of
     * the item's fields. It does no separate existence check and never inserts, so no match gives
     * E-0001. If several rows match, all of them are overwritten and their count is returned in
     * key 1.
     */
    public SparseArray<String> updateTrolleyItem_Editable(TrolleyItem trolleyItem){
        SparseArray<String> resultMessage = new SparseArray<>();
        try {
            // A stock code must be present. An empty code gives E-0002. A null code would make
            // isEmpty throw, which the catch reports as E-0006.
            if (trolleyItem != null && !trolleyItem.getStockCode().isEmpty()) {
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                    open();
                }

                ContentValues values = new ContentValues();
                values.put("_LINE", trolleyItem.LINENO);
                values.put("_TileItem", trolleyItem.getTileItem());
                values.put("_PromoFromQTY", trolleyItem.getPromoFromQty());
                values.put("_PromoToQTY", trolleyItem.getPromoToQty());
                values.put("_ScaleLine", trolleyItem.getScaleLine());
                values.put("_ScaleValue", trolleyItem.getScaleValue());
                values.put("_ONLAYBYE", trolleyItem.getOnLaybye());
                values.put("_ONDISPATCH", trolleyItem.getOnDispatch());
                values.put("_AVAILABLE", trolleyItem.getOnAvailable());
                values.put("_SINGLES", trolleyItem.getSingles());
                values.put("_scaleitem", trolleyItem.getScaleItem());
                values.put("_ScaleType", trolleyItem.getScaleType());
                values.put("_KIT_FUNCTION", trolleyItem.getKitFunction());
                values.put("_OrdItemUnits", trolleyItem.getOrdItemUnits());
                values.put("_OLD_PRICE", trolleyItem.getOldPrice());
                values.put("_OLD_EXCL", trolleyItem.getOldExcl());
                values.put("_OLD_INCL", trolleyItem.getOldIncl());
                values.put("_VarPromCount", trolleyItem.getVarPromCount());
                values.put("_VarPromMulti", trolleyItem.getVarPromMulti());

                values.put("_PriceChange", trolleyItem.getPriceChange());
                values.put("_SplitRemQty", trolleyItem.getSplitRemQty());

                values.put("_co", trolleyItem.getCO());
                values.put("_branch", trolleyItem.getBranch());

                values.put("_CHANGEPRICE", trolleyItem.getChangeSelling());
                values.put("_stocktype", trolleyItem.getStockType());
                values.put("_stockcode", trolleyItem.getStockCode());
                values.put("_packunit", trolleyItem.getUnits());
                values.put("_barcode", trolleyItem.getBarcode());
                values.put("_priceexcl", trolleyItem.getExcl());
                values.put("_priceincl", trolleyItem.getIncl());
                values.put("_qty", trolleyItem.getQuantity());
                values.put("_desc1", trolleyItem.getDescription1());
                values.put("_desc2", trolleyItem.getDescription2());
                values.put("_packsize", trolleyItem.getPackSize());
                values.put("_pricecode", trolleyItem.getPriceCode());
                values.put("_linkcode", trolleyItem.getLinkCode());
                values.put("_freeqty", trolleyItem.getFreeQuantity());
                values.put("_wh", trolleyItem.getWH());
                values.put("_mup", trolleyItem.getMUP());
                values.put("_gp", trolleyItem.getGP());
                values.put("_discp", trolleyItem.getDiscP());
                values.put("_discv", trolleyItem.getDiscV());
                values.put("_maxdiscp", trolleyItem.getMaxDiscP());
                values.put("_maxdiscv", trolleyItem.getMaxDiscV());
                values.put("_mingp", trolleyItem.getMinGP());
                values.put("_rounding", trolleyItem.getRounding());
                values.put("_costexcl", trolleyItem.getCostExcl());
                values.put("_costincl", trolleyItem.getCostIncl());
                values.put("_promoexcl", trolleyItem.getPromoExcl());
                values.put("_promoincl", trolleyItem.getPromoIncl());
                values.put("_discvalue", trolleyItem.getDiscountValue());
                values.put("_discType", trolleyItem.getDiscountType());
                values.put("_promo", trolleyItem.getPromotion());
                values.put("_promoCode", trolleyItem.getPromotionCode());
                values.put("_promoType", trolleyItem.getPromotionType());
                values.put("_RebAmnt", trolleyItem.getRebAmnt());
                values.put("_max", trolleyItem.getMaxQuantity());

                values.put("_status", trolleyItem.getStatus());

                values.put("_pin", trolleyItem.getPin());
                values.put("_pintype", trolleyItem.getPinType());
                values.put("_reference", trolleyItem.getReference());
                values.put("_serial", trolleyItem.getSerial());
                values.put("_textbody", trolleyItem.getPinBody());
                values.put("_textheader", trolleyItem.getPinHeader());
                values.put("_texthelp", trolleyItem.getPinHelp());
                values.put("_textfooter", trolleyItem.getPinFooter());

                values.put("_SalesRep", trolleyItem.getSalesRep());
                values.put("_LineVAT", trolleyItem.getLineVAT());
                values.put("_LineTotalExcl", trolleyItem.getLineTotalExcl());
                values.put("_LineTotalIncl", trolleyItem.getLineTotalIncl());

                values.put("_LineTotalCostExcl", trolleyItem.getLineTotalCostExcl());
                values.put("_LineTotalCostIncl", trolleyItem.getLineTotalCostIncl());

                values.put("_Profit", trolleyItem.getProfit());
                values.put("_AvgCostIncl", trolleyItem.getAvgCostIncl());
                values.put("_AvgCostExcl", trolleyItem.getAvgCostExcl());
                values.put("_LineTotal", trolleyItem.getLineTotal());

                values.put("_QtyDecimal", trolleyItem.getQtyDecimal());
                values.put("_CostDecimal", trolleyItem.getCostDecimal());
                values.put("_SellDecimal", trolleyItem.getSellDecimal());

                values.put("_QTYInvoice", trolleyItem.getQTYInvoice());
                values.put("_PRICE", trolleyItem.getPrice());
                values.put("_PROMONO", trolleyItem.getPromotionNo());

                values.put("_DEBDeal", trolleyItem.getDEBDeal());
                values.put("_SellBelow", trolleyItem.getSellBelow());
                values.put("_TrueMiscItem", trolleyItem.getTrueMiscItem());
                values.put("_Dept", trolleyItem.getDept());
                values.put("_SubDept", trolleyItem.getSubDept());
                values.put("_MiscGP", trolleyItem.getMiscGP());

                values.put("_Excl01", trolleyItem.getExcl01());
                values.put("_Incl01", trolleyItem.getIncl01());
                values.put("_Price01", trolleyItem.getPrice01());

                values.put("_vatrate", trolleyItem.getVATRate());
                values.put("_vatcode", trolleyItem.getVATCode());
                values.put("_SaleGroup", trolleyItem.getSaleGroup());
                values.put("_DIMENSIONS", trolleyItem.getDIMENSIONS());
                values.put("_DRCR", trolleyItem.getDRCR());

                values.put("_SQMBOX", trolleyItem.getSQMBOX());
                values.put("_TILESIZE", trolleyItem.getTILESIZE());
                values.put("_TILEGRADE", trolleyItem.getTILEGRADE());
                values.put("_NOOFBOX", trolleyItem.getNOOFBOX());
                values.put("_CASES", trolleyItem.getCASES());
                values.put("_PALETTES", trolleyItem.getPALETTES());
                values.put("_WEIGHT", trolleyItem.getWEIGHT());
                values.put("_LINEWEIGHT", trolleyItem.getLineWEIGHT());
                values.put("_LoyaltyPnts", trolleyItem.getLoyaltyPnts());

                values.put("_SplitQty", trolleyItem.getSplitQty());
                values.put("_SplitUnits", trolleyItem.getSplitUnits());
                values.put("_SplitPriceExcl", trolleyItem.getSplitPriceExcl());
                values.put("_SplitPriceIncl", trolleyItem.getSplitPriceIncl());

                values.put("_PickQty", trolleyItem.getPickQty());
                values.put("_PickBox", trolleyItem.getPickBox());
                values.put("_SerialTrack", trolleyItem.getSerialTrack());
                values.put("_Variant", trolleyItem.getVariant());
                values.put("_SerialCount", trolleyItem.getSerialCount());

                values.put("_SplitCode", trolleyItem.getSplitCode());
                values.put("_OnHand", trolleyItem.getOnHand());
                values.put("_NegativeQty", trolleyItem.getNegativeQty());
                values.put("_FreeStockCode", trolleyItem.getFreeStockCode());
                values.put("_FreeLinkCode", trolleyItem.getFreeLinkCode());
                values.put("_FreeDescription01", trolleyItem.getFreeDescription01());
                values.put("_FreeStockQty", trolleyItem.getFreeStockQty());
                values.put("_FreePerQty", trolleyItem.getFreePerQty());
                values.put("_BINLOCATION", trolleyItem.getBinLocation());
                values.put("_RebAvgAmnt", trolleyItem.getRebAvgAmnt());
                values.put("_DispatchBox", trolleyItem.getDispatchBox());
                values.put("_DispatchBranch", trolleyItem.getDispatchBranch());

                values.put("_QTYBalance", trolleyItem.getQTYBalance());
                values.put("_QTYRETURNED", trolleyItem.getQTYRETURNED());
                values.put("_SUPERVISOR", trolleyItem.getSUPERVISOR());
                values.put("_Supervisor2", trolleyItem.getSupervisor2());

                values.put("_BaseType", trolleyItem.getBaseType());
                values.put("_BaseRef", trolleyItem.getBaseRef());
                values.put("_BasePriceCode", trolleyItem.getBasePriceCode());
                values.put("_BasePrice", trolleyItem.getBasePrice());

                values.put("_DebDealExcl", trolleyItem.getDebDealExcl());
                values.put("_DebDealIncl", trolleyItem.getDebDealIncl());

                values.put("_AuthoriseCode", trolleyItem.getAuthoriseCode());
                values.put("_EDITABLE", trolleyItem.getEditable());
                values.put("_CUSTOM_VATRATE", trolleyItem.getCustomVATRate());
                // The WHERE clause is the one checkTrolleyItem uses, so this method changes
                // exactly the rows that check would count.
                long result = this.database.update("my_trolley", values,
                                "_stockcode= ? " +
                                "AND _linkcode=? " +
                                "AND _SplitCode=" + trolleyItem.getSplitCode() + " " +
                                "AND _barcode=? " +
                                "AND _LINE='" + trolleyItem.LINENO + "' " +
                                "AND _EDITABLE IN ('Y','') ",
                        new String[]{String.valueOf(trolleyItem.getStockCode()), String.valueOf(trolleyItem.getLinkCode()),
                                String.valueOf(trolleyItem.getBarcode())});
                if (result > 0) {
                    resultMessage.put(0, "0");
                    resultMessage.put(1, String.valueOf(result));
                    return resultMessage;
                }
                else{
                    resultMessage.put(0, "E-0001");
                    resultMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                    return resultMessage;
                }
            }
            resultMessage.put(0, "E-0002");
            resultMessage.put(1, "Invalid Trolley Item...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Updates or inserts a line keyed by stock code, link code, split code, barcode and line
     * number, whatever its _EDITABLE flag. A match found by checkTrolleyItemNoEdit is overwritten.
     * With no match, InsertIfExist decides between inserting through createTrolleyItem and
     * returning status 1. Lookup errors come back unchanged, and an empty stock code gives E-0002.
     */
    public SparseArray<String> updateTrolleyItem_CODE(TrolleyItem trolleyItem, boolean InsertIfExist) {
        SparseArray<String> resultMessage = new SparseArray<>();
        try {
            if (trolleyItem != null && !trolleyItem.getStockCode().isEmpty()) {
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                    open();
                }
                // getScaleItem() is compared with Y, ignoring case. If it returned null, this call
                // would throw and the result would be E-0006.
                if (!trolleyItem.getScaleItem().equalsIgnoreCase("Y")) {
                    // The lookup result becomes this method's own result. Its found, not-found or
                    // error code flows through whenever no later branch replaces it.
                    resultMessage = checkTrolleyItemNoEdit(trolleyItem);
                    if (Utils.Number_Map_String(resultMessage, 0).equalsIgnoreCase("0")) {
                        //Item found
                        ContentValues values = new ContentValues();
                        values.put("_LINE", trolleyItem.LINENO);
                        values.put("_TileItem", trolleyItem.getTileItem());
                        values.put("_PromoFromQTY", trolleyItem.getPromoFromQty());
                        values.put("_PromoToQTY", trolleyItem.getPromoToQty());
                        values.put("_ScaleLine", trolleyItem.getScaleLine());
                        values.put("_ScaleValue", trolleyItem.getScaleValue());
                        values.put("_ONLAYBYE", trolleyItem.getOnLaybye());
                        values.put("_ONDISPATCH", trolleyItem.getOnDispatch());
                        values.put("_AVAILABLE", trolleyItem.getOnAvailable());
                        values.put("_SINGLES", trolleyItem.getSingles());
                        values.put("_scaleitem", trolleyItem.getScaleItem());
                        values.put("_ScaleType", trolleyItem.getScaleType());
                        values.put("_KIT_FUNCTION", trolleyItem.getKitFunction());
                        values.put("_OrdItemUnits", trolleyItem.getOrdItemUnits());
                        values.put("_OLD_PRICE", trolleyItem.getOldPrice());
                        values.put("_OLD_EXCL", trolleyItem.getOldExcl());
                        values.put("_OLD_INCL", trolleyItem.getOldIncl());
                        values.put("_VarPromCount", trolleyItem.getVarPromCount());
                        values.put("_VarPromMulti", trolleyItem.getVarPromMulti());

                        values.put("_PriceChange", trolleyItem.getPriceChange());
                        values.put("_SplitRemQty", trolleyItem.getSplitRemQty());

                        values.put("_co", trolleyItem.getCO());
                        values.put("_branch", trolleyItem.getBranch());
                        values.put("_CHANGEPRICE", trolleyItem.getChangeSelling());
                        values.put("_stocktype", trolleyItem.getStockType());
                        values.put("_stockcode", trolleyItem.getStockCode());
                        values.put("_packunit", trolleyItem.getUnits());
                        values.put("_barcode", trolleyItem.getBarcode());
                        values.put("_priceexcl", trolleyItem.getExcl());
                        values.put("_priceincl", trolleyItem.getIncl());
                        values.put("_qty", trolleyItem.getQuantity());
                        values.put("_desc1", trolleyItem.getDescription1());
                        values.put("_desc2", trolleyItem.getDescription2());
                        values.put("_packsize", trolleyItem.getPackSize());
                        values.put("_pricecode", trolleyItem.getPriceCode());
                        values.put("_linkcode", trolleyItem.getLinkCode());
                        values.put("_freeqty", trolleyItem.getFreeQuantity());
                        values.put("_wh", trolleyItem.getWH());
                        values.put("_mup", trolleyItem.getMUP());
                        values.put("_gp", trolleyItem.getGP());
                        values.put("_discp", trolleyItem.getDiscP());
                        values.put("_discv", trolleyItem.getDiscV());
                        values.put("_maxdiscp", trolleyItem.getMaxDiscP());
                        values.put("_maxdiscv", trolleyItem.getMaxDiscV());
                        values.put("_mingp", trolleyItem.getMinGP());
                        values.put("_rounding", trolleyItem.getRounding());
                        values.put("_costexcl", trolleyItem.getCostExcl());
                        values.put("_costincl", trolleyItem.getCostIncl());
                        values.put("_promoexcl", trolleyItem.getPromoExcl());
                        values.put("_promoincl", trolleyItem.getPromoIncl());
                        values.put("_discvalue", trolleyItem.getDiscountValue());
                        values.put("_discType", trolleyItem.getDiscountType());
                        values.put("_promo", trolleyItem.getPromotion());
                        values.put("_promoCode", trolleyItem.getPromotionCode());
                        values.put("_promoType", trolleyItem.getPromotionType());
                        values.put("_RebAmnt", trolleyItem.getRebAmnt());
                        values.put("_max", trolleyItem.getMaxQuantity());

                        values.put("_status", trolleyItem.getStatus());

                        values.put("_pin", trolleyItem.getPin());
                        values.put("_pintype", trolleyItem.getPinType());
                        values.put("_reference", trolleyItem.getReference());
                        values.put("_serial", trolleyItem.getSerial());
                        values.put("_textbody", trolleyItem.getPinBody());
                        values.put("_textheader", trolleyItem.getPinHeader());
                        values.put("_texthelp", trolleyItem.getPinHelp());
                        values.put("_textfooter", trolleyItem.getPinFooter());

                        values.put("_SalesRep", trolleyItem.getSalesRep());
                        values.put("_LineVAT", trolleyItem.getLineVAT());
                        values.put("_LineTotalExcl", trolleyItem.getLineTotalExcl());
                        values.put("_LineTotalIncl", trolleyItem.getLineTotalIncl());

                        values.put("_LineTotalCostExcl", trolleyItem.getLineTotalCostExcl());
                        values.put("_LineTotalCostIncl", trolleyItem.getLineTotalCostIncl());

                        values.put("_Profit", trolleyItem.getProfit());
                        values.put("_AvgCostIncl", trolleyItem.getAvgCostIncl());
                        values.put("_AvgCostExcl", trolleyItem.getAvgCostExcl());
                        values.put("_LineTotal", trolleyItem.getLineTotal());

                        values.put("_QtyDecimal", trolleyItem.getQtyDecimal());
                        values.put("_CostDecimal", trolleyItem.getCostDecimal());
                        values.put("_SellDecimal", trolleyItem.getSellDecimal());

                        values.put("_QTYInvoice", trolleyItem.getQTYInvoice());
                        values.put("_PRICE", trolleyItem.getPrice());
                        values.put("_PROMONO", trolleyItem.getPromotionNo());

                        values.put("_DEBDeal", trolleyItem.getDEBDeal());
                        values.put("_SellBelow", trolleyItem.getSellBelow());
                        values.put("_TrueMiscItem", trolleyItem.getTrueMiscItem());
                        values.put("_Dept", trolleyItem.getDept());
                        values.put("_SubDept", trolleyItem.getSubDept());
                        values.put("_MiscGP", trolleyItem.getMiscGP());

                        values.put("_Excl01", trolleyItem.getExcl01());
                        values.put("_Incl01", trolleyItem.getIncl01());
                        values.put("_Price01", trolleyItem.getPrice01());

                        values.put("_vatrate", trolleyItem.getVATRate());
                        values.put("_vatcode", trolleyItem.getVATCode());
                        values.put("_SaleGroup", trolleyItem.getSaleGroup());
                        values.put("_DIMENSIONS", trolleyItem.getDIMENSIONS());
                        values.put("_DRCR", trolleyItem.getDRCR());

                        values.put("_SQMBOX", trolleyItem.getSQMBOX());
                        values.put("_TILESIZE", trolleyItem.getTILESIZE());
                        values.put("_TILEGRADE", trolleyItem.getTILEGRADE());
                        values.put("_NOOFBOX", trolleyItem.getNOOFBOX());
                        values.put("_CASES", trolleyItem.getCASES());
                        values.put("_PALETTES", trolleyItem.getPALETTES());
                        values.put("_WEIGHT", trolleyItem.getWEIGHT());
                        values.put("_LINEWEIGHT", trolleyItem.getLineWEIGHT());
                        values.put("_LoyaltyPnts", trolleyItem.getLoyaltyPnts());

                        values.put("_SplitQty", trolleyItem.getSplitQty());
                        values.put("_SplitUnits", trolleyItem.getSplitUnits());
                        values.put("_SplitPriceExcl", trolleyItem.getSplitPriceExcl());
                        values.put("_SplitPriceIncl", trolleyItem.getSplitPriceIncl());

                        values.put("_PickQty", trolleyItem.getPickQty());
                        values.put("_PickBox", trolleyItem.getPickBox());
                        values.put("_SerialTrack", trolleyItem.getSerialTrack());
                        values.put("_Variant", trolleyItem.getVariant());
                        values.put("_SerialCount", trolleyItem.getSerialCount());

                        values.put("_SplitCode", trolleyItem.getSplitCode());
                        values.put("_OnHand", trolleyItem.getOnHand());
                        values.put("_NegativeQty", trolleyItem.getNegativeQty());
                        values.put("_FreeStockCode", trolleyItem.getFreeStockCode());
                        values.put("_FreeLinkCode", trolleyItem.getFreeLinkCode());
                        values.put("_FreeDescription01", trolleyItem.getFreeDescription01());
                        values.put("_FreeStockQty", trolleyItem.getFreeStockQty());
                        values.put("_FreePerQty", trolleyItem.getFreePerQty());
                        values.put("_BINLOCATION", trolleyItem.getBinLocation());
                        values.put("_RebAvgAmnt", trolleyItem.getRebAvgAmnt());
                        values.put("_DispatchBox", trolleyItem.getDispatchBox());
                        values.put("_DispatchBranch", trolleyItem.getDispatchBranch());

                        values.put("_QTYBalance", trolleyItem.getQTYBalance());
                        values.put("_QTYRETURNED", trolleyItem.getQTYRETURNED());
                        values.put("_SUPERVISOR", trolleyItem.getSUPERVISOR());
                        values.put("_Supervisor2", trolleyItem.getSupervisor2());

                        values.put("_BaseType", trolleyItem.getBaseType());
                        values.put("_BaseRef", trolleyItem.getBaseRef());
                        values.put("_BasePriceCode", trolleyItem.getBasePriceCode());
                        values.put("_BasePrice", trolleyItem.getBasePrice());

                        values.put("_DebDealExcl", trolleyItem.getDebDealExcl());
                        values.put("_DebDealIncl", trolleyItem.getDebDealIncl());

                        values.put("_AuthoriseCode", trolleyItem.getAuthoriseCode());
                        values.put("_EDITABLE", trolleyItem.getEditable());
                        values.put("_CUSTOM_VATRATE", trolleyItem.getCustomVATRate());
                        // Like the lookup above, this WHERE clause matches _LINE too, so only the
                        // row with the same stock code, link code, split code, barcode and line
                        // number is overwritten, whatever its _EDITABLE value.
                        long result = this.database.update("my_trolley", values,
                                "_stockcode= ? " +
                                        "AND _linkcode=? " +
                                        "AND _SplitCode=" + trolleyItem.getSplitCode() + " " +
                                        "AND _barcode=? " +
                                        "AND _LINE=? ",
                                new String[]{String.valueOf(trolleyItem.getStockCode()), String.valueOf(trolleyItem.getLinkCode()),
                                        String.valueOf(trolleyItem.getBarcode()), String.valueOf(trolleyItem.LINENO)});
                        if (result > 0) {
                            resultMessage.put(0, "0");
                            resultMessage.put(1, String.valueOf(result));
                            return resultMessage;
                        } else {
                            resultMessage.put(0, "E-0001");
                            resultMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                            return resultMessage;
                        }
                    } else if (Utils.Number_Map_String(resultMessage, 0).equalsIgnoreCase("1")) {
                        //No Item found, Insert Item Now.
                        if (InsertIfExist) return this.createTrolleyItem(trolleyItem);
                        else {
                            // With InsertIfExist false, a missing line is reported as status 1.
                            // That is the same code the lookup uses for not found, but with the
                            // message Already Exists!!, so callers should rely on the code rather
                            // than the text.
                            resultMessage.put(0, "1");
                            resultMessage.put(1, "Already Exists!!");
                            return resultMessage;
                        }
                    } else return resultMessage;
                } else {
                    // Scale items are never merged with an existing line.
                    if (InsertIfExist) return this.createTrolleyItem(trolleyItem);
                    else {
                        resultMessage.put(0, "1");
                        resultMessage.put(1, "Already Exists!!");
                        return resultMessage;
                    }
                }
            }
            resultMessage.put(0, "E-0002");
            resultMessage.put(1, "Invalid Trolley Item...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Updates or inserts an editable line keyed by stock code, link code, split code, barcode and
     * line number. UpdateQty false keeps the stored quantity while every other column is
     * overwritten. InsertIfExist true inserts through createTrolleyItem when no editable match
     * exists; otherwise that case returns status 1. Unlike the _CODE and _Editable variants, an
     * empty stock code is not rejected.
     */
    public SparseArray<String> updateTrolleyItem(TrolleyItem trolleyItem, boolean UpdateQty, boolean InsertIfExist) {
        SparseArray<String> resultMessage = new SparseArray<>();
        try {
            if (trolleyItem != null) {
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                    open();
                }
                if (!trolleyItem.getScaleItem().equalsIgnoreCase("Y")) {
                    // Only editable lines count as a match. A locked line with the same key gives
                    // status 1, so with InsertIfExist true a second line with that key is added
                    // next to it.
                    resultMessage = checkTrolleyItem(trolleyItem);
                    if (Utils.Number_Map_String(resultMessage, 0).equalsIgnoreCase("0")) {
                        //Item found
                        ContentValues values = new ContentValues();
                        values.put("_LINE", trolleyItem.LINENO);
                        values.put("_TileItem", trolleyItem.getTileItem());
                        values.put("_PromoFromQTY", trolleyItem.getPromoFromQty());
                        values.put("_PromoToQTY", trolleyItem.getPromoToQty());
                        values.put("_ScaleLine", trolleyItem.getScaleLine());
                        values.put("_ScaleValue", trolleyItem.getScaleValue());
                        values.put("_ONLAYBYE", trolleyItem.getOnLaybye());
                        values.put("_ONDISPATCH", trolleyItem.getOnDispatch());
                        values.put("_AVAILABLE", trolleyItem.getOnAvailable());

                        values.put("_SINGLES", trolleyItem.getSingles());
                        values.put("_scaleitem", trolleyItem.getScaleItem());
                        values.put("_ScaleType", trolleyItem.getScaleType());
                        values.put("_KIT_FUNCTION", trolleyItem.getKitFunction());
                        values.put("_OrdItemUnits", trolleyItem.getOrdItemUnits());

                        values.put("_OLD_PRICE", trolleyItem.getOldPrice());
                        values.put("_OLD_EXCL", trolleyItem.getOldExcl());
                        values.put("_OLD_INCL", trolleyItem.getOldIncl());

                        values.put("_VarPromCount", trolleyItem.getVarPromCount());
                        values.put("_VarPromMulti", trolleyItem.getVarPromMulti());
                        values.put("_PriceChange", trolleyItem.getPriceChange());
                        values.put("_SplitRemQty", trolleyItem.getSplitRemQty());

                        values.put("_co", trolleyItem.getCO());
                        values.put("_branch", trolleyItem.getBranch());

                        values.put("_CHANGEPRICE", trolleyItem.getChangeSelling());
                        values.put("_stocktype", trolleyItem.getStockType());
                        values.put("_stockcode", trolleyItem.getStockCode());
                        values.put("_packunit", trolleyItem.getUnits());
                        values.put("_barcode", trolleyItem.getBarcode());

                        values.put("_priceexcl", trolleyItem.getExcl());
                        values.put("_priceincl", trolleyItem.getIncl());
                        // When UpdateQty is false, _qty is left out of the value set and SQLite
                        // keeps the stored value. A line holding 3 stays at 3 even if the item
                        // carries 5, while its line totals are still taken from the item.
                        if (UpdateQty) values.put("_qty", trolleyItem.getQuantity());

                        values.put("_desc1", trolleyItem.getDescription1());
                        values.put("_desc2", trolleyItem.getDescription2());
                        values.put("_packsize", trolleyItem.getPackSize());
                        values.put("_pricecode", trolleyItem.getPriceCode());
                        values.put("_linkcode", trolleyItem.getLinkCode());
                        values.put("_freeqty", trolleyItem.getFreeQuantity());
                        values.put("_wh", trolleyItem.getWH());
                        values.put("_mup", trolleyItem.getMUP());
                        values.put("_gp", trolleyItem.getGP());
                        values.put("_discp", trolleyItem.getDiscP());
                        values.put("_discv", trolleyItem.getDiscV());
                        values.put("_maxdiscp", trolleyItem.getMaxDiscP());
                        values.put("_maxdiscv", trolleyItem.getMaxDiscV());
                        values.put("_mingp", trolleyItem.getMinGP());
                        values.put("_rounding", trolleyItem.getRounding());
                        values.put("_costexcl", trolleyItem.getCostExcl());
                        values.put("_costincl", trolleyItem.getCostIncl());
                        values.put("_promoexcl", trolleyItem.getPromoExcl());
                        values.put("_promoincl", trolleyItem.getPromoIncl());
                        values.put("_discvalue", trolleyItem.getDiscountValue());
                        values.put("_discType", trolleyItem.getDiscountType());
                        values.put("_promo", trolleyItem.getPromotion());
                        values.put("_promoCode", trolleyItem.getPromotionCode());
                        values.put("_promoType", trolleyItem.getPromotionType());
                        values.put("_RebAmnt", trolleyItem.getRebAmnt());
                        values.put("_max", trolleyItem.getMaxQuantity());

                        values.put("_status", trolleyItem.getStatus());

                        values.put("_pin", trolleyItem.getPin());
                        values.put("_pintype", trolleyItem.getPinType());
                        values.put("_reference", trolleyItem.getReference());
                        values.put("_serial", trolleyItem.getSerial());
                        values.put("_textbody", trolleyItem.getPinBody());
                        values.put("_textheader", trolleyItem.getPinHeader());
                        values.put("_texthelp", trolleyItem.getPinHelp());
                        values.put("_textfooter", trolleyItem.getPinFooter());

                        values.put("_SalesRep", trolleyItem.getSalesRep());
                        values.put("_LineVAT", trolleyItem.getLineVAT());
                        values.put("_LineTotalExcl", trolleyItem.getLineTotalExcl());
                        values.put("_LineTotalIncl", trolleyItem.getLineTotalIncl());

                        values.put("_LineTotalCostExcl", trolleyItem.getLineTotalCostExcl());
                        values.put("_LineTotalCostIncl", trolleyItem.getLineTotalCostIncl());

                        values.put("_Profit", trolleyItem.getProfit());
                        values.put("_AvgCostIncl", trolleyItem.getAvgCostIncl());
                        values.put("_AvgCostExcl", trolleyItem.getAvgCostExcl());
                        values.put("_LineTotal", trolleyItem.getLineTotal());

                        values.put("_QtyDecimal", trolleyItem.getQtyDecimal());
                        values.put("_CostDecimal", trolleyItem.getCostDecimal());
                        values.put("_SellDecimal", trolleyItem.getSellDecimal());

                        values.put("_QTYInvoice", trolleyItem.getQTYInvoice());
                        values.put("_PRICE", trolleyItem.getPrice());
                        values.put("_PROMONO", trolleyItem.getPromotionNo());

                        values.put("_DEBDeal", trolleyItem.getDEBDeal());
                        values.put("_SellBelow", trolleyItem.getSellBelow());
                        values.put("_TrueMiscItem", trolleyItem.getTrueMiscItem());
                        values.put("_Dept", trolleyItem.getDept());
                        values.put("_SubDept", trolleyItem.getSubDept());
                        values.put("_MiscGP", trolleyItem.getMiscGP());

                        values.put("_Excl01", trolleyItem.getExcl01());
                        values.put("_Incl01", trolleyItem.getIncl01());
                        values.put("_Price01", trolleyItem.getPrice01());

                        values.put("_vatrate", trolleyItem.getVATRate());
                        values.put("_vatcode", trolleyItem.getVATCode());
                        values.put("_SaleGroup", trolleyItem.getSaleGroup());
                        values.put("_DIMENSIONS", trolleyItem.getDIMENSIONS());
                        values.put("_DRCR", trolleyItem.getDRCR());

                        values.put("_SQMBOX", trolleyItem.getSQMBOX());
                        values.put("_TILESIZE", trolleyItem.getTILESIZE());
                        values.put("_TILEGRADE", trolleyItem.getTILEGRADE());
                        values.put("_NOOFBOX", trolleyItem.getNOOFBOX());
                        values.put("_CASES", trolleyItem.getCASES());
                        values.put("_PALETTES", trolleyItem.getPALETTES());
                        values.put("_WEIGHT", trolleyItem.getWEIGHT());
                        values.put("_LINEWEIGHT", trolleyItem.getLineWEIGHT());
                        values.put("_LoyaltyPnts", trolleyItem.getLoyaltyPnts());

                        values.put("_SplitQty", trolleyItem.getSplitQty());
                        values.put("_SplitUnits", trolleyItem.getSplitUnits());
                        values.put("_SplitPriceExcl", trolleyItem.getSplitPriceExcl());
                        values.put("_SplitPriceIncl", trolleyItem.getSplitPriceIncl());

                        values.put("_PickQty", trolleyItem.getPickQty());
                        values.put("_PickBox", trolleyItem.getPickBox());
                        values.put("_SerialTrack", trolleyItem.getSerialTrack());
                        values.put("_Variant", trolleyItem.getVariant());
                        values.put("_SerialCount", trolleyItem.getSerialCount());

                        values.put("_SplitCode", trolleyItem.getSplitCode());
                        values.put("_OnHand", trolleyItem.getOnHand());
                        values.put("_NegativeQty", trolleyItem.getNegativeQty());
                        values.put("_FreeStockCode", trolleyItem.getFreeStockCode());
                        values.put("_FreeLinkCode", trolleyItem.getFreeLinkCode());
                        values.put("_FreeDescription01", trolleyItem.getFreeDescription01());
                        values.put("_FreeStockQty", trolleyItem.getFreeStockQty());
                        values.put("_FreePerQty", trolleyItem.getFreePerQty());
                        values.put("_BINLOCATION", trolleyItem.getBinLocation());
                        values.put("_RebAvgAmnt", trolleyItem.getRebAvgAmnt());
                        values.put("_DispatchBox", trolleyItem.getDispatchBox());
                        values.put("_DispatchBranch", trolleyItem.getDispatchBranch());

                        values.put("_QTYBalance", trolleyItem.getQTYBalance());
                        values.put("_QTYRETURNED", trolleyItem.getQTYRETURNED());
                        values.put("_SUPERVISOR", trolleyItem.getSUPERVISOR());
                        values.put("_Supervisor2", trolleyItem.getSupervisor2());

                        values.put("_BaseType", trolleyItem.getBaseType());
                        values.put("_BaseRef", trolleyItem.getBaseRef());
                        values.put("_BasePriceCode", trolleyItem.getBasePriceCode());
                        values.put("_BasePrice", trolleyItem.getBasePrice());

                        values.put("_DebDealExcl", trolleyItem.getDebDealExcl());
                        values.put("_DebDealIncl", trolleyItem.getDebDealIncl());

                        values.put("_AuthoriseCode", trolleyItem.getAuthoriseCode());
                        values.put("_EDITABLE", trolleyItem.getEditable());
                        values.put("_CUSTOM_VATRATE", trolleyItem.getCustomVATRate());
                        // A second, narrower check just before the write. It reopens only a
                        // missing or closed handle and does not look at the lock.
                        if (this.database == null || !this.database.isOpen()) {
                            open();
                        }
                        // This matches the same editable rows that checkTrolleyItem counted above.
                        // On this branch, result is therefore normally at least 1, and equals the
                        // number of duplicate lines when there are several.
                        long result = this.database.update("my_trolley", values,
                                "_stockcode= ? " +
                                "AND _linkcode=? " +
                                "AND _SplitCode=" + trolleyItem.getSplitCode() + " " +
                                "AND _barcode=? " +
                                "AND _LINE='" + trolleyItem.LINENO + "' " +
                                "AND _EDITABLE IN ('Y','') ",
                                new String[]{String.valueOf(trolleyItem.getStockCode()), String.valueOf(trolleyItem.getLinkCode()),
                                        String.valueOf(trolleyItem.getBarcode())});
                        if (result > 0) {
                            resultMessage.put(0, "0");
                            resultMessage.put(1, String.valueOf(result));
                            return resultMessage;
                        } else {
                            resultMessage.put(0, "E-0001");
                            resultMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                            return resultMessage;
                        }
                    } else if (Utils.Number_Map_String(resultMessage, 0).equalsIgnoreCase("1")) {
                        //No Item found, Insert Item Now.
                        if (InsertIfExist) return this.createTrolleyItem(trolleyItem);
                        else {
                            resultMessage.put(0, "1");
                            resultMessage.put(1, "Already Exists!!");
                            return resultMessage;
                        }
                    } else return resultMessage;
                }
                else{
                    // Scale items are never merged with an existing line.
                    if (InsertIfExist) return this.createTrolleyItem(trolleyItem);
                    else {
                        resultMessage.put(0, "1");
                        resultMessage.put(1, "Already Exists!!");
                        return resultMessage;
                    }
                }
            }
            resultMessage.put(0, "E-0002");
            resultMessage.put(1, "Invalid Trolley Item...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Same flow, parameters and status codes as updateTrolleyItem, including the scale-item insert
     * path. The difference is that the final UPDATE does not filter on _EDITABLE.
     */
    public SparseArray<String> updateTrolleyItem_NOedit(TrolleyItem trolleyItem, boolean UpdateQty, boolean InsertIfExist) {
        SparseArray<String> resultMessage = new SparseArray<>();
        try {
            if (trolleyItem != null) {
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                    open();
                }
                if (!trolleyItem.getScaleItem().equalsIgnoreCase("Y")) {
                    // The existence check still goes through checkTrolleyItem, so this branch is
                    // only taken when an editable line matches. The UPDATE below then writes every
                    // row with the same five key values, locked ones included.
                    resultMessage = checkTrolleyItem(trolleyItem);
                    if (Utils.Number_Map_String(resultMessage, 0).equalsIgnoreCase("0")) {
                        //Item found
                        ContentValues values = new ContentValues();
                        values.put("_LINE", trolleyItem.LINENO);
                        values.put("_TileItem", trolleyItem.getTileItem());
                        values.put("_PromoFromQTY", trolleyItem.getPromoFromQty());
                        values.put("_PromoToQTY", trolleyItem.getPromoToQty());
                        values.put("_ScaleLine", trolleyItem.getScaleLine());
                        values.put("_ScaleValue", trolleyItem.getScaleValue());
                        values.put("_ONLAYBYE", trolleyItem.getOnLaybye());
                        values.put("_ONDISPATCH", trolleyItem.getOnDispatch());
                        values.put("_AVAILABLE", trolleyItem.getOnAvailable());

                        values.put("_SINGLES", trolleyItem.getSingles());
                        values.put("_scaleitem", trolleyItem.getScaleItem());
                        values.put("_ScaleType", trolleyItem.getScaleType());
                        values.put("_KIT_FUNCTION", trolleyItem.getKitFunction());
                        values.put("_OrdItemUnits", trolleyItem.getOrdItemUnits());

                        values.put("_OLD_PRICE", trolleyItem.getOldPrice());
                        values.put("_OLD_EXCL", trolleyItem.getOldExcl());
                        values.put("_OLD_INCL", trolleyItem.getOldIncl());

                        values.put("_VarPromCount", trolleyItem.getVarPromCount());
                        values.put("_VarPromMulti", trolleyItem.getVarPromMulti());
                        values.put("_PriceChange", trolleyItem.getPriceChange());
                        values.put("_SplitRemQty", trolleyItem.getSplitRemQty());

                        values.put("_co", trolleyItem.getCO());
                        values.put("_branch", trolleyItem.getBranch());

                        values.put("_CHANGEPRICE", trolleyItem.getChangeSelling());
                        values.put("_stocktype", trolleyItem.getStockType());
                        values.put("_stockcode", trolleyItem.getStockCode());
                        values.put("_packunit", trolleyItem.getUnits());
                        values.put("_barcode", trolleyItem.getBarcode());

                        values.put("_priceexcl", trolleyItem.getExcl());
                        values.put("_priceincl", trolleyItem.getIncl());
                        // As in updateTrolleyItem, a false UpdateQty leaves _qty out of the value
                        // set, so the stored quantity is kept.
                        if (UpdateQty) values.put("_qty", trolleyItem.getQuantity());

                        values.put("_desc1", trolleyItem.getDescription1());
                        values.put("_desc2", trolleyItem.getDescription2());
                        values.put("_packsize", trolleyItem.getPackSize());
                        values.put("_pricecode", trolleyItem.getPriceCode());
                        values.put("_linkcode", trolleyItem.getLinkCode());
                        values.put("_freeqty", trolleyItem.getFreeQuantity());
                        values.put("_wh", trolleyItem.getWH());
                        values.put("_mup", trolleyItem.getMUP());
                        values.put("_gp", trolleyItem.getGP());
                        values.put("_discp", trolleyItem.getDiscP());
                        values.put("_discv", trolleyItem.getDiscV());
                        values.put("_maxdiscp", trolleyItem.getMaxDiscP());
                        values.put("_maxdiscv", trolleyItem.getMaxDiscV());
                        values.put("_mingp", trolleyItem.getMinGP());
                        values.put("_rounding", trolleyItem.getRounding());
                        values.put("_costexcl", trolleyItem.getCostExcl());
                        values.put("_costincl", trolleyItem.getCostIncl());
                        values.put("_promoexcl", trolleyItem.getPromoExcl());
                        values.put("_promoincl", trolleyItem.getPromoIncl());
                        values.put("_discvalue", trolleyItem.getDiscountValue());
                        values.put("_discType", trolleyItem.getDiscountType());
                        values.put("_promo", trolleyItem.getPromotion());
                        values.put("_promoCode", trolleyItem.getPromotionCode());
                        values.put("_promoType", trolleyItem.getPromotionType());
                        values.put("_RebAmnt", trolleyItem.getRebAmnt());
                        values.put("_max", trolleyItem.getMaxQuantity());

                        values.put("_status", trolleyItem.getStatus());

                        values.put("_pin", trolleyItem.getPin());
                        values.put("_pintype", trolleyItem.getPinType());
                        values.put("_reference", trolleyItem.getReference());
                        values.put("_serial", trolleyItem.getSerial());
                        values.put("_textbody", trolleyItem.getPinBody());
                        values.put("_textheader", trolleyItem.getPinHeader());
                        values.put("_texthelp", trolleyItem.getPinHelp());
                        values.put("_textfooter", trolleyItem.getPinFooter());

                        values.put("_SalesRep", trolleyItem.getSalesRep());
                        values.put("_LineVAT", trolleyItem.getLineVAT());
                        values.put("_LineTotalExcl", trolleyItem.getLineTotalExcl());
                        values.put("_LineTotalIncl", trolleyItem.getLineTotalIncl());

                        values.put("_LineTotalCostExcl", trolleyItem.getLineTotalCostExcl());
                        values.put("_LineTotalCostIncl", trolleyItem.getLineTotalCostIncl());

                        values.put("_Profit", trolleyItem.getProfit());
                        values.put("_AvgCostIncl", trolleyItem.getAvgCostIncl());
                        values.put("_AvgCostExcl", trolleyItem.getAvgCostExcl());
                        values.put("_LineTotal", trolleyItem.getLineTotal());

                        values.put("_QtyDecimal", trolleyItem.getQtyDecimal());
                        values.put("_CostDecimal", trolleyItem.getCostDecimal());
                        values.put("_SellDecimal", trolleyItem.getSellDecimal());

                        values.put("_QTYInvoice", trolleyItem.getQTYInvoice());
                        values.put("_PRICE", trolleyItem.getPrice());
                        values.put("_PROMONO", trolleyItem.getPromotionNo());

                        values.put("_DEBDeal", trolleyItem.getDEBDeal());
                        values.put("_SellBelow", trolleyItem.getSellBelow());
                        values.put("_TrueMiscItem", trolleyItem.getTrueMiscItem());
                        values.put("_Dept", trolleyItem.getDept());
                        values.put("_SubDept", trolleyItem.getSubDept());
                        values.put("_MiscGP", trolleyItem.getMiscGP());

                        values.put("_Excl01", trolleyItem.getExcl01());
                        values.put("_Incl01", trolleyItem.getIncl01());
                        values.put("_Price01", trolleyItem.getPrice01());

                        values.put("_vatrate", trolleyItem.getVATRate());
                        values.put("_vatcode", trolleyItem.getVATCode());
                        values.put("_SaleGroup", trolleyItem.getSaleGroup());
                        values.put("_DIMENSIONS", trolleyItem.getDIMENSIONS());
                        values.put("_DRCR", trolleyItem.getDRCR());

                        values.put("_SQMBOX", trolleyItem.getSQMBOX());
                        values.put("_TILESIZE", trolleyItem.getTILESIZE());
                        values.put("_TILEGRADE", trolleyItem.getTILEGRADE());
                        values.put("_NOOFBOX", trolleyItem.getNOOFBOX());
                        values.put("_CASES", trolleyItem.getCASES());
                        values.put("_PALETTES", trolleyItem.getPALETTES());
                        values.put("_WEIGHT", trolleyItem.getWEIGHT());
                        values.put("_LINEWEIGHT", trolleyItem.getLineWEIGHT());
                        values.put("_LoyaltyPnts", trolleyItem.getLoyaltyPnts());

                        values.put("_SplitQty", trolleyItem.getSplitQty());
                        values.put("_SplitUnits", trolleyItem.getSplitUnits());
                        values.put("_SplitPriceExcl", trolleyItem.getSplitPriceExcl());
                        values.put("_SplitPriceIncl", trolleyItem.getSplitPriceIncl());

                        values.put("_PickQty", trolleyItem.getPickQty());
                        values.put("_PickBox", trolleyItem.getPickBox());
                        values.put("_SerialTrack", trolleyItem.getSerialTrack());
                        values.put("_Variant", trolleyItem.getVariant());
                        values.put("_SerialCount", trolleyItem.getSerialCount());

                        values.put("_SplitCode", trolleyItem.getSplitCode());
                        values.put("_OnHand", trolleyItem.getOnHand());
                        values.put("_NegativeQty", trolleyItem.getNegativeQty());
                        values.put("_FreeStockCode", trolleyItem.getFreeStockCode());
                        values.put("_FreeLinkCode", trolleyItem.getFreeLinkCode());
                        values.put("_FreeDescription01", trolleyItem.getFreeDescription01());
                        values.put("_FreeStockQty", trolleyItem.getFreeStockQty());
                        values.put("_FreePerQty", trolleyItem.getFreePerQty());
                        values.put("_BINLOCATION", trolleyItem.getBinLocation());
                        values.put("_RebAvgAmnt", trolleyItem.getRebAvgAmnt());
                        values.put("_DispatchBox", trolleyItem.getDispatchBox());
                        values.put("_DispatchBranch", trolleyItem.getDispatchBranch());

                        values.put("_QTYBalance", trolleyItem.getQTYBalance());
                        values.put("_QTYRETURNED", trolleyItem.getQTYRETURNED());
                        values.put("_SUPERVISOR", trolleyItem.getSUPERVISOR());
                        values.put("_Supervisor2", trolleyItem.getSupervisor2());

                        values.put("_BaseType", trolleyItem.getBaseType());
                        values.put("_BaseRef", trolleyItem.getBaseRef());
                        values.put("_BasePriceCode", trolleyItem.getBasePriceCode());
                        values.put("_BasePrice", trolleyItem.getBasePrice());

                        values.put("_DebDealExcl", trolleyItem.getDebDealExcl());
                        values.put("_DebDealIncl", trolleyItem.getDebDealIncl());

                        values.put("_AuthoriseCode", trolleyItem.getAuthoriseCode());
                        values.put("_EDITABLE", trolleyItem.getEditable());
                        values.put("_CUSTOM_VATRATE", trolleyItem.getCustomVATRate());
                        if (this.database == null || !this.database.isOpen()) {
                            open();
                        }
                        // The column order follows checkTrolleyItemNoEdit. _LINE is matched as
                        // quoted text and the split code is written in as a number, just as in the
                        // lookup.
                        long result = this.database.update("my_trolley", values,
                                "_stockcode= ? " +
                                        "AND _linkcode=? " +
                                        "AND _SplitCode=" + trolleyItem.getSplitCode() + " " +
                                        "AND _LINE='" + trolleyItem.LINENO + "' " +
                                        "AND _barcode=?  ",
                                new String[]{String.valueOf(trolleyItem.getStockCode()), String.valueOf(trolleyItem.getLinkCode()),
                                        String.valueOf(trolleyItem.getBarcode())});
                        if (result > 0) {
                            resultMessage.put(0, "0");
                            resultMessage.put(1, String.valueOf(result));
                            return resultMessage;
                        } else {
                            resultMessage.put(0, "E-0001");
                            resultMessage.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                            return resultMessage;
                        }
                    } else if (Utils.Number_Map_String(resultMessage, 0).equalsIgnoreCase("1")) {
                        //No Item found, Insert Item Now.
                        if (InsertIfExist) return this.createTrolleyItem(trolleyItem);
                        else {
                            resultMessage.put(0, "1");
                            resultMessage.put(1, "Already Exists!!");
                            return resultMessage;
                        }
                    } else return resultMessage;
                } else {
                    // Scale items are never merged with an existing line.
                    if (InsertIfExist) return this.createTrolleyItem(trolleyItem);
                    else {
                        resultMessage.put(0, "1");
                        resultMessage.put(1, "Already Exists!!");
                        return resultMessage;
                    }
                }
            }
            resultMessage.put(0, "E-0002");
            resultMessage.put(1, "Invalid Trolley Item...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Inserts the item as a new my_trolley line with all of its fields. It does not look for an
     * existing line, so calling it twice with the same item gives two lines with the same key. On
     * success, key 1 holds the new row id as text.
     */
    public SparseArray<String> createTrolleyItem(TrolleyItem trolleyItem){
        SparseArray<String> resultMessage = new SparseArray<>();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            // The handle is opened before the null test, so even a null item, reported as E-0002,
            // can trigger open().
            if(trolleyItem != null) {
                ContentValues values = new ContentValues();
                values.put("_LINE", trolleyItem.LINENO);
                values.put("_TileItem", trolleyItem.getTileItem());
                values.put("_PromoFromQTY", trolleyItem.getPromoFromQty());
                values.put("_PromoToQTY", trolleyItem.getPromoToQty());
                values.put("_ScaleLine", trolleyItem.getScaleLine());
                values.put("_ScaleValue", trolleyItem.getScaleValue());
                values.put("_scaleitem", trolleyItem.getScaleItem());
                values.put("_ScaleType", trolleyItem.getScaleType());
                values.put("_ONLAYBYE", trolleyItem.getOnLaybye());
                values.put("_ONDISPATCH", trolleyItem.getOnDispatch());
                values.put("_AVAILABLE", trolleyItem.getOnAvailable());

                values.put("_SINGLES", trolleyItem.getSingles());
                values.put("_KIT_FUNCTION", trolleyItem.getKitFunction());
                values.put("_OrdItemUnits", trolleyItem.getOrdItemUnits());
                values.put("_OLD_EXCL", trolleyItem.getOldExcl());
                values.put("_OLD_INCL", trolleyItem.getOldIncl());

                values.put("_OLD_PRICE", trolleyItem.getOldPrice());

                values.put("_VarPromCount", trolleyItem.getVarPromCount());
                values.put("_VarPromMulti", trolleyItem.getVarPromMulti());

                values.put("_PriceChange", trolleyItem.getPriceChange());
                values.put("_SplitRemQty", trolleyItem.getSplitRemQty());

                values.put("_co", trolleyItem.getCO());
                values.put("_branch", trolleyItem.getBranch());
                values.put("_CHANGEPRICE", trolleyItem.getChangeSelling());
                values.put("_stocktype", trolleyItem.getStockType());
                values.put("_stockcode", trolleyItem.getStockCode());
                values.put("_packunit", trolleyItem.getUnits());
                values.put("_barcode", trolleyItem.getBarcode());
                values.put("_priceexcl", trolleyItem.getExcl());
                values.put("_priceincl", trolleyItem.getIncl());
                values.put("_qty", trolleyItem.getQuantity());
                values.put("_desc1", trolleyItem.getDescription1());
                values.put("_desc2", trolleyItem.getDescription2());
                values.put("_packsize", trolleyItem.getPackSize());
                values.put("_pricecode", trolleyItem.getPriceCode());
                values.put("_linkcode", trolleyItem.getLinkCode());
                values.put("_freeqty", trolleyItem.getFreeQuantity());
                values.put("_wh", trolleyItem.getWH());
                values.put("_mup", trolleyItem.getMUP());
                values.put("_gp", trolleyItem.getGP());
                values.put("_discp", trolleyItem.getDiscP());
                values.put("_discv", trolleyItem.getDiscV());
                values.put("_maxdiscp", trolleyItem.getMaxDiscP());
                values.put("_maxdiscv", trolleyItem.getMaxDiscV());
                values.put("_mingp", trolleyItem.getMinGP());
                values.put("_rounding", trolleyItem.getRounding());
                values.put("_costexcl", trolleyItem.getCostExcl());
                values.put("_costincl", trolleyItem.getCostIncl());
                values.put("_promoexcl", trolleyItem.getPromoExcl());
                values.put("_promoincl", trolleyItem.getPromoIncl());
                values.put("_discvalue", trolleyItem.getDiscountValue());
                values.put("_discType", trolleyItem.getDiscountType());
                values.put("_promo", trolleyItem.getPromotion());
                values.put("_promoCode", trolleyItem.getPromotionCode());
                values.put("_promoType", trolleyItem.getPromotionType());
                values.put("_RebAmnt", trolleyItem.getRebAmnt());
                values.put("_max", trolleyItem.getMaxQuantity());
                values.put("_status", trolleyItem.getStatus());
                values.put("_pin", trolleyItem.getPin());
                values.put("_pintype", trolleyItem.getPinType());
                values.put("_reference", trolleyItem.getReference());
                values.put("_serial", trolleyItem.getSerial());
                values.put("_textbody", trolleyItem.getPinBody());
                values.put("_textheader", trolleyItem.getPinHeader());
                values.put("_texthelp", trolleyItem.getPinHelp());
                values.put("_textfooter", trolleyItem.getPinFooter());

                values.put("_SalesRep", trolleyItem.getSalesRep());
                values.put("_LineVAT", trolleyItem.getLineVAT());
                values.put("_LineTotalExcl", trolleyItem.getLineTotalExcl());
                values.put("_LineTotalIncl", trolleyItem.getLineTotalIncl());

                values.put("_LineTotalCostExcl", trolleyItem.getLineTotalCostExcl());
                values.put("_LineTotalCostIncl", trolleyItem.getLineTotalCostIncl());

                values.put("_Profit", trolleyItem.getProfit());
                values.put("_AvgCostIncl", trolleyItem.getAvgCostIncl());
                values.put("_AvgCostExcl", trolleyItem.getAvgCostExcl());
                values.put("_LineTotal", trolleyItem.getLineTotal());
                values.put("_QtyDecimal", trolleyItem.getQtyDecimal());
                values.put("_CostDecimal", trolleyItem.getCostDecimal());
                values.put("_SellDecimal", trolleyItem.getSellDecimal());

                values.put("_QTYInvoice", trolleyItem.getQTYInvoice());
                values.put("_PRICE", trolleyItem.getPrice());
                values.put("_PROMONO", trolleyItem.getPromotionNo());
                values.put("_DEBDeal", trolleyItem.getDEBDeal());
                values.put("_SellBelow", trolleyItem.getSellBelow());
                values.put("_TrueMiscItem", trolleyItem.getTrueMiscItem());
                values.put("_Dept", trolleyItem.getDept());
                values.put("_SubDept", trolleyItem.getSubDept());
                values.put("_MiscGP", trolleyItem.getMiscGP());

                values.put("_Excl01", trolleyItem.getExcl01());
                values.put("_Incl01", trolleyItem.getIncl01());
                values.put("_Price01", trolleyItem.getPrice01());

                values.put("_vatrate", trolleyItem.getVATRate());
                values.put("_vatcode", trolleyItem.getVATCode());
                values.put("_SaleGroup", trolleyItem.getSaleGroup());
                values.put("_DIMENSIONS", trolleyItem.getDIMENSIONS());
                values.put("_DRCR", trolleyItem.getDRCR());

                values.put("_SQMBOX", trolleyItem.getSQMBOX());
                values.put("_TILESIZE", trolleyItem.getTILESIZE());
                values.put("_TILEGRADE", trolleyItem.getTILEGRADE());
                values.put("_NOOFBOX", trolleyItem.getNOOFBOX());
                values.put("_CASES", trolleyItem.getCASES());
                values.put("_PALETTES", trolleyItem.getPALETTES());
                values.put("_WEIGHT", trolleyItem.getWEIGHT());
                values.put("_LINEWEIGHT", trolleyItem.getLineWEIGHT());
                values.put("_LoyaltyPnts", trolleyItem.getLoyaltyPnts());

                values.put("_SplitQty", trolleyItem.getSplitQty());
                values.put("_SplitUnits", trolleyItem.getSplitUnits());
                values.put("_SplitPriceExcl", trolleyItem.getSplitPriceExcl());
                values.put("_SplitPriceIncl", trolleyItem.getSplitPriceIncl());

                values.put("_PickQty", trolleyItem.getPickQty());
                values.put("_PickBox", trolleyItem.getPickBox());
                values.put("_SerialTrack", trolleyItem.getSerialTrack());
                values.put("_Variant", trolleyItem.getVariant());
                values.put("_SerialCount", trolleyItem.getSerialCount());

                values.put("_SplitCode", trolleyItem.getSplitCode());
                values.put("_FreeStockCode", trolleyItem.getFreeStockCode());
                values.put("_FreeLinkCode", trolleyItem.getFreeLinkCode());
                values.put("_FreeDescription01", trolleyItem.getFreeDescription01());
                values.put("_FreeStockQty", trolleyItem.getFreeStockQty());
                values.put("_FreePerQty", trolleyItem.getFreePerQty());
                values.put("_OnHand", trolleyItem.getOnHand());
                values.put("_NegativeQty", trolleyItem.getNegativeQty());
                values.put("_BINLOCATION", trolleyItem.getBinLocation());
                values.put("_RebAvgAmnt", trolleyItem.getRebAvgAmnt());
                values.put("_DispatchBox", trolleyItem.getDispatchBox());
                values.put("_DispatchBranch", trolleyItem.getDispatchBranch());

                values.put("_QTYBalance", trolleyItem.getQTYBalance());
                values.put("_QTYRETURNED", trolleyItem.getQTYRETURNED());
                values.put("_SUPERVISOR", trolleyItem.getSUPERVISOR());
                values.put("_Supervisor2", trolleyItem.getSupervisor2());

                values.put("_BaseType", trolleyItem.getBaseType());
                values.put("_BaseRef", trolleyItem.getBaseRef());
                values.put("_BasePriceCode", trolleyItem.getBasePriceCode());
                values.put("_BasePrice", trolleyItem.getBasePrice());

                values.put("_DebDealExcl", trolleyItem.getDebDealExcl());
                values.put("_DebDealIncl", trolleyItem.getDebDealIncl());

                values.put("_AuthoriseCode", trolleyItem.getAuthoriseCode());
                values.put("_EDITABLE", trolleyItem.getEditable());
                values.put("_CUSTOM_VATRATE", trolleyItem.getCustomVATRate());

                // The handle is checked again just before the insert, and reopened only if it is
                // missing or closed.
                if (this.database == null || !this.database.isOpen()) {
                    open();
                }
                // insert returns the new row id, or -1 when SQLite reports a failure instead of
                // throwing. A -1 falls into the E-0001 branch below.
                long result = this.database.insert("my_trolley", null, values);
                if (result > 0) {
                    resultMessage.put(0, "0");
                    resultMessage.put(1, String.valueOf(result));
                    return resultMessage;
                }
                else{
                    resultMessage.put(0, "E-0001");
                    resultMessage.put(1, "Failed To Insert Into 'my_trolley',And I Don't Know Why.");
                    return resultMessage;
                }
            }
            resultMessage.put(0, "E-0002");
            resultMessage.put(1, "Invalid Trolley Item...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Builds a TrolleyItem from the cursor's current row, looking up each column by name. The
     * cursor must contain every named column, which the allTrolley projection supplies. With a
     * narrower projection, getColumnIndex would return -1 and the read would throw. The cursor is
     * not moved, so callers advance it themselves.
     */
    private TrolleyItem cursorToTrolleyItem(Cursor cursor) {
        TrolleyItem trolleyItem = new TrolleyItem();

        trolleyItem.setTileItem(cursor.getString(cursor.getColumnIndex("_TileItem")));
        trolleyItem.setPromoFromQty(cursor.getFloat(cursor.getColumnIndex("_PromoFromQTY")));
        trolleyItem.setPromoToQty(cursor.getFloat(cursor.getColumnIndex("_PromoToQTY")));
        trolleyItem.setEditable(cursor.getString(cursor.getColumnIndex("_EDITABLE")));
        trolleyItem.setScaleLine(cursor.getString(cursor.getColumnIndex("_ScaleLine")));
        trolleyItem.setScaleValue(cursor.getFloat(cursor.getColumnIndex("_ScaleValue")));
        trolleyItem.setScaleItem(cursor.getString(cursor.getColumnIndex("_scaleitem")));
        trolleyItem.setScaleType(cursor.getString(cursor.getColumnIndex("_ScaleType")));
        trolleyItem.setOnLaybye(cursor.getFloat(cursor.getColumnIndex("_ONLAYBYE")));
        trolleyItem.setOnDispatch(cursor.getFloat(cursor.getColumnIndex("_ONDISPATCH")));
        trolleyItem.setOnAvailable(cursor.getFloat(cursor.getColumnIndex("_AVAILABLE")));

        trolleyItem.setSingles(cursor.getInt(cursor.getColumnIndex("_SINGLES")));
        trolleyItem.setKitFunction(cursor.getString(cursor.getColumnIndex("_KIT_FUNCTION")));
        trolleyItem.setOrdItemUnits(cursor.getInt(cursor.getColumnIndex("_OrdItemUnits")));
        trolleyItem.setOldPrice(cursor.getFloat(cursor.getColumnIndex("_OLD_PRICE")));

        trolleyItem.setOldExcl(cursor.getFloat(cursor.getColumnIndex("_OLD_EXCL")));
        trolleyItem.setOldIncl(cursor.getFloat(cursor.getColumnIndex("_OLD_INCL")));

        trolleyItem.setVarPromCount(cursor.getFloat(cursor.getColumnIndex("_VarPromCount")));
        trolleyItem.setVarPromMulti(cursor.getFloat(cursor.getColumnIndex("_VarPromMulti")));

        trolleyItem.setSplitRemQty(cursor.getFloat(cursor.getColumnIndex("_SplitRemQty")));
        trolleyItem.setPriceChange(cursor.getString(cursor.getColumnIndex("_PriceChange")));

        trolleyItem.setCO(cursor.getString(cursor.getColumnIndex("_co")));
        trolleyItem.setBranch(cursor.getString(cursor.getColumnIndex("_branch")));

        // _recid is copied onto the item. updateTrolleyItem_ID later uses it to find this same row
        // again.
        trolleyItem.setRecID(cursor.getInt(cursor.getColumnIndex("_recid")));
        trolleyItem.setStockCode(cursor.getString(cursor.getColumnIndex("_stockcode")));
        trolleyItem.setBarcode(cursor.getString(cursor.getColumnIndex("_barcode")));
        trolleyItem.setDescription1(cursor.getString(cursor.getColumnIndex("_desc1")));
        trolleyItem.setDescription2(cursor.getString(cursor.getColumnIndex("_desc2")));
        trolleyItem.setUnits(cursor.getInt(cursor.getColumnIndex("_packunit")));
        // Quantities are read as floats, so fractional amounts such as 1.5 survive the round trip.
        // getVariantTrolleyItems_Quantity rounds them later.
        trolleyItem.setQuantity(cursor.getFloat(cursor.getColumnIndex("_qty")));
        trolleyItem.setIncl(cursor.getFloat(cursor.getColumnIndex("_priceincl")));
        trolleyItem.setExcl(cursor.getFloat(cursor.getColumnIndex("_priceexcl")));
        trolleyItem.setPackSize(cursor.getString(cursor.getColumnIndex("_packsize")));
        trolleyItem.setPriceCode(cursor.getString(cursor.getColumnIndex("_pricecode")));
        trolleyItem.setStockType(cursor.getString(cursor.getColumnIndex("_stocktype")));
        trolleyItem.setLinkCode(cursor.getString(cursor.getColumnIndex("_linkcode")));
        trolleyItem.setFreeQuantity(cursor.getFloat(cursor.getColumnIndex("_freeqty")));
        trolleyItem.setWH(cursor.getString(cursor.getColumnIndex("_wh")));
        trolleyItem.setMUP(cursor.getFloat(cursor.getColumnIndex("_mup")));
        trolleyItem.setGP(cursor.getFloat(cursor.getColumnIndex("_gp")));
        trolleyItem.setDiscP(cursor.getFloat(cursor.getColumnIndex("_discp")));
        trolleyItem.setDiscV(cursor.getFloat(cursor.getColumnIndex("_discv")));
        trolleyItem.setMaxDiscP(cursor.getFloat(cursor.getColumnIndex("_maxdiscp")));
        trolleyItem.setMaxDiscV(cursor.getFloat(cursor.getColumnIndex("_maxdiscv")));
        trolleyItem.setMinGP(cursor.getFloat(cursor.getColumnIndex("_mingp")));
        trolleyItem.setRounding(cursor.getString(cursor.getColumnIndex("_rounding")));
        trolleyItem.setCostExcl(cursor.getFloat(cursor.getColumnIndex("_costexcl")));
        trolleyItem.setCostIncl(cursor.getFloat(cursor.getColumnIndex("_costincl")));
        trolleyItem.setPromoExcl(cursor.getFloat(cursor.getColumnIndex("_promoexcl")));
        trolleyItem.setPromoIncl(cursor.getFloat(cursor.getColumnIndex("_promoincl")));
        trolleyItem.setDiscountValue(cursor.getFloat(cursor.getColumnIndex("_discvalue")));
        trolleyItem.setDiscountType(cursor.getString(cursor.getColumnIndex("_discType")));
        trolleyItem.setPromotion(cursor.getString(cursor.getColumnIndex("_promo")));
        trolleyItem.setPromotionCode(cursor.getString(cursor.getColumnIndex("_promoCode")));
        trolleyItem.setPromotionType(cursor.getString(cursor.getColumnIndex("_promoType")));
        trolleyItem.setRebAmnt(cursor.getFloat(cursor.getColumnIndex("_RebAmnt")));

        trolleyItem.setStatus(cursor.getString(cursor.getColumnIndex("_status")));
        trolleyItem.setMaxQuantity(cursor.getFloat(cursor.getColumnIndex("_max")));

        trolleyItem.setPin(cursor.getString(cursor.getColumnIndex("_pin")));
        trolleyItem.setPinType(cursor.getString(cursor.getColumnIndex("_pintype")));
        trolleyItem.setSerial(cursor.getString(cursor.getColumnIndex("_serial")));
        trolleyItem.setReference(cursor.getString(cursor.getColumnIndex("_reference")));
        trolleyItem.setPinHeader(cursor.getString(cursor.getColumnIndex("_textheader")));
        trolleyItem.setPinBody(cursor.getString(cursor.getColumnIndex("_textbody")));
        trolleyItem.setPinFooter(cursor.getString(cursor.getColumnIndex("_textfooter")));
        trolleyItem.setPinHelp(cursor.getString(cursor.getColumnIndex("_texthelp")));
        trolleyItem.setSalesRep(cursor.getString(cursor.getColumnIndex("_SalesRep")));
        trolleyItem.setLineVAT(cursor.getFloat(cursor.getColumnIndex("_LineVAT")));
        trolleyItem.setLineTotalExcl(cursor.getFloat(cursor.getColumnIndex("_LineTotalExcl")));
        trolleyItem.setLineTotalIncl(cursor.getFloat(cursor.getColumnIndex("_LineTotalIncl")));

        trolleyItem.setLineTotalCostExcl(cursor.getFloat(cursor.getColumnIndex("_LineTotalCostExcl")));
        trolleyItem.setLineTotalCostIncl(cursor.getFloat(cursor.getColumnIndex("_LineTotalCostIncl")));

        trolleyItem.setProfit(cursor.getFloat(cursor.getColumnIndex("_Profit")));
        trolleyItem.setAvgCostIncl(cursor.getFloat(cursor.getColumnIndex("_AvgCostIncl")));
        trolleyItem.setAvgCostExcl(cursor.getFloat(cursor.getColumnIndex("_AvgCostExcl")));
        trolleyItem.setLineTotal(cursor.getFloat(cursor.getColumnIndex("_LineTotal")));

        trolleyItem.setQtyDecimal(cursor.getInt(cursor.getColumnIndex("_QtyDecimal")));
        trolleyItem.setCostDecimal(cursor.getInt(cursor.getColumnIndex("_CostDecimal")));
        trolleyItem.setSellDecimal(cursor.getInt(cursor.getColumnIndex("_SellDecimal")));

        trolleyItem.setQTYInvoice(cursor.getFloat(cursor.getColumnIndex("_QTYInvoice")));
        trolleyItem.setPrice(cursor.getFloat(cursor.getColumnIndex("_PRICE")));
        trolleyItem.setPromotionNo(cursor.getString(cursor.getColumnIndex("_PROMONO")));
        trolleyItem.setDEBDeal(cursor.getString(cursor.getColumnIndex("_DEBDeal")));
        trolleyItem.setSellBelow(cursor.getString(cursor.getColumnIndex("_SellBelow")));
        trolleyItem.setTrueMiscItem(cursor.getString(cursor.getColumnIndex("_TrueMiscItem")));
        trolleyItem.setDept(cursor.getString(cursor.getColumnIndex("_Dept")));
        trolleyItem.setSubDept(cursor.getString(cursor.getColumnIndex("_SubDept")));
        trolleyItem.setMiscGP(cursor.getFloat(cursor.getColumnIndex("_MiscGP")));

        trolleyItem.setExcl01(cursor.getFloat(cursor.getColumnIndex("_Excl01")));
        trolleyItem.setIncl01(cursor.getFloat(cursor.getColumnIndex("_Incl01")));
        trolleyItem.setPrice01(cursor.getFloat(cursor.getColumnIndex("_Price01")));


        trolleyItem.setVATCode(cursor.getString(cursor.getColumnIndex("_vatcode")));
        trolleyItem.setVATRate(cursor.getFloat(cursor.getColumnIndex("_vatrate")));
        trolleyItem.setSaleGroup(cursor.getString(cursor.getColumnIndex("_SaleGroup")));
        trolleyItem.setDIMENSIONS(cursor.getFloat(cursor.getColumnIndex("_DIMENSIONS")));
        trolleyItem.setDRCR(cursor.getString(cursor.getColumnIndex("_DRCR")));

        trolleyItem.setSQMBOX(cursor.getFloat(cursor.getColumnIndex("_SQMBOX")));
        trolleyItem.setTILESIZE(cursor.getString(cursor.getColumnIndex("_TILESIZE")));
        trolleyItem.setTILEGRADE(cursor.getString(cursor.getColumnIndex("_TILEGRADE")));
        trolleyItem.setNOOFBOX(cursor.getInt(cursor.getColumnIndex("_NOOFBOX")));
        trolleyItem.setCASES(cursor.getFloat(cursor.getColumnIndex("_CASES")));
        trolleyItem.setPALETTES(cursor.getFloat(cursor.getColumnIndex("_PALETTES")));
        trolleyItem.setWEIGHT(cursor.getFloat(cursor.getColumnIndex("_WEIGHT")));
        trolleyItem.setLineWEIGHT(cursor.getFloat(cursor.getColumnIndex("_LINEWEIGHT")));
        // _SplitCode comes back as an int, which matches the int split code that the lookups write
        // into their SQL text.
        trolleyItem.setSplitCode(cursor.getInt(cursor.getColumnIndex("_SplitCode")));
        trolleyItem.setLoyaltyPnts(cursor.getInt(cursor.getColumnIndex("_LoyaltyPnts")));

        trolleyItem.setSplitQty(cursor.getInt(cursor.getColumnIndex("_SplitQty")));
        trolleyItem.setSplitUnits(cursor.getInt(cursor.getColumnIndex("_SplitUnits")));
        trolleyItem.setSplitPriceExcl(cursor.getFloat(cursor.getColumnIndex("_SplitPriceExcl")));
        trolleyItem.setSplitPriceIncl(cursor.getFloat(cursor.getColumnIndex("_SplitPriceIncl")));

        trolleyItem.setPickQty(cursor.getFloat(cursor.getColumnIndex("_PickQty")));
        trolleyItem.setPickBox(cursor.getInt(cursor.getColumnIndex("_PickBox")));
        trolleyItem.setSerialTrack(cursor.getString(cursor.getColumnIndex("_SerialTrack")));
        trolleyItem.setVariant(cursor.getString(cursor.getColumnIndex("_Variant")));
        trolleyItem.setSerialCount(cursor.getInt(cursor.getColumnIndex("_SerialCount")));

        trolleyItem.setOnHand(cursor.getFloat(cursor.getColumnIndex("_OnHand")));
        trolleyItem.setNegativeQty(cursor.getString(cursor.getColumnIndex("_NegativeQty")));
        trolleyItem.setFreeStockCode(cursor.getString(cursor.getColumnIndex("_FreeStockCode")));
        trolleyItem.setFreeLinkCode(cursor.getString(cursor.getColumnIndex("_FreeLinkCode")));
        trolleyItem.setFreeDescription01(cursor.getString(cursor.getColumnIndex("_FreeDescription01")));
        trolleyItem.setFreeStockQty(cursor.getFloat(cursor.getColumnIndex("_FreeStockQty")));
        trolleyItem.setFreePerQty(cursor.getFloat(cursor.getColumnIndex("_FreePerQty")));
        trolleyItem.setBinLocation(cursor.getString(cursor.getColumnIndex("_BINLOCATION")));
        trolleyItem.setRebAvgAmnt(cursor.getFloat(cursor.getColumnIndex("_RebAvgAmnt")));
        trolleyItem.setDispatchBox(cursor.getInt(cursor.getColumnIndex("_DispatchBox")));
        trolleyItem.setDispatchBranch(cursor.getString(cursor.getColumnIndex("_DispatchBranch")));

        trolleyItem.setQTYBalance(cursor.getFloat(cursor.getColumnIndex("_QTYBalance")));
        trolleyItem.setQTYRETURNED(cursor.getFloat(cursor.getColumnIndex("_QTYRETURNED")));
        trolleyItem.setSUPERVISOR(cursor.getString(cursor.getColumnIndex("_SUPERVISOR")));
        trolleyItem.setSupervisor2(cursor.getString(cursor.getColumnIndex("_Supervisor2")));

        trolleyItem.setBaseType(cursor.getString(cursor.getColumnIndex("_BaseType")));
        trolleyItem.setBaseRef(cursor.getString(cursor.getColumnIndex("_BaseRef")));
        trolleyItem.setBasePriceCode(cursor.getString(cursor.getColumnIndex("_BasePriceCode")));
        trolleyItem.setBasePrice(cursor.getFloat(cursor.getColumnIndex("_BasePrice")));

        trolleyItem.setChangeSelling(cursor.getString(cursor.getColumnIndex("_CHANGEPRICE")));
        trolleyItem.setDebDealExcl(cursor.getFloat(cursor.getColumnIndex("_DebDealExcl")));
        trolleyItem.setDebDealIncl(cursor.getFloat(cursor.getColumnIndex("_DebDealIncl")));

        trolleyItem.setAuthoriseCode(cursor.getString(cursor.getColumnIndex("_AuthoriseCode")));

        trolleyItem.setCustomVATRate(cursor.getFloat(cursor.getColumnIndex("_CUSTOM_VATRATE")));
        // LINENO is a public field, read through Utils.getCursorINT. The writers put it back into
        // _LINE, and the key-based lookups match on it.
        trolleyItem.LINENO = Utils.getCursorINT(cursor, "_LINE");

        return trolleyItem;
    }

    /**
     * Before summing, this writes the item and resets its variant's prices through
     * VariantTrolleyItemUpdate, so reading the quantity also changes the table. It then sums _qty
     * over every line with the item's _Variant, editable or not; lines of 2 and 3 give 5. Errors
     * are swallowed, and the result is then 0 or whatever was already added.
     */
    public float getVariantTrolleyItemQuantity(TrolleyItem trolleyItem, String PriceType) {
        float trolleyItemQTY = 0;
        try {

            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            //Update All Mode/Variant Line
            VariantTrolleyItemUpdate(trolleyItem, PriceType);
            // SUM is an aggregate with no GROUP BY, so the query yields a single row. The loop
            // below therefore adds exactly one value, the total.
            Cursor cursor = database.query("my_trolley",
                    new String[]{"SUM(_qty) AS _qty"},
                    "_Variant=? ", new String[]{String.valueOf(trolleyItem.getVariant())}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The total is read under the name _qty because the SUM column was given that
                    // alias.
                    trolleyItemQTY = trolleyItemQTY + cursor.getFloat(cursor.getColumnIndex("_qty"));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return trolleyItemQTY;
    }

    /**
     * Returns one entry per distinct _Variant value, holding the total quantity of its lines. It
     * covers the whole trolley, whatever the editable flag. Lines A:2, A:3 and B:1 give {A=5.0,
     * B=1.0}.
     */
    public HashMap<String, Float> getVariantTrolleyItems() {
        HashMap<String, Float> trolleyItemQTY = new HashMap<>();
        try {

            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }

            // GROUP BY _Variant produces one row per variant. The aliases keep the column names
            // _Variant and _qty for the reads in the loop.
            Cursor cursor = database.query("my_trolley",
                    new String[]{"DISTINCT(_Variant) AS _Variant", "SUM(_qty) AS _qty"},
                    null, null, "_Variant", null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A HashMap allows a null key, so a group of lines with no variant value still
                    // gets an entry.
                    trolleyItemQTY.put(cursor.getString(cursor.getColumnIndex("_Variant")),
                                       cursor.getFloat(cursor.getColumnIndex("_qty")));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return trolleyItemQTY;
    }

    /**
     * Returns the first editable line matching stock code, link code, split code and barcode,
     * whatever its line number. With no match, or on any error, it returns a new unpopulated
     * TrolleyItem, never null.
     */
    public TrolleyItem getTrolleyItemEditable(String stockCode, String linkCode, String barCode, int splitCode, String promoCode) {
        TrolleyItem trolleyItem = new TrolleyItem();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            // An empty promoCode drops the promotion filter. A non-empty one matches lines that
            // carry that code or no code, so COMBO finds a line whose _promoCode is COMBO or
            // empty. A null promoCode throws on isEmpty, and the blank item is returned.
            if (promoCode.isEmpty()) {
                Cursor cursor = database.query("my_trolley", allTrolley,
                        "_stockcode=? " +
                                "AND _linkcode=? " +
                                "AND _SplitCode=" + splitCode + " " +
                                "AND _barcode=? " +
                                "AND _EDITABLE IN ('Y','') ",
                        new String[]{String.valueOf(stockCode), String.valueOf(linkCode), String.valueOf(barCode)},
                        null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // Only the first row is read. If several lines match, the one SQLite returns
                    // first wins, because no ORDER BY is given.
                    if (!cursor.isAfterLast()) {
                        trolleyItem = cursorToTrolleyItem(cursor);
                        cursor.moveToNext();
                    }
                    // make sure to close the cursor
                    cursor.close();
                }
            }
            else {
                // promoCode is bound as the fourth argument, matching the fourth ? in the IN list.
                Cursor cursor = database.query("my_trolley", allTrolley,
                        "_stockcode=? " +
                                "AND _linkcode=? " +
                                "AND _SplitCode=" + splitCode + " " +
                                "AND _barcode=? " +
                                "AND _EDITABLE IN ('Y','') " +
                                "AND _promoCode IN (?,'') ",
                        new String[]{String.valueOf(stockCode), String.valueOf(linkCode), String.valueOf(barCode),
                                promoCode}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        trolleyItem = cursorToTrolleyItem(cursor);
                        cursor.moveToNext();
                    }
                    // make sure to close the cursor
                    cursor.close();
                }
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return trolleyItem;
    }

    /**
     * Loads the line with the given _recid, compared as quoted text. An unknown id, or an error,
     * gives a new unpopulated TrolleyItem.
     */
    public TrolleyItem getTrolleyItem_ID(int trolleyID) {
        TrolleyItem trolleyItem = new TrolleyItem();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley", allTrolley,
                                           "_recid='" + trolleyID + "' ", null, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    trolleyItem = cursorToTrolleyItem(cursor);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return trolleyItem;
    }

    /**
     * Same two-branch lookup as getTrolleyItemEditable, but without the _EDITABLE filter, so
     * locked lines are found as well. It likewise returns only the first matching row.
     */
    public TrolleyItem getTrolleyItem(String stockCode, String linkCode, String barCode, int splitCode, String promoCode) {
        TrolleyItem trolleyItem = new TrolleyItem();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            if (promoCode.isEmpty()) {
                Cursor cursor = database.query("my_trolley", allTrolley,
                        "_stockcode=? " +
                                "AND _linkcode=? " +
                                "AND _SplitCode=" + splitCode + " " +
                                "AND _barcode=? ",
                        new String[]{String.valueOf(stockCode), String.valueOf(linkCode), String.valueOf(barCode)},
                        null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        trolleyItem = cursorToTrolleyItem(cursor);
                        cursor.moveToNext();
                    }
                    // make sure to close the cursor
                    cursor.close();
                }
            }
            else {
                Cursor cursor = database.query("my_trolley", allTrolley,
                        "_stockcode=? " +
                                "AND _linkcode=? " +
                                "AND _SplitCode=" + splitCode + " " +
                                "AND _barcode=? " +
                                "AND _promoCode IN (?,'') ",
                        new String[]{String.valueOf(stockCode), String.valueOf(linkCode), String.valueOf(barCode),
                                promoCode}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        trolleyItem = cursorToTrolleyItem(cursor);
                        cursor.moveToNext();
                    }
                    // make sure to close the cursor
                    cursor.close();
                }
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return trolleyItem;
    }

    /**
     * Loads every trolley line in a set order. sqlOrderBy is appended after _recid, so it is
     * expected to be a direction such as ASC or DESC, or empty for the default ascending order.
     */
    public List<TrolleyItem> getTrolleyItems(String sqlOrderBy, boolean positiveDocument) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor;
            // With positiveDocument true, only lines whose _LineTotal is above zero are returned,
            // ordered by record id. With DESC the order text becomes _recid DESC.
            if (positiveDocument){
                cursor = database.query("my_trolley",
                                        allTrolley, "_LineTotal>0 ", null, null, null, "_recid " + sqlOrderBy);
            }
            else {
                // Otherwise all lines come back, larger quantities first, with record id breaking
                // ties. With DESC, a qty 5 line comes before a qty 2 line, and of two qty 1 lines
                // the higher _recid comes first.
                cursor = database.query("my_trolley",
                                        allTrolley, null, null, null, null, "_qty DESC, _recid " + sqlOrderBy);
            }
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
                // runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    trolleyItems.add(cursorToTrolleyItem(cursor));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return trolleyItems;
    }

    /**
     * Returns the editable lines of one variant, largest quantity first. Locked lines with the
     * same variant are left out.
     */
    public List<TrolleyItem> getVariantTrolleyItems(String Variant) {
        List<TrolleyItem> variantTrolleyItems = new ArrayList<>();
        try {

            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley", allTrolley,
                                           "_Variant=? "+
                                           "AND _EDITABLE IN ('Y','') ",
                                           new String[]{String.valueOf(Variant)}, null, null, "_qty DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    variantTrolleyItems.add(cursorToTrolleyItem(cursor));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return variantTrolleyItems;
    }

    /**
     * Returns every line of one variant, editable or not, largest quantity first.
     */
    public List<TrolleyItem> getVariantTrolleyItemsAll(String Variant) {
        List<TrolleyItem> variantTrolleyItems = new ArrayList<>();
        try {

            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley", allTrolley,
                                           "_Variant=?",
                                           new String[]{String.valueOf(Variant)}, null, null, "_qty DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    variantTrolleyItems.add(cursorToTrolleyItem(cursor));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return variantTrolleyItems;
    }

    /**
     * Returns the editable lines of one variant whose _PriceChange differs from the given value,
     * largest quantity first. The <> test is not true when _PriceChange is NULL, so those rows are
     * left out too.
     */
    public List<TrolleyItem> getVariantTrolleyItems(String Variant, String PriceChanged) {
        List<TrolleyItem> variantTrolleyItems = new ArrayList<>();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }

            Cursor cursor = database.query("my_trolley", allTrolley,
                                           "_Variant=? "+
                                           "AND _PriceChange<>? "+
                                           "AND _EDITABLE IN ('Y','') ",
                                           new String[]{String.valueOf(Variant), String.valueOf(PriceChanged)},
                                           null, null, "_qty DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    variantTrolleyItems.add(cursorToTrolleyItem(cursor));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return variantTrolleyItems;
    }

    /**
     * Adds up the quantities of the lines that getVariantTrolleyItems(Variant, PriceChanged) would
     * return, rounding each line to a whole number first. Errors give 0 or the part already added.
     */
    public int getVariantTrolleyItems_Quantity(String Variant, String PriceChanged) {
        int Quantity = 0;
        try {

            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley", allTrolley,
                                           "_Variant=? "+
                                           "AND _PriceChange<>? "+
                                           "AND _EDITABLE IN ('Y','') ",
                                           new String[]{String.valueOf(Variant), String.valueOf(PriceChanged)},
                                           null, null, "_qty DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    // Math.round on a float rounds half up for each line. Quantities 1.4, 2.5 and
                    // 0.5 become 1, 3 and 1, a total of 5, where the raw sum would be 4.4.
                    Quantity += Math.round(trolleyItem.getQuantity());
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return Quantity;
    }

    /**
     * Like getVariantTrolleyItems(Variant, PriceChanged) but without the _EDITABLE filter, so
     * locked lines of the variant are included.
     */
    public List<TrolleyItem> getVariantTrolleyItems2(String Variant, String PriceChanged) {
        List<TrolleyItem> variantTrolleyItems = new ArrayList<>();
        try {

            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley", allTrolley,
                                           "_Variant=? "+
                                           "AND _PriceChange<>? ",
                                           new String[]{String.valueOf(Variant), String.valueOf(PriceChanged)},
                                           null, null, "_qty DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    variantTrolleyItems.add(cursorToTrolleyItem(cursor));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return variantTrolleyItems;
    }

    /**
     * Returns all editable lines of the trolley, largest quantity first. Lines whose _EDITABLE is
     * neither Y nor empty are left out.
     */
    public List<TrolleyItem> getNormalItems() {
        List<TrolleyItem> trolleyItems = new ArrayList<>();

        try {

            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley", allTrolley,
                                           "_EDITABLE IN ('Y','') ",
                                           null, null, null, "_qty DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    trolleyItems.add(cursorToTrolleyItem(cursor));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return trolleyItems;
    }

    /**
     * Returns the total quantity across all lines with this stock code, link code, split code and
     * barcode, whatever their line number, promotion or editable flag. Lines of 2 and 1.5 give
     * 3.5.
     */
    public float getItemQuantity(String stockCode, String linkCode, String barCode, int splitCode) {
        float quantity = 0;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley", new String[]{"SUM(_qty) AS _QTYMAX"},
                    "_stockcode=? " +
                            "AND _linkcode=? " +
                            "AND _SplitCode=" + splitCode + " " +
                            "AND _barcode=? ",
                    new String[]{String.valueOf(stockCode), String.valueOf(linkCode), String.valueOf(barCode)},
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The aggregate yields one row, so the loop runs once and the assignment takes
                    // the total.
                    quantity = cursor.getFloat(cursor.getColumnIndex("_QTYMAX"));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
                return quantity;
            }
            return quantity;
        }
        catch (Exception e){
            e.fillInStackTrace();
            return quantity;
        }
    }

    /**
     * Returns the total quantity of the lines that belong to promotion number promoNo and carry
     * the promotion code COMBO. Lines of 1, 2 and 2 under one number give 5. Errors give 0.
     */
    public float getComboQuantity(String promoNo) {
        float quantity = 0;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley", new String[]{"SUM(_qty) AS _QTYMAX"},
                    "_PROMONO=? " +
                            "AND _promoCode='COMBO' ",
                    new String[]{String.valueOf(promoNo)}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    quantity = cursor.getFloat(cursor.getColumnIndex("_QTYMAX"));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
                return quantity;
            }
            return quantity;
        }
        catch (Exception e){
            e.fillInStackTrace();
            return quantity;
        }
    }

    /*
     * Trolley subs table actions
     */

    public void clearTrolleySub(){
        // Deletes every sub-line in my_trolley_subs with no filter. Trolley lines in my_trolley
        // are untouched.
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("my_trolley_subs", null, null);
        }
        catch(Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * Deletes one sub-line by _recid. As with deleteTrolley, ids of zero or below, and errors,
     * return 0 without deleting anything.
     */
    public int deleteTrolleySub(int recID){
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                open();
            }
            if (recID > 0) {
                return database.delete("my_trolley_subs", "_recid=" + recID + " " , null);
            }
        }catch(Exception e){
            e.fillInStackTrace();
        }
        return 0;
    }

    /**
     * Reports whether a sub-line exists with this stock code, link code, sub-line code and
     * barcode, using the same status codes as checkTrolleyItem. _PARENT plays no part, so
     * sub-lines with the same key under different parents count as one match.
     */
    private SparseArray<String> checkTrolleyItemSub(SubTrolleyItem subTrolleyItem) {
        SparseArray<String> resultMessage = new SparseArray<>();

        try {
            if (subTrolleyItem != null) {
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                    open();
                }

                Cursor cursor = database.query("my_trolley_subs", allTrolleySub,
                        "_stockcode= ? " +
                                "AND _linkcode=? " +
                                "AND _Code=? " +
                                "AND _barcode=?  ",
                        new String[]{String.valueOf(subTrolleyItem.StockCode), String.valueOf(subTrolleyItem.LinkCode),
                                String.valueOf(subTrolleyItem.Code), String.valueOf(subTrolleyItem.Barcode)},
                        null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        //Item found
                        resultMessage.put(0, "0");
                        resultMessage.put(1, "Item Found!!");
                    }
                    else {
                        //No Item found
                        resultMessage.put(0, "1");
                        resultMessage.put(1, "Item Not Found!!");
                    }
                    // make sure to close the cursor
                    cursor.close();
                    return resultMessage;
                }
                resultMessage.put(0, "2");
                resultMessage.put(1, "Item/Table Not Found!!");
                return resultMessage;
            }
            resultMessage.put(0, "E-0004");
            resultMessage.put(1, "Invalid Trolley Item...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Updates a matching sub-line or inserts a new one. When checkTrolleyItemSub finds a match,
     * every row with the same four key values is overwritten, its _PARENT included. Otherwise a
     * new row is inserted through createTrolleyItemSub.
     */
    public SparseArray<String> updateTrolleyItemSub(SubTrolleyItem subTrolleyItem) {
        SparseArray<String> resultMessage = new SparseArray<>();
        try {
            if (subTrolleyItem != null) {
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                    open();
                }

                // Any status other than 0 falls through to the insert below, including the error
                // codes and the no-cursor status 2.
                if (Utils.Number_Map_String(checkTrolleyItemSub(subTrolleyItem), 0).equalsIgnoreCase("0")) {
                    //Item found
                    ContentValues values = new ContentValues();
                    values.put("_PARENT", subTrolleyItem.PARENT);
                    values.put("_Code", subTrolleyItem.Code);
                    values.put("_stockcode", subTrolleyItem.StockCode);
                    values.put("_linkcode", subTrolleyItem.LinkCode);
                    values.put("_barcode", subTrolleyItem.Barcode);
                    values.put("_Title", subTrolleyItem.Title);
                    values.put("_TEXT1", subTrolleyItem.TEXT1);
                    values.put("_TEXT2", subTrolleyItem.TEXT2);
                    values.put("_TEXT3", subTrolleyItem.TEXT3);
                    values.put("_TEXT4", subTrolleyItem.TEXT4);
                    values.put("_TEXT5", subTrolleyItem.TEXT5);
                    values.put("_NUM1", subTrolleyItem.NUM1);
                    values.put("_NUM2", subTrolleyItem.NUM2);
                    values.put("_NUM3", subTrolleyItem.NUM3);
                    values.put("_NUM4", subTrolleyItem.NUM4);
                    values.put("_NUM5", subTrolleyItem.NUM5);
                    // The WHERE clause repeats the lookup's key, so the rows counted there are the
                    // rows changed here. Their count is returned in key 1.
                    long result = this.database.update("my_trolley_subs", values,
                            "_stockcode= ? " +
                                    "AND _linkcode=? " +
                                    "AND _Code=? " +
                                    "AND _barcode=?  ",
                            new String[]{String.valueOf(subTrolleyItem.StockCode), String.valueOf(subTrolleyItem.LinkCode),
                                    String.valueOf(subTrolleyItem.Code), String.valueOf(subTrolleyItem.Barcode)});
                    if (result > 0) {
                        resultMessage.put(0, "0");
                        resultMessage.put(1, String.valueOf(result));
                        return resultMessage;
                    }
                    else{
                        resultMessage.put(0, "E-0001");
                        resultMessage.put(1, "Failed To Update 'my_trolley_subs',And I Don't Know Why.");
                        return resultMessage;
                    }
                }
                //No Item found, Insert Item Now.
                return this.createTrolleyItemSub(subTrolleyItem);
            }
            resultMessage.put(0, "E-0002");
            resultMessage.put(1, "Invalid Trolley Item Subs...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Inserts a sub-line with all of its fields and no duplicate check. On success, key 1 holds
     * the new row id. A -1 id from insert gives E-0001, and a null item gives E-0002.
     */
    public SparseArray<String> createTrolleyItemSub(SubTrolleyItem subTrolleyItem){
        SparseArray<String> resultMessage = new SparseArray<>();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            if(subTrolleyItem != null) {
                ContentValues values = new ContentValues();
                values.put("_PARENT", subTrolleyItem.PARENT);
                values.put("_Code", subTrolleyItem.Code);
                values.put("_stockcode", subTrolleyItem.StockCode);
                values.put("_linkcode", subTrolleyItem.LinkCode);
                values.put("_barcode", subTrolleyItem.Barcode);
                values.put("_Title", subTrolleyItem.Title);
                values.put("_TEXT1", subTrolleyItem.TEXT1);
                values.put("_TEXT2", subTrolleyItem.TEXT2);
                values.put("_TEXT3", subTrolleyItem.TEXT3);
                values.put("_TEXT4", subTrolleyItem.TEXT4);
                values.put("_TEXT5", subTrolleyItem.TEXT5);
                values.put("_NUM1", subTrolleyItem.NUM1);
                values.put("_NUM2", subTrolleyItem.NUM2);
                values.put("_NUM3", subTrolleyItem.NUM3);
                values.put("_NUM4", subTrolleyItem.NUM4);
                values.put("_NUM5", subTrolleyItem.NUM5);

                if (this.database == null || !this.database.isOpen()) {
                    open();
                }
                long result = this.database.insert("my_trolley_subs", null, values);
                if (result > 0) {
                    resultMessage.put(0, "0");
                    resultMessage.put(1, String.valueOf(result));
                    return resultMessage;
                }
                else{
                    resultMessage.put(0, "E-0001");
                    resultMessage.put(1, "Failed To Insert Into 'my_trolley_subs',And I Don't Know Why.");
                    return resultMessage;
                }
            }
            resultMessage.put(0, "E-0002");
            resultMessage.put(1, "Invalid Trolley Item Subs...");
            return resultMessage;
        }
        catch (Exception e){
            e.fillInStackTrace();
            resultMessage.put(0, "E-0006");
            resultMessage.put(1, e.getMessage());
            return resultMessage;
        }
    }

    /**
     * Builds a SubTrolleyItem from the cursor's current row by column name. The cursor must come
     * from a query that projects allTrolleySub, because _recid and _PARENT are read along with the
     * data columns.
     */
    private SubTrolleyItem cursorToTrolleyItemSub(Cursor cursor) {
        SubTrolleyItem subTrolleyItem = new SubTrolleyItem();

        subTrolleyItem.recID = cursor.getInt(cursor.getColumnIndex("_recid"));
        subTrolleyItem.PARENT = cursor.getInt(cursor.getColumnIndex("_PARENT"));
        subTrolleyItem.NUM1 = cursor.getFloat(cursor.getColumnIndex("_NUM1"));
        subTrolleyItem.NUM2 = cursor.getFloat(cursor.getColumnIndex("_NUM2"));
        subTrolleyItem.NUM3 = cursor.getFloat(cursor.getColumnIndex("_NUM3"));
        subTrolleyItem.NUM4 = cursor.getFloat(cursor.getColumnIndex("_NUM4"));
        subTrolleyItem.NUM5 = cursor.getFloat(cursor.getColumnIndex("_NUM5"));

        subTrolleyItem.Code = cursor.getString(cursor.getColumnIndex("_Code"));
        subTrolleyItem.Title = cursor.getString(cursor.getColumnIndex("_Title"));
        subTrolleyItem.StockCode = cursor.getString(cursor.getColumnIndex("_stockcode"));
        subTrolleyItem.LinkCode = cursor.getString(cursor.getColumnIndex("_linkcode"));
        subTrolleyItem.Barcode = cursor.getString(cursor.getColumnIndex("_barcode"));
        subTrolleyItem.TEXT1 = cursor.getString(cursor.getColumnIndex("_TEXT1"));
        subTrolleyItem.TEXT2 = cursor.getString(cursor.getColumnIndex("_TEXT2"));
        subTrolleyItem.TEXT3 = cursor.getString(cursor.getColumnIndex("_TEXT3"));
        subTrolleyItem.TEXT4 = cursor.getString(cursor.getColumnIndex("_TEXT4"));
        subTrolleyItem.TEXT5 = cursor.getString(cursor.getColumnIndex("_TEXT5"));

        return subTrolleyItem;
    }

    /**
     * Counts the sub-lines for one stock code and link code. COUNT(_Code) skips rows whose _Code
     * is NULL. The result is read back under the alias TOT, and 0 is returned on error.
     */
    public int getTrolleyItems_Sub_Counts(String StockCode, String LinkCode) {
        int Count = 0;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }

            Cursor cursor = database.query("my_trolley_subs", new String[]{"COUNT(_Code) AS 'TOT'"},
                    "_stockcode= ? " +
                            "AND _linkcode=?  ",
                    new String[]{String.valueOf(StockCode), String.valueOf(LinkCode)}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Count = cursor.getInt(cursor.getColumnIndex("TOT"));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return Count;
    }

    /**
     * Returns all sub-lines, highest _recid first, converted through cursorToTrolleyItemSub.
     */
    public List<SubTrolleyItem> getTrolleyItemSub() {
        List<SubTrolleyItem> subTrolleyItems = new ArrayList<>();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley_subs", allTrolleySub, null, null, null, null, "_recid DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    subTrolleyItems.add(cursorToTrolleyItemSub(cursor));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return subTrolleyItems;
    }

    /**
     * Returns the sub-lines of one stock code and link code, highest _recid first. Barcode,
     * sub-line code and parent are not filtered.
     */
    public List<SubTrolleyItem> getTrolleyItemSub(String StockCode, String LinkCode) {
        List<SubTrolleyItem> subTrolleyItems = new ArrayList<>();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()){
                open();
            }
            Cursor cursor = database.query("my_trolley_subs", allTrolleySub,
                                           "_stockcode= ? " +
                                           "AND _linkcode=?  ",
                    new String[]{String.valueOf(StockCode), String.valueOf(LinkCode)}, null, null, "_recid DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    subTrolleyItems.add(cursorToTrolleyItemSub(cursor));
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
        return subTrolleyItems;
    }

}
