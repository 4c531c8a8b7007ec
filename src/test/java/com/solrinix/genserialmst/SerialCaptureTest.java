/*
 * Follows serial capture end to end for GRVs, invoices and orders. A MainActivity card opens a
 * selection screen, and picking a row returns to MainActivity, which opens the document's serial
 * screen. There a line opens its own screen where serials are typed or scanned, and Done saves
 * them to the ERP serials table. Robolectric only records activity starts. The helpers therefore
 * build each launched screen from its intent and hand results back through receiveResult. That is
 * why the launching intent must be kept in request or lineRequest. The six shared-preference
 * document keys record which document is in progress; keys() reads them to check they are cleared.
 */
package com.solrinix.genserialmst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.ErpDb;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genserialmst.control.SQLliteDB;
import com.solrinix.genserialmst.view.DocumentSerialsActivity;
import com.solrinix.genserialmst.view.SelectGRVActivity;
import com.solrinix.genserialmst.view.SelectInvoiceActivity;
import com.solrinix.genserialmst.view.SelectOrderActivity;
import com.solrinix.genserialmst.view.TrolleyItemSubsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Serial capture for a GRV, an invoice and an order, from MainActivity's cards to the ERP server. */
@RunWith(RobolectricTestRunner.class)
public class SerialCaptureTest {
    private MainActivity main;
    /**
     * request is the intent MainActivity launched last; lineRequest is the one the document screen
     * launched for a line. Each is needed to route that screen's result back.
     */
    private Intent request, lineRequest;

    @Before
    public void signIn() throws Exception {
        Session.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.idle();
    }

    @Test
    public void grvCardSearchesPicksAndSavesItsSerials() throws Exception {
        Activity select = tap(R.id.btnReceivingSerial, SelectGRVActivity.class);
        // The GRV list spans two pages; the last page holds one GRV.
        assertEquals("1/2", text(select, R.id.txtFooter));
        ViewGroup pager = select.findViewById(R.id.pagePager);
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Session.idle();
        assertEquals("2/2", text(select, R.id.txtFooter));
        assertEquals(1, list(select).getAdapter().getItemCount());
        // Searching "DN-5501" leaves one GRV, GRV000001, whose line expects 5 serials.
        enter(select, R.id.edtWords, "DN-5501");
        assertEquals(1, list(select).getAdapter().getItemCount());
        captureAndSave(pick(select, 0), "GRV: GRV000001", "GRV", "GRV000001", "5");
    }

    @Test
    public void salesCardPagesPicksAndSavesItsSerials() throws Exception {
        Activity select = tap(R.id.btnSellingSerial, SelectInvoiceActivity.class);
        assertEquals("1/2", text(select, R.id.txtFooter));
        ViewGroup pager = select.findViewById(R.id.pagePager);
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Session.idle();
        assertEquals("2/2", text(select, R.id.txtFooter));
        // Row 0 of the invoice list's second page is INV000002, with a line quantity of 1.
        captureAndSave(pick(select, 0), "SALE: INV000002", "INV", "INV000002", "1");
    }

    @Test
    public void orderCardSearchesPicksAndSavesItsSerials() throws Exception {
        Activity select = tap(R.id.btnOrderSerial, SelectOrderActivity.class);
        enter(select, R.id.edtWords, "PO-7781");
        captureAndSave(pick(select, 0), "Order: ORD000001", "ORD", "ORD000001", "2");
    }

