/*
 * Holds localized label entries as a list of key/value items together with the language they
 * belong to. The static getLanguage builds an asset file name from a folder and a language code.
 * It then calls loadFromAssets, which reads a serialized LocalizeLabelMapper from the app's assets
 * and tags it with that language. Lookups go through indexOfKey, a linear scan that getValue uses
 * to return the matching value.
 */
package com.selvorix.base.components.viewlib;

import com.selvorix.base.components.cComponentsCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class LocalizeLabelMapper extends ArrayList<LocalizeLabelItem> {
    public String language = null;

    /**
     * Opens the named asset through the shared context and reads one object with Java
     * serialization, cast to this class. If readObject throws one of the caught exceptions, the
     * error is printed and null is returned.
     */
    public static LocalizeLabelMapper loadFromAssets(String FileName)
    {
        LocalizeLabelMapper lm = null;
        InputStream fis=null;
        try {
            fis = cComponentsCommon.INSTANCE.getContext().getAssets().open(FileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ObjectInputStream ois=null;
        try {
            ois = new ObjectInputStream(fis);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            lm = (LocalizeLabelMapper) ois.readObject();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lm;
    }

    public LocalizeLabelMapper()
    {
        super();
    }

    public String getLanguage()
    {
        return language;
    }

    /**
     * Returns null when no item has the key; otherwise it returns the first matching item's value.
     */
    public String getValue(String Key)
    {
        int idx = indexOfKey(Key);
        if (idx==-1)
            return null;
        else
            return get(idx).value;

    }

    /**
     * Compares by calling equals on each stored key, so stored keys must be non-null. The first
     * match wins when keys repeat.
     */
    public final int indexOfKey(String Key)
    {
        for (int i=0; i<size(); i++)
        {
            if ((get(i).key.equals(Key)))
                return i;
        }
        return -1;
    }

    public void saveLanguage(String path, String lenguage)
    {
        language = lenguage;
        Save(path+"\\"+lenguage+".xml");
    }

    /**
     * The file name is "<path>/<language>.xml", or just "<language>.xml" when path is null; for
     * example "lang" and "es" give "lang/es.xml".
     */
    static public LocalizeLabelMapper getLanguage(String path, String language)
    {
        String s;
        if (path!=null) {
            s = path + "/";
        } else {
            s = "";
        }
        s += language+".xml";
        LocalizeLabelMapper ll = loadFromAssets(s);
        ll.language=language;
        return ll;
    }

    public void Save(String path)
    {

    }

    public void add(String Key, String Value)
    {
        super.add( new LocalizeLabelItem(Key, Value) );
    }

    @Override
    public boolean add(LocalizeLabelItem localizeLabelItem) {
        return super.add(localizeLabelItem);
    }
}
