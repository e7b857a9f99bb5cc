package org.talend.ipaas.rt.flow.controller;

import java.util.Map;

/**
 * The interface through which the host program loads and calls connection processors.
 */
public interface ConnectionProcessor {

    Map<String, String> process(Map<String, String> params);
}
