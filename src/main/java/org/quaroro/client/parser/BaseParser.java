/*
 * Keeps the request config given to a parser and, on each setConfig, passes the config's app id to
 * a hook that does nothing by default.
 */
package org.quaroro.client.parser;

import org.quaroro.client.base.RequestContract;

public abstract class BaseParser<T> implements Parser<T> {

    private RequestContract config;

    public final RequestContract getConfig() {
        return config;
    }

    @Override
    public final void setConfig(RequestContract config) {
        this.config = config;
        onSourceName(config.getAppId());
    }

    protected void onSourceName(String name) {
        // ignore
    }

}
