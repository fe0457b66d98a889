package com.jalsafen.perksdk.sdkwidget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsafen.perksdk.utils.Utils;

/**
 * @defgroup sdkwidget SDK Widgets
 * This group provides the screens the SDK opens on its own.
 *
 */
/**
 * @ingroup sdkwidget
 * The learn-more screen opened by Utils.showAlertInfo: a short explanation of the rewards and
 * a button that closes it. The views are built in code.
 *
 */
public class LearnMoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scaled from the activity's own metrics, since Utils.getScaledPixels needs
        // Utils.setAppContext to have run with an Activity.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        // The root layout fills the screen with a white background behind the title, text and
        // button.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Example: at density 2.0 the 16 dp padding is 32 px on every side.
        layout.setPadding(padding, padding, padding, padding);
        setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView title = new TextView(this);
        title.setText("Rewards");
        title.setTextColor(Color.BLACK);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        // robotoBlack is null when the font asset was not loaded, so the default typeface stays.
        if (Utils.robotoBlack != null) {
            title.setTypeface(Utils.robotoBlack);
        }
        layout.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(this);
        text.setText("This app rewards you with points for your actions and for watching ads. "
                + "You can redeem your points in the rewards portal.");
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(17);
        text.setGravity(Gravity.CENTER);
        // Only vertical padding is added, which separates the text from the title and the button.
        text.setPadding(0, padding, 0, padding);
        layout.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen closes, which returns to whatever started it.
                finish();
            }
        });
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The button is only as wide as its label and is centred horizontally.
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(close, llp);
    }
}
