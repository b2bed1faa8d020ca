/*
 * Builds a body that links to the other projects. It joins the page's start HTML, the start-page
 * HTML of every project except the default one, and the page's end HTML. Each project and its
 * start page are loaded in the page language. A missing project, a missing start page, or a start
 * page whose start HTML is null or empty contributes nothing.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

public class CPProjectList extends ContentPage {
    public CPProjectList(int contentId, String toolbarStr) {
        super(contentId, toolbarStr);
    }

    @Override
    protected void renderBody() {
        String tmp = "";
        if(!Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            tmp = tmp + getContent().getContent_start();
        }

        // Get project ids
        int projectID = ProjectDAO.getInstance(getContext()).getDefaultProject();
        ArrayList<Integer> projectIDs = ProjectDAO.getInstance(getContext()).selectAllID();
        for (Integer pid : projectIDs) {
            Project project = ProjectDAO.getInstance(getContext()).selectByPriKey(pid, getLang());
            // The default project is skipped by comparing its id, so only the other projects are
            // listed.
            if(project != null && project.getId() != projectID) {
                // The project's start_page id selects the content whose start HTML stands for that
                // project in the list.
                Content child = ContentDAO.getInstance(getContext()).selectByPriKey(project.getStart_page(), getLang());
                if(child != null && !Toolkit.isNullOrEmpty(child.getContent_start()))
                    tmp = tmp + child.getContent_start();
            }
        }

        if(!Toolkit.isNullOrEmpty(getContent().getContent_end()))
            tmp = tmp + getContent().getContent_end();
        setContentPart(Enums.PagePartName.ptnBody, tmp);
    }
}
