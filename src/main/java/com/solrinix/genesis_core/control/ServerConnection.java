/*
 * Gives the screens their access to the ERP's PostgreSQL database over JDBC. Each call that
 * reaches the database opens its own connection, from the instance's Profile or, for the Admin
 * methods, the one passed in, and runs its SQL through prepare and query. Most reads return lists,
 * empty on failure, through list or paged. Writes return result pairs from update or from their
 * own transactions, and failures go through error, which also fills ErrorMessage. TOTAL_PAGES,
 * PAGE_NUM and ErrorMessage are plain fields that the next call overwrites, so read them straight
 * after the call they describe.
 */
package com.solrinix.genesis_core.control;

import android.util.SparseArray;

import com.solrinix.genesis_core.model.APPCOUPONS;
import com.solrinix.genesis_core.model.AppRecord;
import com.solrinix.genesis_core.model.DOCDetails;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.Profile;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.SYSBRSHARE;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.SysAppPromo;
import com.solrinix.genesis_core.model.SysAppWidget;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client of the shop's ERP server: JDBC to its PostgreSQL database, one connection per call.
 * TOTAL_PAGES, PAGE_NUM and ErrorMessage describe the latest call (ErrorMessage is empty after a good one).
 * Result pairs: key 0 = "0" (ok) or an error code, key 1 = the message.
 */
public class ServerConnection {
    /**
     * Only paged sets these; other calls leave the last page's values in place.
     */
    public int TOTAL_PAGES, PAGE_NUM;
    /** Rows per page of the widget and coupon lists, as the document screens' pagemax. */
    private static final int LIST_PAGE_SIZE = 12;
    /**
     * Most calls clear it first, and error replaces its text. After a successful call it is empty;
     * after a failed one it holds the last message.
     */
    public StringBuilder ErrorMessage = new StringBuilder();
    /**
     * Used by every call except the Admin methods, which connect with the Profile they are given.
     */
    private final Profile profile;

    /** The tables of the seven record screens (AppRecord rows: code, description, value). */
    public static final List<String> RECORD_TABLES = List.of("app_parameters", "app_banners", "app_promotions",
            "app_push_notifications", "app_images", "app_stock_blacklist", "app_paygate");

    /** The app's own tables on the ERP server, made by Admin_DB_SETUP; %s is one record table. */
    private static final String APP_TABLES = """
            CREATE TABLE IF NOT EXISTS sys_app_widget (recid serial PRIMARY KEY, app varchar(20) NOT NULL,
              page varchar(20) NOT NULL, line int NOT NULL DEFAULT 0, type varchar(20) NOT NULL DEFAULT '',
              layout varchar(20) NOT NULL DEFAULT '', description varchar(100) NOT NULL DEFAULT '',
              param varchar(40) NOT NULL DEFAULT '', max_items int NOT NULL DEFAULT 0,
              display char(1) NOT NULL DEFAULT 'N', view_more char(1) NOT NULL DEFAULT 'N');
            CREATE TABLE IF NOT EXISTS app_coupons (recid serial PRIMARY KEY, code varchar(20) NOT NULL UNIQUE,
              description varchar(100) NOT NULL DEFAULT '', amount numeric(12,2) NOT NULL DEFAULT 0,
              fromdate date NOT NULL, todate date NOT NULL);
            """;
    /**
     * String.format puts one RECORD_TABLES name in place of %s. The UNIQUE code column is what ON
     * CONFLICT (code) in Admin_DATA_SETUP needs in order to skip existing records.
     */
    private static final String RECORD_TABLE = "CREATE TABLE IF NOT EXISTS %s (recid serial PRIMARY KEY,"
            + " code varchar(40) NOT NULL UNIQUE, description varchar(200) NOT NULL DEFAULT '', value text NOT NULL DEFAULT '')";

