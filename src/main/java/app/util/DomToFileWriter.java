/*
 * Serialises a DOM source to an output stream with an identity Transformer, declaring UTF-8 and
 * asking for indentation.
 */
package app.util;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes a DOM tree to a stream as indented UTF-8 XML.
 */
public class DomToFileWriter {
    public void write(DOMSource source, OutputStream out) throws TransformerException {
        // A new transformer is made on each call, so calls share no state.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The stream is written but not closed; the caller owns it.
        transformer.transform(source, new StreamResult(out));
    }
}
