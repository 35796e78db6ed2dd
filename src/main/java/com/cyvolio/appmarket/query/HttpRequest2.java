/*
 * Represents one HTTP request that runs on a background HttpRequestThread and reports back through
 * a ResponseCallback. Each constructor fixes the URL, method, optional POST body, cache flag and
 * callback, and takes a fresh id from a static counter. start() checks the inputs and launches the
 * worker. dispatchResult() then delivers at most one result per start, either straight to the
 * listener or as a message to a handler on the main looper. cancel() removes the URL's entry from
 * HttpProtocolCache, and getElapsedTime() reports the span from startTime to endTime.
 */
package com.cyvolio.appmarket.query;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.util.CommonUtil;

public class HttpRequest2
{

    /**
     * Builds a GET request without caching. The fields are first reset to empty defaults, and then
     * the id, URL, method and callback are assigned.
     */
    public HttpRequest2(String requestUrl, ResponseCallback responseCallback)
    {
        requestId = 0;
        url = "";
        method = "";
        postBody = "";
        responseCode = 0;
        responseBody = "";
        listener = null;
        finished = false;
        startTime = 0L;
        endTime = 0L;
        elapsedTime = 0L;
        cacheable = false;
        isPost = false;
        tag = "";
        // The handler is bound to the application's main looper, so queued results are handled on
        // the main thread. CommonUtil.getContext() must already return a context when any
        // constructor runs.
        mainHandler = new CallbackHandler(this, CommonUtil.getContext().getMainLooper());
        directCallback = false;
        requestId = nextRequestId();
        url = requestUrl;
        method = "GET";
        listener = responseCallback;
        cacheable = false;
    }

    /**
     * Same as the plain GET constructor, except that useCache sets cacheable; StartFigureQuery
     * calls this with true.
     */
    public HttpRequest2(String requestUrl, ResponseCallback responseCallback, boolean useCache)
    {
        requestId = 0;
        url = "";
        method = "";
        postBody = "";
        responseCode = 0;
        responseBody = "";
        listener = null;
        finished = false;
        startTime = 0L;
        endTime = 0L;
        elapsedTime = 0L;
        cacheable = false;
        isPost = false;
        tag = "";
        mainHandler = new CallbackHandler(this, CommonUtil.getContext().getMainLooper());
        directCallback = false;
        requestId = nextRequestId();
        url = requestUrl;
        method = "GET";
        listener = responseCallback;
        cacheable = useCache;
    }

    /**
     * POST constructor: sets the method to POST, stores the body and sets isPost, while cacheable
     * stays false.
     */
    public HttpRequest2(String requestUrl, String body, ResponseCallback responseCallback)
    {
        requestId = 0;
        url = "";
        method = "";
        postBody = "";
        responseCode = 0;
        responseBody = "";
        listener = null;
        finished = false;
        startTime = 0L;
        endTime = 0L;
        elapsedTime = 0L;
        cacheable = false;
        isPost = false;
        tag = "";
        mainHandler = new CallbackHandler(this, CommonUtil.getContext().getMainLooper());
        directCallback = false;
        requestId = nextRequestId();
        url = requestUrl;
        method = "POST";
        postBody = body;
        listener = responseCallback;
        isPost = true;
    }

    /**
     * Pre-increments the shared static counter, so the first id handed out is 1 and each later
     * call returns one more.
     */
    public static int nextRequestId()
    {
        requestCounter = 1 + requestCounter;
        return requestCounter;
    }

    // Delivers the result only once: on the calling thread when directCallback is set, else via the main looper
    void dispatchResult(int what)
    {
        // finished is cleared only by start(), so any call after the first delivery returns
        // without notifying anyone until the request is started again.
        if(finished)
            return;
        finished = true;
        if(!directCallback)
        {
            if(mainHandler != null)
            {
                // The what code travels inside the message, and CallbackHandler acts on it later
                // on the main thread. obtainMessage already targets mainHandler, so sendToTarget
                // needs no handler argument.
                Message message = mainHandler.obtainMessage();
                message.what = what;
                message.sendToTarget();
                return;
            }
        } else
        if(listener != null)
        {
            listener.OnResponse(requestId, responseCode, responseBody);
            return;
        }
    }

    public void cancel()
    {
        // Only the cache entry keyed by this URL is removed; the worker thread is left running.
        // The query callbacks call this after a failed result.
        HttpProtocolCache.remove(url);
    }

    public long getElapsedTime()
    {
        // Example: startTime 1000 and endTime 1250 give 250. If endTime never moved past
        // startTime, the method returns 0 rather than a negative value.
        if(endTime > startTime)
            return endTime - startTime;
        else
            return 0L;
    }

    /**
     * Must be set before start() for results to go straight to the listener instead of through the
     * main-looper handler.
     */
    public void setDirectCallback(boolean directCallback)
    {
        this.directCallback = directCallback;
    }

    public void setPost(boolean isPost)
    {
        this.isPost = isPost;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public int start()
    {
        // Returns -1 when the URL is empty, or when the method is POST and the body is empty; a
        // GET needs no body.
        if(url.equals("") || method == "POST" && postBody.equals(""))
            return -1;
        // Returns -2 while the previous worker is still alive, so one object never has two threads
        // in flight.
        if(worker != null && worker.isAlive())
            return -2;
        // Clearing finished lets dispatchResult deliver again for this run. The same requestId is
        // reused when a request is restarted.
        finished = false;
        worker = new HttpRequestThread(this);
        worker.start();
        return requestId;
    }

    /**
     * Shared by all instances, so ids are unique across queries, not per query.
     */
    private static int requestCounter = 0;
    static boolean enabled = true;
    boolean cacheable;
    ResponseCallback listener;
    String method;
    Handler mainHandler;
    String postBody;
    int requestId;
    String responseBody;
    int responseCode;
    String tag;
    String url;
    private HttpRequestThread worker;
    private boolean finished;
    long startTime;
    long endTime;
    long elapsedTime;
    boolean isPost;
    private boolean directCallback;

}
