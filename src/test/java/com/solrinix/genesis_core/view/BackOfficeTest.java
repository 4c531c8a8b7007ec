/*
 * Drives the back-office screens reached from MainActivity's Settings card and checks each UI
 * action against the ERP tables. Those screens are the DB tasks dialog, the widget, coupon and
 * promotion lists, and the other record screens. Tests arrange data through the signed-in
 * session's ServerConnection, then act through Robolectric clicks, key events and dialogs.
 * Session.idle runs the queued work after each action, so the view and the database can be
 * checked. The app tables do not exist after sign-in: a test creates them with tables() first,
 * while aServerErrorIsShown relies on their absence. The helpers mirror the navigation path:
 * MainActivity, then settings, then a card's screen, then a dialog, then a save button, then a
 * message dialog.
 */
package com.solrinix.genesis_core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.ErpDb;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.ServerConnection;
import com.solrinix.genesis_core.model.AppRecord;
import com.solrinix.genesis_core.model.SysAppWidget;
import com.solrinix.genserialmst.MainActivity;
import com.solrinix.genserialmst.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackOfficeTest {
    /**
     * Widgets of genSerialMst's HOME page; tests append further conditions with AND.
     */
    private static final String WIDGETS = "SELECT count(*) FROM sys_app_widget WHERE app = 'genSerialMst' AND page = 'HOME'";
    private ServerConnection server;

    @Before
    public void setUp() throws Exception {
        Session.signIn();
        // The test works through the same connection the screens use, so rows it saves are visible
        // to them.
        server = GLOBAL_SESSION.connection;
    }

    @Test
    public void settingsScreenShowsTheDatabaseAndVersion() {
        String title = text(settings().findViewById(R.id.txtTitle));
        assertTrue(title, title.contains("DB: " + ErpDb.profile().Primary_DB_NAME) && title.contains("V: 3.30.51"));
    }

    @Test
    public void dbTasksEndInTheServersMessage() throws Exception {
        SystemSettingsActivity s = settings();
        // Before setup, DB Records fails because app_parameters is missing, and the server's own
        // error text is shown after "Error: ".
        assertTrue(task(s, R.id.btn2, "DB Records").startsWith("Error: ERROR: relation \"app_parameters\" does not exist"));
        String ready = "Success: The app's tables are ready on " + ErpDb.profile().Primary_DB_NAME;
        // DB Setup creates the nine app tables counted below. Running it a second time gives the
        // same message and keeps the records added in between.
        assertEquals(ready, task(s, R.id.btn1, "DB Setup"));
        assertEquals(9, ErpDb.count("SELECT count(*) FROM information_schema.tables WHERE table_name IN ('sys_app_widget', 'app_coupons',"
                + " 'app_parameters', 'app_banners', 'app_promotions', 'app_push_notifications', 'app_images', 'app_stock_blacklist', 'app_paygate')"));
        // Three default records are added; two of them land in app_parameters, as the count after
        // the second setup shows.
        assertEquals("Success: 3 default record(s) added", task(s, R.id.btn2, "DB Records"));
        assertEquals(ready, task(s, R.id.btn1, "DB Setup"));
        assertEquals(2, ErpDb.count("SELECT count(*) FROM app_parameters"));
        // OLD ended in January 2020 and NEW runs to 2999, so Cache Flush removes exactly one
        // coupon and keeps NEW.
        server.saveAppCoupon(0, "OLD", 5, "Expired", "2020-01-01", "2020-01-31");
        server.saveAppCoupon(0, "NEW", 5, "Current", "2020-01-01", "2999-01-31");
        assertEquals("Success: 1 expired coupon(s) removed", task(s, R.id.btn3, "Cache Flush"));
        assertEquals(1, ErpDb.count("SELECT count(*) FROM app_coupons WHERE code = 'NEW'"));
    }

    @Test
    public void widgetsListAddEditDelete() throws Exception {
        tables();
        AppRecord promo = new AppRecord();
        promo.CODE = "SUMMER";
        promo.DESCRIPTION = "Summer sale";
        server.saveAppRecord("app_promotions", promo);
        // Both pages are filled so that switching the page spinner can be seen to reload the list:
        // HOME has two widgets, SHOP has one.
        widgets("HOME", "Top sellers", "New stock");
        widgets("SHOP", "Shop front");
        SystemWidgetsActivity w = open(settings(), R.id.btnWidgets, SystemWidgetsActivity.class);
        // Each row title is the widget's line, a dot and its description.
        assertEquals("1. Top sellers|2. New stock", rows(w));
        Spinner page = w.findViewById(R.id.spPage);
        // Spinner index 1 is SHOP here. The selection is put back to HOME so the later rows come
        // from HOME.
        page.setSelection(1);
        Session.idle();
        assertEquals("1. Shop front", rows(w));
        page.setSelection(0);
        Session.idle();

        Dialog d = tap(w.findViewById(R.id.btnAdd));
        // The add dialog lists the saved promotions as "CODE - description".
        assertEquals("[SUMMER - Summer sale]", promotions(d));
        save(d, R.id.edtLineNo, "3");
        // Saving with only the line typed stores a PROMOTION widget. Its param and description
        // come from the chosen promotion, and its layout is CAROUSEL, unlike the LIST layout of
        // the widgets made by the helper.
        assertEquals(1, ErpDb.count(WIDGETS + " AND line = 3 AND type = 'PROMOTION' AND param = 'SUMMER' AND description = 'Summer sale' AND layout = 'CAROUSEL'"));
        assertEquals("1. Top sellers|2. New stock|3. Summer sale", rows(w));

        // Row position 2 is the new line-3 widget. Its dialog opens pre-filled, and saving a new
        // description keeps the param.
        d = tap(row(w, 2));
        assertEquals("Summer sale", text(d.findViewById(R.id.edtDesc)));
        save(d, R.id.edtDesc, "Summer deals");
        assertEquals("1. Top sellers|2. New stock|3. Summer deals", rows(w));
        assertEquals(1, ErpDb.count(WIDGETS + " AND description = 'Summer deals' AND param = 'SUMMER'"));

        // The row's delete button removes the widget from the database and the list at once.
        tap(row(w, 2).findViewById(R.id.btnDelete));
        assertEquals(0, ErpDb.count(WIDGETS + " AND param = 'SUMMER'"));
        assertEquals("1. Top sellers|2. New stock", rows(w));
    }

    @Test
    public void couponsListSearchPageAddEditDelete() throws Exception {
        tables();
        // Three coupons valid to 2999, added straight through the server so the screen opens on
        // them.
        server.saveAppCoupon(0, "SAVE10", 10, "Ten off", "2025-01-01", "2999-12-31");
        server.saveAppCoupon(0, "SAVE20", 20, "Twenty off", "2025-01-01", "2999-12-31");
        server.saveAppCoupon(0, "XMAS", 15, "Christmas", "2025-12-01", "2999-12-31");
        SysAppCouponActivity c = open(settings(), R.id.btnCoupons, SysAppCouponActivity.class);
        // Rows show the code and the amount with two decimals; the footer reads current page/total
        // pages.
        assertEquals("SAVE10 10.00|SAVE20 20.00|XMAS 15.00", rows(c));
        assertEquals("1/1", text(c.findViewById(R.id.txtFooter)));

        tap(row(c, 2).findViewById(R.id.btnDelete));
        assertEquals(0, ErpDb.count("SELECT count(*) FROM app_coupons WHERE code = 'XMAS'"));
        assertEquals("SAVE10 10.00|SAVE20 20.00", rows(c));

        TextView words = c.findViewById(R.id.edtWords);
        // Lower-case "save2" still finds SAVE20, so the search ignores case. The Enter key is what
        // runs it.
        words.setText("save2");
        words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Session.idle();
        assertEquals("SAVE20 20.00", rows(c));

        // No from date is typed; the saved coupon gets today's date. The list stays filtered by
        // "save2", which SAVE25 also matches, and 1500 is shown with a thousands separator.
        save(tap(c.findViewById(R.id.btnAdd)), R.id.edtCode, "SAVE25", R.id.edtAmount, "1500", R.id.edtDesc, "Quarter off");
        assertEquals(1, ErpDb.count("SELECT count(*) FROM app_coupons WHERE code = 'SAVE25' AND amount = 1500 AND fromdate = current_date"));
        assertEquals("SAVE20 20.00|SAVE25 1,500.00", rows(c));

        Dialog d = tap(row(c, 0));
        // The code field is locked when editing, so a save updates the existing coupon rather than
        // adding one.
        assertFalse(d.findViewById(R.id.edtCode).isEnabled());
        save(d, R.id.edtAmount, "22");
        // Editing the description of SAVE25 must leave its amount at 1500.
        save(tap(row(c, 1)), R.id.edtDesc, "Bulk off");
        assertEquals("SAVE20 22.00|SAVE25 1,500.00", rows(c));
        assertEquals(1, ErpDb.count("SELECT count(*) FROM app_coupons WHERE code = 'SAVE25' AND amount = 1500 AND description = 'Bulk off'"));
    }

    @Test
    public void couponAndWidgetPagersLoadThePageTapped() throws Exception {
        tables();
        String[] names = new String[13];
        for (int i = 1; i <= 13; i++) {
            // Codes are zero-padded (C01 … C13) so that sorting by code puts them in number order
            // and C13 last.
            server.saveAppCoupon(0, String.format("C%02d", i), i, "Coupon " + i, "2025-01-01", "2999-12-31");
            names[i - 1] = "W" + i;
        }
        widgets("HOME", names);
        SystemSettingsActivity s = settings();
        Activity[] screens = {open(s, R.id.btnCoupons, SysAppCouponActivity.class), open(s, R.id.btnWidgets, SystemWidgetsActivity.class)};
        String[] lastPage = {"C13 13.00", "13. W13"};
        for (int i = 0; i < screens.length; i++) {
            // Thirteen rows make two pages, and page 2 holds only the 13th. That shows a page is
            // 12 rows on both screens.
            assertEquals("1/2", text(screens[i].findViewById(R.id.txtFooter)));
            ViewGroup pager = screens[i].findViewById(R.id.pagePager);
            // The last pager child is the last page's button.
            tap(pager.getChildAt(pager.getChildCount() - 1));
            assertEquals("2/2", text(screens[i].findViewById(R.id.txtFooter)));
            assertEquals(lastPage[i], rows(screens[i]));
        }
    }

    @Test
    public void recordScreensOpenAndPromotionsFeedTheWidgetsDialog() throws Exception {
        tables();
        SystemSettingsActivity s = settings();
        AppRecordsActivity p = open(s, R.id.btnPromotions, AppPromotionsActivity.class);
        assertEquals("Promotions", text(p.findViewById(R.id.txtHeader)));
        // Promotions are added through the screen's own dialog. The value field is optional, since
        // SPRING is saved without one.
        save(tap(p.findViewById(R.id.btnAdd)), R.id.edtCode, "SUMMER", R.id.edtDesc, "Summer sale", R.id.edtValue, "10%");
        save(tap(p.findViewById(R.id.btnAdd)), R.id.edtCode, "SPRING", R.id.edtDesc, "Spring sale");
        // Rows come back sorted by code, SPRING before SUMMER, though SUMMER was saved first.
        assertEquals("SPRING Spring sale|SUMMER Summer sale", rows(p));
        Dialog d = tap(row(p, 1));
        assertEquals("10%", text(d.findViewById(R.id.edtValue)));
        save(d, R.id.edtDesc, "Summer deals");
        tap(row(p, 0).findViewById(R.id.btnDelete));
        assertEquals("SUMMER Summer deals", rows(p));
        assertEquals(1, ErpDb.count("SELECT count(*) FROM app_promotions WHERE code = 'SUMMER' AND description = 'Summer deals' AND value = '10%'"));

        SystemWidgetsActivity w = open(s, R.id.btnWidgets, SystemWidgetsActivity.class);
        // The widget dialog reads promotions from the server, so it shows the edited description
        // and not the deleted SPRING.
        assertEquals("[SUMMER - Summer deals]", promotions(tap(w.findViewById(R.id.btnAdd))));

        // Cards, screen classes and titles are parallel arrays matched by index. With fresh, empty
        // tables, each screen shows its empty-form view.
        int[] cards = {R.id.btnParameters, R.id.btnBanners, R.id.btnPushNotification, R.id.btnImages, R.id.btnBlacklist, R.id.btnPaygate};
        List<Class<? extends AppRecordsActivity>> screens = List.of(ParametersActivity.class, AppBannersActivity.class,
                SysPushNotificationActivity.class, SystemAppImagesActivity.class, AppStockBlacklistActivity.class, SysPaygateActivity.class);
        String[] titles = {"Parameters", "Banners", "Push Notifications", "Images", "Stock Blacklist", "Payment Gateways"};
        for (int i = 0; i < cards.length; i++) {
            Activity a = open(s, cards[i], screens.get(i));
            assertEquals(titles[i], text(a.findViewById(R.id.txtHeader)));
            assertEquals(View.VISIBLE, a.findViewById(R.id.EmptyForm).getVisibility());
        }
    }

    @Test
    public void draggingAWidgetOntoItsNeighbourSwapsTheirLines() throws Exception {
        tables();
        widgets("HOME", "A", "B", "C");
        SystemWidgetsActivity w = open(settings(), R.id.btnWidgets, SystemWidgetsActivity.class);
        assertEquals("1. A|2. B|3. C", rows(w));
        RecyclerView rv = w.findViewById(R.id.lstEvents);
        // ItemTouchHelper is the list's first item decoration, and its drag callback is read from
        // the mCallback field by reflection. This lets onMove be called directly without a touch
        // gesture.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(rv.getItemDecorationAt(0), "mCallback");
        // Moving row 0 onto row 2 skips a row and is refused. Moving row 1 onto its neighbour row
        // 2 is accepted.
        assertFalse(drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2)));
        assertTrue(drag.onMove(rv, rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(2)));
        Session.idle();
        assertEquals(3, ErpDb.count(WIDGETS + " AND (description, line) IN (('A', 1), ('B', 3), ('C', 2))"));
        assertEquals("1. A|2. C|3. B", rows(w));
    }

    @Test
    public void anEmptyRequiredFieldIsToldAndNothingIsSaved() throws Exception {
        tables();
        // The promotions table is empty, so the widget dialog is saved with nothing selected.
        save(tap(open(settings(), R.id.btnWidgets, SystemWidgetsActivity.class).findViewById(R.id.btnAdd)));
        assertEquals("Error: Please Select Promotion", said());
        assertEquals(0, ErpDb.count(WIDGETS));

        AppRecordsActivity p = open(settings(), R.id.btnParameters, ParametersActivity.class);
        Dialog d = tap(p.findViewById(R.id.btnAdd));
        save(d, R.id.edtDesc, "No code");
        // A missing code is shown as an error on the field instead of a message dialog. The dialog
        // stays open and nothing is inserted.
        assertEquals("Please enter a code", ((TextView) d.findViewById(R.id.edtCode)).getError().toString());
        assertTrue(d.isShowing());
        assertEquals(0, ErpDb.count("SELECT count(*) FROM app_parameters"));
    }

    @Test
    public void aServerErrorIsShown() {
        // No tables() here: every call on an app table fails on the server.
        SystemSettingsActivity s = settings();
        open(s, R.id.btnBanners, AppBannersActivity.class);
        assertTrue(said().startsWith("Error: ERROR: relation \"app_banners\" does not exist"));
        SysAppCouponActivity c = open(s, R.id.btnCoupons, SysAppCouponActivity.class);
        assertTrue(said().startsWith("Error: ERROR: relation \"app_coupons\" does not exist"));
        Dialog d = tap(c.findViewById(R.id.btnAdd));
        save(d, R.id.edtCode, "SAVE10");
        assertTrue(said().startsWith("Error: ERROR: relation \"app_coupons\" does not exist"));
        // A failed save leaves the coupon dialog open, so the typed values are not lost.
        assertTrue(d.isShowing());
    }

    // ---- helpers

    /** Clicks MainActivity's Settings card and starts the screen it asks for. */
    private static SystemSettingsActivity settings() {
        // Setting up MainActivity and idling first lets its startup work finish before the card is
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.idle();
        return open(main, com.solrinix.genserialmst.R.id.btnSettings, SystemSettingsActivity.class);
    }

    /** Clicks a card of from and starts the screen it launches, which must be screen. */
    private static <T extends Activity> T open(Activity from, int card, Class<T> screen) {
        from.findViewById(card).performClick();
        // Robolectric records the start instead of opening the screen. The test checks the target
        // class and builds the screen itself from the same intent, extras included.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        Session.idle();
        return a;
    }

    /** Clicks v, lets the work run and returns the dialog shown last. */
    private static Dialog tap(View v) {
        // If the click opens no dialog, this returns the dialog that was shown last before it.
        v.performClick();
        Session.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types each (field id, text) pair into the dialog, then clicks its save button. */
    private static void save(Dialog d, Object... fields) {
        // Arguments alternate as field id (Integer) and text (String). With none, the dialog is
        // saved as it stands. R.id.button is the dialog's save button.
        for (int i = 0; i < fields.length; i += 2) ((TextView) d.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        tap(d.findViewById(R.id.button));
    }

    /** Runs one task of the DB Settings dialog; returns what the message dialog says. */
    private static String task(SystemSettingsActivity s, int button, String label) {
        // The DB Settings dialog is titled with the profile name, LOCAL; the label check makes
        // sure the intended task button is tapped.
        Dialog d = tap(s.findViewById(R.id.btnDBSettings));
        assertEquals("LOCAL", text(d.findViewById(R.id.lblTitle)));
        assertEquals(label, text(d.findViewById(button)));
        tap(d.findViewById(button));
        return said();
    }

    /** The title and message of the message dialog on screen, which OK then closes. */
    private static String said() {
        // OK is tapped so this dialog is closed. A later call that gets back this same dialog,
        // because no new one appeared, then fails the isShowing check.
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(a.isShowing());
        String s = shadowOf(a).getTitle() + ": " + shadowOf(a).getMessage();
        tap(a.getButton(AlertDialog.BUTTON_POSITIVE));
        return s;
    }

    private void tables() {
        // Creates the app tables through the server; "0" at key 0 is the success result.
        assertEquals("0", server.Admin_DB_SETUP(GLOBAL_SESSION.CurrentProfile).get(0));
    }

    /** Adds promotion widgets with these descriptions to genSerialMst's page, lines 1, 2, ... */
    private void widgets(String page, String... descriptions) {
        for (int i = 0; i < descriptions.length; i++) {
            SysAppWidget w = new SysAppWidget();
            w.APP = "genSerialMst";
            w.PAGE = page;
            // Lines are numbered from 1 in argument order, which the "n. description" row titles
            // show.
            w.LINE = i + 1;
            w.TYPE = "PROMOTION";
            w.LAYOUT = "LIST";
            w.DESCRIPTION = descriptions[i];
            server.saveAppWidget(w);
        }
    }

    /**
     * Returns the spinner's entries in list form, as in "[SUMMER - Summer sale]".
     */
    private static String promotions(Dialog d) {
        Spinner sp = d.findViewById(R.id.spPromotion);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < sp.getCount(); i++) l.add(sp.getItemAtPosition(i).toString());
        return l.toString();
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.lstEvents);
        // RecyclerView only creates row views during layout, so one is forced at 1000×2000. Rows
        // below that height do not become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /** The titles of the list's rows, joined by "|". */
    private static String rows(Activity a) {
        RecyclerView rv = list(a);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(text(rv.getChildAt(i).findViewById(R.id.txtTitle)));
        return String.join("|", l);
    }

    private static View row(Activity a, int position) {
        // Uses child index as the position, which holds only while the list is not scrolled.
        return list(a).getChildAt(position);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
