/*
 * Sends name/value variables to an HTTP host and reads the XML reply back as name/value pairs.
 * Callers set variables with setRequestVar, call process, then read results with getResponseVar.
 * The two maps are instance state shared by every call. process builds the query string, puts it
 * in the URL for GET or in the body for POST, and throws on a status of 300 or above. It then
 * joins the body lines, and parseResponse replaces responseVars with the root element's direct
 * child elements.
 */
package com.pax.poslink;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebService {
	private String host = "";

	public enum METHOD {
		GET, POST
	}

	private METHOD method = METHOD.GET;
	private Map<String, String> requestVars = new HashMap<String, String>();
	/**
	 * Cleared at the start of each parse, so a failed parse leaves it empty.
	 */
	private Map<String, String> responseVars = new HashMap<String, String>();

	public WebService(String host) {
		this.host = host;
	}

	public WebService(String host, METHOD method) {
		this.host = host;
		this.method = method;
	}

	/**
	 * A repeated name overwrites the earlier value, and false is returned only if put throws.
	 */
	public boolean setRequestVar(String var, String val) {

		try {

			requestVars.put(var, val);

		} catch (Exception e) {
			Log.exceptionLog(e);
			return false;
		}
		return true;
	}

	/**
	 * Values are URL-encoded as UTF-8; keys are joined as they are. The order follows HashMap
	 * iteration, which is unspecified.
	 */
	private String buildQueryString() {

		String querystring = new String("");

		for (Map.Entry<String, String> e : requestVars.entrySet()) {
			String encode_value;
			try {
				encode_value = URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				encode_value = e.getValue();
			}
			// For example {a:"x y"} becomes "a=x+y&". A null value is sent as the text "null".
			querystring = querystring + e.getKey() + "=" + encode_value + "&";
		}

		// Removes the trailing '&'. With no variables the index is -1 and the string stays empty.
		int index = querystring.length() - 1;
		if (index >= 0 && querystring.charAt(index) == '&') {
			querystring = querystring.substring(0, index);
		}
		return querystring;
	}

	/**
	 * HashMap.get returns null for an absent name, not "".
	 */
	public String getResponseVar(String varName) {
		try {
			return responseVars.get(varName);
		} catch (Exception e) {
			Log.exceptionLog(e);
			return "";
		}
	}

	public int process() throws Exception {
		StringBuffer response = new StringBuffer();
		String url = "http://" + host;
		if (method == METHOD.GET) {
			String localString = url;
			String querystring = buildQueryString();
			url = localString.concat("?").concat(querystring);
		}
		HttpURLConnection xmlConn = (HttpURLConnection) new URL(url).openConnection();
		// The body is written as form data. The writer is flushed but not closed.
		if (method == METHOD.POST) {
			xmlConn.setDoInput(true);
			xmlConn.setDoOutput(true);
			xmlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			PrintWriter out = new PrintWriter(xmlConn.getOutputStream());
			out.print(buildQueryString());
			out.flush();
		}
		// Every status of 300 or above, redirects included, disconnects and throws.
		if (xmlConn.getResponseCode() >= 300) {

			int responseCode = xmlConn.getResponseCode();
			xmlConn.disconnect();
			throw new Exception("HTTP Request is not success, Response code is " + responseCode);
		}

		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(xmlConn.getInputStream()));
		} catch (IOException e) {
			Log.exceptionLog(e);
			xmlConn.disconnect();
			throw new Exception("system error: BufferedReader");
		}

		String aLine;
		// readLine drops line endings, so the lines are joined with no separator.
		while ((aLine = in.readLine()) != null) {
			response.append(aLine);
		}
		xmlConn.disconnect();
		// the parse result is not reported; failures are only logged
		parseResponse(response.toString());
		return 0;

	}

	private boolean parseResponse(String xml) {

		// getBytes uses the platform default charset to produce the bytes the parser reads.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());

		responseVars.clear();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// refuse external entities where the parser supports it
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// the platform parser does not offer these features
			}
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();
			Document xmlDoc = builder.parse(inputStream);

			Node rootNode = xmlDoc.getDocumentElement();

			NodeList nodes = rootNode.getChildNodes();
			// Only direct children of the root element are stored. A deeper element's text is
			// merged into its parent's value, and for duplicate names the last one wins.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					responseVars.put(node.getNodeName(), node.getTextContent());
				}
			}

		} catch (Exception e) {
			Log.exceptionLog(e);
			return false;
		}
		return true;
	}
}
