/*
 * Binds the toolbar's left button, title and right button and routes their taps to the handler.
 * The constructor applies any typeface, then captures the layout's texts, background and title
 * colour as defaults; setup installs the toolbar as the support action bar. updateFromJson can
 * store a script per button, and while one is set a tap runs it through evaluateToolbarActionJs
 * instead of onToolbarBackPressed or onToolbarExitPressed. resetButtons clears the scripts and
 * restores the captured defaults. Calls that touch views belong on the UI thread.
 */
package com.elsadex.libs.spa;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the ordering screen's toolbar: a left (back) button, a title and a right (exit) button.
 * The page may replace the buttons and colours with updateFromJson:
 * {"backgroundColor":"#RRGGBB","textColor":"#RRGGBB",
 *  "leftButton":{"title":"…","javascript":"…"},"rightButton":{"title":"…","javascript":"…"}}.
 * A custom button runs its script in the page instead of the default action.
 */
public class ToolbarManager {

    /**
     * Implemented by the hosting screen: the first two are the default button actions, the third
     * runs a button's page script.
     */
    public interface ToolbarManagerEventHandler {
        void onToolbarBackPressed();

        void onToolbarExitPressed();

        void evaluateToolbarActionJs(String script);
    }

    private final Toolbar toolbar;
    private final ToolbarManagerEventHandler handler;
    private final Button leftButton;
    private final Button rightButton;
    private final TextView titleView;
    /**
     * Captured once in the constructor; resetButtons and the title fallbacks in updateFromJson
     * restore from these.
     */
    private final CharSequence defaultLeftText;
    private final CharSequence defaultRightText;
    private final Drawable defaultBackground;
    private final int defaultTextColor;
    /**
     * Null means the button keeps its default action; set by updateFromJson and cleared by
     * resetButtons.
     */
    private String leftScript;
    private String rightScript;

    public ToolbarManager(Toolbar toolbar, ToolbarManagerEventHandler handler) {
        this(toolbar, handler, null);
    }

    public ToolbarManager(Toolbar toolbar, ToolbarManagerEventHandler handler, Typeface typeface) {
        this.toolbar = toolbar;
        this.handler = handler;
        leftButton = toolbar.findViewById(R.id.spa_toolbar_left_button);
        rightButton = toolbar.findViewById(R.id.spa_toolbar_right_button);
        titleView = toolbar.findViewById(R.id.spa_toolbar_title);
        if (typeface != null) {
            leftButton.setTypeface(typeface);
            rightButton.setTypeface(typeface);
            titleView.setTypeface(typeface);
        }
        defaultLeftText = leftButton.getText();
        defaultRightText = rightButton.getText();
        defaultBackground = toolbar.getBackground();
        defaultTextColor = titleView.getCurrentTextColor();
        // Goes through pressLeftButton so a tap and a call from code make the same choice between
        // script and back.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressLeftButton();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightScript != null) {
                    ToolbarManager.this.handler.evaluateToolbarActionJs(rightScript);
                } else {
                    ToolbarManager.this.handler.onToolbarExitPressed();
                }
            }
        });
    }

    public void setup(AppCompatActivity activity, boolean titleCentered) {
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            // The action bar's own title is hidden so only titleView shows text.
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The cast needs the title view to sit directly inside the Toolbar; other layout params
        // throw ClassCastException.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleView.getLayoutParams();
        params.gravity = titleCentered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(params);
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }

    public void setTitleText(String title) {
        titleView.setText(title != null ? title : "");
    }

    public void hideNavigationButtons() {
        hideLeftButton();
        hideRightButton();
    }

    public void showNavigationButtons() {
        showLeftButton();
        showRightButton();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the title does not shift when
     * buttons hide.
     */
    public void hideLeftButton() {
        leftButton.setVisibility(View.INVISIBLE);
    }

    public void showLeftButton() {
        leftButton.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.INVISIBLE);
    }

    public void showRightButton() {
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * True while a page script replaces the left button's back action.
     */
    public boolean isCustomLeftButton() {
        return leftScript != null;
    }

    public void pressLeftButton() {
        if (leftScript != null) {
            handler.evaluateToolbarActionJs(leftScript);
        } else {
            handler.onToolbarBackPressed();
        }
    }

    public void updateFromJson(String json) {
        try {
            JSONObject config = new JSONObject(json);
            if (config.has("backgroundColor")) {
                // Color.parseColor throws IllegalArgumentException on a bad value; it is caught
                // below, but whatever was applied before it stays. Example: a valid
                // backgroundColor with an unparsable textColor changes the background and leaves
                // both buttons untouched.
                toolbar.setBackground(new ColorDrawable(Color.parseColor(config.getString("backgroundColor"))));
            }
            if (config.has("textColor")) {
                setTextColor(Color.parseColor(config.getString("textColor")));
            }
            JSONObject left = config.optJSONObject("leftButton");
            if (left != null) {
                // A button object without title puts the default text back rather than keeping the
                // current one, and one without javascript clears its script, returning the tap to
                // the default action.
                leftButton.setText(left.optString("title", defaultLeftText.toString()));
                leftScript = left.optString("javascript", null);
            }
            JSONObject right = config.optJSONObject("rightButton");
            if (right != null) {
                rightButton.setText(right.optString("title", defaultRightText.toString()));
                rightScript = right.optString("javascript", null);
            }
        } catch (JSONException | IllegalArgumentException e) {
            // Bad JSON or colours are only logged; the toolbar keeps whatever was applied up to
            // that point.
            Log.w("fujifilm.spa.sdk", "Ignoring toolbar settings: " + e.getMessage());
        }
    }

    /** Back to the default buttons and/or colours; the change is immediate whatever the duration. */
    public void resetButtons(boolean resetButtons, boolean resetColors, double animationDuration) {
        // Scripts are cleared along with the texts so restored labels get their default actions
        // back.
        if (resetButtons) {
            leftScript = null;
            rightScript = null;
            leftButton.setText(defaultLeftText);
            rightButton.setText(defaultRightText);
        }
        if (resetColors) {
            toolbar.setBackground(defaultBackground);
            setTextColor(defaultTextColor);
        }
    }

    /**
     * Title and both buttons are set to the same colour together.
     */
    private void setTextColor(int color) {
        titleView.setTextColor(color);
        leftButton.setTextColor(color);
        rightButton.setTextColor(color);
    }
}
