/*
 * A schematic map page with fixed scale settings: initial scale 1.0, maximum scale 4.0, and
 * scale-enabled set to no.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;

public class CPHotSpot extends CPSchematicMap{
	public CPHotSpot(int id, String lang) {
		super(id, lang);
	}
	
	@Override
	protected void renderScale() {
		setContentPart(Enums.PagePartName.ptnInitialScale, "1.0");		
		setContentPart(Enums.PagePartName.ptnMaxScale, "4.0");
		setContentPart(Enums.PagePartName.ptnScaleEnabled, "no");	
	}
}
