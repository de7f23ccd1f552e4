/*
 * GET request: stores the URL and sets the method to "get", the string that
 * DownloadRequest.createRequest matches.
 */
package com.zenberix.downloader.request;

/**
 * 描   述：get请求，参数都放在url中
 */
public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
        this.method = "get";
    }
}