    @Test
    public void serialEntryTellsAnEmptyEntryAndKeepsToTheLineQuantity() {
        TrolleyItemSubsActivity serials = line(pick(tap(R.id.btnSellingSerial, SelectInvoiceActivity.class), 0));
        // Spaces alone count as an empty entry: the field shows an error and no serial is added.
        enter(serials, R.id.edtStockcode, "  ");
        assertEquals("Please Enter Serial Number!", String.valueOf(((TextView) serials.findViewById(R.id.edtStockcode)).getError()));
        assertEquals(0, list(serials).getAdapter().getItemCount());
        // A scanner broadcast adds a serial the same way as typing one.
        scan(serials, "SC-1");
        assertEquals("SC-1", text(row(serials, 0), R.id.txtTitle));
        row(serials, 0).showContextMenu();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        scan(serials, "SC-2");
        // The line never holds more than one serial here. The typed SN-3 is refused with the
        // maximum message.
        enter(serials, R.id.edtStockcode, "SN-3");
        assertEquals(1, list(serials).getAdapter().getItemCount());
        assertEquals("Maximum Number Of Serial numbers Reached", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row(serials, 0).findViewById(R.id.btnDelete).performClick();
        Session.idle();
        assertEquals(0, list(serials).getAdapter().getItemCount());
    }

    @Test
    public void aDocumentInProgressAsksContinueOrNewAndCancellingClearsIt() {
        DocumentSerialsActivity doc = pick(tap(R.id.btnOrderSerial, SelectOrderActivity.class), 0);
        capture(doc, "SN-1");
        // "No" on close keeps the document in progress, so the order card asks whether to
        // continue.
        close(doc, R.id.btnNo);
        main.findViewById(R.id.btnOrderSerial).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // "Yes" to continue skips the selection screen and reopens the document with its serial
        // kept (1 of 3).
        doc = launched(DocumentSerialsActivity.class);
        assertEquals("1/3", text(row(doc, 0), R.id.txtCost));
        // Closing with "Yes" cancels the session and blanks every document key.
        close(doc, R.id.btnYes);
        assertEquals("", keys());
        close(pick(tap(R.id.btnOrderSerial, SelectOrderActivity.class), 0), R.id.btnNo);
        main.findViewById(R.id.btnOrderSerial).performClick();
        // Answering "No" to continue starts a new document. It goes to the selection screen with
        // the keys blank and the local trolley emptied.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        launched(SelectOrderActivity.class);
        assertEquals("", keys());
        assertTrue(new SQLliteDB(main).getTrolleyItems("DESC", false).isEmpty());
    }

    @Test
    public void saveGoesToTheDocumentPickedLastAndAServerErrorKeepsTheSerials() throws Exception {
        DocumentSerialsActivity grv = pick(tap(R.id.btnReceivingSerial, SelectGRVActivity.class), 0);
        capture(grv, "SN-G");
        // The GRV serial is left in progress before the order is picked. It must not reach the
        // server when the order is saved.
        close(grv, R.id.btnNo);
        DocumentSerialsActivity order = pick(tap(R.id.btnOrderSerial, SelectOrderActivity.class), 0);
        assertEquals("Order: ORD000003", text(order, R.id.txtHeader));
        capture(order, "SN-O");
        // A 41-character serial makes the server refuse the save as too long.
        capture(order, "X".repeat(41));
        order.findViewById(R.id.btnDone).performClick();
        Session.idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("too long"));
        // On failure the screen stays open and both serials are kept (2 of 3).
        assertFalse(order.isFinishing());
        assertEquals("2/3", text(row(order, 0), R.id.txtCost));
        TrolleyItemSubsActivity serials = line(order);
        // Deleting the first listed serial lets the second Done succeed and write SN-O.
        row(serials, 0).findViewById(R.id.btnDelete).performClick();
        back(order, serials);
        save(order);
        assertEquals(1, ErpDb.count("SELECT count(*) FROM serials WHERE txtp = 'ORD' AND docno = 'ORD000003' AND serial = 'SN-O'"));
        assertEquals(0, ErpDb.count("SELECT count(*) FROM serials WHERE txtp = 'GRV'"));
    }

    @Test
    public void updatingALineByCodeLeavesTheItemsOtherLines() {
        SQLliteDB db = new SQLliteDB(main);
        db.clearTrolley();
        TrolleyItem t = new TrolleyItem();
        t.setStockCode("TV55");
        t.setQuantity(1);
        for (int line = 1; line <= 2; line++) {
            t.LINENO = line;
            db.createTrolleyItem(t);
        }
        t.setExcl(99);
        assertEquals("1", db.updateTrolleyItem_CODE(t, false).get(1));
        StringBuilder lines = new StringBuilder();
        for (TrolleyItem i : db.getTrolleyItems("ASC", false)) lines.append(i.LINENO).append(':').append(i.getExcl()).append(' ');
        assertEquals("1:0.0 2:99.0 ", lines.toString());
    }

