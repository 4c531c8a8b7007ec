/*
 * Base adapter that inflates one stock_list row per item and fills its title and body by passing
 * the subclass's HTML strings through Utils.fromHtml. onBindViewHolder attaches a click, a
 * delete-button and a long-click handler to each row. Each handler reports the row's current
 * adapter position to the matching abstract hook. The item list is held by reference, so code that
 * changes it must also notify the adapter.
 */
package com.solrinix.genesis_core.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.Utils;

import java.util.List;

/**
 * Rows of a title, a body and a delete button, with a click, delete and long-click per row; the
 * back-office adapters say what each row shows and whom to tell.
 */
public abstract class RowsAdapter<T> extends RecyclerView.Adapter<RowsAdapter.RowHolder> {
    /**
     * The caller's own list; subclasses and callers index into it with adapter positions.
     */
    protected final List<T> items;

    protected RowsAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract String title(T item);

    protected abstract String body(T item);

    protected abstract void onRowClick(View view, int position);

    protected abstract void onRowDelete(View view, int position);

    protected abstract void onRowLongClick(View view, int position);

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        T item = items.get(position);
        holder.txtTitle.setText(Utils.fromHtml(title(item)));
        holder.txtBody.setText(Utils.fromHtml(body(item)));
        // The position is read when the click happens, not captured at bind time, so it stays
        // correct after rows move. It can be RecyclerView.NO_POSITION (-1) while a row is being
        // removed.
        holder.itemView.setOnClickListener(v -> onRowClick(v, holder.getAdapterPosition()));
        holder.btnDelete.setOnClickListener(v -> onRowDelete(v, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            onRowLongClick(v, holder.getAdapterPosition());
            // Returning true consumes the long press, so a plain click is not also delivered.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle, txtBody;
        final Button btnDelete;

        RowHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtBody = view.findViewById(R.id.txtBody);
            btnDelete = view.findViewById(R.id.btnDelete);
        }
    }
}
