package hu.jalmetra.EContentViewer.Util;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;

import java.util.ArrayList;

/**
 * Turns XML replies of the content server into beans, read with VTD-XML and XMLHelper like the
 * other replies in Conn and ContentParser.
 */
public class MessageParser {

	/**
	 * Reads the checkProjectsUpdate reply, one entry per /response/projects/project:
	 * <project id="12"><name>..</name><version>7</version><client_version>6</client_version>
	 * <weight>1</weight><size>2048</size><updateable>1</updateable><max_framework>3</max_framework>
	 * <update_messages><message lang="hu">..</message></update_messages></project>.
	 * Missing numbers read as 0; a reply that is not XML throws.
	 */
	public static ArrayList<ProjectUpdateData> getProjectUpdateDataFromXml(String xml) throws Exception {
		ArrayList<ProjectUpdateData> result = new ArrayList<ProjectUpdateData>();

		VTDGen vg = new VTDGen();
		vg.setDoc(xml.getBytes("UTF-8"));
		vg.parse(false);

		VTDNav vn = vg.getNav();
		AutoPilot ap = new AutoPilot(vn);
		ap.selectXPath("/response/projects/project");

		// XMLHelper reads through clones, so vn stays on the matched project.
		while (ap.evalXPath() != -1) {
			ProjectUpdateData pud = new ProjectUpdateData();
			pud.setId(XMLHelper.getIntAttrValue(vn, "id"));
			pud.setName(XMLHelper.getTextValue(vn, "name"));
			pud.setVersion(XMLHelper.getIntValue(vn, "version"));
			pud.setClientversion(XMLHelper.getIntValue(vn, "client_version"));
			pud.setWeight(XMLHelper.getIntValue(vn, "weight"));
			pud.setSize(XMLHelper.getLongValue(vn, "size"));
			pud.setUpdateable(XMLHelper.getIntValue(vn, "updateable") == 1);
			pud.setMaxFrameworkOnMarket(XMLHelper.getIntValue(vn, "max_framework"));

			VTDNav msg = XMLHelper.getChildNamed("update_messages", vn);
			for (msg = (msg == null) ? null : XMLHelper.getChildNamed("message", msg); msg != null; msg = XMLHelper.getNextSiblingNamed("message", msg))
				pud.getUpdateMessages().put(XMLHelper.getAttrValue(msg, "lang"), XMLHelper.getTextValue(msg));

			result.add(pud);
		}

		return result;
	}
}