    /** The end of each job: the document's title, one serial typed on its line, Save and what the server holds. */
    private void captureAndSave(DocumentSerialsActivity doc, String title, String txtp, String docNo, String qty) throws Exception {
        assertEquals(title, text(doc, R.id.txtHeader));
        // The serial is derived from the document number so that each job writes a distinct row to
        // check.
        capture(doc, "SN-" + docNo);
        assertEquals("1/" + qty, text(row(doc, 0), R.id.txtCost));
        save(doc);
        assertEquals(1, ErpDb.count("SELECT count(*) FROM serials WHERE txtp = '" + txtp + "' AND docno = '" + docNo
                + "' AND lineno = 1 AND serial = 'SN-" + docNo + "' AND shstk = 'STK01'"));
        // After a successful save the document keys are all cleared.
        assertEquals("", keys());
    }

    private <T extends Activity> T tap(int card, Class<T> screen) {
        main.findViewById(card).performClick();
        Session.idle();
        return launched(screen);
    }

    /** Starts the screen MainActivity launched, keeping its request to hand the result back. */
    private <T extends Activity> T launched(Class<T> screen) {
        // Fails on a null intent if MainActivity started nothing for a result.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, request).setup().get();
        Session.idle();
        return activity;
    }

    private void backToMain(Activity child) {
        // Delivers the child's result code and data to MainActivity. The request code comes from
        // matching the stored request intent.
        shadowOf(main).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Session.idle();
    }

    /** Taps a row of a selection screen: MainActivity imports the document and opens its serials. */
    private DocumentSerialsActivity pick(Activity select, int position) {
        // Tapping a row sets the selection screen's result. MainActivity imports the document on
        // receiving it and then launches the serial screen.
        row(select, position).performClick();
        backToMain(select);
        return launched(DocumentSerialsActivity.class);
    }

    private TrolleyItemSubsActivity line(DocumentSerialsActivity doc) {
        // Opens the serial screen of the document's first line.
        row(doc, 0).findViewById(R.id.btnSelect).performClick();
        lineRequest = shadowOf(doc).getNextStartedActivityForResult().intent;
        TrolleyItemSubsActivity serials = Robolectric.buildActivity(TrolleyItemSubsActivity.class, lineRequest).setup().get();
        Session.idle();
        return serials;
    }

    private void back(DocumentSerialsActivity doc, TrolleyItemSubsActivity serials) {
        // Back sets the line screen's result code; no data is handed back.
        serials.onBackPressed();
        shadowOf(doc).receiveResult(lineRequest, shadowOf(serials).getResultCode(), null);
        Session.idle();
    }

    private void capture(DocumentSerialsActivity doc, String serial) {
        TrolleyItemSubsActivity serials = line(doc);
        enter(serials, R.id.edtStockcode, serial);
        back(doc, serials);
    }

    private void save(DocumentSerialsActivity doc) {
        doc.findViewById(R.id.btnDone).performClick();
        Session.idle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Serials Saved", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Session.idle();
        assertTrue(doc.isFinishing());
        backToMain(doc);
    }

    /** Close, answered with [YES] (cancel the session) or [NO]. */
    private void close(DocumentSerialsActivity doc, int answer) {
        // The back button asks whether to cancel; the answer's result is then delivered to
        // MainActivity.
        doc.findViewById(R.id.btnBack).performClick();
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        backToMain(doc);
    }

    private static void enter(Activity activity, int field, String text) {
        TextView view = activity.findViewById(field);
        view.setText(text);
        // The Enter key runs the field's action, such as adding a serial or running a search.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Session.idle();
    }

    private static void scan(Activity activity, String code) {
        // Mimics a hardware scanner by sending the scan broadcast with the code and device extras.
        activity.sendBroadcast(new Intent(MyAppActivity.ACTION_SCAN).putExtra("code", code).putExtra("device", "scanner"));
        Session.idle();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.lstEvents);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        Session.idle();
        return list;
    }

    private static View row(Activity activity, int position) {
        // Returns the view of a laid-out row. A position outside the 2000-pixel layout has no
        // holder and throws a NullPointerException.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Object holder, int id) {
        View view = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((View) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The six document keys MainActivity and the serial screens share, joined ("" when all are blank). */
    private String keys() {
        SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.app_name), 0);
        StringBuilder all = new StringBuilder();
        // A missing key reads as "", so a blank result means no document is in progress.
        for (String key : new String[]{"GRV_NO", "GRV_TXTP", "DOC_NO", "DOC_TXTP", "ORD_NO", "ORD_TXTP"}) all.append(prefs.getString(key, ""));
        return all.toString();
    }
}
