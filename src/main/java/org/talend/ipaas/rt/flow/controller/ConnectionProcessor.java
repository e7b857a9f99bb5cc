/*
 * Declares the one call a host makes: string parameters in, string results out.
 */
package org.talend.ipaas.rt.flow.controller;

import java.util.Map;

/** How the host program calls a connection processor. */
public interface ConnectionProcessor {

    Map<String, String> process(Map<String, String> params);
}
