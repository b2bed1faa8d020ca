/*
 * Content page whose body is the content's start text, set only when that text is not null.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;

public class CPContent extends ContentPage {


	public CPContent(int id, String lang) {
		super(id, lang);
	}

	@Override
	protected void renderBody() {
		
		/**
		 * Hozzárendeli a szöveges tartalmat
		 */
		if(getContent().getContent_start() != null)
			setContentPart(Enums.PagePartName.ptnBody, getContent().getContent_start());
	}
}