    static {
        try {
            Class.forName("org.postgresql.Driver"); // registers the driver with the class loader that uses it
        } catch (ClassNotFoundException e) {
            // Without the driver the class fails to initialise. The first use of ServerConnection
            // then throws ExceptionInInitializerError, and later uses throw NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    public ServerConnection(Profile p) {
        profile = p;
    }

    /**
     * Maps the ResultSet's current row to one value. query calls it once per row after rs.next has
     * moved there, so the mapper must not move the cursor itself.
     */
    private interface Row<T> {
        T get(ResultSet rs) throws SQLException;
    }

    private static Connection open(Profile p) throws SQLException {
        // The URL is host, port and database name from the profile; user and password are passed
        // separately.
        return DriverManager.getConnection("jdbc:postgresql://" + p.DB_HOST + ":" + p.DB_PORT + "/" + p.Primary_DB_NAME
                + "?sslmode=disable", p.DB_USER, p.DB_PASSWORD);
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        // Binds args in order to the 1-based placeholders with setObject, so the driver picks the
        // SQL type from each Java type (String, Integer, Float, java.sql.Date). Each ? needs one
        // argument in the same position.
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        return ps;
    }

    private static <T> List<T> query(Connection c, String sql, Row<T> row, Object... args) throws SQLException {
        List<T> list = new ArrayList<>();
        // Both the statement and its ResultSet close when the loop ends. A query with no rows
        // gives an empty list, not null.
        try (PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) list.add(row.get(rs));
        }
        return list;
    }

    private static String s(ResultSet rs, String column) throws SQLException {
        String v = rs.getString(column);
        // NULL becomes "" and other text is trimmed, so "  A12 " comes back as "A12" and mapped
        // models never hold null strings.
        return v == null ? "" : v.trim();
    }

    private static SparseArray<String> pair(String code, String message) {
        // Key 0 carries the code and key 1 the message; Login's mapper adds keys 2 to 6 to the
        // same kind of array.
        SparseArray<String> r = new SparseArray<>();
        r.put(0, code);
        r.put(1, message);
        return r;
    }

    private SparseArray<String> error(String code, String message) {
        ErrorMessage.setLength(0);
        ErrorMessage.append(message);
        return pair(code, message);
    }

    private SparseArray<String> error(Exception e) {
        // String.valueOf turns a null exception message into "null", so key 1 and ErrorMessage
        // always get text; the code is "1".
        return error("1", String.valueOf(e.getMessage()));
    }

    /** Runs a select on its own connection; an error gives an empty list and fills ErrorMessage. */
    private <T> List<T> list(String sql, Row<T> row, Object... args) {
        ErrorMessage.setLength(0);
        try (Connection c = open(profile)) {
            return query(c, sql, row, args);
        } catch (SQLException e) {
            error(e);
            return new ArrayList<>();
        }
    }

    /** Runs one insert/update/delete; "1" when it touched no row. */
    private SparseArray<String> update(String okMessage, String sql, Object... args) {
        ErrorMessage.setLength(0);
        try (Connection c = open(profile); PreparedStatement ps = prepare(c, sql, args)) {
            // executeUpdate gives the number of rows touched. An update or delete whose recid
            // matches nothing returns 0 and becomes "1" "Record not found". Constraint violations,
            // such as a duplicate code, arrive as SQLException and carry the driver's message.
            return ps.executeUpdate() > 0 ? pair("0", okMessage) : error("1", "Record not found");
        } catch (SQLException e) {
            return error(e);
        }
    }

    /** One page (1-based) of pageSize rows of sql; sets TOTAL_PAGES (0 when nothing matches) and PAGE_NUM. */
    private <T> List<T> paged(String sql, int page, int pageSize, Row<T> row, Object... args) {
        ErrorMessage.setLength(0);
        TOTAL_PAGES = 0;
        // A page of 0 or below is treated as page 1.
        PAGE_NUM = Math.max(page, 1);
        try (Connection c = open(profile)) {
            // Counts the same query wrapped as a derived table, with the same arguments, before
            // fetching the page.
            int count = query(c, "SELECT count(*) FROM (" + sql + ") x", rs -> rs.getInt(1), args).get(0);
            // Ceiling division: 25 rows at 12 a page gives (25 + 11) / 12 = 3, 24 rows gives 2 and
            // 0 rows gives 0. A pageSize of 0 throws ArithmeticException, which this method does
            // not catch.
            TOTAL_PAGES = (count + pageSize - 1) / pageSize;
            // LIMIT and OFFSET come after every placeholder of sql, so their values go after the
            // caller's args. Page 3 at 12 rows gives LIMIT 12 OFFSET 24. A page past the end
            // returns an empty list while TOTAL_PAGES keeps the counted value.
            Object[] all = Arrays.copyOf(args, args.length + 2);
            all[args.length] = pageSize;
            all[args.length + 1] = (PAGE_NUM - 1) * pageSize;
            return query(c, sql + " LIMIT ? OFFSET ?", row, all);
        } catch (SQLException e) {
            error(e);
            return new ArrayList<>();
        }
    }

