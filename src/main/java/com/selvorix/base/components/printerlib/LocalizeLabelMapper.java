/*
 * Holds the localized labels for one language as an ordered list of key and value pairs. Lookups
 * scan the list linearly. Instances are built by deserializing a Java object stream from the
 * Android app assets, and getLanguage then tags the map with its language code.
 */
package com.selvorix.base.components.printerlib;

import com.selvorix.base.components.cComponentsCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class LocalizeLabelMapper extends ArrayList<LocalizeLabelItem> {

	public String language = null;

	public String getLanguage() {
		return this.language;
	}

	public void Save(String filename) {
	}

	/**
	 * Returns the value of the first item whose key equals the argument, or null when none
	 * matches.
	 */
	public String getValue(String key) {
		int ind = indexOfKey(key);
		if (ind == -1) {
			return null;
		} else {
			return this.get(ind).value;
		}
	}

	/**
	 * Linear scan from index 0, so when keys repeat the earliest added item wins.
	 */
	public final int indexOfKey(String key) {
		for (int i = 0; i < this.size(); i++)
			if (this.get(i).key.equals(key))
				return i;
		return -1;
	}

	/**
	 * Records the language and builds the path with a backslash separator, e.g. labels and es give
	 * labels\es.xml.
	 */
	public void saveLanguage(String fileLabelsPath, String language) {
		this.language = language;
		Save(fileLabelsPath + "\\" + language + ".xml");
	}

	/**
	 * The asset is read with ObjectInputStream as a serialized LocalizeLabelMapper, not parsed as
	 * XML; each failure is printed and swallowed, and map stays null when readObject fails.
	 */
	public static LocalizeLabelMapper loadFromAssets(String fileLabels) {
		LocalizeLabelMapper map = null;

		InputStream inputStream = null;
		try {
			inputStream = cComponentsCommon.INSTANCE.getContext().getAssets().open(fileLabels);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ObjectInputStream objectIn = null;
		try {
			objectIn = new ObjectInputStream(inputStream);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			map = (LocalizeLabelMapper) objectIn.readObject();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map;
	}

	public static LocalizeLabelMapper getLanguage(String fileLabelsPath, String language) {

		String fileLabels = "";

		// A null folder reads from the asset root, e.g. null and es give es.xml, while labels and
		// es give labels/es.xml.
		if (fileLabelsPath != null)
			fileLabels = fileLabelsPath + "/";

		fileLabels = fileLabels + language + ".xml";
		LocalizeLabelMapper map = loadFromAssets(fileLabels);

		map.language = language;
		return map;
	}

	/**
	 * Wraps the pair in a new item and appends it; an existing item with the same key is not
	 * replaced.
	 */
	public void add(String key, String vale) {
		LocalizeLabelItem v = new LocalizeLabelItem(key, vale);
		super.add(v);
	}

	@Override
	public boolean add(LocalizeLabelItem item) {
		return super.add(item);
	}
}
