package org.quaroro.client;

import g.v;

/**
 * Hook that lets a caller adjust the per-request client builder before the client is built.
 */
public interface ClientConfigurer {

    void configure(v.a_2 builder);

}
