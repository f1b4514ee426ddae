/*
 * Groups the fragments MainActivity places in its content frame, each of which inflates a layout.
 * The description and install screens share a list layout filled from a string array resource. The
 * install screen fills in its instructions with the same display path InstallTask shows after an
 * install, and faqList holds the list of whichever of those two screens was created last.
 */
package com.belvarel.mashkov.akkumunasurvivalminecraftmap;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

public class MainFragments {

    static ListView faqList;

    /**
     * MainActivity's InstallTask checks for this class name in the current fragment before it
     * updates the install views.
     */
    public static class HomeFragment extends Fragment {
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.mimashkova_in, container, false);
        }
    }

    public static class IntroFragment extends Fragment {
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.mimashkovg_i, container, false);
        }
    }

    public static class ScreenshotFragment extends Fragment {
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.mimashkovg_s, container, false);
        }
    }

    public static class DescriptionFragment extends Fragment {
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.mimashkovd_l, container, false);
            String[] items = getResources().getStringArray(R.array.mimashkovf);
            faqList = view.findViewById(R.id.listview_any_app_faq);
            // Each string becomes one row, shown in the Itemname view of the row layout.
            faqList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.mimashkova_it, R.id.Itemname, items));
            faqList.setFocusable(false);
            return view;
        }
    }

    public static class InstallFragment extends Fragment {
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.mimashkovd_l, container, false);
            String appName = getActivity().getApplicationInfo().
                    loadLabel(getActivity().getPackageManager()).toString();
            String packFolder = "Minecraft packs";

            // Built the same way as InstallTask's displayPath, so the instructions and the result
            // text name the same folder.
            File displayPath = new File(
                    "/" + Environment.DIRECTORY_DOWNLOADS + "/" + packFolder + "/" + appName);

            String[] items = getResources().getStringArray(R.array.mimashkovins);

            // Replaces the placeholder in every instruction line, so "Open {mimashkovap_n}"
            // becomes "Open /Download/Minecraft packs/" followed by the app label. Lines without
            // the placeholder stay unchanged.
            for (int i = 0; i < items.length; i++) {
                items[i] = items[i].replace("{mimashkovap_n}", displayPath.toString());
            }

            faqList = view.findViewById(R.id.listview_any_app_faq);
            faqList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.mimashkova_it, R.id.Itemname, items));
            faqList.setFocusable(false);
            return view;
        }
    }
}
