/*
 * Shows one linked point on a schematic map. The constructor loads the SchematicMapLinks record
 * named by the content's link id, replaces the page content with the link's target content, and
 * resolves the link's image path. The generated positionMarker script draws a rounded thumbnail of
 * that image, at most 50 px, holding the link name. The thumbnail is placed at the link's X/Y
 * coordinates scaled by the displayed #image width over pic_width. positionMarker is called at
 * device ready, on #image resize and on window resize.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;

public class CPSchematicMapItem extends CPSchematicMap {

    private SchematicMapLinks mMaplink;
    private String mImagePath;

    public CPSchematicMapItem(int contentId, String toolbarStr) {
        super(contentId, toolbarStr);
        // getContent here still returns the content loaded for contentId by the superclass
        // constructor.
        int maplinkID = getContent().getSchematic_map_link_id();
        // The link record must exist, because the next line dereferences it.
        mMaplink = SchematicMapLinksDAO.getInstance(getContext()).selectById(maplinkID);
        // After this, getContent and getOwnerProjectID refer to the link's target content, not to
        // contentId, and toolbarStr is passed as the language just as ContentPage does.
        setContent(ContentDAO.getInstance(getContext()).selectByPriKey(mMaplink.getContentId(), toolbarStr));
        // Stays empty when the image lookup finds nothing, so the script then uses an empty
        // img_path.
        mImagePath = "";
        // The image is looked up by the link's image id together with the original contentId.
        Files image = FileDAO.getInstance(getContext()).selectByPriKey(mMaplink.getImageId(),contentId,toolbarStr);
        if(image != null ) {
            mImagePath = image.getPath();
        }
    }

    @Override
    protected void renderDeviceReadyScript() {
        StringBuilder script = new StringBuilder();
        script.append("$('#map').remove();\n");
        script.append("$(' #image').resize(function(){positionMarker();});\n");
        script.append("positionMarker();\n");
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
        super.renderDeviceReadyScript();
    }

    @Override
    protected void renderScript() {
        super.renderScript();
        StringBuilder script = new StringBuilder();
        script.append("function positionMarker(){");
        script.append("console.log('>>>> positionMarker called');");
        script.append("var ratio = $('#image').width()/pic_width;\n");
        script.append("var thumbnail_width = 50;\n");
        script.append("var thumbnail_height = 50;\n");
        script.append("var radius = 8;\n");
        script.append("var img_path = '%s';\n");
        script.append("var image = new Image();\n");
        script.append("image.src = img_path;\n");
        // Until the image has loaded, its width is not known. The function re-runs from onload and
        // returns, so the sizes below are never computed from an unloaded image.
        script.append("if(!image.complete){image.onload = positionMarker; return;}\n");
        // For example, a 200×100 image gives img_ratio 0.25, so the thumbnail is 50×25 px.
        script.append("var img_ratio = thumbnail_width/image.width;\n");
        script.append("$('#preview').remove();\n"); // delete the previous one if exist
        script.append("$(\"#map_container\").append(\"<div id='preview'>%s</div>\");\n");
        script.append("$(\"#preview\")");
        script.append(".css(\"position\",\"absolute\")");
        script.append(".css(\"background\",\"url(\"+img_path+\")\")");
        script.append(".css(\"background-position\",\"center center\")");
        script.append(".css(\"background-size\",\"cover\")");
        script.append(".css(\"background-repeat\",\"no-repeat\")");
        script.append(".css(\"max-width\",thumbnail_width + \"px\")");
        script.append(".css(\"max-height\",thumbnail_height + \"px\")");
        script.append(".css(\"width\",image.width*img_ratio + \"px\")");
        script.append(".css(\"height\",image.height*img_ratio + \"px\")");
        // The link's X/Y, which are in pic_width coordinates, are scaled by the displayed ratio,
        // which places the thumbnail's top-left corner on the point.
        script.append(".css(\"left\",%d*ratio + \"px\")");
        script.append(".css(\"top\",%d*ratio + \"px\")");
        script.append(".css(\"z-index\",9999999)");
        script.append(".css(\"-webkit-border-radius\",radius + \"px\")"); // iOS & safari
        script.append(".css(\"-moz-border-radius\",radius + \"px\")");    // Firefox
        script.append(".css(\"border-radius\",radius + \"px\")");
        // Squaring only the top-left corner leaves a sharp tip exactly at the marked point.
        script.append(".css(\"-webkit-border-top-left-radius\",\"0\")"); // iOS & safari
        script.append(".css(\"-moz-border-radius-topleft\",\"0\")");    // Firefox
        script.append(".css(\"border-top-left-radius\",\"0\")");
        script.append(".css(\"border\", \"1px solid\")");
        script.append(".fadeIn(\"fast\");\n");
        script.append("}\n");
        // Arguments fill the placeholders in order: %s path, %s name, %d X, %d Y. X and Y must be
        // integer types for %d, and any literal percent sign added to the script must be written
        // as %%.
        String scriptStr = String.format(script.toString(), mImagePath, mMaplink.getName(), mMaplink.getCoordX(), mMaplink.getCoordY());
        setContentPart(Enums.PagePartName.ptnScript, scriptStr);
    }

    @Override
    protected void renderWindowResizeScript() {
        super.renderWindowResizeScript();

        setContentPart(Enums.PagePartName.ptnWindowResizeScript, "positionMarker();");
    }
}
