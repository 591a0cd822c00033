/*
 * Creates a new TTPHttpConnector per call; connectors keep no per-request state.
 */
package com.caltavia.ttplugins.core.common.httpconnector;

public class TTPHttpConnectorFactory {

    public TTPHttpConnector createHttpConnector() {
        return new TTPHttpConnector();
    }
}
