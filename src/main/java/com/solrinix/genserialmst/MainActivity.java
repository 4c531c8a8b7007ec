/*
 * Serves as the app's home menu. It shows the signed-in user, company, branch and version, a cloud
 * icon for server reachability, a settings card, and cards that start serial capture for a GRV, an
 * invoice or an order. Every child screen except SplashActivity is started through launchActivity,
 * whose callback reads the returned Status extra and, when a document was chosen, runs ImportGRV,
 * ImportInvoice or ImportOrder. Each import fetches the document lines over connection on an
 * RxJava io thread, refills the local trolley tables in sDB with the serial-tracked lines, stores
 * the document number and type in SharedPreferences, then opens DocumentSerialsActivity on the
 * main thread. Those stored keys share names with the session fields that StartGRV, StartSelling
 * and StartOrder test to offer Continue or New for a document already in process.
 */
package com.solrinix.genserialmst;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.solrinix.genesis_core.control.ActionListenerCallback;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DOCDetails;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genesis_core.view.SystemSettingsActivity;
import com.solrinix.genserialmst.control.SQLliteDB;
import com.solrinix.genserialmst.view.DocumentSerialsActivity;
import com.solrinix.genserialmst.view.SelectGRVActivity;
import com.solrinix.genserialmst.view.SelectInvoiceActivity;
import com.solrinix.genserialmst.view.SelectOrderActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import static com.solrinix.genesis_core.control.GLOBAL_SESSION.ACCOUNT_BRANCH;
import static com.solrinix.genesis_core.control.GLOBAL_SESSION.ACCOUNT_COMPANY;
import static com.solrinix.genesis_core.control.GLOBAL_SESSION.CURRENT_APPID;
import static com.solrinix.genesis_core.control.GLOBAL_SESSION.CURRENT_MODULE;
import static com.solrinix.genesis_core.control.GLOBAL_SESSION.CurrentProfile;
import static com.solrinix.genesis_core.control.GLOBAL_SESSION.Full_IMAGE_URL_360;
import static com.solrinix.genesis_core.control.GLOBAL_SESSION.SHARE_BRANCH;
import static com.solrinix.genesis_core.control.GLOBAL_SESSION.connection;
import static com.solrinix.genesis_core.control.GLOBAL_SESSION.ini;
import static com.solrinix.genesis_core.control.GLOBAL_SESSION.myDB;
import static com.solrinix.genesis_core.control.Utils.DisplayImage;
import static com.solrinix.genesis_core.control.Utils.GetTrolleyItem;
import static com.solrinix.genesis_core.control.Utils.Number_Map_String;

public class MainActivity extends MyAppActivity
{

    /**
     * Rebuilt at the start of every launcher result and after each New reset. StartGRV,
     * StartSelling and StartOrder read its document fields, so they see the object as of its last
     * rebuild.
     */
    private LOCAL_SESSION session;
    /**
     * loadHeader_Controls sets imgLogo's first cloud or cloud_cross icon and the network receiver
     * swaps it afterwards. picMain and txtTitle are found in loadMain_Controls and filled by
     * RefreshWindow, so they must be assigned before SetupPage delivers a "0" result.
     */
    private ImageView imgLogo,  picMain;
    private TextView txtTitle;
    /**
     * Null until onCreate assigns this. The receiver, the launcher callback and every dialog
     * dereference it, which works because all of them run only after onCreate.
     */
    private MyAppActivity curActivity =null;
    /**
     * Local SQLite helper holding the trolley tables. The New buttons and every import clear these
     * tables before reuse.
     */
    private SQLliteDB sDB;