    // ---- ERP documents. params, p3 and p6 of the searches are unused: the screens pass empty values and true.

    public List<DOCHeader> SearchInvoices_WithSerials(String[] params, String query, String p3, int page, int pageSize, boolean p6) {
        return searchDocs("INV", query, page, pageSize);
    }

    public List<DOCHeader> SearchOrders_WithSerials(String[] params, String query, String p3, int page, int pageSize, boolean p6) {
        return searchDocs("ORD", query, page, pageSize);
    }

    /** Documents of type txtp with at least one serial-tracked line, newest first. */
    private List<DOCHeader> searchDocs(String txtp, String query, int page, int pageSize) {
        // Wraps query for ILIKE, a case-insensitive match. An empty query gives "%%", which
        // matches every non-null value, and % or _ typed in query act as wildcards.
        String like = "%" + query + "%";
        // The lines subquery counts every detail line of the document, not only the serial-tracked
        // ones the EXISTS filter requires. docno is the last sort key, so rows with equal date and
        // time keep the same order from page to page.
        return paged("SELECT h.txtp, h.docno, to_char(h.trandate, 'YYYY-MM-DD') AS trandate, to_char(h.trantime, 'HH24:MI') AS trantime,"
                + " h.name, h.totalexcl, h.totalincl, (SELECT count(*) FROM doc_detail d WHERE d.txtp = h.txtp AND d.docno = h.docno) AS lines"
                + " FROM doc_header h WHERE h.txtp = ?"
                + " AND EXISTS (SELECT 1 FROM doc_detail d WHERE d.txtp = h.txtp AND d.docno = h.docno AND d.serialtrack = 'Y')"
                + " AND (h.docno ILIKE ? OR h.reference ILIKE ? OR h.name ILIKE ?)"
                + " ORDER BY h.trandate DESC, h.trantime DESC, h.docno DESC", page, pageSize, rs -> {
            DOCHeader h = new DOCHeader();
            h.TXTP = s(rs, "txtp");
            h.DOCNO = s(rs, "docno");
            h.TRANDATE = s(rs, "trandate");
            h.TRANTIME = s(rs, "trantime");
            h.DETAILS = s(rs, "name");
            // DETAILS carries the customer name, and DETAILLINES the count from the subquery.
            h.DETAILLINES = rs.getInt("lines");
            h.TOTALEXCL = rs.getDouble("totalexcl");
            h.TOTALINCL = rs.getDouble("totalincl");
            return h;
        }, txtp, like, like, like);
    }

    /** GRVs with at least one serial-tracked line, newest first. */
    public List<STKGRVHeader> SearchGRV_WithSerials(String[] params, String query, String p3, int page, int pageSize, boolean p6) {
        String like = "%" + query + "%";
        // Four placeholders, one per searched column, are all bound to the same pattern. A NULL
        // docdate comes back as "".
        return paged("SELECT g.txtp, g.grvno, g.docreference, g.docno, coalesce(to_char(g.docdate, 'YYYY-MM-DD'), '') AS docdate,"
                + " g.orderno, g.driver, g.truckregno, to_char(g.grvdate, 'YYYY-MM-DD') AS grvdate, g.name FROM grv_header g"
                + " WHERE EXISTS (SELECT 1 FROM grv_detail d WHERE d.txtp = g.txtp AND d.grvno = g.grvno AND d.serialtrack = 'Y')"
                + " AND (g.grvno ILIKE ? OR g.docreference ILIKE ? OR g.docno ILIKE ? OR g.name ILIKE ?)"
                + " ORDER BY g.grvdate DESC, g.grvno DESC", page, pageSize, rs -> {
            STKGRVHeader h = new STKGRVHeader();
            h.TXTP = s(rs, "txtp");
            h.GRVno = s(rs, "grvno");
            h.DOCREFERENCE = s(rs, "docreference");
            h.DocNo = s(rs, "docno");
            h.DOCDate = s(rs, "docdate");
            // getInt returns 0 when orderno is NULL.
            h.ORDERNO = rs.getInt("orderno");
            h.DRIVER = s(rs, "driver");
            h.TRUCKREGNO = s(rs, "truckregno");
            h.GRVDATE = s(rs, "grvdate");
            h.NAME = s(rs, "name");
            return h;
        }, like, like, like, like);
    }

