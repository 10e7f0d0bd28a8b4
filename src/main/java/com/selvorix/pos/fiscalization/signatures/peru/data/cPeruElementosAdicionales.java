/*
 * Loads a list of code/description pairs from the bundled asset sunat15.json, using the main
 * Context held by psCommon, and deserializes it into Elemento objects. Both public methods re-read
 * and re-parse the asset on every call, with no caching between calls. One returns every entry,
 * the other only entries whose code appears in a given string.
 */
package com.selvorix.pos.fiscalization.signatures.peru.data;

import android.content.Context;

import com.selvorix.base.common.psCommon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import com.selvorix.base.common.JsonDeserializer;
public class cPeruElementosAdicionales {

    /**
     * Lines are concatenated with no separator, so line breaks are dropped; this is harmless for
     * JSON unless a string value spans lines. If the asset cannot be opened the result is "".
     */
    private static String FillElementosAdicionales(Context context){
        String json = null;
        try {
            InputStream is = context.getAssets().open("sunat15.json");

            String result="";

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    result+=line;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // on a read error the text read so far is returned
            json = result;
        } catch (IOException ex) {
            return "";
        }
        return json;

    }

    public static ArrayList<Elemento> GetElementosAdicionales(){

        String producto_json = FillElementosAdicionales(psCommon.INSTANCE.getContextMain());
        // When the deserializer yields null, for example for empty text, the loop is skipped and
        // an empty list is returned.
        Elemento[] elems = (Elemento[]) JsonDeserializer.fromJson(producto_json, Elemento[].class);

        ArrayList<Elemento> list=new ArrayList<>();
        if (elems!=null){
            for (Elemento y:elems){
                list.add(y);
            }
        }
        return list;
    }

    /**
     * codigos is matched with String.contains, a substring test: with codigos "1000,2006" an entry
     * coded "100" is kept too. codigos must be non-null, and an entry with a null Codigo makes
     * contains throw NullPointerException.
     */
    public static ArrayList<Elemento> GetElementosAdicionalesFiltered(String codigos){

        String producto_json = FillElementosAdicionales(psCommon.INSTANCE.getContextMain());
        Elemento[] elems = (Elemento[]) JsonDeserializer.fromJson(producto_json, Elemento[].class);

        ArrayList<Elemento> list=new ArrayList<>();
        if (elems!=null){
            for (Elemento y:elems){
                if (codigos.contains(y.Codigo))
                    list.add(y);
            }
        }
        return list;
    }

    public static class Elemento{
        public String Codigo;
        public String Descripcion;
    }

}
