/*
 * Turns a raw incoming string into a displayed value through a fixed pipeline. An XPath query is
 * applied to XML and a JsonPath query to JSON, both against the original input. The result is then
 * cut by a separator and position, and finally literal text replacements are applied. These
 * settings are stored as attributes of one XML element, with the replacements as its child
 * elements.
 */
package app.smarthome;

import android.content.Context;
import android.util.Log;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util.StringUtils;

//объект, ответственный за преобразование значения в зависимости от заданной профилем настройки
public class ValueExtractor extends Profile{
    public String xmlXPath;
    public String jsonPath;
    public String splitSeparator;
    public Integer splitPosition;
    public StringMap replacements = new StringMap();

    public String extractValue(String value){

        // Null or blank input is returned unchanged and skips every step.
        if (StringUtils.isBlank(value))
            return value;

        // source keeps the original input, so both the XML and the JSON step parse the raw text
        // even after value has been overwritten. If both paths are set, the JSON result wins.
        String source = value;

        //разбираем строку Xml с этим значением и применяем XPath
        if (StringUtils.isNotBlank(xmlXPath)) {
            // Removes every character outside printable ASCII 0x20–0x7E before parsing, including
            // tabs, newlines and any non-ASCII letters in the payload.
            String cleanXml = source.replaceAll("[^\\x20-\\x7e]", "");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            //запрещаем загрузку внешних сущностей
            try {
                // External general and parameter entities are switched off before parsing. If the
                // parser rejects either feature, the error is only printed and parsing goes ahead.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            Document document;
            try {
                // A parse error leaves document as null instead of ending the method.
                document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(cleanXml)));
                Log.i("parse Xml", "\u041e\u041a");
            } catch (Exception e) {
                e.printStackTrace();
                document = null;
            }
            ArrayList<String> found = new ArrayList<>();
            try {
                // The expression must select a node set. getNodeValue is null for element nodes,
                // so the query should select text or attribute nodes, such as "/r/t/text()".
                NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().compile(xmlXPath)
                        .evaluate(document, XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    found.add(nodes.item(i).getNodeValue());
                }
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
            // Only the first match is used, and when nothing matches the input value is kept.
            if (found.size() > 0)
                value = found.get(0);
        }

        //разбираем строку Json с этим значением и применяем JsonPath
        if (StringUtils.isNotBlank(jsonPath)) {
            // Unlike the XML step, a JSON failure or a null result leaves value as "".
            String jsonValue = "";
            Configuration conf = Configuration.defaultConfiguration();
            conf.addOptions(Option.ALWAYS_RETURN_LIST);
            try {
                Object found = JsonPath.using(conf).parse(source).read(jsonPath);
                if (found != null)
                    jsonValue = found.toString();
            } catch (Exception e) {
                Log.d("JsonUtils", e.getMessage());
            }
            value = jsonValue;
        }

        if (StringUtils.isNotBlank(splitSeparator) && splitPosition != null){
            // Only the first character of splitSeparator is used, and the position is zero-based:
            // "21.5;ok" with ";" and 0 gives "21.5". A position at or beyond the part count leaves
            // value unchanged.
            String[] parts = StringUtils.splitOn(value, splitSeparator.charAt(0));
            if (splitPosition < parts.length)
                value = parts[splitPosition];
        }

        // Each replacement is literal, not a regex, and replaces every occurrence. Replacements
        // run in map iteration order, so overlapping keys can give results that depend on that
        // order.
        for(Map.Entry<String, String> entry : replacements.entrySet()){
            value = value.replace(entry.getKey(), entry.getValue());
        }

        return value;
    }

    public ValueExtractor copy(){
        // Copies only the five extraction settings. The replacements map is duplicated through
        // StringMap.copy, so editing the copy's map does not change this one.
        ValueExtractor newValueExtractor = new ValueExtractor();

        newValueExtractor.replacements = this.replacements.copy();
        newValueExtractor.splitSeparator = this.splitSeparator;
        newValueExtractor.splitPosition = this.splitPosition;
        newValueExtractor.xmlXPath = this.xmlXPath;
        newValueExtractor.jsonPath = this.jsonPath;

        return newValueExtractor;
    }

    @Override
    public void writeXml(Context context, Element parentElement, Document doc) {
        // Blank settings and a null position are left out, so readXml leaves those fields
        // unchanged when it reads the element back.
        if (StringUtils.isNotBlank(xmlXPath))
            parentElement.setAttribute("XPathFromXml", xmlXPath);
        if (StringUtils.isNotBlank(jsonPath))
            parentElement.setAttribute("XPathFromJson", jsonPath);
        if (StringUtils.isNotBlank(splitSeparator))
            parentElement.setAttribute("splitText", splitSeparator);
        if (splitPosition != null)
            parentElement.setAttribute("splitPos", splitPosition.toString());

        replacements.writeXml(context, parentElement, doc);
    }

    public void readXml(Context context, Node parentElement, Profile parentContainer) {
        // The inverse of writeXml. Attributes that are absent keep the current field values, and a
        // non-numeric splitPos makes Integer.parseInt throw NumberFormatException.
        NamedNodeMap attrs = parentElement.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node tempNode = attrs.item(i);

            if ("XPathFromXml".equals(tempNode.getNodeName()) && tempNode.getNodeValue() != null) {
                this.xmlXPath = tempNode.getNodeValue();
            }

            if ("XPathFromJson".equals(tempNode.getNodeName()) && tempNode.getNodeValue() != null) {
                this.jsonPath = tempNode.getNodeValue();
            }

            if ("splitText".equals(tempNode.getNodeName()) && tempNode.getNodeValue() != null) {
                this.splitSeparator = tempNode.getNodeValue();
            }

            if ("splitPos".equals(tempNode.getNodeName()) && tempNode.getNodeValue() != null) {
                this.splitPosition = Integer.parseInt(tempNode.getNodeValue());
            }
        }

        replacements.readXml(parentElement);
    }

    @Override
    public
    String toString(){
        // A short summary of the split settings and replacements; the XPath and JsonPath settings
        // are not included. splitPos is printed only when a separator is set, and may print as
        // "null".
        String out = "";
        if (StringUtils.isNotBlank(splitSeparator)){
            out += "splitText='" + splitSeparator + "'";
            out += ",splitPos=" + splitPosition;
        }

        if (this.replacements.size() > 0){
            out += ", map: " + this.replacements.toString();
         }
        return out;
    }
}
