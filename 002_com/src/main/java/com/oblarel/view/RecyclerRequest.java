/*
 * Describes a paged list request: URL, query parameters, headers, form pairs, GET or POST, the
 * cursor for the next page, one of three parser kinds, and listener lists. Instances come only
 * from Builder, whose factory methods choose the parser kind and whose build copies its settings
 * across. RecyclerRequestExecutor turns a request into an HTTP call and installs itself as the
 * RequestCallback so the request can be cancelled by tag. nextStart and nextStartKey stay settable
 * after build, and the executor reads them when it builds the call.
 */
package com.oblarel.view;

import android.support.annotation.NonNull;

import com.oblarel.net.apache.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerRequest {
    //请求的url
    private String url;

    /** 标志本次请求的tag */
    private String tag;

    //对应的解析类
    private Class resultObject;

    //RequestCallback对象
    private RequestCallback requestCallback;


    /**
     * Always replaced by the Builder's map in build, so callers never see this initial empty map.
     */
    private Map<String, String> params = new HashMap<>();
    //头
    private Map<String, String> headers;
    //请求的参数
    private List<NameValuePair> nameValuePairs;

    /**
     * GET puts the name-value pairs in the URL query; POST sends them as a form body (see
     * RecyclerRequestExecutor).
     */
    public enum RequestType {
        METHOD_GET, METHOD_POST
    }



    public boolean isForceLoading() {
        return forceLoading;
    }

    public void setForceLoading(boolean forceLoading) {
        this.forceLoading = forceLoading;
    }

    private boolean hasMore;
    /** 是否强制更新 **/
    private boolean forceLoading;

    //解析对象
    private IParser parser;
    private IRecyclerParser recyclerParser;
    private IRecyclerJsonParser jsonParser;

    // 是否初始
    private boolean isInit;
    /**
     * "-1" means no cursor; the executor adds no next-page parameter for it or for an empty value.
     */
    private String nextStart = "-1";
    private String nextStartKey;
    private List<OkRequestListener> listeners = new ArrayList<>();
    private List<RecyclerRequestListener> recyclerListeners = new ArrayList<>();

    /**
     * Mutable builder and the only way to create a RecyclerRequest. Defaults are GET, isInit true,
     * nextStart "-1", and empty params, headers and name-value pairs.
     */
    public static final class Builder {
        private String url;
        /** 标志本次请求的tag */
        private String tag;
        private RequestType requestType = RequestType.METHOD_GET;

        private Map<String, String> params = new HashMap<>();;
        //头
        private Map<String, String> headers = new HashMap<>();
        //请求的参数
        protected List<NameValuePair> nameValuePairs = new ArrayList<>();

        private IParser parser;
        private IRecyclerParser recyclerParser;
        private IRecyclerJsonParser jsonParser;
        // 是否初始
        private boolean isInit = true;
        private String nextStart = "-1";
        private String nextStartKey;

        private Class resultClass;
        private List<OkRequestListener> listeners = new ArrayList<>();
        private List<RecyclerRequestListener> recyclerListeners = new ArrayList<>();

        //RequestCallback对象
        private RequestCallback requestCallback;

        private Builder(String url, IParser parser) {
            this.url = url;
            this.parser = parser;
        }
        private Builder(String url, IRecyclerJsonParser parser,Class resultClass) {
            this.url = url;
            this.jsonParser = parser;
            this.resultClass = resultClass;
        }
        private Builder(String url, IRecyclerParser recyclerParser) {
            this.url = url;
            this.recyclerParser = recyclerParser;
        }
        /**
         * Three factories, one per parser kind; only createWithJsonParser also records a result
         * class, which becomes the request's resultObject.
         */
        public static Builder createWithParser(String url, IParser parser) {
            return new Builder(url, parser);
        }
        public static Builder createWithRecyclerParser(String url, IRecyclerParser parser) {
            return new Builder(url, parser);
        }

        public static Builder createWithJsonParser(String url, IRecyclerJsonParser parser, Class clazz) {
            return new Builder(url, parser, clazz);
        }

        /**
         * Merges into the existing map, overwriting keys already present; a null map is not
         * allowed.
         */
        public Builder addParams(@NonNull Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public Builder addParam(String name, String value) {
            this.params.put(name, value);
            return this;
        }

        /**
         * Sets the cursor value sent with the request; "-1" or an empty string means none is sent.
         */
        public Builder setNextStart2(String nextStart) {
            this.nextStart = nextStart;
            return this;
        }

        /**
         * Names the query parameter that carries the cursor; when it is empty the executor uses
         * next_start.
         */
        public Builder setNextStartKey2(String nextStartKey) {
            this.nextStartKey = nextStartKey;
            return this;
        }

        public Builder setRequestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        /**
         * Picks the constructor by parser priority: recyclerParser, then jsonParser, then parser,
         * so only one parser field is set on the result. The maps and lists are assigned, not
         * copied, so two requests built from one Builder share params, headers, pairs and listener
         * lists, and a change to one shows in the other.
         */
        public RecyclerRequest build() {
            RecyclerRequest recyclerRequest;
            if(recyclerParser != null) {
                recyclerRequest = new RecyclerRequest(url, recyclerParser);
            } else if(jsonParser != null){
                recyclerRequest = new RecyclerRequest(url,jsonParser);
            } else {
                recyclerRequest = new RecyclerRequest(url, parser);
            }
            recyclerRequest.headers = headers;
            recyclerRequest.params = params;
            recyclerRequest.tag = tag;
            recyclerRequest.resultObject = resultClass;
            recyclerRequest.nameValuePairs = nameValuePairs;
            recyclerRequest.isInit = isInit;
            recyclerRequest.nextStart = nextStart;
            recyclerRequest.nextStartKey = nextStartKey;
            recyclerRequest.requestType = requestType;
            recyclerRequest.requestCallback = requestCallback;
            recyclerRequest.listeners = listeners;
            recyclerRequest.recyclerListeners = recyclerListeners;
            return recyclerRequest;
        }

    }

    /**
     * Null until build copies the Builder's value, which defaults to GET.
     */
    private RequestType requestType;


    public Class getResultObject() {
        return resultObject;
    }

    public void setResultObject(Class resultObject) {
        this.resultObject = resultObject;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public String getNextStart() {
        return nextStart;
    }

    public String getNextStartKey() {
        return nextStartKey;
    }

    public void setNextStart(String nextStart) {
        this.nextStart = nextStart;
    }

    public void setNextStartKey(String nextStartKey) {
        this.nextStartKey = nextStartKey;
    }

    /**
     * Each constructor sets only the URL and one parser; build fills in everything else.
     */
    private RecyclerRequest(String url, IParser parser) {
        this.url = url;
        this.parser = parser;
    }
    private RecyclerRequest(String url, IRecyclerJsonParser parser) {
        this.url = url;
        this.jsonParser = parser;
    }
    private RecyclerRequest(String url, IRecyclerParser parser) {
        this.url = url;
        this.recyclerParser = parser;
    }

    public List<OkRequestListener> getListeners() {
        return listeners;
    }

    public List<RecyclerRequestListener> getRecyclerListeners() {
        return recyclerListeners;
    }


    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public IParser getParser() {
        return parser;
    }

    public IRecyclerParser getRecyclerParser() {
        return recyclerParser;
    }

    public IRecyclerJsonParser getJsonParser() {
        return jsonParser;
    }

    public RequestType getRequestType() {
        return requestType;
    }


    public List<NameValuePair> getNameValuePairs() {
        return nameValuePairs;
    }

    /**
     * RecyclerRequestExecutor's constructor sets itself here, so cancle reaches its HTTP client.
     */
    public void setRequestCallback(RequestCallback requestCallback){
        this.requestCallback = requestCallback;
    }

    /**
     * Listeners are compared with equals, so adding the same one twice keeps a single entry. The
     * executor holds this same list object, so listeners added later are still passed to the HTTP
     * call.
     */
    public void addListener(OkRequestListener listener){
        if(!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(OkRequestListener listener){
        if(this.listeners.contains(listener)){
            this.listeners.remove(listener);
        }
    }
    public void addRecyclerListener(RecyclerRequestListener listener){
        if(!this.recyclerListeners.contains(listener)) {
            this.recyclerListeners.add(listener);
        }
    }

    public void removeRecyclerListener(RecyclerRequestListener listener){
        if(this.recyclerListeners.contains(listener)){
            this.recyclerListeners.remove(listener);
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Leaves out recyclerParser, jsonParser, resultObject and hasMore.
     */
    @Override
    public String toString() {
        return "RecyclerRequest{" +
                "url='" + url + '\'' +
                ", tag='" + tag + '\'' +
                ", params=" + params +
                ", headers=" + headers +
                ", nameValuePairs=" + nameValuePairs +
                ", forceLoading=" + forceLoading +
                ", parser=" + parser +
                ", isInit=" + isInit +
                ", nextStart=" + nextStart +
                ", nextStartKey='" + nextStartKey + '\'' +
                ", listeners=" + listeners +
                ", recyclerListeners=" + recyclerListeners +
                ", requestCallback=" + requestCallback +
                ", requestType=" + requestType +
                '}';
    }

    /**
     * Implemented by RecyclerRequestExecutor, where cancle cancels calls carrying the given tag
     * through OkHttpClientManager.
     */
    interface RequestCallback{
        void cancle(String tag);
    }
}
