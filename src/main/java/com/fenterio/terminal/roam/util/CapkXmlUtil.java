package com.fenterio.terminal.roam.util;

import com.fenterio.terminal.roam.RuaCapkData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CapkXmlUtil {

    /**
     * Tag of the CAPK root node. Searches match it ignoring case.
     */
    private static final String ROOT_TAG = "0x1100";

    /**
     * Find or create the parent root node for CAPK records
     */
    public static Element findOrCreateRootNode(Document xmlDoc, boolean createIfMissing) {
        Element rootNode = null;

        if (xmlDoc != null) {
            rootNode = findNodeByTag(xmlDoc, ROOT_TAG);
            // A newly created root is not attached to the document. The caller has to append it,
            // or later searches will not find it.
            if (rootNode == null && createIfMissing) {
                rootNode = xmlDoc.createElement("node");
                rootNode.setAttribute("tag", ROOT_TAG);
            }
        }

        return rootNode;
    }


    /**
     * Search for a previously defined node using the "tag" key
     *
     * @return node that matches the key, or null
     */
    private static Element findNodeByTag(Document xmlDoc, String key) {
        Element targetNode = null;

        if (xmlDoc != null && key != null) {
            // Searches the whole document in document order and returns the first "node" element
            // whose tag matches, ignoring case.
            NodeList nodes = xmlDoc.getElementsByTagName("node");
            if (nodes != null && nodes.getLength() > 0) {
                for (int nodeNbr = 0; nodeNbr < nodes.getLength(); nodeNbr++) {
                    Element childNode = (Element) nodes.item(nodeNbr);
                    if (childNode.hasAttribute("tag") && childNode.getAttribute("tag").equalsIgnoreCase(key)) {
                        targetNode = childNode;
                        break;
                    }
                }
            }
        }
        return targetNode;
    }

    /**
     * Builds a new CAPK XML node
     */
    public static Element buildCapkNode(Document xmlDoc, String capkNodeId, RuaCapkData capkData) {
        Element node = xmlDoc.createElement("node");
        node.setAttribute("tag", capkNodeId);

        if (xmlDoc != null) {
            // Registered Identifier
            Element nestedNode = xmlDoc.createElement("node");
            nestedNode.setAttribute("tag", "0x9F06");
            nestedNode.appendChild(xmlDoc.createTextNode(capkData.getrId()));
            node.appendChild(nestedNode);

            // Public Key Index
            nestedNode = xmlDoc.createElement("node");
            nestedNode.setAttribute("tag", "0x9F22");
            nestedNode.appendChild(xmlDoc.createTextNode(capkData.getcAPublicKeyIndex()));
            node.appendChild(nestedNode);

            // Certificate Authority Public Key
            nestedNode = xmlDoc.createElement("node");
            nestedNode.setAttribute("tag", "0x9F8123");
            nestedNode.appendChild(xmlDoc.createTextNode(capkData.getcAPublicKey()));
            node.appendChild(nestedNode);

            // Exponent
            nestedNode = xmlDoc.createElement("node");
            nestedNode.setAttribute("tag", "0x9F8122");
            nestedNode.appendChild(xmlDoc.createTextNode(capkData.getExponent()));
            node.appendChild(nestedNode);

            // Check Sum
            nestedNode = xmlDoc.createElement("node");
            nestedNode.setAttribute("tag", "0x9F8121");
            nestedNode.appendChild(xmlDoc.createTextNode(capkData.getCheckSum()));
            node.appendChild(nestedNode);
        }

        return node;
    }

    /**
     * Removes all child nodes, from the last down to the first
     */
    public static void clearChildNodes(Node parentNode) {
        if (parentNode != null && parentNode.hasChildNodes()) {
            NodeList children = parentNode.getChildNodes();
            // Runs backwards because the NodeList is live, so removing from the end keeps lower
            // indexes valid.
            for (int i = (children.getLength() - 1); i >= 0; i--) {
                parentNode.removeChild(children.item(i));
            }
        }
    }
}
