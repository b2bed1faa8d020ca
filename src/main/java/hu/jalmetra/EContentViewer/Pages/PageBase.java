/*
 * Builds one HTML page as a string by filling named placeholders in the index.html asset template.
 * The constructors load the template. renderContent then calls a fixed series of overridable
 * render hooks, each storing a fragment in the pageparts map through setContentPart, and
 * buildPageContent swaps every stored fragment into its placeholder. After that the map is cleared
 * and the text is post-processed: image sources get a timestamp, empty or "#" href attributes are
 * removed, and a computed body font size replaces {body_css}. Subclasses change a page by
 * overriding the hooks; because setContentPart appends by default, a hook that calls super and
 * then sets the same part yields both fragments joined by a newline.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class PageBase {

    private static final String TAG = "PageBase";
    protected Context context = null;
    protected int id;
    protected String lang;
    /**
     * Fragments collected by the render hooks, keyed by part; filled during renderContent and
     * emptied again once they are merged into the template.
     */
    private Hashtable<Enums.PagePartName, String> pageparts = new Hashtable<Enums.PagePartName, String>();
    /**
     * Holds the raw template after reloadTemplate and is overwritten in place by renderContent, so
     * a second render without reloadTemplate works on text whose placeholders are already
     * replaced.
     */
    private String template;

    /**
     * Replaces every occurrence of each part's placeholder token with its fragment. Hashtable
     * iteration order is unspecified, so whether a token appearing inside another fragment gets
     * replaced depends on that order. Placeholders with no stored part stay in the output as
     * literal text.
     */
    private void buildPageContent() {
        for (Enums.PagePartName key : pageparts.keySet()) {
            String value = pageparts.get(key);
            if (value != null) {
                switch (key) {
                    case ptnStyleSheet:
                        template = template.replace("{stylesheet}", value);
                        break;

                    case ptnScript:
                        template = template.replace("{script}", value);
                        break;
                        
                    case ptnScriptInclude:
                        template = template.replace("{script_include}", value);
                        break;
                        
                    case ptnDeviceReadyScript:
                        template = template.replace("{script_deviceready}", value);
                        break;
                        
                    case ptnOrientationScript:
                        template = template.replace("{script_orientation}", value);
                        break;
                        
                    case ptnWindowResizeScript:
                        template = template.replace("{script_resize}", value);
                        break;
                        
                    case ptnBodyLoadScript:
                        template = template.replace("{script_bodyload}", value);
                        break;
                        
                    case ptnCssResizeScript:
                        template = template.replace("{css_resize}", value);
                        break;

                    case ptnStyle:
                        template = template.replace("{style}", value);
                        break;

                    case ptnTitle:
                        template = template.replace("{title}", value);
                        break;

                    case ptnBody:
                        template = template.replace("{body}", value);
                        break;
                    
                    case ptnInitialScale:
                        template = template.replace("{scale_init}", value);
                        break;
                        
                    case ptnMaxScale:
                        template = template.replace("{scale_max}", value);
                        break;
                        
                    case ptnScaleEnabled:
                        template = template.replace("{scale_enabled}", value);
                        break;
                    
                    case ptnTargetDensity:
                        template = template.replace("{target_density}", value);
                        break;
                    
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the cached context, falling back to the application context from ApplicationContext
     * if none is set yet; reloadTemplate reads the assets through it.
     */
    public Context getContext() {
        if (context == null) {
            context = ApplicationContext.getAppContext();
        }
        return context;
    }

    public int getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Base pages report project 0.
     */
    public int getOwnerProjectID() {
        return 0;
    }

    /**
     * The default body is empty; subclasses override this to supply the {body} fragment.
     */
    protected void renderBody() {
        setContentPart(Enums.PagePartName.ptnBody, "");
    }

    /**
     * Runs all hooks first so buildPageContent sees every part in a single pass.
     */
    public String renderContent() {
        
        renderTitle();
        renderScriptInclude();
        renderScript();
        renderDeviceReadyScript();
        renderOrientationScript();
        renderWindowResizeScript();
        renderStyleSheet();
        renderStyle();
        renderBody();
        renderScale();
        renderDensity();
        renderCssResizeScript();
        renderBodyLoadScript();

        // Guards the replace calls below against a template that was never loaded.
        if (template == null) {
            template = "";
        }

        buildPageContent();
        // Clearing makes the next render start from empty parts, so appended fragments do not pile
        // up across renders.
        pageparts.clear();
        
        // append a timestamp to image sources so the WebView does not serve cached images
        String pattern = "<img src=\"(.*?)\"";
        // The lazy group stops at the first closing quote, so <img src="a.png" becomes <img
        // src="a.png?{date}"; the backslashes make the replacement insert the literal {date}
        // token.
        template = template.replaceAll(pattern, "<img src=\"$1?\\{date\\}\"");
        // Runs after buildPageContent, so {date} tokens brought in by fragments, such as the
        // stylesheet link from renderScriptInclude, get the same millisecond value as the image
        // sources.
        template = template.replaceAll("\\{date\\}", Long.toString(System.currentTimeMillis()));
        
        // Removes only the attribute text, leaving the enclosing tag in place.
        template = template.replace("href=\"#\"", "");
        template = template.replace("href=\"\"", "");
        
        Log.d(TAG, "renderContent:\n" + template);
        
        int pageBasedBodyFontSize = 16;
        // Scales the 16 px base by device density and by the app font setting divided by 100; the
        // int cast truncates, e.g. 16 × 1.5 × 110 / 100 = 26.4 gives 26.
        int appBasedBodyFontSize = (int) (pageBasedBodyFontSize * ApplicationContext.getInstance().getDeviceDensity() * ApplicationContext.getInstance().getFontSize()/100.0F);
                
        Log.d(TAG, "font size: " + appBasedBodyFontSize);
        
        
        String bodyCss = "font-size: " + appBasedBodyFontSize + "px";
        // The {body_css} token is filled here rather than in buildPageContent, since no part name
        // maps to it.
        template = template.replace("{body_css}", bodyCss);
        
        // In debug mode the final HTML is also written to temp/template.html on external storage;
        // an IOException is only printed, and the page is still returned.
        if (ApplicationContext.isDebugMode()) {
            String outStr = new String(Environment.getExternalStorageDirectory()
                    + File.separator + "temp" + File.separator + "template.html");

            try {
                BufferedWriter out = new BufferedWriter(new FileWriter(outStr));
                out.write(template);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return template;
    }

    /**
     * With built-in zoom on, adds a device-pixel-ratio stylesheet link whose {date} token gets a
     * timestamp later in renderContent; otherwise the part is empty.
     */
    protected void renderScriptInclude() {
        if (ApplicationContext.useBuiltInZoom()) {
            setContentPart(Enums.PagePartName.ptnScriptInclude,
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"js/device-pixel-ratio.css?{date}\" />"
            );
        }
        else {
            setContentPart(Enums.PagePartName.ptnScriptInclude, "");
        }
    }
    
    /**
     * Without built-in zoom, sets fixed CSS that picks a body font size by exact device pixel
     * ratio (0.75, 1.0, 1.5, 2.0) or by a ratio of 2.5 or more, separately for portrait and
     * landscape, with 16 px when no query matches. With built-in zoom the {css_resize} part is
     * empty. Being private, this hook cannot be replaced by subclasses.
     */
    private void renderCssResizeScript() {
        if (!ApplicationContext.useBuiltInZoom()) {
                    setContentPart(Enums.PagePartName.ptnCssResizeScript,
                        "body {font-size: 16px;}"
                            + "/* PORTRAIT */"
                            + "@media screen and (-webkit-device-pixel-ratio: 0.75) and (orientation: portrait) {"
                            + "    body {font-size: 12px;}"
                            + "}"
                            + "@media screen and (-webkit-device-pixel-ratio: 1.0) and (orientation: portrait)"
                            + "{ /*desktop browsers*/"
                            + "    body {font-size: 16px;}"
                            + "}"
                            + "@media screen and (-webkit-device-pixel-ratio: 1.5) and (orientation: portrait)"
                            + "{ /*e.g. Google Nexus S (Samsung Galaxy S)*/"
                            + "    body {font-size: 24px;}"
                            + "}"
                            + "@media screen and (-webkit-device-pixel-ratio: 2.0) and (orientation: portrait)"
                            + "{ /*e.g. iPad*/"
                            + "    body {font-size: 28px;}"
                            + "}"
                            + "@media screen and (-webkit-min-device-pixel-ratio: 2.5) and (orientation: portrait)"
                            + "{ /*e.g. xx-hdpi devices*/"
                            + "    body {font-size: 50px;}"
                            + "}"
                            + "/* LANDSCAPE = PORTRAIT + 4 */"
                            + "@media screen and (-webkit-device-pixel-ratio: 0.75) and (orientation: landscape) {"
                            + "    body {font-size: 16px;}"
                            + "}"
                            + "@media screen and (-webkit-device-pixel-ratio: 1.0) and (orientation: landscape)"
                            + "{"
                            + "    body {font-size: 20px;}"
                            + "}"
                            + "@media screen and (-webkit-device-pixel-ratio: 1.5) and (orientation: landscape)"
                            + "{"
                            + "    body {font-size: 28px;}"
                            + "}"
                            + "@media screen and (-webkit-device-pixel-ratio: 2.0) and (orientation: landscape)"
                            + "{" 
                            + "    body {font-size: 32px;}" 
                            + "}"
                            + "@media screen and (-webkit-min-device-pixel-ratio: 2.5) and (orientation: landscape)"
                            + "{" 
                            + "    body {font-size: 58px;}"
                            + "}"
                    );
                }
                else {
                    setContentPart(Enums.PagePartName.ptnCssResizeScript, "");
                }
    }

    /**
     * Stores ",target-densityDpi=device-dpi", leading comma included, for {target_density} in both
     * zoom modes.
     */
    private void renderDensity() {
        if (!ApplicationContext.useBuiltInZoom()) {
                    setContentPart(Enums.PagePartName.ptnTargetDensity, ",target-densityDpi=device-dpi");
                }
                else {
                    setContentPart(Enums.PagePartName.ptnTargetDensity, ",target-densityDpi=device-dpi");
                }
    }
    
    protected void renderDeviceReadyScript() {
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, "");
    }
    
    protected void renderBodyLoadScript() {
        setContentPart(Enums.PagePartName.ptnBodyLoadScript, "");
    }

    protected void renderOrientationScript() {
        setContentPart(Enums.PagePartName.ptnOrientationScript, "");
    }

    /**
     * The initial scale is the reciprocal of the display density, e.g. density 2.0 gives "0.5" and
     * 1.5 gives "0.6666667"; the maximum scale is fixed at 1.0 and scaling is set to "no".
     */
    protected void renderScale() {
        DisplayMetrics dm = ApplicationContext.getAppContext().getResources().getDisplayMetrics();
        float density = dm.density;
        setContentPart(Enums.PagePartName.ptnInitialScale, Float.toString(1 / density));
        setContentPart(Enums.PagePartName.ptnMaxScale, "1.0");
        setContentPart(Enums.PagePartName.ptnScaleEnabled, "no");
    }

    protected void renderStyle() {
        setContentPart(Enums.PagePartName.ptnStyle, "");
    }

    protected void renderStyleSheet() {
        setContentPart(Enums.PagePartName.ptnStyleSheet, "");
    }

    protected void renderScript() {
        if (ApplicationContext.useBuiltInZoom()) {
            setContentPart(Enums.PagePartName.ptnScript, "");
        }
        else {
            setContentPart(Enums.PagePartName.ptnScript,
                "" 
                );
        }
    }

    protected void renderTitle() {
        setContentPart(Enums.PagePartName.ptnTitle, "");
    }

    protected void renderWindowResizeScript() {
        setContentPart(Enums.PagePartName.ptnWindowResizeScript, "");
    }

    /**
     * Takes the application context and loads the template, so every page starts with its own
     * fresh copy of index.html.
     */
    public PageBase() {
        context = ApplicationContext.getAppContext();
        reloadTemplate();
    }

    /**
     * A null lang is replaced with ApplicationContext.getContentLang().
     */
    public PageBase(int id, String lang) {
        this();
        this.id = id;
        this.lang = lang;
        if (this.lang == null) {
            this.lang = ApplicationContext.getContentLang();
        }
    }

    /**
     * The first value for a part is stored as given; later values either replace it or, with
     * append, are joined after a newline. For example, storing "" and then "Projects" for the
     * title with append yields "\nProjects". Hashtable rejects null values, so null data throws
     * NullPointerException when it is the first value for a part or when append is false.
     */
    protected final void setContentPart(Enums.PagePartName type, String data, boolean append) {

        if (pageparts.get(type) == null) {
            pageparts.put(type, data);
        }
        else {
            String value = data;
            if (append) {
                value = pageparts.get(type);
                value = value + "\n" + data;
            }
            pageparts.put(type, value);
        }
    }

    /**
     * Public shortcut that always appends, which is why a hook that calls super keeps the base
     * fragment too.
     */
    public final void setContentPart(Enums.PagePartName type, String data) {
        this.setContentPart(type, data, true);
    }

    /**
     * Returns the fragment stored so far for a part, or null when there is none; parts exist only
     * between the hooks and the clear in renderContent.
     */
    protected final String getContentPart(Enums.PagePartName type) {

        return pageparts.get(type) == null ? null : pageparts.get(type);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Reads index.html from the app assets into template. Any failure is logged and leaves an
     * empty template, in which case renderContent returns an empty string.
     */
    public final void reloadTemplate() {
        try {
            InputStream isLocalHtmlInputStream = getContext().getAssets().open("index.html");
            template = Toolkit.toString(isLocalHtmlInputStream);
        }
        catch (Exception ex) {
            Log.e(TAG, "Error in reloadTemplate: " + ex.toString());
            ex.printStackTrace();
            template = "";
        }
    }
    
}
