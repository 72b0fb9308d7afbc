/*
 * Shows the moleplotter layout and adds no behaviour of its own.
 */
package com.priberia.doctormole;

import android.app.Activity;
import android.os.Bundle;

public class TouchImageViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.moleplotter);

	}
}
