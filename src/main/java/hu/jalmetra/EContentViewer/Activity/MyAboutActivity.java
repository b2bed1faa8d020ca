/*
 * Shows the About screen. It updates the language, registers itself as the active activity, loads
 * the layout and applies the Roboto Light typeface to four text views. It then fills in the app
 * version from the package info and the build year from BuildDate.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.BuildDate;

//az About oldalát tartalmazó activity
public class MyAboutActivity extends Activity {
		TypeFaceHandler tfh;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        getIntent().getStringExtra("lang");
	        tfh = new TypeFaceHandler(this);
	        
	    	ApplicationContext.updateLanguage(); 
	    	ApplicationContext.getInstance().setActiveActivity(this);
	    	
	        setContentView(R.layout.ml_about);
	        
	        // These two view ids come from the library's R class, while the other views use the
	        // app's own R class.
	        TextView tvDeveloped = (TextView)findViewById(hu.jalmetra.EContentViewerLib.R.id.textView4);
	        tvDeveloped.setTypeface(tfh.getRobotoLight());
	        TextView tvRights = (TextView)findViewById(hu.jalmetra.EContentViewerLib.R.id.textView1);
	        tvRights.setTypeface(tfh.getRobotoLight());
	        
	        try {
	            // Flags of 0 are enough for versionName. If the lookup throws, the version and
	            // year labels keep their layout defaults.
	            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);

	            String version = pInfo.versionName;
	            
	            // show version and year of the apk build
	            TextView lblVer = (TextView)findViewById(R.id.lblVersion);
	            lblVer.setText(getString(R.string.lbl_app_version) +
	            		": " + version);
	            lblVer.setTypeface(tfh.getRobotoLight());
	            TextView lblYear = (TextView)findViewById(R.id.about_year);
	            // The "yyyy." pattern prints only the build year followed by a dot, for example
	            // "2021.".
	            lblYear.setText(DateFormat.format("yyyy.", BuildDate.get(getApplicationContext())));
	            lblYear.setTypeface(tfh.getRobotoLight());
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }

	    }
}
