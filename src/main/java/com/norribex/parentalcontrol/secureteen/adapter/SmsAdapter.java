/*
 * Lists SMS report entries as rows. The title is the contact name, or the phone number when the
 * name is null or empty. The time line joins direction and received time with two spaces, so "x"
 * and "t" give "x  t".
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Message_Data.Sm;

import java.util.List;

/**
 * Text messages of the SMS report: contact, message text, direction and time.
 */
public class SmsAdapter extends RowAdapter<Sm> {

    public SmsAdapter(Context context, List<Sm> messages) {
        super(context, messages);
    }

    @Override
    void bind(Holder holder, Sm sms) {
        String contact = text(sms.getName()).isEmpty() ? sms.getPhoneNumber() : sms.getName();
        holder.set(contact, sms.getBody(), text(sms.getDirection()) + "  " + text(sms.getReceivedAt()));
    }
}
