/*
 * Lists SubTrolleyItem entries as rows with a code, a title and a delete button. Binding is posted
 * to the main thread. It writes Code into the title view and Title into the body view, both
 * through Utils.fromHtml, and shows the delete button. Delete presses report the view and the
 * bound position to a DeleteClickListener set with setOnDeleteClickListner. The adapter itself
 * removes nothing from the list.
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
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genserialmst.R;

import java.util.List;

public class RecyclerTrolleySubsAdapter extends RecyclerView.Adapter<RecyclerTrolleySubsAdapter.CustomViewHolder>{

    private final List<SubTrolleyItem> feedItemList;

    /**
     * Used only to show binding errors as a long toast.
     */
    private final Context mContext;
    private DeleteClickListener deleteClickListener;

    public RecyclerTrolleySubsAdapter(Context context, List<SubTrolleyItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the layout parameters below replace any given in the
        // XML: full width, wrapped height.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stock_list, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
            // A new Handler on the main looper is created for every bind.
            Handler mHandler = new Handler(Looper.getMainLooper());
            // This block runs later on the main thread, so the try is inside it.
            mHandler.post(() -> {
                try {
                SubTrolleyItem feedItem = feedItemList.get(position);

                // Title goes to the body view and Code to the title view.
                customViewHolder.txtBody.setText(Utils.fromHtml(feedItem.Title));
                customViewHolder.txtTitle.setText(Utils.fromHtml(feedItem.Code));
                customViewHolder.btnDelete.setVisibility(View.VISIBLE);
                // The position is the one captured at bind time, and deleteClickListener is read
                // only on press, so it may be set after binding.
                customViewHolder.btnDelete.setOnClickListener(view -> deleteClickListener.onItemDelete(view,position));


                }catch (Exception e){
                    e.fillInStackTrace();
                    Toast.makeText(mContext,"Error:"+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so no row is ever bound.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnDeleteClickListner(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        TextView txtBody;
        Button btnDelete;

        /**
         * Looks up the three views once, so later binds only set their contents.
         */
        CustomViewHolder(View view) {
            super(view);
            this.txtTitle = view.findViewById(R.id.txtTitle);
            this.txtBody = view.findViewById(R.id.txtBody);
            this.btnDelete = view.findViewById(R.id.btnDelete);
        }

    }

    public interface DeleteClickListener{
        void onItemDelete(View v, int pos);
    }

}