    /**
     * Shared select for both detail tables. Each caller appends its table name and filter, so both
     * tables need these columns.
     */
    private static final String LINES = "SELECT lineno, stockcode, linkcode, barcode, description, qty, serialtrack FROM ";

    /**
     * Unlike list, a failure here is thrown to the caller, and ErrorMessage stays empty.
     */
    public List<DOCDetails> GetDocumentDetails(String txtp, String docNo) throws SQLException {
        ErrorMessage.setLength(0);
        try (Connection c = open(profile)) {
            return query(c, LINES + "doc_detail WHERE txtp = ? AND docno = ? ORDER BY lineno", rs -> {
                DOCDetails d = new DOCDetails();
                d.LINENO = rs.getInt("lineno");
                d.STOCKCODE = s(rs, "stockcode");
                d.LINKCODE = s(rs, "linkcode");
                d.BARCODE = s(rs, "barcode");
                d.DESCRIPTION = s(rs, "description");
                d.QTY = rs.getFloat("qty");
                d.SERIALTRACK = s(rs, "serialtrack");
                return d;
            }, txtp, docNo);
        }
    }

    public List<STKGrvDetl> GetGRV_DETAILS(String txtp, String grvNo) throws SQLException {
        ErrorMessage.setLength(0);
        try (Connection c = open(profile)) {
            return query(c, LINES + "grv_detail WHERE txtp = ? AND grvno = ? ORDER BY lineno", rs -> {
                STKGrvDetl d = new STKGrvDetl();
                d.LINENO = rs.getInt("lineno");
                d.STOCKCODE = s(rs, "stockcode");
                d.LINKCODE = s(rs, "linkcode");
                d.BARCODE = s(rs, "barcode");
                d.DESCRIPTION = s(rs, "description");
                d.QTY = rs.getFloat("qty");
                d.SerialTrack = s(rs, "serialtrack");
                return d;
            }, txtp, grvNo);
        }
    }

    /**
     * saveDOCSerials and saveORDSerials check the same doc_header table; only the txtp passed in
     * tells the document kinds apart.
     */
    public SparseArray<String> saveDOCSerials(String txtp, String docNo, String shstk, List<SubTrolleyItem> serials) {
        return saveSerials("SELECT 1 FROM doc_header WHERE txtp = ? AND docno = ?", txtp, docNo, shstk, serials);
    }

    public SparseArray<String> saveORDSerials(String txtp, String ordNo, String shstk, List<SubTrolleyItem> serials) {
        return saveSerials("SELECT 1 FROM doc_header WHERE txtp = ? AND docno = ?", txtp, ordNo, shstk, serials);
    }

    public SparseArray<String> saveGRVSerials(String txtp, String grvNo, String shstk, List<SubTrolleyItem> serials) {
        return saveSerials("SELECT 1 FROM grv_header WHERE txtp = ? AND grvno = ?", txtp, grvNo, shstk, serials);
    }

    /** Adds these serials to the document's stored ones, each stored once, in one transaction; nothing changes on any failure. */
    private SparseArray<String> saveSerials(String exists, String txtp, String docNo, String shstk, List<SubTrolleyItem> serials) {
        ErrorMessage.setLength(0);
        try (Connection c = open(profile)) {
            // The existence check runs before the transaction starts. A missing document returns
            // "1" without touching serials.
            if (query(c, exists, rs -> 1, txtp, docNo).isEmpty()) return error("1", "Document " + txtp + " " + docNo + " not found");
            // From here the inserts form one transaction, committed only after the last insert.
            c.setAutoCommit(false);
            // ON CONFLICT with those four columns needs a matching unique constraint in serials. A
            // serial already stored for the same document and stock code is skipped without an
            // error.
            try (PreparedStatement ins = c.prepareStatement("INSERT INTO serials (txtp, docno, lineno, stockcode, linkcode, barcode, serial, shstk)"
                         + " VALUES (?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (txtp, docno, stockcode, serial) DO NOTHING")) {
                for (SubTrolleyItem i : serials) {
                    // Values follow the column list: PARENT goes to lineno, and Code is the serial
                    // itself.
                    Object[] v = {txtp, docNo, i.PARENT, i.StockCode, i.LinkCode, i.Barcode, i.Code, shstk};
                    for (int k = 0; k < v.length; k++) ins.setObject(k + 1, v[k]);
                    ins.executeUpdate();
                }
                c.commit();
            } catch (SQLException e) {
                // Undoes the rows already inserted, then rethrows so the outer catch builds the
                // error pair.
                c.rollback();
                throw e;
            }
            // Counts the items passed in, skipped duplicates included. Five items of which two are
            // already stored report "5 serials saved" although three rows were added. An empty
            // list commits nothing and reports 0.
            return pair("0", serials.size() + " serials saved");
        } catch (SQLException e) {
            return error(e);
        }
    }

