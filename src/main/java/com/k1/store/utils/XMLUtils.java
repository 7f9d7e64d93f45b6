/*
 * Parses the raw resource R.raw.info once with a DOM parser. Each child element of the root
 * becomes a name-to-text entry, and the map is kept in a lazily created singleton so later getInfo
 * calls return the same map.
 */
package com.k1.store.utils;

import android.content.Context;

import com.k1.store.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {
	private static XMLUtils sXMLUtils;
	private Map<String, Object> infoMap;
	
	public static XMLUtils getInstence() {
		if (sXMLUtils == null) {
			sXMLUtils = new XMLUtils();
		}
		return sXMLUtils;
	}
	
	private XMLUtils() {
	}

	public Map<String, Object> getInfo(Context context) {
		// The map is cached, so the resource is opened and parsed only on the first call.
		if (infoMap != null) {
			return infoMap;
		}
		infoMap = loadInfo(context.getResources().openRawResource(R.raw.info));
		return infoMap;
	}
	
	private Map<String, Object> loadInfo(InputStream is) {
		Map<String, Object> infoMap = new HashMap<String, Object>();
		Element documentElement = loadXMLByDOM(is);
		NodeList childNodes = documentElement.getChildNodes();
		
		if (childNodes != null && childNodes.getLength() > 0) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				String name = node.getNodeName();
				String text = node.getTextContent();
				
				// DOM gives text, comment and other non-element children names beginning with "#",
				// such as "#text", and these are skipped. If an element name repeats, the last
				// one's text wins.
				boolean noName = name == null || text == null || name.startsWith("#");
				if (noName) continue;

				infoMap.put(name, text);
			}
		}
		return infoMap;
	}

	private Element loadXMLByDOM(InputStream is) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			Element documentElement = dom.getDocumentElement();
			is.close();
			return documentElement;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
