/*
 * Adapts a list of DOCHeader records into three-line rows for a RecyclerView. onCreateViewHolder
 * inflates a row and caches its three text views in a holder. onBindViewHolder fills those views
 * with HTML-styled text built from the header at that position. Row taps go to a ClickListener
 * that the owner sets through setOnClickListner.
 */
package com.solrinix.genserialmst.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genserialmst.R;

import java.util.List;

public class RecyclerDOCHeadersAdapter extends RecyclerView.Adapter<RecyclerDOCHeadersAdapter.CustomViewHolder>{

        private  final List<DOCHeader> feedItemList;
        /**
         * Picks which total the body shows: "E" in any letter case selects TOTALEXCL, and any
         * other value selects TOTALINCL.
         */
        private final String VAT_Indicator;

        private ClickListener clickListener;

        public RecyclerDOCHeadersAdapter(List<DOCHeader> feedItemList, String VAT_Indicator) {
            this.feedItemList = feedItemList;
            this.VAT_Indicator = VAT_Indicator;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating with a null parent drops the layout parameters declared in the XML, so
            // width and height are set here by hand: full parent width, height wrapping the
            // content.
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
                DOCHeader feedItem = feedItemList.get(position);
                StringBuilder sb=new StringBuilder();

                // For a header with 3 detail lines the body starts "Line(s): <b>3</b><br>", and
                // the chosen total follows on the next line.
                sb.append("Line(s)").append(": <b>").append(feedItem.DETAILLINES).append("</b><br>");

                if (VAT_Indicator.equalsIgnoreCase("E")) {
                    sb.append("Total").append(": <b>").append(Utils.formatDecimal(feedItem.TOTALEXCL)).append("</b>");
                } else {
                    sb.append("Total").append(": <b>").append(Utils.formatDecimal(feedItem.TOTALINCL)).append("</b>");
                }
                customViewHolder.txtBottomLine.setText(Utils.fromHtml("<b>"+feedItem.TRANDATE+"</b> "+feedItem.TRANTIME));
                customViewHolder.txtBody.setText(Utils.fromHtml(sb.toString()));
                customViewHolder.txtTitle.setText(Utils.fromHtml(feedItem.DOCNO+" - <b>"+feedItem.DETAILS+"<b>"));
                // The lambda keeps the position this row was bound at and reads clickListener only
                // when the row is tapped, so the listener may be set after binding.
                customViewHolder.itemView.setOnClickListener(view -> clickListener.onItemClick(view,position));
            }catch (Exception e){
                e.fillInStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so binding is never requested for it.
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
