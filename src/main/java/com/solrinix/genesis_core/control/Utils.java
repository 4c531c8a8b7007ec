/*
 * Static helpers shared by the screens: HTML text, network and version lookups, image loading on a
 * worker thread, trolley lines built from ERP document lines, shortcuts, permission and licence
 * calls, an About dialog, number formatting, cursor reads and lenient parsing of typed text. The
 * only shared state is the date format. Both public GetTrolleyItem overloads go through one
 * private builder, then each adds the serial-tracking value that its source type names
 * differently. The text-to-number and lookup helpers turn missing or malformed input into 0 or ""
 * instead of throwing.
 */
package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.model.DOCDetails;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.TrolleyItem;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import stubs.LicenceServer;

public class Utils {
    /**
     * Shared by every caller; SimpleDateFormat keeps internal state while it works, so one
     * instance must not format or parse on two threads at once. Locale.US keeps the digits ASCII
     * whatever the device language.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static Spanned fromHtml(String html) {
        // A null message becomes "", so callers can pass missing text straight through.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service or an active network, the answer is false rather than an exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getMyVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure of the package lookup gives "", so the About dialog then shows "V: "
            // with no number.
            return "";
        }
    }

    /** Loads the picture at url into target off the main thread; an empty url leaves target as it is. */
    public static void DisplayImage(Activity activity, String url, ImageView target) {
        if (url == null || url.isEmpty()) return;
        new Thread(() -> {
            // try-with-resources closes the stream on success and on failure. decodeStream returns
            // null for data it cannot decode, and setImageBitmap(null) then clears the view.
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Views may be touched only on the UI thread, so the bitmap is handed back through
                // runOnUiThread.
                activity.runOnUiThread(() -> target.setImageBitmap(bitmap));
            } catch (Exception e) {
                // A failed download or decode leaves the image as it was, and the caller is not
                // told.
                e.fillInStackTrace();
            }
        }).start();
    }

    public static TrolleyItem GetTrolleyItem(STKGrvDetl line) {
        // The common fields go through the shared builder; SerialTrack is set afterwards because
        // each source type spells that field differently.
        TrolleyItem item = GetTrolleyItem(line.LINENO, line.STOCKCODE, line.LINKCODE, line.BARCODE, line.DESCRIPTION, line.QTY);
        item.setSerialTrack(line.SerialTrack);
        return item;
    }

    public static TrolleyItem GetTrolleyItem(DOCDetails line) {
        TrolleyItem item = GetTrolleyItem(line.LINENO, line.STOCKCODE, line.LINKCODE, line.BARCODE, line.DESCRIPTION, line.QTY);
        item.setSerialTrack(line.SERIALTRACK);
        return item;
    }

    /**
     * LINENO is a public field and is written directly. Every other value goes through
     * TrolleyItem's setters unchanged.
     */
    private static TrolleyItem GetTrolleyItem(int lineNo, String stockCode, String linkCode, String barcode, String description, float qty) {
        TrolleyItem item = new TrolleyItem();
        item.LINENO = lineNo;
        item.setStockCode(stockCode);
        item.setLinkCode(linkCode);
        item.setBarcode(barcode);
        item.setDescription1(description);
        item.setQuantity(qty);
        return item;
    }

    public static String Number_Map_String(SparseArray<String> array, int key) {
        // A null array and an absent key both give "".
        String value = array == null ? null : array.get(key);
        return value == null ? "" : value;
    }

    public static void addShortcut(Context context, Class<?> target, String label, int icon) {
        Intent intent = new Intent(context, target).setAction(Intent.ACTION_MAIN);
        // The label serves as both the shortcut id and its short text, so two shortcuts with the
        // same label share one id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, label).setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, icon)).setIntent(intent).build();
        // The boolean that says whether the launcher accepted the pin request is not read, and the
        // null callback means no confirmation comes back.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    /** Asks Android for the permissions with request code 1; its answer comes to onRequestPermissionsResult. */
    public static void workPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    /** The licence check: asks the licence server whether this app is registered. */
    public static boolean is_registerd(String appId) {
        return LicenceServer.isRegistered(appId);
    }

    public static boolean isSigned(LOCAL_SESSION session, String module) {
        // A session counts as signed in whenever USERCODE is non-empty.
        return !session.USERCODE.isEmpty();
    }

    public static void OpenAbout(Activity activity, String message) {
        new AlertDialog.Builder(activity).setTitle("About")
                .setMessage(fromHtml("<b>" + activity.getString(R.string.app_name) + "</b><br/>V: " + getMyVersion(activity) + "<br/>" + message))
                .setPositiveButton("OK", null).show();
    }

    public static String formatDecimal(double value) {
        return formatDecimal(value, 2);
    }

    public static String formatDecimal(double value, int decimals) {
        // Locale.US fixes a comma for grouping and a dot for the decimal, so
        // formatDecimal(1234.567) gives "1,234.57".
        return String.format(Locale.US, "%,." + decimals + "f", value);
    }

    public static int getCursorINT(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column that isn't in the cursor (index -1) and an SQL NULL both read as 0.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    /** "CODE - Description" gives "CODE". */
    public static String StripCode(String text) {
        if (text == null) return "";
        // Only the first " - " splits: "A - B - C" gives "A", and text without the separator is
        // returned trimmed.
        int dash = text.indexOf(" - ");
        return (dash < 0 ? text : text.substring(0, dash)).trim();
    }

    public static int String2Int(String text) {
        try {
            // Null text throws inside the try and gives 0, as does decimal text: "12.5" gives 0,
            // while " 12 " gives 12.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float String2Float(String text) {
        try {
            // Commas are removed before parsing, so "1,250.5" gives 1250.5, but a comma used as
            // the decimal mark, as in "2,5", gives 25.
            return Float.parseFloat(text.trim().replace(",", ""));
        } catch (Exception e) {
            return 0;
        }
    }
}
