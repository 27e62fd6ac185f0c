/*
 * Serves one Page fragment per tab, built from parallel arrays of title and step string resources.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;

/**
 * Tabs of the install instructions: how to set up the child app on an Android phone and on an
 * iPhone, each with the registration code in AppConfig.INSTRUCTION_CODE.
 */
public class InstructionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * TITLES and STEPS share the same tab index, and getCount uses TITLES, so both arrays must
     * stay the same length.
     */
    private static final int[] TITLES = {R.string.instructions_tab_android, R.string.instructions_tab_iphone};
    private static final int[] STEPS = {R.string.instructions_steps_android, R.string.instructions_steps_iphone};
    private final Context context;

    public InstructionsPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The step resource id travels in the argument Bundle, which the framework keeps when it
        // recreates the fragment. Page needs a public no-argument constructor for the same reason.
        Page page = new Page();
        Bundle args = new Bundle();
        args.putInt("steps", STEPS[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The code is the format argument of the step string and is read when the view is
            // built, so a code set later shows only once the view is recreated.
            View view = inflater.inflate(R.layout.instructions_page, container, false);
            ((TextView) view.findViewById(R.id.instructions_text)).setText(getString(getArguments().getInt("steps"), AppConfig.INSTRUCTION_CODE));
            return view;
        }
    }
}
