/*
 * Exchanges a Box client key, client secret, account username and password for an access token and
 * a refresh token, using a Camel Box component set to standard authentication. process reads the
 * four inputs from the params map and passes them to getToken. getToken validates them, configures
 * the component with an optional proxy taken from JVM system properties, starts it, reads the
 * tokens from its connection and stops it in a finally block. Checked exceptions are wrapped in
 * RuntimeException, while runtime exceptions pass through unchanged.
 */
package org.talend.ipaas.rt.flow.token.box.processor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.camel.component.box.BoxComponent;
import org.apache.camel.component.box.BoxConfiguration;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.http.HttpHost;
import org.talend.ipaas.rt.flow.controller.ConnectionProcessor;

public class BoxConnectionProcessor implements ConnectionProcessor {

    private static final String CLIENT_KEY_PARAM = "client_key";

    private static final String CLIENT_SECRET_PARAM = "client_secret";

    private static final String REFRESH_TOKEN_PARAM = "refresh_token";

    private static final String ACCESS_TOKEN_PARAM = "access_token";

    private static final String EMAIL_PARAM = "account_username";

    private static final String PASSWORD_PARAM = "account_password";

    @Override
    public Map<String, String> process(Map<String, String> params) {
        try {
            // Copied into a mutable HashMap because the client credentials are added next, so the
            // output holds access_token, refresh_token, client_key and client_secret.
            Map<String, String> result =
                new HashMap<String, String>(getToken(params.get(CLIENT_KEY_PARAM), params.get(CLIENT_SECRET_PARAM),
                                                     params.get(EMAIL_PARAM), params.get(PASSWORD_PARAM)));
            result.put(CLIENT_KEY_PARAM, params.get(CLIENT_KEY_PARAM));
            result.put(CLIENT_SECRET_PARAM, params.get(CLIENT_SECRET_PARAM));
            return result;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Map<String, String> getToken(String clientKey, String clientSecret, String email, String password)
        throws Exception {
        // Checks run in this order, so when several values are missing only the first one is
        // reported.
        checkNotNull(email, "Email");
        checkNotNull(password, "Password");
        checkNotNull(clientKey, "Client Key");
        checkNotNull(clientSecret, "Client secret");
        BoxComponent boxComponent = new BoxComponent(new DefaultCamelContext());
        BoxConfiguration configuration = new BoxConfiguration();
        configuration.setAuthenticationType("STANDARD_AUTHENTICATION");
        configuration.setClientId(clientKey);
        configuration.setClientSecret(clientSecret);
        configuration.setUserName(email);
        configuration.setUserPassword(password);
        // HTTPS proxy properties take precedence, and the http.* ones are read only when
        // https.proxyHost is unset; for example, http.proxyHost=proxy with no port gives proxy:80.
        String proxyHost = System.getProperty("https.proxyHost");
        String proxyPort = System.getProperty("https.proxyPort", "443");
        if (null == proxyHost) {
            proxyHost = System.getProperty("http.proxyHost");
            proxyPort = System.getProperty("http.proxyPort", "80");
        }
        // A port that is not a number makes Integer.parseInt throw NumberFormatException, which process
        // rethrows as it is.
        if (proxyHost != null && !proxyHost.isEmpty()) {
            //set proxy 
            configuration.setHttpParams(Collections.singletonMap("http.route.default-proxy",
                                                                 new HttpHost(proxyHost,
                                                                              Integer.parseInt(proxyPort))));
        }
        boxComponent.setConfiguration(configuration);
        try {
            // The tokens are read only after start, and the finally block stops the component
            // whether reading succeeds or throws.
            boxComponent.start();
            Map<String, String> result = new HashMap<String, String>();
            result.put(ACCESS_TOKEN_PARAM, boxComponent.getBoxConnection().getAccessToken());
            result.put(REFRESH_TOKEN_PARAM, boxComponent.getBoxConnection().getRefreshToken());
            return result;
        } finally {
            boxComponent.stop();
        }
    }

    private static void checkNotNull(Object param, String name) {
        // An empty string is rejected the same way as null, and the message says "can not be null"
        // in both cases.
        if (param == null || param.toString().isEmpty()) {
            throw new IllegalArgumentException(name + " can not be null");
        }
    }
}
