/*
 * Flattens the groups of a WebPojo into one list of visits. Each visit is bound as its URL, its
 * status with the title, and the visit time; a tap sends the URL to the open WebHistory_Page.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Web_Data.Datum;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Web_Data.WebHistory;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Web_Data.WebPojo;
import com.norribex.parentalcontrol.secureteen.WebHistory_Page;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per visited address of every page held, with its ALLOWED/BLOCKED status (the page's
 * filter when an entry has none). A tap opens the address in the browser.
 */
public class HistoryAdapter extends RowAdapter<Datum> {

    public HistoryAdapter(Context context, WebPojo history) {
        super(context, flatten(history));
    }

    /**
     * A null pojo, group list or group data adds nothing, so the result is never null.
     */
    private static List<Datum> flatten(WebPojo history) {
        List<Datum> rows = new ArrayList<>();
        if (history != null && history.getWebHistory() != null) {
            for (WebHistory group : history.getWebHistory()) {
                if (group.getData() != null) {
                    rows.addAll(group.getData());
                }
            }
        }
        return rows;
    }

    @Override
    void bind(Holder holder, Datum visit) {
        // An entry's own status wins; only a null status takes the page's current filter.
        String status = visit.getStatus() == null ? WebHistory_Page.currentFilter : visit.getStatus();
        holder.set(visit.getUrl(), status + "  " + text(visit.getTitle()), visit.getTimestamp());
    }

    @Override
    void onRowClick(Datum visit) {
        // If no page is open or there is no URL, the tap does nothing.
        if (WebHistory_Page.instance != null && visit.getUrl() != null) {
            WebHistory_Page.instance.launchUrl(visit.getUrl().replaceFirst("^https?://", ""));
        }
    }
}
