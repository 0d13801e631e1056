package com.ixnotec.xt9.input;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// Landscape orientation gets no special handling
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}

		TextView versionView = (TextView) findViewById(R.id.product_version);
		final String versionString = getString(R.string.version);
		final String productName = getString(R.string.product_name);
		// The version label is also used as the prefix of both core-version lines below.
		final String versionNumber = versionString + " " + getString(R.string.version_number);
		// The build number shown is the current time in seconds since epoch
		Time now = new Time();
		now.setToNow();
		final String buildNumber = getString(R.string.build) + " " + (now.toMillis(false) / 1000);

		versionView.setText(productName + ", " + versionNumber + ", " + buildNumber);

		TextView coreView = (TextView) findViewById(R.id.xt9_core_version);
		coreView.setText(versionString + " " + NativeConfigInput.getXT9CoreVersion());

		View traceInfo = findViewById(R.id.t9trace_core_version_info_frame);
		if (NativeConfigInput.isTraceBuildEnabled()) {
			traceInfo.setVisibility(View.VISIBLE);
			TextView traceView = (TextView) findViewById(R.id.t9trace_core_version);
			traceView.setText(versionString + " " + NativeConfigInput.getXT9CoreVersion());
		} else {
			// GONE rather than INVISIBLE, so the hidden frame takes no space in the layout.
			traceInfo.setVisibility(View.GONE);
		}

		TextView copyrightView = (TextView) findViewById(R.id.copyright);
		final String copyrightString = getString(R.string.copyright_landscape);

		copyrightView.setText(copyrightString);
	}
}
