/*
 * A HashMap from strings to strings that converts to and from three forms: a delimited string
 * (fillFromString and serialize), XML child elements (writeXml and readXml), and a "key value"
 * line list from toString. HashMap iteration order is unspecified, so the entry order in the
 * serialized and XML output is not fixed.
 */
package app.smarthome;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.util.StringUtils;

public class StringMap extends HashMap<String, String> implements XmlStorable{

    /**
     * Replaces all existing content. Each element is split only at the first key delimiter, so
     * with ';' and '=' the string "a=1;b=x=y;c" gives a→"1", b→"x=y", c→"". A later duplicate key
     * overwrites an earlier one.
     */
    public void fillFromString(String str, char element_delima, char key_delima){
        this.clear();
        String[] elements = StringUtils.splitOn(str, element_delima);
        for(int i = 0; i < elements.length; i++)
        {
            String[] keyValue = StringUtils.splitOnLimit(elements[i], key_delima, 2);
            if (keyValue.length == 1)
            {
                this.put(keyValue[0], "");
            }
            else if (keyValue.length > 1)
            {
                this.put(keyValue[0], keyValue[1]);
            }
        }
    }

    /**
     * Builds a new map holding the same entries. Because strings are immutable, later puts or
     * removes on either map do not affect the other.
     */
    public StringMap copy()
    {
        StringMap newMap = new StringMap();
        for (Map.Entry<String, String> pair : this.entrySet()) {
            newMap.put(pair.getKey(), pair.getValue());
        }
        return newMap;
    }

    public
    String serialize(char element_delima, char key_delima){
        String currString = "";
        int i = 0;
        for (Map.Entry<String,String> pair: this.entrySet()) {
            if (i>0){
                currString  += element_delima;
            }
            currString += String.format("%s%s%s", pair.getKey(), key_delima, pair.getValue());
            i++;
        }
        return currString;
    }


    @Override
    public
    void writeXml(Context context, Element parentElement, Document doc){
        // Each entry becomes a HashMapString element with key and value attributes, appended
        // directly under parentElement.
        for (Map.Entry<String,String> pair: this.entrySet()) {
            Element hmsTag = doc.createElement("HashMapString");
            hmsTag.setAttribute("key", pair.getKey());
            hmsTag.setAttribute("value", pair.getValue());
            parentElement.appendChild(hmsTag);
        }
    }

    public
    void readXml(Node parentElement){
        NodeList pairs = parentElement.getChildNodes();
        for (int i = 0; i < pairs.getLength(); i++) {
            Node hashMapElement = pairs.item(i);

            if ("HashMapString".equals(hashMapElement.getNodeName())) {
                NamedNodeMap attrs = hashMapElement.getAttributes();
                String key = "";
                String value = "";
                for (int j = 0; j < attrs.getLength(); j++) {
                    Node tempNode = attrs.item(j);
                    if ("key".equals(tempNode.getNodeName())) {
                        key = tempNode.getNodeValue();
                    }
                    if ("value".equals(tempNode.getNodeName())) {
                        value = tempNode.getNodeValue();
                    }
                }
                if (StringUtils.isNotBlank(key)) {
                    this.put(key, value);
                }
            }

        }
    }

    @Override
    public
    String toString(){
        // One entry per line, with a space between key and value, e.g. "a 1\nb 2".
        return serialize('\n',' ');
    }
}
