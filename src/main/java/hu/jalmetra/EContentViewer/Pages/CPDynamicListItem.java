/*
 * Renders the page content's start markup as the body, or an empty body when that markup is null.
 * No end markup is added.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;

public class CPDynamicListItem extends ContentPage {

	public CPDynamicListItem(int ownerContentId, String lang) {
		super(ownerContentId, lang);
			}

	@Override
	protected void renderBody() {
		String tmp = "";
		if (getContent().getContent_start() != null) {
			tmp += getContent().getContent_start();
		}	
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}

}
