package org.ralraria.wbemcmd.xml;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes one Base64 string to text (UTF-8), e.g. the credentials of a Basic authorization header.
 */
public class Base64Decoder {
    private String text;

    public Base64Decoder(String text) {
        this.text = text;
    }

    public String processString() throws Base64FormatException {
        try {
            return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Base64FormatException(e.getMessage());
        }
    }
}
