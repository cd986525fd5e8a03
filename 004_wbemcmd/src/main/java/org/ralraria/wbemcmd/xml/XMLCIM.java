package org.ralraria.wbemcmd.xml;

/**
 * Escaping of text for CIM-XML: the five XML special characters, and back (with numeric
 * character references).
 */
public class XMLCIM {
    public static final XMLCIM xmlCIMEscape = new XMLCIM();

    public String XMLEscape(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A '&' that starts no known reference is kept as it is.
     */
    public String xmlCIMUnescape(String s) {
        if (s == null || s.indexOf('&') == -1) return s;
        StringBuffer sb = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int end = s.indexOf(';', i);
            if (c != '&' || end == -1) {
                sb.append(c);
                i++;
                continue;
            }
            String ref = s.substring(i + 1, end);
            String rep = null;
            if (ref.equals("amp")) rep = "&";
            else if (ref.equals("lt")) rep = "<";
            else if (ref.equals("gt")) rep = ">";
            else if (ref.equals("quot")) rep = "\"";
            else if (ref.equals("apos")) rep = "'";
            else if (ref.startsWith("#")) {
                try {
                    int code = ref.startsWith("#x") || ref.startsWith("#X")
                        ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
                    rep = new String(Character.toChars(code));
                } catch (IllegalArgumentException e) {
                    rep = null;
                }
            }
            if (rep == null) {
                sb.append(c);
                i++;
            } else {
                sb.append(rep);
                i = end + 1;
            }
        }
        return sb.toString();
    }
}
