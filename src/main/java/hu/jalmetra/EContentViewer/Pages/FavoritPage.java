/*
 * Builds a favourites page from the page's start HTML, the favourite-item content for each
 * favourite of the page's project, and the page's end HTML.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FavouriteDAO;

import java.util.ArrayList;

public class FavoritPage extends ContentPage {
    /**
     * Field initializers run after the superclass constructor, so getContent is already set here.
     * The favourites are fetched once per page instance.
     */
    ArrayList<Favourite> mFavorites = FavouriteDAO.getInstance(getContext()).selectByProjectId(getContent().getProjectId());
    public FavoritPage(int contentId, String toolbarStr) {
        super(contentId, toolbarStr);
    }
    @Override
    protected void renderBody() {
        String tmp = getContent().getContent_start();

        for (Favourite favorit:mFavorites) {
            Content content = ContentDAO.getInstance(getContext()).selectByPriKey(favorit.getContent_id(),getLang());
            if (content!=null) {
                // The favourite points at a content row, and that row's favorite item id selects
                // the content actually shown. A missing row at either step, or empty start HTML,
                // adds nothing.
                Content item = ContentDAO.getInstance(getContext()).selectByPriKey(content.getFavoriteItemId(), getLang());
                if (item != null && !Toolkit.isNullOrEmpty(item.getContent_start())) {
                    tmp = tmp + item.getContent_start();
                }
            }
        }

        tmp = tmp + getContent().getContent_end();
        setContentPart(Enums.PagePartName.ptnBody, tmp);
    }

    @Override
    protected void renderTitle() {
        setContentPart(Enums.PagePartName.ptnTitle, "Favorites");
    }
}
