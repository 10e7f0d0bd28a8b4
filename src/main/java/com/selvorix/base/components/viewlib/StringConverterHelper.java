/*
 * Rewrites strings character by character using a shared, lazily built CharMapper. Init parses an
 * XML stream into that mapper once, and Convert applies it to each string, returning the input
 * unchanged until Init has run. A CharMapper is an ordered list of CharConvert entries, each
 * replacing one source char with a sequence of chars. Save writes the same XML layout that
 * getCharMapper parses, storing each char as its decimal code. Create builds a fixed table and
 * saves it to app-private storage.
 */
package com.selvorix.base.components.viewlib;

import android.content.Context;

import com.selvorix.base.components.cComponentsCommon;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class StringConverterHelper {
    /**
     * Shared by every caller of Convert; it stays null until Init succeeds.
     */
    public static CharMapper charMapper=null;

    public static String Convert(String sValue) {
        String s = sValue;
        if (charMapper!=null)
            s=charMapper.ApplyReplace(sValue);
        return s;
    }

    /**
     * Only the first call builds the mapper; later calls ignore their stream. An outer instance is
     * created only because CharMapper is an inner class, and getCharMapper returns a fresh mapper
     * rather than the one it is called on.
     */
    public static void Init(InputStream xmlStream)
    {
        if (charMapper==null)
        {
            charMapper = new StringConverterHelper().new CharMapper().getCharMapper(xmlStream);
        }
    }

    @SuppressWarnings("serial")
    public class CharConvert implements java.io.Serializable  {
        public char OrigChar;
        public char[] InternationalChar;

        /**
         * For example, OrigChar 'a' with {'b','c'} turns "banana" into "bbcnbcnbc".
         */
        public String ApplyReplace(String Text)
        {
            Text=Text.replace(Character.toString(OrigChar), new String(InternationalChar));
            return Text;
        }

        public String toString()
        {
            String    s = "Convert: " + OrigChar + " = ";
            for (int i=0; i<InternationalChar.length; i++)
            {
                s = s + Character.toString(InternationalChar[i]) + " ";
            }
            return s;
        }

        public CharConvert()
        {

        }

        public CharConvert(char cOrigChar, char[] cInternationalChar)
        {
            OrigChar=cOrigChar;
            InternationalChar=cInternationalChar;
        }
    }

    @SuppressWarnings("serial")
    public class CharMapper extends ArrayList<CharConvert> implements Serializable  {
        /**
         * Writes the default fields, then the element count followed by each CharConvert in list
         * order.
         */
        private synchronized void writeObject(ObjectOutputStream oos) throws IOException {
            // On peut ajouter d'autres champs mais dans ce cas on doit le gérer lorsqu'on recharge la classe
            oos.defaultWriteObject();
            // On ajoute ses propres champs
            oos.writeInt(this.size());
            for (int i=0; i<this.size(); i++) {
                oos.writeObject(this.get(i));
            }
        }

        /**
         * Rules run in list order, each on the output of the previous one, so a later rule can
         * rewrite chars an earlier rule produced. After all rules, every occurrence of char 0x20AC
         * is removed.
         */
        public String ApplyReplace(String Text)
        {
            Iterator iter = iterator();
            while (iter.hasNext()) {
                CharConvert key = (CharConvert) iter.next();
                Text = key.ApplyReplace(Text);
            }
            String sCh = Character.toString((char) 0x20AC);
            Text = Text.replace(sCh, new String(new char[]{}));

            return Text;
        }

        /**
         * Opens the file in the app's private storage. Each entry becomes a Letra element holding
         * OrigChar and an InternationalChar list of Char elements, all written as decimal char
         * codes.
         */
        public void Save(String Path)
        {
            FileOutputStream fos=null;
            try {
                fos = cComponentsCommon.INSTANCE.getContext().openFileOutput(Path, Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Written as the XML that getCharMapper reads
            Element rootNode = new Element("InternationalChars");
            for (CharConvert Node : this) {
                Element NodeInternationalChar = new Element("InternationalChar");
                for (char c : Node.InternationalChar)
                    NodeInternationalChar.addContent(new Element("Char").setText(String.valueOf((int) c)));
                rootNode.addContent(new Element("Letra").addContent(new Element("OrigChar").setText(String.valueOf((int) Node.OrigChar))).addContent(NodeInternationalChar));
            }
            try {
                new XMLOutputter(Format.getPrettyFormat()).output(new Document(rootNode), fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Expects each child of the root to have an OrigChar child and an InternationalChar child
         * whose children hold decimal codes.
         */
        public CharMapper getCharMapper(InputStream xmlInputStream)
        {
            CharMapper cm = new CharMapper();

            SAXBuilder builder = new SAXBuilder();
            Document document=null;
            try {
                document = builder.build(xmlInputStream);
            } catch (JDOMException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Element rootNode = document.getRootElement();

            List<Element> list = rootNode.getChildren();

            for (int i = 0; i < list.size(); i++) {

                Element node = list.get(i);

                String s = node.getChild("OrigChar").getValue();

                CharConvert Node=new CharConvert();
                int ii=Integer.valueOf(s);
                // Codes from 0 to 255 come out unchanged, for example 233 becomes -23, byte -23
                // and then 233 after the mask. Larger codes keep only their low 8 bits, so 300
                // becomes 44.
                if (ii>=128) ii=ii-256;
                Node.OrigChar=(char) (((byte)ii) & 0xFF);

                Element NodeInternationalChar = node.getChild("InternationalChar");
                // The decoded chars are gathered in a ten-slot buffer, and ix counts how many
                // slots are used.
                char lstInter[]=new char[10];
                int ix=0;
                for (Element elm: NodeInternationalChar.getChildren())
                {
                    ii=Integer.valueOf(elm.getValue());
                    if (ii>=128) ii=ii-256;
                    lstInter[ix]=(char) (((byte)ii) & 0xFF);
                    ix=ix+1;
                }

                // Copies only the used slots, so the stored array has exactly as many chars as
                // there were Char elements.
                Node.InternationalChar=new char[ix];

                for (int j=0; j<ix; j++)
                {
                    Node.InternationalChar[j]=lstInter[j];
                }

                cm.add(Node);
            }
            return cm;
        }

        public void add(char cOrigChar, char[] cInternationalChar)
        {
            super.add( new CharConvert(cOrigChar, cInternationalChar) );
        }

        @Override
        public boolean add(CharConvert charConvert) {
            return super.add(charConvert);
        }
    }

    /**
     * Maps each listed char to an empty sequence, so applying the saved table deletes those chars.
     * It is written as AInternationalChars.xml through CharMapper.Save.
     */
    public void Create()
    {
        CharMapper cm = new CharMapper();

        cm.add((char) 0x00F1, new char[]{});
        cm.add((char) 0x00D1, new char[]{});

        cm.add((char) 0x00E8, new char[]{});
        cm.add((char) 0x00E9, new char[]{});
        cm.add((char) 0x00EC, new char[]{});
        cm.add((char) 0x00ED, new char[]{});
        cm.add((char) 0x00F9, new char[]{});
        cm.add((char) 0x00FA, new char[]{});
        cm.add((char) 0x00E0, new char[]{});
        cm.add((char) 0x00E1, new char[]{});
        cm.add((char) 0x00F2, new char[]{});
        cm.add((char) 0x00F3, new char[]{});

        cm.add((char) 0x00C8, new char[]{});
        cm.add((char) 0x00C9, new char[]{});
        cm.add((char) 0x00CC, new char[]{});
        cm.add((char) 0x00CD, new char[]{});
        cm.add((char) 0x00D9, new char[]{});
        cm.add((char) 0x00DA, new char[]{});
        cm.add((char) 0x00C0, new char[]{});
        cm.add((char) 0x00C1, new char[]{});
        cm.add((char) 0x00D2, new char[]{});
        cm.add((char) 0x00D3, new char[]{});

        cm.add((char) 0x00B0, new char[]{});

        cm.Save("AInternationalChars.xml");
    }
}
