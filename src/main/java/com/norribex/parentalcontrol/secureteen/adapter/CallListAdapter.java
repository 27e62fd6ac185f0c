/*
 * Flattens the call groups of a CallPojo into one list of calls, in group order. It binds each
 * call as a row: the contact, then the number with direction and duration, then the start time.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Call_Data.Call;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Call_Data.CallPojo;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Call_Data.Datum;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per call of every page held, newest group first as received, so the row count equals
 * CallPojo.getCount(), which the paging compares with the list's item count.
 */
public class CallListAdapter extends RowAdapter<Datum> {

    public CallListAdapter(Context context, CallPojo calls) {
        super(context, flatten(calls));
    }

    /**
     * A null pojo, a null group list or a group with null data adds nothing, so the list is never
     * null.
     */
    private static List<Datum> flatten(CallPojo calls) {
        List<Datum> rows = new ArrayList<>();
        if (calls != null && calls.getCalls() != null) {
            for (Call call : calls.getCalls()) {
                if (call.getData() != null) {
                    rows.addAll(call.getData());
                }
            }
        }
        return rows;
    }

    @Override
    void bind(Holder holder, Datum call) {
        // An empty name falls back to the phone number.
        String name = text(call.getName()).isEmpty() ? call.getPhoneNumber() : call.getName();
        holder.set(name, text(call.getPhoneNumber()) + "  " + text(call.getDirection()) + "  " + text(call.getDuration()),
                call.getStartedAt());
    }
}
