/*
 * Base of the settings-list tabs. onCreateView shows the cached copy or calls load, which fetches
 * on a worker thread and hands the reply to onLoaded on the main thread. add, askTime and
 * askRemove all go through edit, which rewrites the draft JSON, and save sends the draft and makes
 * it the new saved copy. show redraws from the draft every time. The two static maps are shared by
 * every tab, keyed "settingType/deviceId". Subclasses supply the setting name, the array key and
 * the static flags behind loaded, setLoaded and setChanged.
 */
package com.norribex.parentalcontrol.secureteen.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.SettingsSaveTask;
import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One tab of the time-control and web-settings screens: a list of entries loaded with
 * /secure/settings/get and saved with SettingsSaveTask under one settingType for the selected
 * device. Entries are schedules ("intervals" of days, startAt, endAt) or web addresses.
 * Edits stay in a draft until saved or discarded; the draft outlives the tab while its screen is
 * open.
 */
public abstract class SettingsTab extends Fragment {
    /**
     * Last saved and edited settings JSON, keyed by settingType and device.
     */
    static final Map<String, String> saved = new HashMap<>();
    /**
     * A key is present only while there are unsaved edits; its presence drives the save button
     * colour, and draft() falls back to saved and then to "{}".
     */
    static final Map<String, String> drafts = new HashMap<>();

    protected TextView saveButton;
    private View banner;
    private ListView list;
    private ProgressBar progressBar;
    /**
     * Lets the load thread deliver its reply on the main thread, where views may be touched.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    protected abstract String settingType();

    /**
     * The array the entries are kept in: "intervals" for schedules, else a list of web addresses
     * (the names the child's rules read).
     */
    protected abstract String listKey();

    protected abstract boolean loaded();

    protected abstract void setLoaded();

    protected abstract void setChanged(boolean changed);

    /**
     * Chooses between the day-and-time dialogs and the web-address dialog in add.
     */
    private boolean schedules() {
        return "intervals".equals(listKey());
    }

    /**
     * Row texts of a settings block. Web tabs list their addresses.
     */
    protected List<String> rows(String json) throws JSONException {
        List<String> rows = new ArrayList<>();
        // A missing array gives null, and the loop then adds nothing, so a block without entries
        // shows an empty list.
        JSONArray urls = new JSONObject(json).optJSONArray(listKey());
        for (int i = 0; urls != null && i < urls.length(); i++) {
            rows.add(urls.getString(i));
        }
        return rows;
    }

    protected static String schedule(List<String> days, String startAt, String endAt) {
        // Days ["Mon","Sat"] with "21:00" and "07:00" give "Mon, Sat   21:00 - 07:00"; null days
        // leave only the times.
        return (days == null ? "" : android.text.TextUtils.join(", ", days)) + "   " + startAt + " - " + endAt;
    }

    private String key() {
        // Reads the static AppConfig.deviceId on every call, so after the selected device changes,
        // all reads and writes go to that device's entries.
        return settingType() + "/" + AppConfig.deviceId;
    }

