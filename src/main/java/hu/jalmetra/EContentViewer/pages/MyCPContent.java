/*
 * Renders a descriptive content page whose body is the stored start markup with its favourite and
 * rating buttons adjusted. Both buttons get ids, and each switches to its active class when
 * preferences mark this page as favourite or rated.
 */
package hu.jalmetra.EContentViewer.pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;

/**
 * Extension of the {@link CPContent} class.
 */
public class MyCPContent extends CPContent
{
	//region Constants
	public final static String ERTEKELES_ON = "ertekeles-gomb_aktiv";
	public final static String ERTEKELES_OFF = "ertekeles-gomb";
	public final static String KEDVENC_ON = "kedvencek-gomb_aktiv";
	public final static String KEDVENC_OFF = "kedvencek-gomb";
	public final static String HIDE = "";
	//endregion Constants

	public MyCPContent( int id, String lang )
	{
		super( id, lang );
	}

	/**
	 * Saját eljárás a leíró tartalomlap kialakítására.
	 */
	@Override
	protected void renderBody()
	{
		String contentStart = getContent().getContent_start();
		// A null start markup leaves the body part unset.
		if (contentStart != null) {

			contentStart = contentStart.replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
			contentStart = contentStart.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");

			// The replacement hits every occurrence of kedvencek-gomb, so any other element with
			// that class name also becomes active.
			if (MyPreferences.isFavouritePage(context, id))
				contentStart = contentStart.replace("kedvencek-gomb", KEDVENC_ON);

			if (MyPreferences.isRatedPage(context, id))
				contentStart = contentStart.replace("ertekeles-gomb", ERTEKELES_ON);
			else {
				ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoryGroupByContentId(id);
			}

			setContentPart(Enums.PagePartName.ptnBody, contentStart);

		}

	}
}
