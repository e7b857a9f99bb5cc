/*
 * Checks the Box connection processor against a live sign-in and against bad input. Every test
 * starts from four parameters whose values equal their names. After each test, clearProperties
 * removes the proxy and SSL system properties, so none leak into the next test. The sign-in test
 * runs BoxStandIn as a separate java process on port 18443 and sends HTTPS through it as a proxy.
 */
package org.talend.ipaas.rt.flow.token.box.processor;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class BoxConnectionProcessorTest {

    private final Map<String, String> params = new HashMap<String, String>();

    {
        // Runs for each new test instance, and JUnit 4 builds one per test method, so no test sees
        // another's changes to params.
        for (String name : new String[] {"client_key", "client_secret", "account_username", "account_password"}) {
            params.put(name, name);
        }
    }

    private String failure() {
        return assertThrows(RuntimeException.class, () -> new BoxConnectionProcessor().process(params)).getMessage();
    }

    @After
    public void clearProperties() {
        System.getProperties().keySet().removeIf(name -> name.toString().matches("https?\\.proxy.*|javax\\.net\\.ssl.*"));
    }

    @Test
    public void signsInThroughTheStandIn() throws Exception {
        Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BoxStandIn.java",
                                             "18443").start();
        try {
            // Waits until the stand-in says it listens.
            assertNotEquals(-1, standIn.getInputStream().read());
            System.setProperty("https.proxyHost", "localhost");
            System.setProperty("https.proxyPort", "18443");
            System.setProperty("javax.net.ssl.trustStore", "stubs/box.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            Map<String, String> result = new BoxConnectionProcessor().process(params);
            assertEquals("client_key", result.remove("client_key"));
            assertEquals("client_secret", result.remove("client_secret"));
            assertNotEquals(result.get("access_token"), result.get("refresh_token"));
            assertFalse(result.containsValue(null));
        } finally {
            standIn.destroy();
        }
    }

    @Test
    public void requiredParametersInOrder() {
        params.put("client_secret", "");
        assertEquals("Client secret can not be null", failure());
        // Now both values are bad and the email message is expected, so the username must be
        // checked before the secret.
        params.remove("account_username");
        assertEquals("Email can not be null", failure());
    }

    @Test
    public void proxySettingsFallBackToHttp() {
        System.setProperty("http.proxyHost", "localhost");
        // Only http.proxyHost is set, so the failure is expected to name that host with the
        // default port 80, even for HTTPS calls.
        assertTrue(failure().contains("localhost:80 "));
    }
}
