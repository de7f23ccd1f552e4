/*
 * Pretty-prints XML through a Transformer with no stylesheet, which copies the input to the output
 * apart from the output properties set here. The result is logged at debug level through
 * BasePrint, with the head string in front.
 */
package com.valravia.android.bjlog;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Prints XML indented, after the caller's position; text that is not XML is printed as it is.
 */
public class XmlLog {

    public static void printXml(String tag, String xml, String headString) {
        String message = xml;
        // A null xml skips the transform and prints "null" after the head string.
        if (xml != null) {
            try {
                Source xmlInput = new StreamSource(new StringReader(xml));
                StreamResult xmlOutput = new StreamResult(new StringWriter());
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // Asks for two spaces per nesting level, for transformers that honour this
                // property.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                transformer.transform(xmlInput, xmlOutput);
                message = xmlOutput.getWriter().toString();
            } catch (Exception e) {
                // Any parse or transform failure falls back to the raw text.
                message = xml;
            }
        }
        BasePrint.printDefault(2, tag, headString + message);
    }
}
