/*
 * A page type whose renderContent returns null and whose body rendering does nothing; it only
 * keeps the content id it was built with.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

public class CPWalkPage extends ContentPage {
    private static final String TAG = "CPWalkPage";
    int mContentId;

    public CPWalkPage(int contentId, String lang) {
        super(contentId,lang);
        Log.d(TAG, "konstruktor");
        mContentId = contentId;
    }

    @Override
    public String renderContent() {
        return null;
    }

    @Override
    protected void renderBody() {
    }
}
