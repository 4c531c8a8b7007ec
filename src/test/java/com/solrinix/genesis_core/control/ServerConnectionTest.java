/*
 * Checks ServerConnection against the ERP test database. It covers invoice search with paging,
 * word filtering and an unreachable database, and saving document serials. Each case compares the
 * returned code and ErrorMessage with the rows left in the serials table. Before each test the
 * database is reloaded from the stub script, and the expected counts depend on that.
 */
package com.solrinix.genesis_core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.solrinix.genesis_core.ErpDb;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.Profile;
import com.solrinix.genesis_core.model.SubTrolleyItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
    /**
     * Counts the single serial the stub data already holds. Every save below must leave this at
     * one.
     */
    private static final String SERIALS = "SELECT count(*) FROM serials WHERE serial = 'SN-TV-0001' AND docno = 'INV000001'";
    private ServerConnection connection;

    @Before
    public void setUp() throws Exception {
        ErpDb.reset();
        connection = new ServerConnection(ErpDb.profile());
    }

    @Test
    public void invoiceSearchPagesAndFilters() {
        // With no words and 12 per page, the 14 stub invoices make two pages (12 + 2), with the
        // highest invoice number first.
        List<DOCHeader> page1 = connection.SearchInvoices_WithSerials(new String[]{}, "", "", 1, 12, true);
        assertEquals(12, page1.size());
        assertEquals("INV000014", page1.get(0).DOCNO);
        assertEquals(2, connection.TOTAL_PAGES);
        assertEquals("", connection.ErrorMessage.toString());
        List<DOCHeader> page2 = connection.SearchInvoices_WithSerials(new String[]{}, "", "", 2, 12, true);
        assertEquals(2, page2.size());
        assertEquals(2, connection.PAGE_NUM);
        // The word "acme" narrows the result to 4 invoices, which fit on one page, so TOTAL_PAGES
        // is recomputed to 1.
        assertEquals(4, connection.SearchInvoices_WithSerials(new String[]{}, "acme", "", 1, 12, true).size());
        assertEquals(1, connection.TOTAL_PAGES);

        // This profile names a database that does not exist. The search then returns an empty list
        // instead of throwing, and leaves the failure text in ErrorMessage.
        Profile broken = ErpDb.profile();
        broken.Primary_DB_NAME = "no_such_db";
        ServerConnection down = new ServerConnection(broken);
        assertTrue(down.SearchInvoices_WithSerials(new String[]{}, "", "", 1, 12, true).isEmpty());
        assertFalse(down.ErrorMessage.toString().isEmpty());
    }

    @Test
    public void saveAddsSerialsOnceAndARefusedSaveChangesNothing() throws Exception {
        SubTrolleyItem good = serial("SN-TV-0002"), bad = serial(null);
        // INV999999 is not in the stub data. The save answers "1" at key 0, the refused result,
        // and nothing is written.
        SparseArray<String> r = connection.saveDOCSerials("INV", "INV999999", "STK01", List.of(good));
        assertEquals("1", r.get(0));
        // One serial with a null code refuses the whole batch. The good serial is not written
        // either, so the table keeps only the stub row.
        r = connection.saveDOCSerials("INV", "INV000001", "STK01", List.of(good, bad));
        assertEquals("1", r.get(0));
        assertFalse(connection.ErrorMessage.toString().isEmpty());
        assertEquals(1, ErpDb.count("SELECT count(*) FROM serials"));
        assertEquals(1, ErpDb.count(SERIALS));

        // A valid save answers "0". Repeating it must not add a second row for the same serial on
        // the same line.
        assertEquals("0", connection.saveDOCSerials("INV", "INV000001", "STK01", List.of(good)).get(0));
        assertEquals("0", connection.saveDOCSerials("INV", "INV000001", "STK01", List.of(good)).get(0));
        assertEquals(1, ErpDb.count(SERIALS));
        assertEquals(1, ErpDb.count("SELECT count(*) FROM serials WHERE serial = 'SN-TV-0002' AND lineno = 1"));
        assertEquals(2, ErpDb.count("SELECT count(*) FROM serials"));
    }

    private static SubTrolleyItem serial(String code) {
        SubTrolleyItem s = new SubTrolleyItem();
        s.PARENT = 1;
        s.StockCode = s.LinkCode = "TV55";
        s.Barcode = "6001234000011";
        s.Code = code;
        return s;
    }
}
