/*
 * Adapts a list of STKGRVHeader records into three-line RecyclerView rows. Each row has a title
 * from GRVno and NAME, a body of optional labelled fields, and GRVDATE as the bottom line. Holders
 * are inflated once and refilled in onBindViewHolder from the item at that position. Taps go to a
 * ClickListener set with setOnClickListner.
 */
package com.solrinix.genserialmst.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genserialmst.R;

import java.util.List;

public class RecyclerGRVHeadersAdapter extends RecyclerView.Adapter<RecyclerGRVHeadersAdapter.CustomViewHolder>{

        /**
         * Kept as the same reference that was passed in; getItemCount and binding read it
         * directly.
         */
        private  final List<STKGRVHeader> feedItemList;
        private ClickListener clickListener;

        public RecyclerGRVHeadersAdapter(List<STKGRVHeader> feedItemList) {
            this.feedItemList = feedItemList;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // With a null parent the XML layout parameters are dropped, so full width and wrapped
            // height are set explicitly.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_3_lines, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
            try {
                STKGRVHeader feedItem = feedItemList.get(position);
                // Each optional line is added only when its string is non-empty, or for ORDERNO
                // when it is non-zero, and each line ends in <br>. For example, DOCREFERENCE
                // empty, DocNo "A1" and ORDERNO 0 give just "Doc No. <b>A1</b><br>".
                StringBuilder sb=new StringBuilder();

                // isEmpty is called on each string field, so these fields must be non-null; a null
                // one throws, and the catch below skips the rest of the binding.
                if (!feedItem.DOCREFERENCE.isEmpty())
                    sb.append("Doc Ref.").append(" <b>").append(feedItem.DOCREFERENCE).append("</b><br>");

                if (!feedItem.DocNo.isEmpty())
                    sb.append("Doc No.").append(" <b>").append(feedItem.DocNo).append("</b><br>");

                if (!feedItem.DOCDate.isEmpty())
                    sb.append("Doc Date.").append(" <b>").append(feedItem.DOCDate).append("</b><br>");

                if (feedItem.ORDERNO != 0)
                    sb.append("Order No.").append(" <b>").append(feedItem.ORDERNO).append("</b><br>");

                if (!feedItem.DRIVER.isEmpty())
                    sb.append("Driver").append(" <b>").append(feedItem.DRIVER).append("</b><br>");

                if (!feedItem.TRUCKREGNO.isEmpty())
                    sb.append("Truck Reg No.").append(" <b>").append(feedItem.TRUCKREGNO).append("</b><br>");

                // The bottom line shows only GRVDATE in bold, followed by a trailing space.
                customViewHolder.txtBottomLine.setText(Utils.fromHtml("<b>"+feedItem.GRVDATE+"</b> "));
                customViewHolder.txtBody.setText(Utils.fromHtml(sb.toString()));
                customViewHolder.txtTitle.setText(Utils.fromHtml(feedItem.GRVno+" - <b>"+feedItem.NAME+"<b>"));
                // The position is the one captured at bind time, and clickListener is read only
                // when the row is tapped.
                customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view,position));
            }catch (Exception e){
                e.fillInStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list reports zero items.
            return (null != feedItemList ? feedItemList.size() : 0);
        }

        public void setOnClickListner(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public static class CustomViewHolder extends RecyclerView.ViewHolder {
            protected  TextView txtTitle;
            protected  TextView txtBody;
            protected TextView txtBottomLine;

            public CustomViewHolder(View view) {
                super(view);
                this.txtTitle = view.findViewById(R.id.txtTitle);
                this.txtBody = view.findViewById(R.id.txtBody);
                this.txtBottomLine = view.findViewById(R.id.txtBottomLine);


            }
        }

        public interface ClickListener{
            public void onItemClick(View v, int pos);
        }
}
