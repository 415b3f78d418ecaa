/*
 * Supplies the home pager's pages as fragments, each inflating the layout found at its page
 * position in one of two static layout arrays. A static flag, set by the constructor, picks the
 * array for both the page count and the inflation. Every adapter instance and every page fragment
 * therefore shares whichever value was set last. Some layouts appear more than once in each array.
 */
package com.elsadex.wifi.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elsadex.wifi.R;

public class HomePageTabsAdapter extends FragmentPagerAdapter {
    /**
     * Static so that the fragments, which hold no adapter reference, can read it; constructing
     * another adapter changes it for all live fragments.
     */
    protected static boolean supportsAR;

    protected static int[] resources = {
            R.layout.fragment_home_subpage_3, R.layout.fragment_home_subpage_1, R.layout.fragment_home_subpage_2,
            R.layout.fragment_home_subpage_3, R.layout.fragment_home_subpage_1
    };

    protected static int[] arResources = {
            R.layout.fragment_home_subpage_4, R.layout.fragment_home_subpage_1, R.layout.fragment_home_subpage_2,
            R.layout.fragment_home_subpage_3, R.layout.fragment_home_subpage_4, R.layout.fragment_home_subpage_1
    };

    public HomePageTabsAdapter(FragmentManager fragmentManager, boolean supportsAR) {
        super(fragmentManager);
        // Must be set before any page fragment inflates its view, since onCreateView reads it.
        HomePageTabsAdapter.supportsAR = supportsAR;
    }

    @Override
    public Fragment getItem(int position) {
        return HomePageTextFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        if (supportsAR)
            return arResources.length;
        return resources.length;
    }

    /**
     * The chosen array's length minus two: 6 - 2 = 4 with the flag set, 5 - 2 = 3 without.
     */
    public int getUniqueCount() {
        int size;
        if(supportsAR) {
            size = arResources.length;
        } else {
            size = resources.length;
        }
        return size - 2;
    }

    public static class HomePageTextFragment extends Fragment {
        int position;

        /**
         * Position is stored in the arguments bundle, so a fragment the system re-creates still
         * knows which layout to inflate.
         */
        public static HomePageTextFragment newInstance(int position) {
            HomePageTextFragment fragment = new HomePageTextFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read here so the field is set before onCreateView uses it as an array index.
            position = getArguments().getInt("position");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v;
            if (supportsAR) {
                // Position must be below the chosen array's length, which holds for positions
                // below getCount as long as the flag is unchanged.
                v = inflater.inflate(arResources[position], container, false);
            } else {
                v = inflater.inflate(resources[position], container, false);
            }
            return v;
        }
    }
}
