/*
 * Static helpers read attributes, text and numbers from XML, mostly through VTD-XML navigators and
 * partly through DOM elements. Lookups by name move a copy made with cloneNav, so the caller's
 * cursor stays where it was. The numeric readers build on the text and attribute readers and turn
 * a missing value or a parse failure into 0, while the string readers return null in that case.
 */
package hu.jalmetra.EContentViewer.Util;

import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLHelper {

	public static String getAttrValue(Element ele, String attrName) {
		return ele.getAttribute(attrName);
	}

	public static String getAttrValue(VTDNav ele, String attrName) {
		try {
			// getAttrVal yields -1 when the current element has no such attribute; the method then
			// falls through to null, as it also does when the conversion throws.
			int val = ele.getAttrVal(attrName);
			if (val != -1)
				return ele.toNormalizedString(val);
		} catch (NavException e) {

			e.printStackTrace();
		}
		return null;
	}

	public static VTDNav getChildNamed(String name, VTDNav parent) {
		// Moving the clone rather than parent leaves the caller's position untouched; the clone is
		// returned only when toElement reaches an element with that name, and null otherwise,
		// including on any exception.
		VTDNav node = parent.cloneNav();
		try {
			if (node.toElement(2, name))
				return node;
			else
				return null;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Returns the first element child as soon as one is met, discarding any text gathered before
	 * it; otherwise it returns the text and CDATA children joined and trimmed, e.g. "  ab" plus
	 * CDATA "c" gives "abc", and an element with no children gives "".
	 */
	public static Object getContent(Element element) {

		NodeList nl = element.getChildNodes();

		// collect text and CDATA children
		StringBuffer content = new StringBuffer();
		Object o;
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			o = node;

			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				// stop looking in XML at this first element
				return o;
			case Node.CDATA_SECTION_NODE:
			case Node.TEXT_NODE:
				content.append(node.getNodeValue());
				break;
			}
		}
		o = content.toString().trim();
		return o;
	}

	public static double getDoubleValue(VTDNav ele) {
		double value = 0;
		try {
			// Missing text reaches parseDouble as null; the catch turns that and malformed numbers
			// into 0, so 0 also stands for an absent value.
			value = Double.parseDouble(getTextValue(ele));
		} catch (Exception e) {
		}
		return value;

	}

	public static int getIntAttrValue(VTDNav ele, String attrName) {
		int value = 0;
		try {
			value = Integer.parseInt(getAttrValue(ele, attrName));
		} catch (Exception e) {
		}
		return value;

	}

	public static int getIntValue(VTDNav ele, String tagName) {
		int value = 0;

		try {
			// The tag-name overload of getTextValue yields null when no matching element is found,
			// parseInt then throws and the result is 0; text such as "4.5" also gives 0.
			value = Integer.parseInt(getTextValue(ele, tagName));
		} catch (Exception e) {
		}
		return value;

	}

	public static int getIntValue(VTDNav ele) {
		int value = 0;

		try {
			value = Integer.parseInt(getTextValue(ele));
		} catch (Exception e) {
		}
		return value;

	}

	public static long getLongValue(VTDNav ele, String tagName) {
		long value = 0;

		try {
			value = Long.parseLong(getTextValue(ele, tagName));
		} catch (Exception e) {
		}
		return value;

	}

	public static long getLongValue(VTDNav ele){
		long value = 0;

		try {
			value = Long.parseLong(getTextValue(ele));
		} catch (Exception e) {
		}
		return value;
		
	}

	public static VTDNav getNextSiblingNamed(String name, VTDNav startFrom) {
		VTDNav node = startFrom.cloneNav();
		try {
			if (node.toElement(4, name))
				return node;
			else
				return null;
		} catch (Exception e) {
			return null;
		}

	}

	 public static String getTextValue(VTDNav ele) {
	 
	 String s = null;
	 // -1 from getText means the element has no text token; s then stays null, as it does if the
	 // conversion throws.
	 int val = ele.getText();
	 if (val!=-1)
		try {
			s = ele.toNormalizedString(val);
		} catch (NavException e) {
			
		}
	 return s;
	}

	public static String getTextValue(VTDNav ele, String tagName) {
		 String textVal = null;
		 VTDNav node = ele.cloneNav();
		 
		 try {
		 if (node.toElement(2,tagName)) {
			 textVal = getTextValue(node);
		 }
		 } catch (Exception e) {}
		 return textVal;
		
	}
}
