/*
 * Shows trolley items as rows with a description, a count against the ordered quantity, and a
 * select button. Each bind posts its work to the main thread. There it reads the item, asks
 * SQLliteDB for its sub count by stock code and link code, and fills the row. Select presses go to
 * an EditClickListener set with setOnEditClickListner. Errors during binding are shown as a long
 * toast through the context given to the constructor.
 */
package com.solrinix.genserialmst.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genserialmst.R;
import com.solrinix.genserialmst.control.SQLliteDB;

import java.util.List;

public class RecyclerTrolleyAdapter extends RecyclerView.Adapter<RecyclerTrolleyAdapter.CustomViewHolder>{

    private  final List<TrolleyItem> feedItemList;
    /**
     * Queried once per bind to get each row's sub count.
     */
    private  final SQLliteDB sDB;
    /**
     * Used only to show the error toast.
     */
    private  final Context mContext;

    private EditClickListener editClickListener;

    public RecyclerTrolleyAdapter(Context context, List<TrolleyItem> feedItemList, SQLliteDB sDB) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.sDB = sDB;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent the XML layout parameters are lost, so width and height are set here.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trolley_item_select, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
            // Binding is posted to the main thread and runs after this method returns. The try
            // inside covers the database read and the view updates.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(() -> {
                try {
                TrolleyItem feedItem = feedItemList.get(position);
                // The count uses both the stock code and the link code as given, even when the
                // label below shows the link code in place of the stock code.
                int sub_counts=sDB.getTrolleyItems_Sub_Counts(feedItem.getStockCode(),feedItem.getLinkCode());

                String stock_code=feedItem.getStockCode();
                //If we have a link code then use that
                if (!feedItem.getLinkCode().isEmpty())
                    stock_code=feedItem.getLinkCode();


                // Cleared on every bind so a reused holder keeps no quantity text from an earlier
                // row.
                customViewHolder.txtQty.setText(Utils.fromHtml(""));
                StringBuilder sb=new StringBuilder();
                // The description is trimmed, and the barcode line is added only for a non-empty
                // barcode, e.g. "<b>ABC</b> - Widget<br>BARCODE:<b>123</b>".
                sb.append("<b>"+stock_code+"</b>").append(" - ").append(feedItem.getDescription1().trim());
                if (!feedItem.getBarcode().isEmpty())
                    sb.append("<br>").append("BARCODE:<b>").append(feedItem.getBarcode()).append("</b>");
                if (!"".isEmpty())
                    sb.append("<br>").append("");

                // Paid and free quantities are added to form the target: 4.6 plus 1 gives 5.6,
                // Math.round makes it 6, and with 2 sub counts the row reads "2/6".
                float orderQty = feedItem.getQuantity() + feedItem.getFreeQuantity();

                customViewHolder.txtDesc.setText(Utils.fromHtml(sb.toString()));

                customViewHolder.txtCost.setText(Utils.fromHtml(sub_counts+"/"+Math.round(orderQty)));

                // Set visible on every bind, so each row shows the button whatever state a reused
                // holder was in.
                customViewHolder.btnSelect.setVisibility(View.VISIBLE);
                // Reports the position captured at bind time; editClickListener is read only on
                // press, so it may be set after binding.
                customViewHolder.btnSelect.setOnClickListener(view -> editClickListener.onItemClick(view,position));



                }catch (Exception e){
                    e.fillInStackTrace();
                    // The toast is created on the main thread, because the whole block was posted
                    // there.
                    Toast.makeText(mContext,"Error:"+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnEditClickListner(EditClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView txtCost;
        TextView txtDesc;
        TextView txtQty;
        Button btnSelect;

        CustomViewHolder(View view) {
            super(view);
            this.txtCost = view.findViewById(R.id.txtCost);
            this.txtDesc = view.findViewById(R.id.txtDesc);
            this.txtQty = view.findViewById(R.id.txtQty);
            this.btnSelect = view.findViewById(R.id.btnSelect);

        }

    }

    public interface EditClickListener{
        void onItemClick(View v, int pos);
    }

}