    // ---- The app's own tables

    public SparseArray<String> Admin_DB_SETUP(Profile p) {
        ErrorMessage.setLength(0);
        try (Connection c = open(p); Statement st = c.createStatement()) {
            // With autocommit off, the tables are committed together at the end. IF NOT EXISTS
            // lets a repeat run skip tables already there.
            c.setAutoCommit(false);
            st.execute(APP_TABLES);
            // Creates one table per RECORD_TABLES entry from the RECORD_TABLE template.
            for (String t : RECORD_TABLES) st.execute(String.format(RECORD_TABLE, t));
            c.commit();
            return pair("0", "The app's tables are ready on " + p.Primary_DB_NAME);
        } catch (SQLException e) {
            return error(e);
        }
    }

    /** Adds the app's default records (two parameters and a promotion) where they are missing. */
    public SparseArray<String> Admin_DATA_SETUP(Profile p) {
        ErrorMessage.setLength(0);
        // Each row holds the table, code, description and value.
        String[][] rows = {{"app_parameters", "PAGE_SIZE", "Rows per page in lists", "12"},
                {"app_parameters", "CURRENCY", "Currency symbol", "R"},
                {"app_promotions", "WELCOME", "Welcome promotion", ""}};
        try (Connection c = open(p)) {
            int n = 0;
            for (String[] r : rows) {
                // The table name comes from the fixed rows above. ON CONFLICT (code) relies on the
                // UNIQUE code column of RECORD_TABLE.
                try (PreparedStatement ps = prepare(c, "INSERT INTO " + r[0] + " (code, description, value) VALUES (?, ?, ?)"
                        + " ON CONFLICT (code) DO NOTHING", r[1], r[2], r[3])) {
                    // A skipped conflict returns 0, so n counts only new rows: a first run adds 3,
                    // a second adds 0.
                    n += ps.executeUpdate();
                }
            }
            return pair("0", n + " default record(s) added");
        } catch (SQLException e) {
            return error(e);
        }
    }

    /** The cache flush: deletes the coupons whose last day has passed. */
    public SparseArray<String> Admin_DATA_FLUSH(Profile p) {
        ErrorMessage.setLength(0);
        // A coupon whose todate is the server's current date is kept; it goes on the next day.
        try (Connection c = open(p); PreparedStatement ps = c.prepareStatement("DELETE FROM app_coupons WHERE todate < current_date")) {
            return pair("0", ps.executeUpdate() + " expired coupon(s) removed");
        } catch (SQLException e) {
            return error(e);
        }
    }

    public List<SysAppPromo> GetAppPromo(String app, String p2) {
        // p2 is not used, and APP is copied from the argument rather than read from a column.
        return list("SELECT code, description FROM app_promotions ORDER BY code", rs -> {
            SysAppPromo p = new SysAppPromo();
            p.PROMOTION = s(rs, "code");
            p.CPR_DESCRIPTION = s(rs, "description");
            p.APP = app;
            return p;
        });
    }

    /** One page (1-based, LIST_PAGE_SIZE rows) of app's widgets on page. */
    public List<SysAppWidget> GetAppWidget(String app, String page, int pageNum) {
        // Ordering by line and then recid keeps widgets with the same line in a fixed order across
        // pages.
        return paged("SELECT * FROM sys_app_widget WHERE app = ? AND page = ? ORDER BY line, recid", pageNum, LIST_PAGE_SIZE, rs -> {
            SysAppWidget w = new SysAppWidget();
            w.RECID = rs.getInt("recid");
            w.LINE = rs.getInt("line");
            w.MAX_ITEMS = rs.getInt("max_items");
            w.TYPE = s(rs, "type");
            w.APP = s(rs, "app");
            w.PAGE = s(rs, "page");
            w.LAYOUT = s(rs, "layout");
            w.DESCRIPTION = s(rs, "description");
            w.PARAM = s(rs, "param");
            w.DISPLAY = s(rs, "display");
            w.VIEW_MORE = s(rs, "view_more");
            return w;
        }, app, page);
    }

