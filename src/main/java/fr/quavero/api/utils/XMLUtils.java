package fr.quavero.api.utils;

import android.text.TextUtils;

import fr.quavero.api.QuaveroAPI;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {

    static {
        QuaveroAPI.validate();
    }

    /**
     * <p>
     *     Get the XML node value.
     * </p>
     *
     * @param node The XML target node.
     * @return The XML node value.
     */
    public static String getNodeText(Node node) {
        // Concatenates the text of all descendants, not only direct text children.
        return node.getTextContent();
    }

    /**
     * <p>
     *     Get the first node found in document with node name.
     * </p>
     *
     * @param document The XML document.
     * @param nodeName The target XNL node name.
     * @return The target XML node.
     */
    public static Node getNode(Document document, String nodeName) {
        // Searches the whole tree in document order, so a deeper match can come first. Returns
        // null when nothing matches.
        NodeList nodeList = document.getElementsByTagName(nodeName);
        return nodeList.getLength() > 0 ? nodeList.item(0) : null;
    }

    /**
     * <p>
     *      Get the first childr with node name.
     * </p>
     *
     * @param node The XML node.
     * @param childNodeName The child XML node name.
     * @return The child XML node.
     */
    public static Node getChildNode(Node node, String childNodeName) {
        // Checks direct children only. Names compare exactly, including any prefix, and text nodes
        // are named "#text".
        NodeList childsNodes = node.getChildNodes();
        Node childNode;
        for (int i = 0; i < childsNodes.getLength(); i++) {
            childNode = childsNodes.item(i);
            String childName = childNode.getNodeName();
            // TextUtils.equals is null-safe.
            if (TextUtils.equals(childName, childNodeName)) {
                return childNode;
            }
        }
        return null;
    }

    /**
     * <p>
     *     Get childs with node name.
     * </p>
     *
     * @param node The XML node.
     * @param childNodeName The child XML node name.
     * @return The child nodes list.
     */
    public static List<Node> getChildNodes(Node node, String childNodeName) {
        NodeList childsNodes = node.getChildNodes();
        // Never null; empty when nothing matches.
        List<Node> foundedChildsNodes = new ArrayList<>();
        for (int i = 0; i <childsNodes.getLength(); i++) {
            Node childNode = childsNodes.item(i);
            String childName = childNode.getNodeName();
            if (TextUtils.equals(childName, childNodeName)) {
                foundedChildsNodes.add(childNode);
            }
        }
        return foundedChildsNodes;
    }

}
