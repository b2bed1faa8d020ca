/*
 * Adds nothing to PageFactory and only passes the context to its constructor.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;

import hu.jalmetra.EContentViewer.Pages.PageFactory;

/* > projektfüggő változat */
public class MyPageFactory extends PageFactory {

	public MyPageFactory(Context context) {
		super(context);
	}

}