    public SparseArray<String> saveAppWidget(SysAppWidget w) {
        // The value order matches the column lists of both the insert and the update.
        Object[] v = {w.APP, w.PAGE, w.LINE, w.TYPE, w.LAYOUT, w.DESCRIPTION, w.PARAM, w.MAX_ITEMS, w.DISPLAY, w.VIEW_MORE};
        // RECID 0 means a new widget. The database assigns the serial recid, and it is not
        // returned to the caller.
        if (w.RECID == 0) return update("Widget added", "INSERT INTO sys_app_widget (app, page, line, type, layout, description,"
                + " param, max_items, display, view_more) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", v);
        // The recid goes last to fill the WHERE placeholder.
        Object[] all = Arrays.copyOf(v, v.length + 1);
        all[v.length] = w.RECID;
        return update("Widget saved", "UPDATE sys_app_widget SET app = ?, page = ?, line = ?, type = ?, layout = ?, description = ?,"
                + " param = ?, max_items = ?, display = ?, view_more = ? WHERE recid = ?", all);
    }

    public SparseArray<String> removeAppWidget(int recId) {
        return update("Widget removed", "DELETE FROM sys_app_widget WHERE recid = ?", recId);
    }

    /** Gives widget recId1 line line1 and recId2 line2 (both on app's page), together or not at all. */
    public SparseArray<String> changeAppWidgetLine(String page, String app, int recId1, int line1, int recId2, int line2) {
        ErrorMessage.setLength(0);
        String sql = "UPDATE sys_app_widget SET line = ? WHERE recid = ? AND app = ? AND page = ?";
        try (Connection c = open(profile); PreparedStatement a = prepare(c, sql, line1, recId1, app, page);
             PreparedStatement b = prepare(c, sql, line2, recId2, app, page)) {
            c.setAutoCommit(false);
            if (a.executeUpdate() + b.executeUpdate() == 2) {
                c.commit();
                return pair("0", "Lines changed");
            }
            c.rollback();
            return error("1", "Widget not found");
        } catch (SQLException e) {
            return error(e);
        }
    }

    /** One page (1-based, LIST_PAGE_SIZE rows) of the coupons whose code or description holds query. */
    public List<APPCOUPONS> GetAppCoupons(String query, int page) {
        String like = "%" + query + "%";
        return paged("SELECT * FROM app_coupons WHERE code ILIKE ? OR description ILIKE ? ORDER BY code", page, LIST_PAGE_SIZE, rs -> {
            APPCOUPONS a = new APPCOUPONS();
            a.RecID = rs.getInt("recid");
            a.CODE = s(rs, "code");
            a.DESCRIPTION = s(rs, "description");
            a.AMOUNT = rs.getFloat("amount");
            a.FROMDATE = Utils.dateFormat.format(rs.getDate("fromdate"));
            a.TODATE = Utils.dateFormat.format(rs.getDate("todate"));
            return a;
        }, like, like);
    }

    /** recId 0 adds a coupon; dates are in Utils.dateFormat. */
    public SparseArray<String> saveAppCoupon(int recId, String code, float amount, String desc, String fromDate, String toDate) {
        // Both dates are parsed before any connection opens. A bad date returns the parse error as
        // a "1" pair.
        java.sql.Date from, to;
        try {
            // Converted to java.sql.Date so that setObject binds them as SQL dates.
            from = new java.sql.Date(Utils.dateFormat.parse(fromDate).getTime());
            to = new java.sql.Date(Utils.dateFormat.parse(toDate).getTime());
        } catch (java.text.ParseException e) {
            return error(e);
        }
        // A duplicate code breaks the UNIQUE constraint and comes back through update as a "1"
        // pair with the driver's message.
        if (recId == 0) return update("Coupon added", "INSERT INTO app_coupons (code, amount, description, fromdate, todate)"
                + " VALUES (?, ?, ?, ?, ?)", code, amount, desc, from, to);
        return update("Coupon saved", "UPDATE app_coupons SET code = ?, amount = ?, description = ?, fromdate = ?, todate = ?"
                + " WHERE recid = ?", code, amount, desc, from, to, recId);
    }

