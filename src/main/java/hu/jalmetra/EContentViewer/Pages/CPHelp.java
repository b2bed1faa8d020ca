/*
 * Shows the content's start markup as the body, or an empty body when it is null or empty. The
 * title is always the fixed text Help, not anything from the content.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public class CPHelp extends ContentPage {

	public CPHelp(int ownerContentId, String lang) {
		super(ownerContentId, lang);
	}

	@Override
	protected void renderBody() {
		String tmp = "";
		if(!Toolkit.isNullOrEmpty(getContent().getContent_start())){
			tmp = getContent().getContent_start();			
		}
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}

	@Override
	protected void renderTitle() {
		setContentPart(Enums.PagePartName.ptnTitle, "Help");
	}

}
