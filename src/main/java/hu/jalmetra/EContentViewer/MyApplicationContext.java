package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.db.Bean.Project;

/* > projektfüggő változat */
public class MyApplicationContext extends ApplicationContext {

	@Override
	protected void initComponents() {
		MyContentParser.initInstance(this);
	}

	public static void showLittleMessage(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	public static int getEventPageId(String lang) {
		Project p = getDefaultProject(lang);
		return p == null ? 0 : p.getEvent_page();
	}

	public static int getEventListId(String lang) {
		return getEventListPageId(lang);
	}

	public static int getHelpPage(String lang) {
		Project p = getDefaultProject(lang);
		return p == null ? 0 : p.getHelp_page();
	}
}
