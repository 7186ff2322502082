package com.ibm.isim.common;

/**
 * Text helpers shared by the value objects.
 */
public class TextUtility {

    /**
     * Escapes the characters that XML gives a meaning to (&amp;, &lt;, &gt;, " and '), so that
     * the text can stand inside an element or an attribute.
     * @param text the text to escape, may be null
     * @return the escaped text, or null when text is null
     */
    public static String escapeSpecialCharacters(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder buff = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buff.append("&amp;"); break;
                case '<': buff.append("&lt;"); break;
                case '>': buff.append("&gt;"); break;
                case '"': buff.append("&quot;"); break;
                case '\'': buff.append("&apos;"); break;
                default: buff.append(c);
            }
        }
        return buff.toString();
    }
}
