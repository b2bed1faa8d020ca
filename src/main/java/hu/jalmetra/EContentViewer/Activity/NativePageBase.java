/*
 * Base activity for native screens. onCreate locks portrait, drops the title bar, reads the "lang"
 * extra and builds a TypeFaceHandler. setContentView nests the subclass layout inside a shared
 * header whose header image finishes the activity. The options menu is turned off.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.TypeFaceHandler;

public class NativePageBase extends Activity {

	View content;
	String lang;
	LinearLayout layout;
	TypeFaceHandler tfh;
	ImageView btnMenu, ivTitle;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Window features must be requested before any content is set, so subclasses need to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		lang = getIntent().getStringExtra("lang");
		tfh = new TypeFaceHandler(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning false here and in onPrepareOptionsMenu keeps the options menu from showing.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return false;
	}

	// wraps the given layout into the common header layout
	@Override
	public void setContentView(final int layoutResID) {

		super.setContentView(R.layout.header);
		((ImageView) findViewById(R.id.iv_menu)).setVisibility(View.GONE);
		ImageView ivHeader = ((ImageView) findViewById(R.id.iv_header));
		ivHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		layout = ((LinearLayout) findViewById(R.id.layout));
		ViewGroup content = (ViewGroup) getLayoutInflater().inflate(layoutResID,
				null);
		content.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(content);
	}

	/**
	 * Needs setContentView to have run first, since layout is only assigned there; the view is
	 * stretched to fill and added after any existing children.
	 */
	public void setLayout(final View v) {
		content = v;
		content.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(content);
	}

}
