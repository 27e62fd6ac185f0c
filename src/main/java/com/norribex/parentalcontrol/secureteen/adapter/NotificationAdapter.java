/*
 * Shows each notification of a NotificationResponse as a RowAdapter row and opens its detail page
 * on tap. A null response passes a null list, which RowAdapter turns into an empty one. bind fills
 * the shared Holder and dims read titles. onRowClick hands only the notification's URL to
 * Notification_Detail_Page, under the extra "notiUrl".
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;
import android.content.Intent;

import com.norribex.parentalcontrol.secureteen.notification.NotificationResponse;
import com.norribex.parentalcontrol.secureteen.notification.Notification_Detail_Page;

/**
 * The device's notifications; a tap opens the notification's page.
 */
public class NotificationAdapter extends RowAdapter<NotificationResponse.Notification> {

    public NotificationAdapter(Context context, NotificationResponse response) {
        super(context, response == null ? null : response.getNotifications());
    }

    @Override
    void bind(Holder holder, NotificationResponse.Notification notification) {
        holder.set(notification.getTitle(), notification.getMessage(), notification.getTimestamp());
        // getIsRead is a Boolean, so a null value counts as unread and keeps full opacity; only
        // TRUE dims the title to 0.6.
        holder.title.setAlpha(Boolean.TRUE.equals(notification.getIsRead()) ? 0.6f : 1f);
    }

    @Override
    void onRowClick(NotificationResponse.Notification notification) {
        Intent detail = new Intent(context, Notification_Detail_Page.class);
        detail.putExtra("notiUrl", notification.getNotiUrl());
        context.startActivity(detail);
    }
}
