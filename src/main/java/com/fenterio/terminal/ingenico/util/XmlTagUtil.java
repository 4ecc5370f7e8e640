/*
 * Builds and edits DOM trees in which every element is named "node" and is identified by its "tag"
 * attribute rather than by element name. findOrCreateRootNode finds the node tagged "0x1100"
 * through findNodeByTag. buildPublicKeyNode assembles a parent node with five tagged children from
 * an IngenicoPublicKeyData, and removeChildNodes empties a node.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlTagUtil
{
    private static final String ROOT_TAG = "0x1100";

    /**
     * Returns null when the document is null, or when no root exists and createIfNotFound is
     * false. A newly created root is not attached to the document, so the caller must append it.
     */
    public static Element findOrCreateRootNode(Document document, boolean createIfNotFound) {
        Element rootNode = null;
        if (document != null) {
            rootNode = findNodeByTag(document, ROOT_TAG);
            if (rootNode == null && createIfNotFound) {
                rootNode = document.createElement("node");
                rootNode.setAttribute("tag", ROOT_TAG);
            }
        }
        return rootNode;
    }

    private static Element findNodeByTag(Document document, String tag) {
        Element returnNode = null;
        if (document != null && tag != null) {
            // Elements come back in document order, so the first matching node wins. The tag
            // comparison ignores case, so "0X1100" also matches.
            NodeList nodes = document.getElementsByTagName("node");
            if (nodes != null && nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    // The cast holds because getElementsByTagName returns only Element nodes.
                    Element node = (Element) nodes.item(i);
                    if (node.hasAttribute("tag") && node.getAttribute("tag").equalsIgnoreCase(tag)) {
                        returnNode = node;
                        break;
                    }
                }
            }
        }
        return returnNode;
    }

    /**
     * Returns a new node with the given tag whose children appear in a fixed order: 0x9F06 with
     * the RID, 0x9F22 with the key index, 0x9F8123 with the key, 0x9F8122 with the exponent and
     * 0x9F8121 with the checksum. The node is not attached to the document; the caller places it.
     */
    public static Element buildPublicKeyNode(Document document, final String parentNodeTagValue, IngenicoPublicKeyData ingenicoPublicKeyData) {

        Element parentNode = document.createElement("node");
        parentNode.setAttribute("tag", parentNodeTagValue);

        if (document != null) {

            Element rId = document.createElement("node");
            rId.setAttribute("tag", "0x9F06");
            rId.appendChild(document.createTextNode(ingenicoPublicKeyData.getrId()));
            parentNode.appendChild(rId);

            Element capublicKeyIndex = document.createElement("node");
            capublicKeyIndex.setAttribute("tag", "0x9F22");
            capublicKeyIndex.appendChild(document.createTextNode(ingenicoPublicKeyData.getcAPublicKeyIndex()));
            parentNode.appendChild(capublicKeyIndex);

            Element capublickey = document.createElement("node");
            capublickey.setAttribute("tag", "0x9F8123");
            capublickey.appendChild(document.createTextNode(ingenicoPublicKeyData.getcAPublicKey()));
            parentNode.appendChild(capublickey);

            Element exponent = document.createElement("node");
            exponent.setAttribute("tag", "0x9F8122");
            exponent.appendChild(document.createTextNode(ingenicoPublicKeyData.getExponent()));
            parentNode.appendChild(exponent);

            Element hash = document.createElement("node");
            hash.setAttribute("tag", "0x9F8121");
            hash.appendChild(document.createTextNode(ingenicoPublicKeyData.getCheckSum()));
            parentNode.appendChild(hash);
        }
        return parentNode;
    }

    public static void removeChildNodes(Node parentNode) {
        if (parentNode != null && parentNode.hasChildNodes()) {
            NodeList children = parentNode.getChildNodes();
            // Walks from the last child to the first because the NodeList is live. Removing from
            // the front would shift indices and skip every other child.
            for (int i = children.getLength() - 1; i >= 0; i--) {
                parentNode.removeChild(children.item(i));
            }
        }
    }
}
