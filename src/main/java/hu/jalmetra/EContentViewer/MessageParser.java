package hu.jalmetra.EContentViewer;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import hu.jalmetra.EContentViewer.Util.XMLHelper;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;

import java.util.ArrayList;

/**
 * Turns XML replies of the push server into beans, read with VTD-XML and XMLHelper.
 */
public class MessageParser {

	/**
	 * Reads the channel list (MyConn.getAllPushChannels), one channel per
	 * /response/channels/channel: <channel id="3"><name>..</name></channel>. The channels come
	 * back unregistered. A null or non-XML reply gives null, so callers fetch again later.
	 */
	public static ArrayList<PushChannel> getPushChannelsFromXml(String xml) {
		ArrayList<PushChannel> result = new ArrayList<PushChannel>();
		try {
			VTDGen vg = new VTDGen();
			vg.setDoc(xml.getBytes("UTF-8"));
			vg.parse(false);

			VTDNav vn = vg.getNav();
			AutoPilot ap = new AutoPilot(vn);
			ap.selectXPath("/response/channels/channel");

			while (ap.evalXPath() != -1) {
				PushChannel channel = new PushChannel();
				channel.setId(XMLHelper.getAttrValue(vn, "id"));
				channel.setName(XMLHelper.getTextValue(vn, "name"));
				result.add(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
}
