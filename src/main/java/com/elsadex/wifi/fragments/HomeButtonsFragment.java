/*
 * Shows the home screen buttons, choosing one of two layouts from a supportsAR argument, and lets
 * a caller set the tagged image count label once the view exists.
 */
package com.elsadex.wifi.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elsadex.wifi.R;

public class HomeButtonsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // A missing arguments Bundle or a missing key leaves the plain, non-AR layout.
        boolean supportsAR = false;
        if(getArguments() != null){
            supportsAR = getArguments().getBoolean("supportsAR");
        }

        View view;

        if(supportsAR){
            view = inflater.inflate(R.layout.fragment_home_buttons_ar, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_home_buttons,container,false);
        }

        return view;
    }

    /**
     * Does nothing when called before onCreateView or after the view is gone, or when the inflated
     * layout has no tag_count_title view.
     */
    public void setTaggedImagesCount(CharSequence text){
        View view = getView();
        if(view == null)
            return;

        TextView textView = (TextView) view.findViewById(R.id.tag_count_title);
        if(textView == null)
            return;
        textView.setText(text);
    }

}
