/*
 * Base of the list adapters: one report_list_item row per element of rows, filled by the
 * subclass's bind and tapped through onRowClick. The list is held as given, not copied, so a
 * caller that changes it and then calls a notify method sees the change. A null list becomes an
 * empty ArrayList, so getItemCount and get never meet null. Holder looks up the four row views
 * once per inflated row, and set writes the three texts with null shown as empty.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView rows of title, detail, time and an optional icon, one per entry of rows. A caller's
 * list may be passed in as rows, so its later changes show after notify calls.
 */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.Holder> {
    final Context context;
    final List<T> rows;

    RowAdapter(Context context, List<T> rows) {
        this.context = context;
        // Replacing null here is what lets subclasses pass a possibly missing list straight
        // through.
        this.rows = rows == null ? new ArrayList<T>() : rows;
    }

    abstract void bind(Holder holder, T row);

    /**
     * Called when a row is tapped; rows do nothing by default.
     */
    void onRowClick(T row) {
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The listener captures this row object rather than the position, and it is replaced on
        // every bind, so a recycled view always opens the row it currently shows.
        final T row = rows.get(position);
        bind(holder, row);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRowClick(row);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Null becomes "", so a TextView never receives null and callers can test isEmpty on the
     * result.
     */
    static String text(String value) {
        return value == null ? "" : value;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title, detail, time;
        final ImageView icon;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.row_title);
            detail = (TextView) view.findViewById(R.id.row_detail);
            time = (TextView) view.findViewById(R.id.row_time);
            icon = (ImageView) view.findViewById(R.id.row_icon);
        }

        void set(String titleText, String detailText, String timeText) {
            title.setText(text(titleText));
            detail.setText(text(detailText));
            time.setText(text(timeText));
        }
    }
}