    /**
     * Listens only while the activity is resumed, because onResume registers it and onPause
     * unregisters it. It toggles the header icon between cloud and cloud_cross.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
            // A null intent or action returns before equalsIgnoreCase can throw.
            if(intent ==null || intent.getAction() == null)
            {  return;  }
            // The match ignores case, so "Network_Status" is also accepted. Any other action is
            // ignored.
            if(!intent.getAction().equalsIgnoreCase("network_status"))
            {   return; }
                // A broadcast with no server_reachable extra defaults to false and shows the
                // crossed cloud.
                if (intent.getBooleanExtra("server_reachable",false))
                {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                }
                else
                {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                }
            }
            catch (Exception e)
            {
                // The exception is only given a fresh stack trace and is then dropped, so a
                // failure leaves the icon as it was.
                e.fillInStackTrace();
            }
        }
    };
    /**
     * This one launcher serves settings, the three document selectors and DocumentSerialsActivity.
     * It is registered in a field initializer, so registration happens while the activity is being
     * constructed, which the Activity Result API requires to be before the activity starts.
     */
    ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    // The session is rebuilt before the result code is checked, so even a
                    // cancelled child screen refreshes it.
                    session = new LOCAL_SESSION(curActivity);
                    try
                    {
                        // Any result other than RESULT_OK, such as the user backing out, ends here
                        // with no dialog.
                        if (result.getResultCode()==RESULT_OK)
                        {
                            Intent data = result.getData();
                            if (data == null)
                            {
                                return;
                            }
                            Bundle extras = data.getExtras();
                            // Both default to empty. A result with no Status extra therefore
                            // matches no case in the switch and does nothing.
                            String status ="";
                            String sMessage ="";

                            if(extras !=null)
                            {
                                if (extras.containsKey("Status"))
                                {
                                    status= extras.getString("Status");
                                }

                                if (extras.containsKey("Message"))
                                {
                                    sMessage= extras.getString("Message");
                                }
                                // "MSG" is read after "Message", so when both are present "MSG"
                                // wins.
                                if (extras.containsKey("MSG"))
                                {
                                    sMessage= extras.getString("MSG");
                                }

                            }

                            // The value is lowercased first, so "X" and "XX" match the same cases
                            // as "x" and "xx". "0" means success and may carry a chosen document,
                            // "1" means error, "x" closes this menu, and "xx" re-initialises and
                            // restarts through SplashActivity.
                            switch (Objects.requireNonNull(status).toLowerCase())
                            {
                                case "0":
                                {
                                    // Any success message is shown before the import starts, so
                                    // the dialog and the import's status display can appear
                                    // together.
                                    if (!Objects.requireNonNull(sMessage).isEmpty())
                                    {
                                        SuccessDialog(sMessage);
                                    }
                                    // Each key is tested on its own. ORDER goes to ImportOrder,
                                    // DOCHEADER to ImportInvoice and STKGRVHEADER to ImportGRV. A
                                    // value of the wrong type fails the cast and ends up in the
                                    // outer catch.
                                    if (extras !=null)
                                    {
                                        DOCHeader rHead;
                                        if(extras.containsKey("ORDER"))
                                        {
                                            rHead  = (DOCHeader) extras.get("ORDER");
                                            ImportOrder(rHead);
                                        }
                                        if(extras.containsKey("DOCHEADER"))
                                        {
                                             rHead  = (DOCHeader) extras.get("DOCHEADER");
                                            ImportInvoice(rHead);
                                        }
                                        if(extras.containsKey("STKGRVHEADER"))
                                        {
                                            STKGRVHeader rgHead  = (STKGRVHeader) extras.get("STKGRVHEADER");
                                            ImportGRV(rgHead);
                                        }
                                    }
                                    break;
                                }
                                case "1":
                                    {
                                        // An error result with an empty message is dropped
                                        // silently.
                                        if (Objects.requireNonNull(sMessage).isEmpty())
                                        {
                                            break;
                                        }
                                        ErrorDialog(sMessage);
                                        break;
                                    }
                                case "x":
                                    {
                                        curActivity.finish();
                                        break;
                                    }
                                case "xx":
                                {
                                    // DB_INI runs before SplashActivity is started, and MODULE and
                                    // APPID are passed on so the splash screen gets the same
                                    // module and app id.
                                    DB_INI();
                                    Intent i = new Intent(curActivity, SplashActivity.class);
                                    i.putExtra("MODULE", CURRENT_MODULE);
                                    i.putExtra("APPID",CURRENT_APPID);
                                    startActivity(i);
                                    curActivity.finish();
                                    break;
                                }

                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure in the dispatch, including a failed cast or a null Status
                        // string reaching requireNonNull, is shown through ErrorDialog with the
                        // exception's message.
                        e.fillInStackTrace();
                        ErrorDialog(e.getMessage());
                    }
                }
            }
    );
    /**
     * Shows the closing choice, used by both the power button and Back. "[Close]" only finishes
     * this activity. "[Logout]" calls GLOBAL_SESSION.SignOut, and both its success and error
     * callbacks open SplashActivity and finish, so a failed sign-out still returns to the splash
     * screen.
     */
    void Out()
    {
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        TextView  title     = dialog.findViewById(R.id.title);
        TextView  message   = dialog.findViewById(R.id.message);
        ImageButton btnClose  = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v ->
        {
            dialog.dismiss();
            curActivity.finish();
        });
        btnYes.setOnClickListener(v ->
        {
            try
            {
                GLOBAL_SESSION.SignOut(curActivity, CURRENT_APPID, new ActionListenerCallback()
                {
                    @Override
                    public void onActionComplete(SparseArray<String> sparseArray)
                    {
                        Intent i = new Intent(curActivity, SplashActivity.class);
                        i.putExtra("MODULE", CURRENT_MODULE);
                        i.putExtra("APPID",CURRENT_APPID);
                        startActivity(i);
                        curActivity.finish();
                    }

                    @Override
                    public void onActionError(Throwable e)
                    {
                        Intent i = new Intent(curActivity, SplashActivity.class);
                        i.putExtra("MODULE", CURRENT_MODULE);
                        i.putExtra("APPID",CURRENT_APPID);
                        startActivity(i);
                        curActivity.finish();
                    }
                });
            }
            catch (Exception e)
            {
                // A synchronous throw from SignOut produces only a toast. The dialog below is
                // still dismissed, and no splash screen is opened.
                Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Dismissal happens right after SignOut is called, without waiting for either
            // callback.
            dialog.dismiss();
        });
        btnNo.setText("[Close]");
        btnYes.setText("[Logout]");
        title.setText(Utils.fromHtml("Closing"));
        message.setText(Utils.fromHtml("Select Closing Method:"));
        dialog.show();
    }
    /**
     * Calls ini only when no primary database name is known: CurrentProfile is null, or its
     * Primary_DB_NAME is null or empty. For example, Primary_DB_NAME "" leads to ini, while any
     * non-empty name returns early. It reads session.APP_ID, so session must be set before this
     * runs, as onCreate does.
     */
    void DB_INI()
    {
        if (CurrentProfile!=null)
        {
            if(CurrentProfile.Primary_DB_NAME !=null)
            {
                if (!CurrentProfile.Primary_DB_NAME.isEmpty())
                {return;}
            }
        }
        ini(curActivity,session.APP_ID);
    }
    /**
     * Sets up the top bar. Tapping the title reruns SetupPage to reload parameters, and the power
     * button opens Out. The starting cloud icon comes from Utils.isNetworkConnected and holds only
     * until the first network_status broadcast arrives.
     */
    void loadHeader_Controls()
    {
        TextView    txtHeader = findViewById(R.id.txtHeader);
        // The app name is wrapped in <b> tags and passed through Utils.fromHtml so it shows in
        // bold.
        String mTitle = "<b>"+this.getResources().getString(R.string.app_name)+"</b>";
        txtHeader.setText( Utils.fromHtml(mTitle));
        ImageButton btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(v -> Out());
        txtHeader.setOnClickListener(v -> SetupPage());
        imgLogo =  findViewById(R.id.imgLogo);
        if (Utils.isNetworkConnected(curActivity))
        {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        }
        else
        {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
    }
    /**
     * Finds the main views and wires the four cards. SetupPage runs last because its "0" result
     * calls RefreshWindow, which needs picMain and txtTitle already found. Any lookup failure
     * stops the wiring and shows ErrorDialog.
     */
    void loadMain_Controls()
    {
        try
        {
            picMain = findViewById(R.id.picMain);
            txtTitle = findViewById(R.id.txtTitle);
            CardView btnReceivingSerial = findViewById(R.id.btnReceivingSerial);
            CardView btnSellingSerial = findViewById(R.id.btnSellingSerial);
            CardView btnOrderSerial = findViewById(R.id.btnOrderSerial);
            CardView btnSettings = findViewById(R.id.btnSettings);

            btnSettings.setOnClickListener(v ->
            {
                try
                {
                    Intent intent = new Intent(curActivity, SystemSettingsActivity.class);
                    // The settings screen gets the user code and SHOW_RESET true. Its result
                    // returns through launchActivity, where a Status of "xx" restarts the app via
                    // SplashActivity.
                    intent.putExtra("USERCODE",session.USERCODE);
                    intent.putExtra("SHOW_RESET",true);
                    launchActivity.launch(intent);
                }
                catch (Exception e)
                {
                    ErrorDialog(e.getMessage());
                }
            });
            btnReceivingSerial.setOnClickListener(v -> StartGRV());
            btnSellingSerial.setOnClickListener(v -> StartSelling());
            btnOrderSerial.setOnClickListener(v -> StartOrder());
            SetupPage();
        }
        catch (Exception e)
        {
            ErrorDialog(e.getMessage());
        }

    }
    /**
     * Loads the image at Full_IMAGE_URL_360 into picMain and builds an HTML summary with one bold
     * value per line. For example, user "ANA", company "01", branch "02" and version "1.0" become
     * "User: <b>ANA</b><br/>CO: <b>01</b><br/>BRANCH: <b>02</b><br/>V: <b>1.0</b><br/>" before
     * fromHtml.
     */
    void RefreshWindow()
    {
        try
        {
            String user = session.USERNAME;
            String co = session.CO;
            String branch = session.BRANCH;
            String version = Utils.getMyVersion(curActivity);
            DisplayImage(curActivity, Full_IMAGE_URL_360, picMain);
            String Content = "User: <b>" + user + "</b><br/>";
            Content += "CO: <b>" + co + "</b><br/>";
            Content += "BRANCH: <b>" + branch + "</b><br/>";
            Content += "V: <b>" + version + "</b><br/>";
            Spanned Text = Utils.fromHtml(Content);
            txtTitle.setText(Text);
        }
        catch (Exception e)
        {
            ErrorDialog(e.getMessage());
        }
    }
    /**
     * If either GRV_NO or GRV_TXTP is empty, no GRV is in process and the selector opens at once.
     * Otherwise a dialog offers "[Continue]" with the stored GRV or "[New]" to discard it. Both
     * session fields must be non-null, because isEmpty is called on them.
     */
    void StartGRV()
    {
        if (session.GRV_NO.isEmpty() || session.GRV_TXTP.isEmpty())
        {
            Intent intent = new Intent(curActivity, SelectGRVActivity.class);
            launchActivity.launch(intent);
            return;
        }
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        TextView  title     = dialog.findViewById(R.id.title);
        TextView  message   = dialog.findViewById(R.id.message);
        ImageButton btnClose  = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        // New wipes the trolley and blanks the stored keys of all three kinds, not only the GRV
        // ones, then rebuilds the session before opening the selector. The trolley sub table is
        // cleared later, when the chosen document is imported.
        btnNo.setOnClickListener(v ->
        {
            dialog.dismiss();
            sDB.clearTrolley();
            SharedPreferences sp = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ORD_NO","");
            editor.putString("GRV_NO","");
            editor.putString("DOC_NO","");
            editor.putString("ORD_TXTP","");
            editor.putString("GRV_TXTP","");
            editor.putString("DOC_TXTP","");
            editor.apply();
            session = new LOCAL_SESSION(curActivity);
            Intent intent = new Intent(curActivity, SelectGRVActivity.class);
            launchActivity.launch(intent);
        });
        // Continue opens DocumentSerialsActivity with no extras, through the same launcher, so its
        // result is handled by the shared callback.
        btnYes.setOnClickListener(v ->
        {
            try
            {
                Intent intent = new Intent(curActivity, DocumentSerialsActivity.class);
                launchActivity.launch(intent);
            }
            catch (Exception e)
            {
                ErrorDialog(e.getMessage());
            }
            dialog.dismiss();
        });
        btnNo.setText("[New]");
        btnYes.setText("[Continue]");
        title.setText(Utils.fromHtml("GRV"));
        message.setText(Utils.fromHtml("GRV <b>"+session.GRV_NO+"</b> Is In Process To Capture Serials. What Do You Want To Do?"));
        dialog.show();
    }
    /**
     * Follows the same path as StartGRV but tests DOC_NO and DOC_TXTP and opens
     * SelectInvoiceActivity. Either field being empty skips the dialog.
     */
    void StartSelling()
    {
        if (session.DOC_NO.isEmpty() || session.DOC_TXTP.isEmpty())
        {
            Intent intent = new Intent(curActivity, SelectInvoiceActivity.class);
            launchActivity.launch(intent);
            return;
        }
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        TextView  title     = dialog.findViewById(R.id.title);
        TextView  message   = dialog.findViewById(R.id.message);
        ImageButton btnClose  = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        // New here also blanks the GRV and order keys, because one trolley is shared by all three
        // kinds.
        btnNo.setOnClickListener(v ->
        {
            dialog.dismiss();
            sDB.clearTrolley();
            SharedPreferences sp = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ORD_NO","");
            editor.putString("GRV_NO","");
            editor.putString("DOC_NO","");
            editor.putString("ORD_TXTP","");
            editor.putString("GRV_TXTP","");
            editor.putString("DOC_TXTP","");
            editor.apply();
            session = new LOCAL_SESSION(curActivity);
            Intent intent = new Intent(curActivity, SelectInvoiceActivity.class);
            launchActivity.launch(intent);
        });
        btnYes.setOnClickListener(v ->
        {
            try
            {
                Intent intent = new Intent(curActivity, DocumentSerialsActivity.class);
                launchActivity.launch(intent);
            }
            catch (Exception e)
            {
                ErrorDialog(e.getMessage());
            }
            dialog.dismiss();
        });
        btnNo.setText("[New]");
        btnYes.setText("[Continue]");
        title.setText(Utils.fromHtml("Sales:"));
        message.setText(Utils.fromHtml("Invoice <b>"+session.DOC_NO+"</b> Is In Process To Capture Serials. What Do You Want To Do?"));
        dialog.show();
    }
    /**
     * Follows the same path as StartGRV but tests ORD_NO and ORD_TXTP and opens
     * SelectOrderActivity. Either field being empty skips the dialog.
     */
    void StartOrder()
    {
        if (session.ORD_NO.isEmpty() || session.ORD_TXTP.isEmpty())
        {
            Intent intent = new Intent(curActivity, SelectOrderActivity.class);
            launchActivity.launch(intent);
            return;
        }
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        TextView  title     = dialog.findViewById(R.id.title);
        TextView  message   = dialog.findViewById(R.id.message);
        ImageButton btnClose  = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        // New here also blanks the GRV and invoice keys before the order selector opens.
        btnNo.setOnClickListener(v ->
        {
            dialog.dismiss();
            sDB.clearTrolley();
            SharedPreferences sp = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ORD_NO","");
            editor.putString("GRV_NO","");
            editor.putString("DOC_NO","");
            editor.putString("ORD_TXTP","");
            editor.putString("GRV_TXTP","");
            editor.putString("DOC_TXTP","");
            editor.apply();
            session = new LOCAL_SESSION(curActivity);
            Intent intent = new Intent(curActivity, SelectOrderActivity.class);
            launchActivity.launch(intent);
        });
        btnYes.setOnClickListener(v ->
        {
            try
            {
                Intent intent = new Intent(curActivity, DocumentSerialsActivity.class);
                launchActivity.launch(intent);
            }
            catch (Exception e)
            {
                ErrorDialog(e.getMessage());
            }
            dialog.dismiss();
        });
        btnNo.setText("[New]");
        btnYes.setText("[Continue]");
        title.setText(Utils.fromHtml("Order:"));
        message.setText(Utils.fromHtml("Order <b>"+session.ORD_NO+"</b> Is In Process To Capture Serials. What Do You Want To Do?"));
        dialog.show();
    }

    /**
     * The order of steps matters. curActivity must be set before SQLliteDB and LOCAL_SESSION are
     * built from it, session must exist before DB_INI reads APP_ID, and the header and main
     * loaders come last because loadMain_Controls starts SetupPage, which reads session.USERCODE.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        try
        {
            Binding(SplashActivity.class);
            // Sets the window to full screen, hiding the status bar.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            curActivity = this;
            sDB = new SQLliteDB(curActivity);
            session = new LOCAL_SESSION(this);
            DB_INI();
            loadHeader_Controls();
            loadMain_Controls();

        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            // A failure at any step skips the later ones. For example, if DB_INI throws, the
            // header and cards are never wired, and only the error dialog appears.
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registration and the service start are repeated on every resume and undone in onPause.
        // This keeps register and unregister calls paired, since unregistering a receiver that is
        // not registered throws.
        ContextCompat.registerReceiver(this, networkStatusReceiver, new IntentFilter("network_status"), ContextCompat.RECEIVER_EXPORTED);
        startService(new Intent(this, NetworkCheckService.class));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Both the receiver and NetworkCheckService stop while the activity is not in the
        // foreground, so the icon can be stale until the next resume.
        unregisterReceiver(networkStatusReceiver);
        stopService(new Intent(this, NetworkCheckService.class));
    }

    /**
     * Back never leaves directly. It always goes through the Close or Logout choice in Out.
     */
    @Override
    public void onBackPressed()
    {
        Out();
    }
    /**
     * Loads local parameters for session.USERCODE on an io thread and handles the result on the
     * main thread. SHARE_BRANCH is fetched only while it is null, so later calls, such as tapping
     * the header title, reuse the first value. Any exception in the loader becomes code "E-0006"
     * with the exception's message.
     */
    private void SetupPage()
    {
                Observable.fromCallable(() ->
                {
                    SparseArray<String> rArray = new SparseArray<>();
                    try
                    {
                        publishStatus("Loading Parameters...");
                        rArray = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
                        if (SHARE_BRANCH ==null)
                        {  SHARE_BRANCH = myDB.getSYSBRSHARE(ACCOUNT_COMPANY, ACCOUNT_BRANCH);}
                    }
                    catch (Exception e)
                    {
                        e.fillInStackTrace();
                        rArray.put(0, "E-0006");
                        rArray.put(1, e.getMessage());
                    }
                    return rArray;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>()
                        {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {}
                            @Override
                            public void onNext(@NonNull SparseArray<String> stringSparseArray)
                            {
                                // The status display is turned off first in every outcome, before
                                // any dialog.
                                StatusView(false, "");
                                try
                                {
                                    // Keys 0 and 1 are read directly. If key 0 is missing, mCode
                                    // is null, isEmpty throws, and the catch below shows
                                    // ErrorDialog with that exception's message.
                                    String mCode = stringSparseArray.get(0);
                                    String mMsg = stringSparseArray.get(1);
                                    if (!mCode.isEmpty())
                                    {
                                        // "0" refreshes the summary. "707" and "808" open
                                        // BlockDialog with false, "707.1" opens it with true, and
                                        // any other code, or an empty one, shows mMsg as an error.
                                        // For example, code "707.1" reaches the second BlockDialog
                                        // branch only because the exact "707" test fails.
                                        if (mCode.equalsIgnoreCase("0"))
                                        {
                                            RefreshWindow();
                                        }
                                        else if(mCode.equalsIgnoreCase("707") || mCode.equalsIgnoreCase("808"))
                                        {
                                            BlockDialog(mMsg,false);
                                        }
                                        else if(mCode.equalsIgnoreCase("707.1"))
                                        {
                                            BlockDialog(mMsg,true);
                                        }
                                        else
                                        {
                                            ErrorDialog(mMsg);
                                        }
                                    } else
                                    {
                                        ErrorDialog(mMsg);
                                    }
                                }
                                catch (Exception e)
                                {
                                    ErrorDialog(e.getMessage());
                                }
                            }
                            @Override
                            public void onError(@NonNull Throwable e)
                            {
                                StatusView(false, "");
                                ErrorDialog(e.getMessage());
                            }
                            @Override
                            public void onComplete()
                            {}
                        });
    }
    /**
     * Runs on an io thread. It fetches the GRV lines, clears both trolley tables, inserts one
     * TrolleyItem per line whose SerialTrack is "Y" in any case, and stores the GRV number and
     * type. Success yields code "0", which opens DocumentSerialsActivity. A failure yields
     * "X-0013". If that failure comes after the clear, the trolley is left partly filled and the
     * stored keys stay unchanged.
     */
    private void ImportGRV(STKGRVHeader grvHeader)
    {
        // Turned on here and turned off again as the first step of both onNext and onError.
        StatusView(true, "Importing GRV");
        Observable.fromCallable(() ->
                {
                    SparseArray<String> rArray = new SparseArray<>();
                    try
                    {
                        List<STKGrvDetl> grvDetails =  connection.GetGRV_DETAILS(grvHeader.TXTP, grvHeader.GRVno);
                        sDB.clearTrolley();
                        sDB.clearTrolleySub();
                        for (STKGrvDetl t: grvDetails)
                        {
                            if (t.SerialTrack.equalsIgnoreCase("Y"))
                            {
                              TrolleyItem  tItem  = GetTrolleyItem(t);
                                // Lines that GetTrolleyItem cannot convert are skipped rather than
                                // failing the import.
                                if(tItem==null){continue;}
                                // A converted item without a line number takes the GRV line's
                                // number. For example, item LINENO 0 with detail LINENO 3 is
                                // stored as 3, while an item already at 5 keeps 5.
                                if(tItem.LINENO==0){tItem.LINENO=t.LINENO;}
                              sDB.createTrolleyItem(tItem);
                            }
                        }
                        SharedPreferences sp = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("GRV_NO",grvHeader.GRVno);
                        editor.putString("GRV_TXTP",grvHeader.TXTP);
                        // The other kinds' keys are blanked, since the trolley is no longer theirs.
                        for (String k : new String[]{"DOC_NO", "DOC_TXTP", "ORD_NO", "ORD_TXTP"}) editor.putString(k, "");
                        // apply updates the in-memory preferences at once and writes them to disk
                        // in the background.
                        editor.apply();
                        rArray.put(0, "0");
                        rArray.put(1, "Done");
                    }
                    catch (Exception e)
                    {
                        rArray.put(0, "X-0013");
                        rArray.put(1, e.getMessage());
                    }
                    return rArray;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>()
                {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {}
                    @Override
                    public void onNext(@NonNull SparseArray<String> stringSparseArray)
                    {
                        StatusView(false, "");
                        try
                        {
                            // Code and message are read through Number_Map_String rather than
                            // SparseArray.get directly. Any code other than "0", including an
                            // empty one, shows mMsg.
                            String mCode = Number_Map_String(stringSparseArray, 0);
                            String mMsg = Number_Map_String(stringSparseArray, 1);
                            if (!mCode.isEmpty())
                            {
                                if (mCode.equalsIgnoreCase("0"))
                                {
                                    Intent intent = new Intent(curActivity, DocumentSerialsActivity.class);
                                    launchActivity.launch(intent);
                                }
                                else
                                {
                                    ErrorDialog(mMsg);
                                }
                            } else
                            {
                                ErrorDialog(mMsg);
                            }
                        }
                        catch (Exception e)
                        {
                            ErrorDialog(e.getMessage());
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }
                    @Override
                    public void onComplete()
                    {}
                });
    }
    /**
     * Works like ImportGRV but fetches lines with GetDocumentDetails using the invoice's TXTP and
     * DOCNO. It filters on SERIALTRACK and stores DOC_NO and DOC_TXTP, while blanking the GRV and
     * order keys.
     */
    private void ImportInvoice(DOCHeader docHeader)
    {
        StatusView(true, "Importing Invoice");
        Observable.fromCallable(() ->
                {
                    SparseArray<String> rArray = new SparseArray<>();
                    try
                    {
                        List<DOCDetails> docDetails =  connection.GetDocumentDetails(docHeader.TXTP, docHeader.DOCNO);
                        sDB.clearTrolley();
                        sDB.clearTrolleySub();
                        for (DOCDetails t: docDetails)
                        {
                            if (t.SERIALTRACK.equalsIgnoreCase("Y"))
                            {TrolleyItem  tItem  = GetTrolleyItem(t);
                                if(tItem==null){continue;}
                                // A converted item with line number 0 takes the invoice line's
                                // LINENO, as in ImportGRV.
                                if(tItem.LINENO==0){tItem.LINENO=t.LINENO;}
                                sDB.createTrolleyItem(tItem);
                            }
                        }
                        SharedPreferences sp = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("DOC_NO",docHeader.DOCNO);
                        editor.putString("DOC_TXTP",docHeader.TXTP);
                        // Blanking the other kinds' keys means only StartSelling will offer
                        // Continue for this trolley.
                        for (String k : new String[]{"GRV_NO", "GRV_TXTP", "ORD_NO", "ORD_TXTP"}) editor.putString(k, "");
                        editor.apply();
                        rArray.put(0, "0");
                        rArray.put(1, "Done");
                    }
                    catch (Exception e)
                    {
                        rArray.put(0, "X-0013");
                        rArray.put(1, e.getMessage());
                    }
                    return rArray;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>()
                {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {}
                    @Override
                    public void onNext(@NonNull SparseArray<String> stringSparseArray)
                    {
                        StatusView(false, "");
                        try
                        {
                            // Code "0" opens DocumentSerialsActivity for the imported invoice. An
                            // error such as "X-0013" shows the exception message carried in key 1.
                            String mCode = Number_Map_String(stringSparseArray, 0);
                            String mMsg = Number_Map_String(stringSparseArray, 1);
                            if (!mCode.isEmpty())
                            {
                                if (mCode.equalsIgnoreCase("0"))
                                {
                                    Intent intent = new Intent(curActivity, DocumentSerialsActivity.class);
                                    launchActivity.launch(intent);
                                }
                                else
                                {
                                    ErrorDialog(mMsg);
                                }
                            } else
                            {
                                ErrorDialog(mMsg);
                            }
                        }
                        catch (Exception e)
                        {
                            ErrorDialog(e.getMessage());
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }
                    @Override
                    public void onComplete()
                    {}
                });
    }
    /**
     * Uses the same GetDocumentDetails fetch and SERIALTRACK filter as ImportInvoice. The two
     * differ only in the status text and the preference keys written, so the same DOCHeader type
     * serves both.
     */
    private void ImportOrder(DOCHeader docHeader)
    {
        StatusView(true, "Importing Order");
        Observable.fromCallable(() ->
                {
                    SparseArray<String> rArray = new SparseArray<>();
                    try
                    {
                        List<DOCDetails> docDetails =  connection.GetDocumentDetails(docHeader.TXTP, docHeader.DOCNO);
                        sDB.clearTrolley();
                        sDB.clearTrolleySub();
                        for (DOCDetails t: docDetails)
                        {
                            if (t.SERIALTRACK.equalsIgnoreCase("Y"))
                            {TrolleyItem  tItem  = GetTrolleyItem(t);
                                if(tItem==null){continue;}
                                // The same LINENO fallback as the other imports applies. For
                                // example, item 0 with detail 7 is stored as 7.
                                if(tItem.LINENO==0){tItem.LINENO=t.LINENO;}
                                sDB.createTrolleyItem(tItem);
                            }
                        }
                        SharedPreferences sp = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // The order keys are written and the GRV and invoice keys blanked.
                        editor.putString("ORD_NO",docHeader.DOCNO);
                        editor.putString("ORD_TXTP",docHeader.TXTP);
                        for (String k : new String[]{"GRV_NO", "GRV_TXTP", "DOC_NO", "DOC_TXTP"}) editor.putString(k, "");
                        // Committed only after every serial-tracked line was inserted. An
                        // exception in the loop skips this block, so the order keys are not saved.
                        editor.apply();
                        rArray.put(0, "0");
                        rArray.put(1, "Done");
                    }
                    catch (Exception e)
                    {
                        rArray.put(0, "X-0013");
                        rArray.put(1, e.getMessage());
                    }
                    return rArray;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>()
                {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {}
                    @Override
                    public void onNext(@NonNull SparseArray<String> stringSparseArray)
                    {
                        StatusView(false, "");
                        try
                        {
                            // Same handling as the other imports. "0" opens
                            // DocumentSerialsActivity, and anything else shows the message.
                            String mCode = Number_Map_String(stringSparseArray, 0);
                            String mMsg = Number_Map_String(stringSparseArray, 1);
                            if (!mCode.isEmpty())
                            {
                                if (mCode.equalsIgnoreCase("0"))
                                {
                                    Intent intent = new Intent(curActivity, DocumentSerialsActivity.class);
                                    launchActivity.launch(intent);
                                }
                                else
                                {
                                    ErrorDialog(mMsg);
                                }
                            } else
                            {
                                ErrorDialog(mMsg);
                            }
                        }
                        catch (Exception e)
                        {
                            ErrorDialog(e.getMessage());
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e)
                    {
                        // Also hides the status display, so it is cleared on both the success and
                        // the error path.
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }
                    @Override
                    public void onComplete()
                    {}
                });
    }
}
