/*
 * Builds the About screen in code: a full-screen, black, vertical layout of centered white text
 * lines. The lines show the app label and version, the credit strings and the contact lines.
 * onCreate sets the window flags and the no-title feature, then calls initUi, which builds every
 * view and ends with setContentView. The web line and the last link line are added only when
 * Definitions.getSku() is not SKU_NO_LINKS. The mail line is always added.
 */
package com.gallalia.camera2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsato.shared.util.Util;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// A window feature must be requested before any content is set, so these calls come before
		// initUi and its setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		initUi();
	}
	
	private void initUi() {
		// Converts density-independent padding to pixels. At a density of 2.0, 5dp gives 10 and
		// 15dp gives 30, and the cast truncates any fraction.
		int topMiddlePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.f, getResources().getDisplayMetrics());
		int topPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.f, getResources().getDisplayMetrics());
		
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        layout.setGravity(Gravity.CENTER);
        
        TextView titleText = new TextView(this);
        // Joins the label and the version name with a " - v" separator on one bold line.
        titleText.setText(Util.getApplicationLabel(this) + " - v" + Util.getApplicationVersion(this));
        titleText.setTextColor(Color.WHITE);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleText);
        
        TextView createdByText = new TextView(this);
        createdByText.setText(R.string.about_created_by);
        createdByText.setTextColor(Color.WHITE);
        createdByText.setGravity(Gravity.CENTER);
        // The larger top gap sets the credit group apart from the title, and the lines below use
        // the smaller gap to stay close together.
        createdByText.setPadding(0, topPadding, 0, 0);
        layout.addView(createdByText);
                
        TextView namesText = new TextView(this);
        namesText.setText(R.string.about_names);
        namesText.setTextColor(Color.WHITE);
        namesText.setGravity(Gravity.CENTER);
        namesText.setPadding(0, topMiddlePadding, 0, 0);
        layout.addView(namesText);
        
        TextView jfdpText = new TextView(this);
        jfdpText.setText(R.string.about_at_jfdplabs);
        jfdpText.setTextColor(Color.WHITE);
        jfdpText.setGravity(Gravity.CENTER);
        jfdpText.setPadding(0, topMiddlePadding, 0, 0);
        layout.addView(jfdpText);
        
        // Definitions.SKU is fixed to SKU_NO_LINKS, so this block and the matching one below add
        // no views.
        if (Definitions.getSku() != Definitions.SKU_NO_LINKS) {
	        TextView webText = new TextView(this);
	        webText.setPadding(0, topPadding, 0, 0);
	        webText.setText(R.string.about_web);
	        webText.setTextColor(Color.WHITE);
	        webText.setGravity(Gravity.CENTER);
	        // LinkMovementMethod makes the links inside the string resource respond to taps;
	        // without it they are drawn but cannot be followed.
	        webText.setMovementMethod(LinkMovementMethod.getInstance());
	        layout.addView(webText);
        }
        
        TextView mailText = new TextView(this);
        mailText.setPadding(0, topMiddlePadding, 0, 0);
        mailText.setText(R.string.about_mail);
        mailText.setTextColor(Color.WHITE);
        mailText.setGravity(Gravity.CENTER);
        mailText.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(mailText);
        
        if (Definitions.getSku() != Definitions.SKU_NO_LINKS) {
	        TextView facebookText = new TextView(this);
	        facebookText.setPadding(0, topMiddlePadding, 0, 0);
	        facebookText.setText(R.string.about_facebook);
	        facebookText.setTextColor(Color.WHITE);
	        facebookText.setGravity(Gravity.CENTER);
	        facebookText.setMovementMethod(LinkMovementMethod.getInstance());
	        layout.addView(facebookText);
        }

		setContentView(layout);
	}
}
