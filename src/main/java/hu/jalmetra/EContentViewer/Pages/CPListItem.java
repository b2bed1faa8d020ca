/*
 * Renders a single list entry whose body is only the content's start HTML, or empty when that is
 * null.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;

public class CPListItem extends ContentPage {

    public CPListItem(int contentId, String toolbarStr) {
        super(contentId, toolbarStr);
    }

    @Override
    protected void renderBody() {
        String tmp = "";
        if (getContent().getContent_start() != null) {
            tmp = tmp + getContent().getContent_start();
        }

        setContentPart(Enums.PagePartName.ptnBody, tmp);
    }

}
