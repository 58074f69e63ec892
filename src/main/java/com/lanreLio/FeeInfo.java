/*
 * Parses fee data XML from a stream into its root element and reads the root's company, appid and
 * appkey attributes on demand. Named value elements are copied into a map once, at construction.
 * Item elements are searched anew on each getFeeItem call.
 */
package com.lanreLio;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 计费数据：<feedata company appid appkey><value name>..</value><item id price/></feedata>
 */
public class FeeInfo {
	private final Element                 mFeeData;
	private final HashMap<String, String> mValues = new HashMap<String, String>();

	public FeeInfo(InputStream in) throws Exception {
		mFeeData = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		NodeList values = mFeeData.getElementsByTagName("value");
		for (int i = 0; i < values.getLength(); i++) {
			Element value = (Element) values.item(i);
			// A later value with the same name replaces an earlier one, and getValue gives null
			// for a name that never appears.
			mValues.put(value.getAttribute("name"), value.getTextContent().trim());
		}
	}

	public String getCompany() {
		return mFeeData.getAttribute("company");
	}

	public String getAppId() {
		return mFeeData.getAttribute("appid");
	}

	public String getAppKey() {
		return mFeeData.getAttribute("appkey");
	}

	public String getValue(String name) {
		return mValues.get(name);
	}

	/**
	 * 计费点：id 与价格（分）都相同的 item，没有则为 null
	 */
	public Element getFeeItem(int id, int price) {
		NodeList items = mFeeData.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			// Attributes are compared as text, so id 1 with price 6 matches id="1" price="6" but
			// not price="06". The first match in document order wins.
			if (item.getAttribute("id").equals("" + id) && item.getAttribute("price").equals("" + price))
				return item;
		}
		return null;
	}
}
