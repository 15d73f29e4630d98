/*
 * Reads the emoticon list from the face.xml asset once per process, resolving each img attribute
 * to a drawable id; entries without a drawable are logged and skipped. Kept entries fill faceMap
 * for text-to-id lookup and are split, in file order, into three page arrays, the third taking
 * everything after 2 * PAGE_SIZE. getInstance has to run before the static arrays or getImgId are
 * used, since only the constructor fills them.
 */
package com.cybelix.xml;

import android.content.Context;

import com.ixreria.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 表情列表，读自asset face.xml：&lt;face name="[微笑]" img="f001"/&gt;，name是消息里的表情文字，
 * img是drawable名。表情按顺序分为三页，每页PAGE_SIZE个，最后一页放其余的。
 */
public class FaceXml {

	private static final String TAG = "=====FaceXml=====";

	public static final String FACE_XML_FILE_NAME = "face.xml";
	public static final int PAGE_SIZE = 28;

	/**
	 * Page arrays pair by position: expressionImgNames[i] is the text for expressionImgs[i],
	 * likewise for pages 1 and 2.
	 */
	public static int[] expressionImgs;
	public static String[] expressionImgNames;
	public static int[] expressionImgs1;
	public static String[] expressionImgNames1;
	public static int[] expressionImgs2;
	public static String[] expressionImgNames2;

	/** 表情文字 -> drawable id */
	private static final Map<String, Integer> faceMap = new HashMap<String, Integer>();

	private static FaceXml instance;

	private FaceXml(Context context) {
		List<String> names = new ArrayList<String>();
		List<Integer> imgs = new ArrayList<Integer>();
		// Any read or parse failure is logged and keeps whatever was collected before it; the
		// arrays are still built.
		try (InputStream in = context.getAssets().open(FACE_XML_FILE_NAME)) {
			NodeList faces = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getDocumentElement().getElementsByTagName("face");
			for (int i = 0; i < faces.getLength(); i++) {
				Element face = (Element) faces.item(i);
				int id = context.getResources().getIdentifier(face.getAttribute("img"), "drawable",
						context.getPackageName());
				if (id == 0) {
					Log.e(TAG, "no drawable " + face.getAttribute("img"));
					continue;
				}
				names.add(face.getAttribute("name"));
				imgs.add(id);
				// A repeated name replaces the earlier map entry but both stay in the page lists.
				faceMap.put(face.getAttribute("name"), id);
			}
		} catch (Exception e) {
			Log.e(TAG, "read " + FACE_XML_FILE_NAME + " " + e);
		}
		int n = names.size();
		// E.g. 70 faces: page 0 gets 0..27, page 1 28..55, page 2 the last 14; with under 28 faces
		// pages 1 and 2 are empty.
		int p1 = Math.min(PAGE_SIZE, n);
		int p2 = Math.min(2 * PAGE_SIZE, n);
		expressionImgNames = names.subList(0, p1).toArray(new String[0]);
		expressionImgNames1 = names.subList(p1, p2).toArray(new String[0]);
		expressionImgNames2 = names.subList(p2, n).toArray(new String[0]);
		expressionImgs = toArray(imgs.subList(0, p1));
		expressionImgs1 = toArray(imgs.subList(p1, p2));
		expressionImgs2 = toArray(imgs.subList(p2, n));
	}

	private static int[] toArray(List<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * 只在第一次调用时读取
	 */
	public static synchronized FaceXml getInstance(Context context) {
		// Synchronized, so concurrent first calls parse the file once.
		if (instance == null) {
			instance = new FaceXml(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 表情文字对应的drawable id，不是表情时为0
	 */
	public static int getImgId(String name) {
		// Unknown text, including null, gives 0.
		Integer id = faceMap.get(name);
		return id == null ? 0 : id;
	}
}
