/*
 * Loads a province/city list from the area.xml asset once per process and exposes it both as
 * nested lists and as arrays. The constructor parses the XML into provinceList and cityList, then
 * copies them into provinceArray and cityArray. Index i of cityList and of cityArray holds the
 * cities of province i. getInstance uses the Context only on its first call.
 */
package com.cybelix.xml;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AreaXML {
	
	public static final String TAG = "=====AreaXML=====";
	
	public static final String AREA_XML_FILE_NAME = "area.xml";
	
	public static final String XML_ROOT = "Root";
	public static final String XML_PROVINCE = "province";
	public static final String XML_CITY = "city";
	public static final String XML_NAME = "name";
	
	private ArrayList<String> provinceList;
	private ArrayList<ArrayList<String>> cityList;
	
	private String[] provinceArray;
	private String[][] cityArray;
	
	private Context context;
	
	private static AreaXML instance = null;
	
	private AreaXML() {};
	
	/**
	 * initFromXml must fill the lists first, because both array builders copy from them.
	 */
	private AreaXML(Context context) {
		this.context = context;
		initFromXml();
		provinceArray = initProvinceArray();
		cityArray = initCityArray();
	}
	
	public static AreaXML getInstance(Context context) {
		if (instance == null) instance = new AreaXML(context);
		return instance;
	}
	
	/**
	 * Returns null rather than an empty array when no provinces were read, for example after the
	 * asset failed to open or parse.
	 */
	private String[] initProvinceArray() {
		String[] provinceArray;
		if (provinceList != null && provinceList.size() != 0) {
			provinceArray = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				provinceArray[i] = provinceList.get(i);
			}
		} else {
			provinceArray = null;
		}
		return provinceArray;
	}
	
	/**
	 * Builds a jagged array where a province with 3 cities gets a row of length 3 and one with
	 * none gets an empty row; returns null when no provinces were read.
	 */
	private String[][] initCityArray() {
		String[][] cityArray;
		if (cityList != null && cityList.size() != 0) {
			cityArray = new String[cityList.size()][];
			for (int i = 0; i < cityList.size(); i++) {
				ArrayList<String> subCityList = cityList.get(i);
				String[] subCityArray = new String[subCityList.size()];
				for (int j = 0; j < subCityList.size(); j++) {
					subCityArray[j] = subCityList.get(j);
				}
				cityArray[i] = subCityArray;
			}
		} else {
			cityArray = null;
		}
		return cityArray;
	}
	
	private void initFromXml() {
		InputStream in = null;
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		
		// The lists are created before parsing, so they stay non-null when parsing fails and keep
		// whatever was added before the failure.
		provinceList = new ArrayList<String>();
		cityList = new ArrayList<ArrayList<String>>();
		
		try {
			docBuilder = docFactory.newDocumentBuilder();
			in = context.getResources().getAssets().open(AREA_XML_FILE_NAME);
			Document doc = docBuilder.parse(in);
			
			Element root = doc.getDocumentElement();
			
			// getElementsByTagName searches all descendants in document order, so province
			// elements at any depth under the root are collected.
			NodeList provinceNodeList = root.getElementsByTagName(XML_PROVINCE);
			
			for (int i = 0; i < provinceNodeList.getLength(); i++) {
				Element provinceEle = (Element) provinceNodeList.item(i);
				// getAttribute yields an empty string when the name attribute is absent.
				String province = provinceEle.getAttribute(XML_NAME);
				NodeList cityNodeList = provinceEle.getElementsByTagName(XML_CITY);
				
				provinceList.add(province);
				// Exactly one city list is added per province, even an empty one, which keeps
				// cityList index-aligned with provinceList.
				ArrayList<String> subCityList = new ArrayList<String>();
				for (int j = 0; j < cityNodeList.getLength(); j++) {
					Element cityEle = (Element) cityNodeList.item(j);
					String city = cityEle.getAttribute(XML_NAME);
					subCityList.add(city);
				}
				cityList.add(subCityList);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ArrayList<String> getProvinceList() {
		return provinceList;
	}

	/**
	 * Each setter replaces only one representation; the lists and arrays are not updated from each
	 * other afterwards.
	 */
	public void setProvinceList(ArrayList<String> provinceList) {
		this.provinceList = provinceList;
	}

	public ArrayList<ArrayList<String>> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<ArrayList<String>> cityList) {
		this.cityList = cityList;
	}

	public String[] getProvinceArray() {
		return provinceArray;
	}

	public void setProvinceArray(String[] provinceArray) {
		this.provinceArray = provinceArray;
	}

	public String[][] getCityArray() {
		return cityArray;
	}

	public void setCityArray(String[][] cityArray) {
		this.cityArray = cityArray;
	}
	
}
