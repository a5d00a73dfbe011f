package com.eviware.soapui.support.xml;

public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * True for text framed as an XML element; the content is not parsed.
     */
    public static boolean seemsToBeXml(String content) {
        if (content == null) {
            return false;
        }
        String text = content.trim();
        return text.startsWith("<") && text.endsWith(">");
    }
}
