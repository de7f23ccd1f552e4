/*
 * Serializable snapshot of a request's method, URL, cache time, headers and cache key. Two static
 * helpers convert between a request object and its method string, and only GET is recognized.
 */
package com.zenberix.downloader.download.db;

import com.zenberix.downloader.request.BaseRequest;
import com.zenberix.downloader.request.GetRequest;
import com.zenberix.downloader.request.HttpHeaders;

import java.io.Serializable;

/**
 * 描   述：从网络请求中获取一些必要的信息，用于缓存
 */
public class DownloadRequest implements Serializable {
    private static final long serialVersionUID = -6883956320373276785L;

    public String method;             //请求方法
    public String url;                //请求URL
    public long cacheTime;            //缓存时间
    public HttpHeaders headers;       //额外的请求头
    public String cacheKey;  //缓存

    //根据请求返回当前方法名
    public static String getMethod(BaseRequest request) {
        // Any request type other than GetRequest maps to an empty string.
        if (request instanceof GetRequest) {return "get";}
        return "";
    }

    //根据方发生成请求的实现类
    public static BaseRequest createRequest(String url, String method) {
        // Returns null for any method other than "get". The method must be non-null, or equals
        // throws.
        if (method.equals("get")) {return new GetRequest(url);}
        return null;
    }
}
