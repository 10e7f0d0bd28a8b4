/*
 * Builds a JSON-like object text from an ordered list of name/value pairs.
 */
package com.selvorix.base.common;

import java.util.ArrayList;

public class cJSONObject
{
  public class JsonEntry {
    public String name;
    public String value;
  }

  public ArrayList<JsonEntry> entries;

  public cJSONObject()
  {
    entries = new ArrayList<com.selvorix.base.common.cJSONObject.JsonEntry>();
  }
  
  public void AddElement(String name,String value) {
    JsonEntry je = new JsonEntry();
    je.name = name;
    je.value = value;
    entries.add(je);
  }
  
  public String getString(String name) {
    for (JsonEntry je: entries)
    {
      // Returns the first entry with a matching name, or "" when none; AddElement never replaces
      // duplicates.
      if (pBasics.isEquals(name,je.name)) return je.value;
    }
    return "";
  }
  
  @Override
  public String toString() {
    int i;
    String str = "{";
    i=0;
    for (JsonEntry je: entries) {
      str = str + "\""+je.name+"\":";
      // Values go in unquoted and unescaped, so a string value must arrive with its quotes: (a, 1)
      // and (b, "x") give {"a":1,"b":"x"}.
      str = str + ""+je.value+"";
      if (i<entries.size()-1) str = str + ",";
      i++;
    }
    str = str + "}";
    return str;
  }
}
