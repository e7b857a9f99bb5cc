package org.talend.ipaas.rt.flow.token.box.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class BoxConnectionProcessorTest {

    private static Map<String, String> params(String clientKey, String clientSecret, String email, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_key", clientKey);
        params.put("client_secret", clientSecret);
        params.put("account_username", email);
        params.put("account_password", password);
        return params;
    }

    private static <T extends Throwable> T failure(Class<T> type, Map<String, String> params) {
        return assertThrows(type, () -> new BoxConnectionProcessor().process(params));
    }

    @After
    public void clearProperties() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("http.proxyHost");
    }

    @Test
    public void requiredParameters() {
        Class<IllegalArgumentException> type = IllegalArgumentException.class;
        assertEquals("Email can not be null", failure(type, params("key", "secret", null, "pass")).getMessage());
        assertEquals("Client secret can not be null", failure(type, params("key", "", "me", "pass")).getMessage());
        assertEquals("Password can not be null", failure(type, params(null, null, "me", null)).getMessage());
    }

    @Test
    public void proxySettings() {
        System.setProperty("https.proxyHost", "localhost");
        failure(NumberFormatException.class, params("key", "secret", "me", "pass"));
        System.clearProperty("https.proxyHost");
        System.setProperty("http.proxyHost", "localhost");
        failure(NumberFormatException.class, params("key", "secret", "me", "pass"));
    }
}
