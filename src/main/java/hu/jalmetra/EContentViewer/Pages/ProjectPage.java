/*
 * Renders a page listing projects: each project's start-page content, fetched in the page
 * language, becomes a list item. Each project with such content also contributes a stylesheet link
 * from its template folder. Projects are loaded once in the constructor, while content records are
 * fetched again in both hooks on every render.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

public class ProjectPage extends PageBase {

    ArrayList<Project> mProjects = null;
    
    public ProjectPage(int id, String lang) {
        super(id, lang);

        // Loaded after super returns; the base constructor only reads the template, so no render
        // hook runs before this list exists.
        mProjects = ProjectDAO.getInstance(getContext()).selectAllByLang(lang);
    }

    @Override
    public int getOwnerProjectID() {
        return 0;
    }

    @Override
    protected void renderBody() {
        // Projects with no start-page content or with empty start text are skipped; when none
        // remain, the body is just <ul></ul>.
        String tmp = "<ul>";
        for (Project project : mProjects) {
            
            Content content = ContentDAO.getInstance(getContext()).selectByPriKey(project.getStart_page(), getLang());     
            if (content != null && !Toolkit.isNullOrEmpty(content.getContent_start())) {
                tmp = tmp + String.format("<li>%s</li>", content.getContent_start());
            }
            
        }
        tmp += "</ul>";
        setContentPart(Enums.PagePartName.ptnBody, tmp);
    }

    @Override
    protected void renderStyleSheet() {
        super.renderStyleSheet();
        // Super has already stored "", so the appended links follow a newline. Each link points to
        // projectId/templates/templateId/style.css, with the current millisecond time as the query
        // string.
        String tmp = "";
        for (Project project : mProjects) {
            
            Content content = ContentDAO.getInstance(getContext()).selectByPriKey(project.getStart_page(), getLang());
            if (content == null) {
                continue;
            }
            tmp += String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%d/templates/%d/style.css?%s\" />",
                    project.getId(),
                    content.getTemplate_id(),
                    System.currentTimeMillis()
               );
        }
        setContentPart(Enums.PagePartName.ptnStyleSheet, tmp);
    }

    @Override
    protected void renderTitle() {
        // Because setContentPart appends, the title part ends up as "\nProjects".
        super.renderTitle();
        setContentPart(Enums.PagePartName.ptnTitle, "Projects");
    }
}
