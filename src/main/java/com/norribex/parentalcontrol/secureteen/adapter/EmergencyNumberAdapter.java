/*
 * Rows show the name over the number. Each row's delete icon passes the row's current position to
 * an ItemDeleteListener.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Emergency_number.EmergencyNumberPojo.EmergencyNumber;

import java.util.List;

/**
 * Shows the caller's own list of emergency contacts, so its additions and removals appear after
 * the caller's notify calls. The delete icon reports the row's position to the listener, which
 * removes the entry.
 */
public class EmergencyNumberAdapter extends RowAdapter<EmergencyNumber> {
    /**
     * May be null, in which case the delete icon does nothing.
     */
    private final ItemDeleteListener listener;

    public interface ItemDeleteListener {
        void onItemDelete(View v, int position);
    }

    public EmergencyNumberAdapter(Context context, List<EmergencyNumber> numbers, ItemDeleteListener listener) {
        super(context, numbers);
        this.listener = listener;
    }

    @Override
    void bind(final Holder holder, EmergencyNumber number) {
        holder.set(number.getName(), number.getNumber(), null);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(android.R.drawable.ic_menu_delete);
        // Set on every bind, which replaces the listener of a recycled row. It reads the position
        // at click time, so a row shifted by an earlier removal reports where it is now.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION: the row has no current place, so no delete is
                // reported.
                if (listener != null && position != -1) {
                    listener.onItemDelete(v, position);
                }
            }
        });
    }
}
