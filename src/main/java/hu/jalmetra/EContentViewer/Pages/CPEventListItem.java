/*
 * An event list item page, set up entirely by the CPListItem constructor.
 */
package hu.jalmetra.EContentViewer.Pages;

public class CPEventListItem extends CPListItem {

	public CPEventListItem(int ownerContentId, String lang) {
		super(ownerContentId, lang);

	}
}