    private String draft() {
        String json = drafts.get(key());
        // Order is draft, then last saved, then "{}", so callers always get parseable JSON.
        return json != null ? json : saved.containsKey(key()) ? saved.get(key()) : "{}";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_tab, container, false);
        banner = view.findViewById(R.id.settings_tab_banner);
        list = (ListView) view.findViewById(R.id.settings_tab_list);
        progressBar = (ProgressBar) view.findViewById(R.id.settings_tab_progress);
        saveButton = (TextView) view.findViewById(R.id.settings_tab_save);
        view.findViewById(R.id.settings_tab_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                askRemove(position);
            }
        });
        // Reloaded only when Setting_Page cleared the load flag or this device was never loaded.
        if (loaded() && saved.containsKey(key())) {
            show();
        } else {
            load();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen (its discard choice, or without edits) drops the draft.
        if (getActivity() != null && getActivity().isFinishing()) {
            drafts.remove(key());
            setChanged(false);
        }
    }

    protected void colorSaveButton(int colorRes) {
        // saveButton is null until onCreateView, and the static setButtonColor of a subclass may
        // call this earlier.
        if (saveButton != null) {
            saveButton.setBackgroundResource(colorRes);
        }
    }

    /**
     * Puts the last saved settings back in place of the edits.
     */
    protected void discard() {
        // Dropping the draft makes draft() fall back to the saved copy; nothing is sent to the
        // server.
        drafts.remove(key());
        setChanged(false);
        show();
    }

    private void load() {
        progressBar.setVisibility(View.VISIBLE);
        final Context context = getActivity().getApplicationContext();
        // Every part of the query comes from static AppConfig fields read now, plus this tab's
        // settingType.
        final String url = AppConfig.getServerUrl(context) + "/secure/settings/get?&productName=secureteen&deviceId=" + AppConfig.deviceId
                + "&licenseId=" + AppConfig.licenseId + "&resellerId=careteen&settingType=" + settingType();
        new Thread() {
            public void run() {
                JSONObject reply = null;
                // Up to retryCount GETs, stopping at the first non-null reply; with retryCount 0
                // the reply is null and counts as 500.
                for (int i = 0; i < AppConfig.retryCount && reply == null; i++) {
                    reply = ServerClient.getJson(context, url);
                }
                final JSONObject result = reply;
                uiHandler.post(new Runnable() {
                    public void run() {
                        onLoaded(result);
                    }
                });
            }
        }.start();
    }

    private void onLoaded(JSONObject reply) {
        // The reply may arrive after the fragment is detached; dropping it avoids a null activity,
        // and since the flag stays unset, the next opening loads again.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // No reply becomes 500 and a missing code 200; if the handler rejects it, the list keeps
        // what it showed and the spinner is hidden.
        if (!ResponseHandler.handleResponseCode(getActivity(), reply == null ? 500 : reply.optInt("code", 200))) {
            return;
        }
        // The whole reply becomes the saved copy, and a fresh load drops any draft for this key,
        // so unsaved edits are lost.
        saved.put(key(), reply.toString());
        drafts.remove(key());
        setLoaded();
        setChanged(false);
        show();
    }

    /**
     * Shows the draft, the save button coloured while there is one, and the pending banner while
     * the device has not applied the last save.
     */
    private void show() {
        // Can be reached before the view exists, through discard from a static call, so the null
        // view is skipped.
        if (list == null) {
            return;
        }
        // R.color.TopeBar marks unsaved edits, grey marks none.
        colorSaveButton(drafts.containsKey(key()) ? R.color.TopeBar : R.color.grey);
        List<String> rows = new ArrayList<>();
        try {
            // A draft that fails to parse leaves rows empty, so an empty list is shown and the
            // error is reported.
            rows = rows(draft());
            String savedJson = saved.get(key());
            // A missing settingsApplied counts as "1"; after save() stores "0", the banner stays
            // until a later load returns "1" or no value.
            boolean applied = savedJson == null || "1".equals(new JSONObject(savedJson).optString("settingsApplied", "1"));
            banner.setVisibility(applied ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            ErrorReporter.getInstance(getActivity()).report("[SettingsTab] inside show() Exception is :" + e.toString());
        }
        // A new adapter on every redraw keeps list positions equal to the JSON array indexes,
        // which is what askRemove relies on.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    private void save() {
        // When offline nothing is sent and the draft stays as it is.
        if (!NetworkUtils.isConnected(getActivity())) {
            alert(getString(R.string.connection_error_message_title), getString(R.string.connection_error_message));
            return;
        }
        try {
            JSONObject settings = new JSONObject(draft());
            // The draft is passed through AppConfig.encodeSettings, and the banner is handed to
            // the task so it can update it.
            SettingsSaveTask task = new SettingsSaveTask(getActivity(), settingType(), AppConfig.encodeSettings(settings.toString()));
            task.setUpdateLayout(true, banner);
            task.start();
            // Not applied on the device until it fetches them again.
            settings.put("settingsApplied", "0");
            // The saved copy changes right after start, without waiting for any result from the
            // task.
            saved.put(key(), settings.toString());
            drafts.remove(key());
            setChanged(false);
            show();
        } catch (JSONException e) {
            ErrorReporter.getInstance(getActivity()).report("[SettingsTab] inside save() Exception is :" + e.toString());
        }
    }

    /**
     * Adds entry to the draft list, or removes the entry at removeAt when entry is null.
     */
    private void edit(Object entry, int removeAt) {
        try {
            JSONObject settings = new JSONObject(draft());
            // The first edit on an empty block creates the array.
            JSONArray entries = settings.optJSONArray(listKey());
            if (entries == null) {
                entries = new JSONArray();
            }
            if (entry != null) {
                entries.put(entry);
            } else {
                // removeAt is a list position, which equals the array index because show builds
                // the rows in array order.
                entries.remove(removeAt);
            }
            settings.put(listKey(), entries);
            // Each edit replaces the whole draft string, and setChanged(true) tells the subclass's
            // static flag that edits are unsaved.
            drafts.put(key(), settings.toString());
            setChanged(true);
            show();
        } catch (JSONException e) {
            ErrorReporter.getInstance(getActivity()).report("[SettingsTab] inside edit() Exception is :" + e.toString());
        }
    }

    private void add() {
        if (!schedules()) {
            final EditText address = new EditText(getActivity());
            address.setHint(R.string.settings_tab_site_hint);
            new AlertDialog.Builder(getActivity()).setTitle(R.string.settings_tab_site_title).setView(address)
                    .setPositiveButton(R.string.registration_screen_alert_box_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // " Example.COM " becomes "example.com"; there is no other check, so
                            // duplicates are added as typed.
                            String url = address.getText().toString().trim().toLowerCase(Locale.US);
                            if (!url.isEmpty()) {
                                // -1 is ignored because the entry is not null.
                                edit(url, -1);
                            }
                        }
                    }).setNegativeButton(R.string.registration_screen_alert_box_cancel_btn, null).show();
            return;
        }
        // getShortWeekdays has an empty slot at index 0, so 1 to 8 gives the seven English names
        // from Sunday, the same on every device locale.
        final String[] names = Arrays.copyOfRange(DateFormatSymbols.getInstance(Locale.ENGLISH).getShortWeekdays(), 1, 8);
        final boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(getActivity()).setTitle(R.string.settings_tab_days_title).setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                }).setPositiveButton(R.string.registration_screen_alert_box_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JSONArray days = new JSONArray();
                        for (int i = 0; i < names.length; i++) {
                            if (checked[i]) {
                                days.put(names[i]);
                            }
                        }
                        // With no day ticked, nothing is asked or added.
                        if (days.length() > 0) {
                            askTime(days, null);
                        }
                    }
                }).setNegativeButton(R.string.registration_screen_alert_box_cancel_btn, null).show();
    }

    /**
     * Asks the start time, then (with startAt set) the end time, then adds the interval.
     */
    private void askTime(final JSONArray days, final String startAt) {
        TimePickerDialog picker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // 24-hour with two digits each, so 7 and 5 give "07:05".
                String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                // The first call has no startAt and only asks again for the end; cancelling either
                // picker adds nothing.
                if (startAt == null) {
                    askTime(days, time);
                    return;
                }
                try {
                    JSONObject interval = new JSONObject();
                    interval.put("days", days);
                    interval.put("startAt", startAt);
                    interval.put("endAt", time);
                    // The time of adding, in milliseconds, stored as a string.
                    interval.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    edit(interval, -1);
                } catch (JSONException e) {
                    ErrorReporter.getInstance(getActivity()).report("[SettingsTab] inside askTime() Exception is :" + e.toString());
                }
            }
        }, startAt == null ? 21 : 7, 0, true);
        // The start picker opens at 21:00 and the end picker at 07:00, both in 24-hour view.
        picker.setTitle(startAt == null ? R.string.settings_tab_start_title : R.string.settings_tab_end_title);
        picker.show();
    }

    private void askRemove(final int position) {
        // The row's own text is the confirmation message.
        new AlertDialog.Builder(getActivity()).setMessage(list.getItemAtPosition(position).toString())
                .setPositiveButton(R.string.settings_tab_remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A null entry tells edit to remove at this position.
                        edit(null, position);
                    }
                }).setNegativeButton(R.string.registration_screen_alert_box_cancel_btn, null).show();
    }

    private void alert(String title, String message) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.registration_screen_alert_box_btn, null).show();
    }
}