    public SparseArray<String> removeAppCoupon(int recId) {
        return update("Coupon removed", "DELETE FROM app_coupons WHERE recid = ?", recId);
    }

    /** Rows of one record table (one of RECORD_TABLES). */
    public List<AppRecord> GetAppRecords(String table) {
        // A table name cannot be a placeholder, so it is concatenated into the SQL. Only names in
        // RECORD_TABLES get through.
        if (!RECORD_TABLES.contains(table)) {
            error("1", "Unknown table " + table);
            return new ArrayList<>();
        }
        return list("SELECT recid, code, description, value FROM " + table + " ORDER BY code", rs -> {
            AppRecord r = new AppRecord();
            r.RECID = rs.getInt("recid");
            r.CODE = s(rs, "code");
            r.DESCRIPTION = s(rs, "description");
            r.VALUE = s(rs, "value");
            return r;
        });
    }

    /** r.RECID 0 adds the record, else updates it. */
    public SparseArray<String> saveAppRecord(String table, AppRecord r) {
        // The same name check as GetAppRecords, answered here with a "1" pair.
        if (!RECORD_TABLES.contains(table)) return error("1", "Unknown table " + table);
        if (r.RECID == 0) return update("Record added", "INSERT INTO " + table + " (code, description, value) VALUES (?, ?, ?)",
                r.CODE, r.DESCRIPTION, r.VALUE);
        return update("Record saved", "UPDATE " + table + " SET code = ?, description = ?, value = ? WHERE recid = ?",
                r.CODE, r.DESCRIPTION, r.VALUE, r.RECID);
    }

    public SparseArray<String> removeAppRecord(String table, int recId) {
        if (!RECORD_TABLES.contains(table)) return error("1", "Unknown table " + table);
        return update("Record removed", "DELETE FROM " + table + " WHERE recid = ?", recId);
    }

    // ---- ERP users and branches

    /** Signs a user in: on success also 2 USERID, 3 USERNAME, 4 CO, 5 BRANCH, 6 VATINDICATOR. */
    public SparseArray<String> Login(String userCode, String password) {
        // An empty trimmed user code or an empty password is refused without a database call.
        if (userCode.trim().isEmpty() || password.isEmpty()) return error("1", "Enter your user code and password");
        // The password matches when the stored value equals the hex SHA-256 of its UTF-8 bytes,
        // computed by PostgreSQL. The extra clause's placeholder follows the user-code one, so the
        // arguments are the user code, then the password.
        return user("1", "Invalid user code or password", " AND password = encode(sha256(convert_to(?, 'UTF8')), 'hex')",
                userCode.trim(), password);
    }

    private SparseArray<String> user(String code, String message, String and, Object... args) {
        ErrorMessage.setLength(0);
        try (Connection c = open(profile)) {
            // upper on both sides makes the user code case-insensitive, and only rows with active
            // 'Y' count.
            List<SparseArray<String>> l = query(c, "SELECT * FROM users WHERE upper(usercode) = upper(?) AND active = 'Y'" + and, rs -> {
                SparseArray<String> r = pair("0", "Welcome " + s(rs, "username"));
                r.put(2, s(rs, "userid"));
                r.put(3, s(rs, "username"));
                r.put(4, s(rs, "co"));
                r.put(5, s(rs, "branch"));
                r.put(6, s(rs, "vatindicator"));
                return r;
            }, args);
            // The first matching row wins. No row gives the caller's code and message, so an
            // unknown user and a wrong password get the same answer.
            return l.isEmpty() ? error(code, message) : l.get(0);
        } catch (SQLException e) {
            return error(e);
        }
    }

    /** The ERP's branch-share row of the branch, or null. */
    public SYSBRSHARE GetSYSBRSHARE(String co, String branch) {
        // list also yields an empty list when the query fails, so null means either no row or an
        // error; ErrorMessage is empty only in the no-row case.
        List<SYSBRSHARE> l = list("SELECT co, branch, shstk FROM sysbrshare WHERE co = ? AND branch = ?", rs -> {
            SYSBRSHARE b = new SYSBRSHARE();
            b.CO = s(rs, "co");
            b.BRANCH = s(rs, "branch");
            b.SHSTK = s(rs, "shstk");
            return b;
        }, co, branch);
        return l.isEmpty() ? null : l.get(0);
    }
}
