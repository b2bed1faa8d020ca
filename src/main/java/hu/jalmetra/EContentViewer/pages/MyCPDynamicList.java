package hu.jalmetra.EContentViewer.pages;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.dao.MyContentToContentDAO;
import hu.jalmetra.EContentViewer.db.Bean.Content;

import java.util.ArrayList;

/**
 * Dinamikus lista, amely a rendezési, kedvenc és értékelés gombok állapotát
 * is beállítja.
 *
 */
public class MyCPDynamicList extends CPDynamicList
{
    /**
     * HIDE is not used by this class.
     */
    public final static String HIDE = "";
    
    /**
     * Each ON/OFF pair is swapped with String.replace, so the OFF text must appear in the markup,
     * and every occurrence of it is switched.
     */
    public final static String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public final static String KEDVENC_OFF = "kedvencek-gomb";

    public final static String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public final static String ERTEKELES_OFF = "ertekeles-gomb";


    public final static String ABC_ON = "sorrend_gomb_aktiv";
    public final static String ABC_OFF = "sorrend_gomb";

    public static final String NEAR_ON = "kozelben_gomb_aktiv";
    public static final String NEAR_OFF = "kozelben_gomb";
    
    /**
     * A megjelenített listaelemek legnagyobb száma.
     * Beolvasáskor mindig beolvassa az összeset, csak itt korlátozza a
     * számot.
     * The scroll script's first LIST.collectItems(10) asks for items from 10 + CPDynamicList's
     * maxNum (10) on, so the page starts with 20.
     */
    int maxNum = 20;

    /**
     * A lista rendezési azonosítója
     */
    int contentOrderingId;


    /**
     * Példányosítja az osztályt.
     *
     * @param id - A szülő oldal identitásértéke
     * @param lang - A szülő oldal nyelve
     */
    public MyCPDynamicList(int id, String lang)
    {
        super(id, lang);
    }


    public MyCPDynamicList(int id, String lang, ArrayList<Content> listItems, int contentOrderingId)
    {
        super(id, lang);
        this.listItems = listItems;
        this.contentOrderingId = contentOrderingId;
    }


    @Override
    protected void renderBody()
    {
        String tmp = "";

        String pageStart = getContent().getContent_start();

        // Without start markup the header and its ordering buttons are left out entirely.
        if (pageStart != null)
        {
            // Tartalmak rendezési azonosítói
            int latnivalokAbcOrdering = MyApplicationContext.getLatnivalokAlapRendezes(lang);
            int esemenyekTimeOrdering = MyApplicationContext.getEsemenyekAlapRendezes(lang);

            // Ábécé rendezés sorrendje az esemény oldalakon
            int esemenyekAbcOrdering = 0;
            // The event ABC ordering is the first ordering id of the event list that differs from
            // the date ordering. If there is none it stays 0, so an ordering id of 0 then counts
            // as ABC.
            ArrayList<Integer> esemenyekOrderings = MyContentToContentDAO.getInstance(ApplicationContext.getAppContext()).selectOrderingIds(MyApplicationContext.getEventListId(lang), lang);
            for (int i = 0; i < esemenyekOrderings.size(); i++)
            {
                int ordering = esemenyekOrderings.get(i);
                if (ordering != esemenyekTimeOrdering)
                {
                    esemenyekAbcOrdering = ordering;
                    break;
                }
            }

            // Ábécé szerinti rendezés
            if (contentOrderingId == latnivalokAbcOrdering || contentOrderingId == esemenyekAbcOrdering)
            {
                // ABC is checked before the date and near branches, so an id that matches several
                // of them activates only the ABC button.
                pageStart = pageStart.replace(ABC_OFF, ABC_ON);
            }
            //  Dátum szerinti rendezés
            else if (contentOrderingId == esemenyekTimeOrdering)
            {
                // Date ordering switches varosok-gomb to its active form.
                pageStart = pageStart.replace("varosok-gomb", "varosok-gomb_aktiv");
            }
            // Közeli gomb aktiválása
            else if (contentOrderingId == ContentViewActivity.GPS_ORDERING_ID || contentOrderingId == MyContentViewActivity.ORDERING_TO_POSITION
                        || contentOrderingId == MyContentViewActivity.ORDERING_TO_PLACE)
            {
                // Any of these three fixed ordering ids activates the near button.
                pageStart = pageStart.replace(NEAR_OFF, NEAR_ON);
            }

            tmp += pageStart;
        }

        /**
         * A listaelemek adott elemszámig történő levágása.
         * Beolvasáskor mindig beolvassa az összeset, csak itt korlátozza a
         * számot.
         */
        if (listItems.size() < maxNum)
        {
            // maxNum is a field, so the lowered value stays for later renders. For example, 9
            // items set maxNum to 9.
            maxNum = listItems.size();
        }

        // Kedvenc elemek beállítása
        ArrayList<Integer> favoriteListItems = MyPreferences.getFavouriteListItems(context, lang);

        // Értékelt elemek beállítása
        ArrayList<Integer> ratedListItems = MyPreferences.getRatedListItems(context, lang);

        // Every item's markup is modified, but only items at an index below maxNum are appended.
        // An item without start markup still uses up one of those positions.
        for (int i = 0; i < listItems.size(); i++)
        {
            Content ct = listItems.get(i);

            String contentStart = ct.getContent_start();

            if (contentStart != null)
            {
                // Kedvenc elem
                if (favoriteListItems.contains(ct.getId()))
                {
                    contentStart = contentStart.replace(KEDVENC_OFF, KEDVENC_ON);
                }

                // Értékelt elem
                if (ratedListItems.contains(ct.getId()))
                {
                    contentStart = contentStart.replace(ERTEKELES_OFF, ERTEKELES_ON);
                }


                if (i < maxNum)
                {
                    tmp += contentStart;
                }
            }
        }

        if (getContent().getContent_end() != null)
        {
            tmp += getContent().getContent_end();
        }

        setContentPart(Enums.PagePartName.ptnBody, tmp);
    }
}
