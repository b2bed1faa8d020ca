package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.util.Log;

import com.ximpleware.VTDNav;

/* > projektfüggő változat */
public class MyContentParser extends ContentParser {

	private static final String TAG = "MyContentParser";
	
    /**
     * An existing parser that is not a MyContentParser is replaced, so the project-specific parser
     * wins even if the base one was created first; an existing MyContentParser is kept.
     */
    public static void initInstance(Context ctx) {
        if (ContentParser.instance == null) {
        	ContentParser.instance = new MyContentParser(ctx);
        } else {
    		if (!(ContentParser.instance instanceof MyContentParser)) {
    			ContentParser.instance = null;
    			ContentParser.instance = new MyContentParser(ctx);
    		}
        }
    }

    public MyContentParser(Context ctx) {
		super(ctx);
        Log.d(TAG, ">>> constructor called...");
    }
	
	@Override
	public void parseContent(VTDNav rootElement, int projectId) {
		super.parseContent(rootElement, projectId);
        Log.d(TAG, ">>> parseContent called...");
	}
}
