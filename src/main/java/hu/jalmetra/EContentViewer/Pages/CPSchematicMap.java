/*
 * Renders an image-map page whose body is the content's start HTML. Its script defines fixMap,
 * which rescales each area element's coords from pic_width to the displayed width of #image.
 * fixMap runs once the image has loaded at device ready, and again on orientation change and
 * window resize. The constructor stores this content id in SharedContext under "schematicMapId".
 * Zoom ranges from scale 1.0 to 4.0.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public class CPSchematicMap extends ContentPage {
    public CPSchematicMap(int contentId, String toolbarStr) {
        super(contentId, toolbarStr);
        // Pushed on every construction, including through CPSchematicMapItem, which passes its own
        // content id.
        SharedContext.pushValue("schematicMapId",contentId);
    }

    @Override
    protected void renderTitle() {
        setContentPart(Enums.PagePartName.ptnTitle, "CPSchematicMap");
    }

    @Override
    protected void renderBody() {
        String tmp = "";
        if(!Toolkit.isNullOrEmpty(getContent().getContent_start()))
            tmp = tmp + getContent().getContent_start();

        setContentPart(Enums.PagePartName.ptnBody, tmp);
    }

    @Override
    protected void renderDeviceReadyScript() {
        StringBuilder scriptBuilder = new StringBuilder();

        scriptBuilder.append("var imgPath = $(\"#image\").attr(\"src\");");
        scriptBuilder.append("var now = new Date();");
        // The load handler is bound before src changes so that the reload below cannot fire before
        // fixMap is attached.
        scriptBuilder.append("$(\"#image\").load(function(){ fixMap(); });");
        // The timestamp query makes the URL new on each page load, so the image is fetched again
        // and the load event fires even for a cached image.
        scriptBuilder.append("$(\"#image\").attr(\"src\", imgPath+'?'+ now.getTime()).load();");

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, scriptBuilder.toString());
    }

    @Override
    protected void renderOrientationScript() {
        super.renderOrientationScript();
        setContentPart(Enums.PagePartName.ptnOrientationScript, "fixMap();");
    }

    @Override
    protected void renderScale() {
        setContentPart(Enums.PagePartName.ptnInitialScale, "1.0");
        setContentPart(Enums.PagePartName.ptnMaxScale, "4.0");
        setContentPart(Enums.PagePartName.ptnScaleEnabled, "yes");
    }

    @Override
    protected void renderScript() {
        super.renderScript();
        StringBuilder scriptBuilder = new StringBuilder();
        scriptBuilder.append("function fixMap(){");
        scriptBuilder.append(" console.log('>>>>>>>> fixMap called');");
        scriptBuilder.append(" $('area').each(function(index){");

        // Save the original coords attribute once, restore it on later calls
        scriptBuilder.append("    if($(this).attr('coords_saved')) {");
        // Restoring first stops scaling from compounding: each call scales the saved original
        // values, never the previous result.
        scriptBuilder.append(" \t\t$(this).attr('coords', $(this).attr('coords_saved'));");
        scriptBuilder.append(" \t  } else {");
        scriptBuilder.append("      $(this).attr('coords_saved', $(this).attr('coords'));");
        scriptBuilder.append("    }");

        scriptBuilder.append("    coords = $(this).attr('coords').split(',');");
        scriptBuilder.append("    for(var i=0; i<coords.length; i++){");
        // For example, coords "10,20,30,40" on an image shown 400 px wide with pic_width 800
        // become "5,10,15,20".
        scriptBuilder.append("        coords[i] = coords[i] * $(\"#image\").width()/pic_width;");
        scriptBuilder.append("    }");
        // An area with two or fewer numbers cannot form a shape, so its coords are blanked.
        scriptBuilder.append("    if(coords.length > 2){");
        scriptBuilder.append("        $(this).attr('coords', coords.join(','));");
        scriptBuilder.append("    }else{");
        scriptBuilder.append("        $(this).attr('coords','');"); // Disable the area
        scriptBuilder.append("    }");
        scriptBuilder.append(" });");
        scriptBuilder.append("}");
        setContentPart(Enums.PagePartName.ptnScript, scriptBuilder.toString());
    }

    @Override
    protected void renderWindowResizeScript() {
        setContentPart(Enums.PagePartName.ptnWindowResizeScript, "fixMap();");
    }
}
