package org.ralraria.wbemcmd.xml;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes one string (as UTF-8) to Base64, e.g. for the Basic authorization header.
 */
public class Base64Encoder {
    private String text;

    public Base64Encoder(String text) {
        this.text = text;
    }

    public String processString() {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
