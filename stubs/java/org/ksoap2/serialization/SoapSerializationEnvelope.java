// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope, written from
// PracticeLeagueAPI's calls: writes the SOAP 1.1 request (document/literal, as for .NET services)
// and reads the reply body into SoapObject/SoapPrimitive values for getResponse().
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String INSTANCE_NS = "http://www.w3.org/2001/XMLSchema-instance";

    /** Every caller sets it; the request is always written in the .NET (document/literal) form. */
    public boolean dotNet;

    private SoapObject bodyOut;
    private SoapObject bodyIn;

    /**
     * The version is ignored and the SOAP 1.1 envelope namespace is always written, whereas ksoap2
     * picks the envelope namespaces from VER10, VER11 or VER12.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** None -> null, one child of the XxxResponse element -> that child, several -> a Vector. */
    public Object getResponse() {
        if (bodyIn == null || bodyIn.getPropertyCount() == 0) {
            return null;
        }
        if (bodyIn.getPropertyCount() == 1) {
            return bodyIn.getProperty(0);
        }
        Vector<Object> results = new Vector<>();
        for (PropertyInfo property : bodyIn.properties) {
            results.add(property.value);
        }
        return results;
    }

    /** Used by HttpTransportSE: the request element in its namespace, children in add order. */
    public void write(OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE_NS
                + "\" xmlns:i=\"" + INSTANCE_NS + "\"><soap:Body><" + bodyOut.name + " xmlns=\""
                + escape(bodyOut.namespace) + "\">");
        for (PropertyInfo property : bodyOut.properties) {
            if (property.value == null) {
                writer.write("<" + property.name + " i:null=\"true\"/>");
            } else {
                writer.write("<" + property.name + ">" + escape(property.value.toString()) + "</" + property.name + ">");
            }
        }
        writer.write("</" + bodyOut.name + "></soap:Body></soap:Envelope>");
        writer.flush();
    }

    /** Used by HttpTransportSE: reads the reply; a Fault body throws SoapFault. */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            document = builder.parse(in);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply: " + e, e);
        }
        // Any SOAP Header is skipped in this stub, whereas ksoap2 parses the header elements into
        // the envelope's headerIn.
        Element envelope = document.getDocumentElement();
        Element body = envelope == null || !"Envelope".equals(envelope.getLocalName())
                ? null : firstChild(envelope, "Body");
        if (body == null) {
            throw new IOException("No SOAP Body in the reply");
        }
        List<Element> contents = children(body);
        if (contents.isEmpty()) {
            bodyIn = null;
            return;
        }
        Element response = contents.get(0);
        if ("Fault".equals(response.getLocalName())) {
            // A Fault is thrown here, so HttpTransportSE.call throws it, whereas in ksoap2 parse
            // keeps the fault as the body and getResponse throws it.
            throw new SoapFault(text(firstChild(response, "faultcode")), text(firstChild(response, "faultstring")));
        }
        bodyIn = new SoapObject(response.getNamespaceURI(), response.getLocalName());
        for (Element child : children(response)) {
            bodyIn.addProperty(read(child));
        }
    }

    /** Text only -> SoapPrimitive, children or nothing -> SoapObject "anyType", nil -> null. */
    private static PropertyInfo read(Element element) {
        PropertyInfo property = new PropertyInfo();
        property.setName(element.getLocalName());
        if (isNil(element)) {
            return property;
        }
        List<Element> children = children(element);
        String text = element.getTextContent();
        if (children.isEmpty() && text.length() > 0) {
            property.setValue(new SoapPrimitive(text));
        } else {
            SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
            for (Element child : children) {
                object.addProperty(read(child));
            }
            property.setValue(object);
        }
        return property;
    }

    private static boolean isNil(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            String name = attribute.getLocalName();
            if (("nil".equals(name) || "null".equals(name))
                    && ("true".equals(attribute.getNodeValue()) || "1".equals(attribute.getNodeValue()))) {
                return true;
            }
        }
        return false;
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Element child : children(parent)) {
            if (localName.equals(child.getLocalName())) {
                return child;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
