/*
 * Routes queued messages from the banner view back into it on the thread that created this
 * handler: 0 advances the auto-scroll, 10 requests data, 11 rebuilds the pages, 12 retries a
 * thumbnail load for the URL in obj, and 123 finishes a page change. The view is held only through
 * a weak reference, so a pending message does not keep a discarded view alive.
 */
package com.cyvolio.appmarket.app.ui;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.util.ThumbnailManager;

import java.lang.ref.WeakReference;

class ScrollPageViewNew$LocalHandler extends Handler {

    WeakReference mReference;

    public ScrollPageViewNew$LocalHandler(ScrollPageViewNew screenGothumb) {
        super();
        mReference = new WeakReference(screenGothumb);
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        ScrollPageViewNew pvn = (ScrollPageViewNew)mReference.get();
        // Once the view has been collected, the message is dropped without doing anything.
        if(pvn == null)
        {
            return;
        }
        
        switch(message.what)
        {            
            case 0:
                pvn.flushScrollImage();
                break;
            
            case 11:
            	pvn.flushPage();
                break;
            case 12:
                ThumbnailManager.getThumbnail((String)message.obj, true, pvn);
                break;
            case 123:
            	pvn.dosomething();
            	break;
            case 10:
            	pvn.getData();
            	break;
            default:
                break;
        }
       
    }
}
