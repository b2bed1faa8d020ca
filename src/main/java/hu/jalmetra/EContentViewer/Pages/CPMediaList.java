/*
 * Renders exactly like CPList; it adds no behaviour of its own.
 */
package hu.jalmetra.EContentViewer.Pages;

public class CPMediaList extends CPList {
    public CPMediaList(int contentId, String toolbarStr) {
        super(contentId, toolbarStr);
    }
}
