package org.quaroro.client.error;

import java.io.IOException;

public class RequestException extends IOException {

    public RequestException(String message) {
        super(message);
    }
}
