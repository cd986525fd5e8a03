package org.ralraria.wbemcmd.xml;

import java.util.StringTokenizer;

public class Utils {
    /**
     * Splits a line into its words, e.g. "POST /cimom HTTP/1.1" into three.
     */
    public static String[] splitStr(String line) {
        StringTokenizer st = new StringTokenizer(line);
        String[] words = new String[st.countTokens()];
        for (int i = 0; i < words.length; i++) {
            words[i] = st.nextToken();
        }
        return words;
    }
}
