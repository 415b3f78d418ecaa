/*
 * Lets the user turn analytics tracking on or off with a switch, and links from the description
 * text to the privacy policy. onCreate reads the stored flag, shows it on the switch and the
 * title, and only then attaches the change listener. onCheckedChanged writes each toggle back to
 * the same preference key and updates the title to match. setPrivacySpannable turns part of the
 * description into a clickable span that opens PrivacyPolicyActivity.
 */
package com.elsadex.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

public class GoogleAnalyticsTrackingActivity extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener {

    private final Context mContext = this;
    private SwitchCompat mSwitch;
    private SharedPreferences mSettings;
    private TextView mSwitchTitle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optout);

        // Shows the logo, title and up arrow, and zero elevation removes the bar's shadow.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setElevation(0);

        mSwitch = findViewById(R.id.tracking_switch);
        mSwitchTitle = findViewById(R.id.title_opt_out);

        // This is the private preferences file the upload screen also opens by the same name, and
        // a missing key counts as tracking on.
        mSettings = getSharedPreferences("FujifilmQA", MODE_PRIVATE);
        boolean googleAnalyticsValue = mSettings.getBoolean("analyticsTracking", true);

        // The state is set before the listener is attached, so this initial value is not written
        // back or handled as a toggle.
        mSwitch.setChecked(googleAnalyticsValue);
        if(googleAnalyticsValue){
            mSwitchTitle.setEnabled(true);
            mSwitchTitle.setText(mContext.getResources().getString(R.string.opt_out_title_on));
        }else{
            mSwitchTitle.setText(mContext.getResources().getString(R.string.opt_out_title_off));
            mSwitchTitle.setEnabled(false);
        }

        mSwitch.setOnCheckedChangeListener(this);

        setPrivacySpannable();
    }

    public void setPrivacySpannable() {
        String analyticsDesc = getString(R.string.analytics_desc);

        SpannableString spannableString = new SpannableString(analyticsDesc);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(GoogleAnalyticsTrackingActivity.this, PrivacyPolicyActivity.class);
                startActivity(i);
            }
        };

        String linkText = getString(R.string.title_activity_privacy_policy);

        // The search for the privacy policy title inside the description ignores case, and the
        // span covers that many characters from the match. For example, a 14-character title found
        // at index 30 links characters 30 to 43.
        int startIndex = analyticsDesc.toLowerCase().indexOf(linkText.toLowerCase());

        spannableString.setSpan(clickableSpan, startIndex, startIndex + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = (TextView) findViewById(R.id.tv_analytics_desc);
        textView.setText(spannableString);
        // LinkMovementMethod is what makes the clickable span respond to taps, and the transparent
        // highlight hides the background shown on press.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setLinkTextColor(ContextCompat.getColor(mContext, R.color.primary_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        if (buttonView.getId() == R.id.tracking_switch) {
            // commit() writes synchronously, so the value is stored before the title changes; the
            // id check ignores any other compound button that uses this listener.
            mSettings.edit().putBoolean("analyticsTracking", isChecked).commit();

            if(isChecked){
                mSwitchTitle.setText(getResources().getString(R.string.opt_out_title_on));
                mSwitchTitle.setEnabled(true);
            }else{
                mSwitchTitle.setText(getResources().getString(R.string.opt_out_title_off));
                mSwitchTitle.setEnabled(false);
            }
        }

    }
}
