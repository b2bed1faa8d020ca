/*
 * Base class for content-backed pages. The constructor loads the Content row for the id and the
 * given language string, and subclasses read it through getContent. The stylesheet part links
 * swipe.css and the project template's style.css, each with a current-time query that forces a
 * fresh fetch. If building that part throws, for example because no content was found, the part is
 * set empty. getOwnerProjectID returns 0 when content is null.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

public class ContentPage extends PageBase {
    private Content content;

    public ContentPage(int contentId, String toolbarStr) {
        super(contentId,toolbarStr);
        content = ContentDAO.getInstance(getContext()).selectByPriKey(contentId,toolbarStr);
    }
    public Content getContent() {
        return content;
    }
    @Override
    public int getOwnerProjectID() {
        return content == null ? 0 : content.getProjectId();
    }
    @Override
    protected void renderStyleSheet() {
        String tmp = "";
        try {
            tmp = tmp + String.format("\n<link rel=\"stylesheet\" "
                    + "type=\"text/css\" href=\"js/swipe.css?%d\" />", Long.valueOf(System.currentTimeMillis()));
            // The URL is built from the project id and template id, e.g.
            // "3/templates/7/style.css?<millis>".
            tmp = tmp + String.format("<link rel=\"stylesheet\" "
                    + "type=\"text/css\" href=\"%d/templates/%d/style.css?%d\" />"
                    , content.getProjectId(),content.getTemplate_id(), Long.valueOf(System.currentTimeMillis()));
        } catch (Exception ex) {
            ex.printStackTrace();
            tmp = "";
        }
        setContentPart(Enums.PagePartName.ptnStyleSheet, tmp);
    }

    @Override
    protected void renderTitle() {
        super.renderTitle();
        setContentPart(Enums.PagePartName.ptnTitle, "ContentPage");
    }
    /**
     * Lets a subclass replace the loaded content after construction, as CPSchematicMapItem does.
     */
    protected void setContent(Content content) {
        this.content = content;
    }
}
