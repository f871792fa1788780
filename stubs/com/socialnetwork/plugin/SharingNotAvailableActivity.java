// Stand-in screen for the sharing plug-ins: sign-in services are not rebuilt here, so it only
// says that sharing is not available, with a button back.
package com.socialnetwork.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SharingNotAvailableActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(this);
		message.setText("Sharing on " + getClass().getSimpleName().replace("SharingActivity", "") + " is not available here.");
		root.addView(message);
		Button back = new Button(this);
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);
		setContentView(root);
	}
}
