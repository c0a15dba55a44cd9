/*
 * Reads an XML document into a tree of elements and writes an element back out as XML. parse moves
 * a pull parser to the root's start tag, and the recursive read builds each element: its
 * attributes in document order, its text and its children, each read by a nested call. toString
 * runs the recursive write through a serializer into a string.
 */
package cz.dorvezo.ali;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element read from a document: its name, attributes, own text and child elements.
 */
public class Xml {
    private final String mName;
    private final Map<String, String> mAttributes = new LinkedHashMap<>();
    /**
     * Holds every text event directly inside this element, including text between children: for a
     * document like <a>x<b/>y</a> the element a holds "xy".
     */
    private final StringBuilder mText = new StringBuilder();
    private final List<Xml> mChildren = new ArrayList<>();

    private Xml(String name) {
        mName = name;
    }

    /**
     * Reads the document's root element with everything under it.
     */
    public static Xml parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = android.util.Xml.newPullParser();
        // The null encoding lets the parser work out the encoding from the document itself.
        parser.setInput(in, null);
        // Steps from the document start to the root's start tag; nextTag throws when anything
        // other than whitespace comes first.
        parser.nextTag();
        return read(parser);
    }

    /**
     * Called with the parser on a start tag, and returns with it on the matching end tag. Nested
     * start tags are consumed by the recursive call, which stops at its own end tag. For
     * <a><b>t</b></a>, read(a) meets b and calls read(b), which appends "t" and stops at </b>;
     * read(a) then stops at </a>.
     */
    private static Xml read(XmlPullParser parser) throws IOException, XmlPullParserException {
        Xml element = new Xml(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.mAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                element.mChildren.add(read(parser));
            } else if (event == XmlPullParser.TEXT) {
                element.mText.append(parser.getText());
            }
        }
        return element;
    }

    public String getName() {
        return mName;
    }

    public Iterable<Xml> getChildren() {
        return mChildren;
    }

    /**
     * The text of the first child element with the given name, or null when there is none.
     */
    public String getChildValue(String name) {
        // Only the first child with the name counts, and a child with no text gives an empty
        // string, not null.
        for (Xml child : mChildren) {
            if (child.mName.equals(name)) {
                return child.mText.toString();
            }
        }
        return null;
    }

    /**
     * The element written back as XML.
     */
    @Override
    public String toString() {
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = android.util.Xml.newSerializer();
            serializer.setOutput(writer);
            write(serializer);
            // Flushes so that all buffered output reaches the writer before its contents are read.
            serializer.flush();
            return writer.toString();
        } catch (IOException e) {
            // The serializer's checked IOException is rethrown unchecked, because toString cannot
            // declare it.
            throw new IllegalStateException(e);
        }
    }

    private void write(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, mName);
        for (Map.Entry<String, String> attribute : mAttributes.entrySet()) {
            serializer.attribute(null, attribute.getKey(), attribute.getValue());
        }
        // Text is written only for elements without children, so for <a>x<b/></a> the "x" is not
        // written back.
        if (mChildren.isEmpty()) {
            serializer.text(mText.toString());
        }
        for (Xml child : mChildren) {
            child.write(serializer);
        }
        serializer.endTag(null, mName);
    }
}
