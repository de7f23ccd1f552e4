/*
 * Holds a URL, a method string that subclasses set, and a header map. headers returns the subclass
 * type, so calls can be chained.
 */
package com.zenberix.downloader.request;

@SuppressWarnings("rawtypes")
public class BaseRequest<T extends BaseRequest> {
    protected String method;
    protected String url;
    protected HttpHeaders headers = new HttpHeaders();

    public BaseRequest(String url) {
        this.url = url;
    }

    /** 添加头 */
    @SuppressWarnings("unchecked")
    public T headers(String key, String value) {
        headers.put(key, value);
        // This unchecked cast is correct when T is the concrete subclass itself, as in GetRequest
        // extends BaseRequest<GetRequest>.
        return (T) this;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public String getBaseUrl() {
        return url;
    }

}
