package org.quaroro.client;

/**
 * The outcome of a request. code: 0 ok, -1 an exception, -2 an HTTP error status, -3 a reply that
 * can't be read; status is the HTTP status.
 */
public class Result<T> {

    public int code;
    public int status;
    public T result;
    public Exception exception;

    public Result(int code) {
        this.code = code;
    }

    public Result(int code, int status) {
        this.code = code;
        this.status = status;
    }

    public Result(int code, int status, Exception exception) {
        this(code, status);
        this.exception = exception;
    }

    public Result(T result) {
        this.result = result;
    }
}
