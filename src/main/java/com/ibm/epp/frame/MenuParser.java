package com.ibm.epp.frame;

import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the menu definition (pmpmenu.xml) into a tree of Menu objects.
 * <pre>
 * &lt;menu&gt;
 *   &lt;item id="operation" label="Menu.Operation"&gt;
 *     &lt;item id="batch_search" label="Menu.BatchSearch" link="batch_search.jsp" filter="" searchKey=""/&gt;
 *   &lt;/item&gt;
 * &lt;/menu&gt;
 * </pre>
 * Each item element becomes a Menu with its id, label (a message key), filter, link and searchKey,
 * added to the enclosing item; items directly under the root element are the top-level menus.
 */
public class MenuParser extends DefaultHandler
{
    private InputStream input;

    /**
     * The menu that the next item is added to; the root at the bottom.
     */
    private LinkedList parents = new LinkedList();

    /**
     * Constructor.
     * @param input menu definition
     */
    public MenuParser(InputStream input)
    {
        this.input = input;
    }

    /**
     * Parse the menu definition.
     * @return the root menu, whose children are the top-level menus
     */
    public Menu parse() throws Exception
    {
        Menu root = new Menu("root", "", null, "", null);
        parents.clear();
        parents.addFirst(root);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // do not resolve external entities or DTDs
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser p = factory.newSAXParser();
        p.parse(input, this);
        return root;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if ("item".equals(qName)) {
            Menu menu = new Menu(attributes.getValue("id"), attributes.getValue("label"), attributes.getValue("filter"),
                                 attributes.getValue("link"), attributes.getValue("searchKey"));
            ((Menu) parents.getFirst()).addChild(menu);
            parents.addFirst(menu);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if ("item".equals(qName)) {
            parents.removeFirst();
        }
    }
}
