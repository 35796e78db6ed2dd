/*
 * Loads thumbnails for URLs through a byte-bounded strong cache, a soft-reference overflow cache,
 * a disk file named by the URL's MD5 hash, and finally a network download. A hit in memory returns
 * at once. On a miss, a request is queued on a low-priority worker thread, unless a listener is
 * joining a URL that already has pending listeners. Results reach those listeners on the main
 * thread through notifyCallbacks, which then clears them. The singleton is built lazily; release
 * stops the worker and empties the caches, and the next static access builds a fresh instance.
 */
package com.cyvolio.appmarket.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.util.helper.SizedLruCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ThumbnailManager {
    /**
     * Heap limit from Runtime.maxMemory, read once in init to size the strong cache.
     */
    private long                            maxMemory;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ThumbnailManager         instance       = null;
    /**
     * Package-visible so WorkerHandler can post results to the main looper.
     */
    Handler                                 mainHandler;
    private Handler                         workerHandler;
    /**
     * Created with the instance but started only in init; its looper backs workerHandler.
     */
    private HandlerThread                   workerThread   = new HandlerThread("ThumbnailManager-Thread");

    /**
     * Pending listeners per trimmed URL. A key being present means a request is in flight, and
     * deleting the key lets the next lookup queue a new request. Being static, it is shared by
     * every instance.
     */
    private static HashMap<String, List<OnThumbnailListener>> callbacks      = new HashMap<String, List<OnThumbnailListener>>();
    /**
     * Strong cache bounded by bitmap bytes; lookups, inserts and trims synchronize on it.
     */
    private  SizedLruCache<String, Bitmap> bitmapCache;
    private int memCacheSize;
    
    /**
     * The 2 MiB floor is applied only in one branch of init, while the 8 MiB cap is applied in
     * both.
     */
    private final int minCacheSize = 2 * 1024 * 1024;
    private final int maxCacheSize = 8 * 1024 * 1024;
    
    /**
     * Read by BitmapSizeCache to decide whether a removed bitmap moves into softCache.
     */
    boolean useSoftCache = true;
    final LinkedHashMap<String, SoftReference<Bitmap>> softCache; 
    /**
     * Entry limit of softCache and also its initial capacity; LruMemoryCache reads it on each
     * insert.
     */
    static int cacheCapacity = 40;

    private ThumbnailManager() {
        // Access order true makes each get refresh recency, so the least recently used reference
        // is dropped first.
        softCache = new LruMemoryCache(this, cacheCapacity, 0.75f, true); 
        init();
    }

    /**
     * Width and height 0 mean decode at full size.
     */
    public static Bitmap getThumbnail( String url,
            OnThumbnailListener callback) {
        return getThumbnail(url, callback, 0,0);
    }
    
    
    public static Bitmap getThumbnail( String url,
            OnThumbnailListener callback,int reqWidth, int reqHeight) {
        // Creates the singleton on first use; the result is then read back from the field.
        if (instance == null) {
            getInstance();
        }
        return instance.getMemoryThumbnail(url, callback,reqWidth,reqHeight);
    }
    
    
    /**
     * cloneObj is ignored, so this behaves like the two-argument form.
     */
    public static Bitmap getThumbnail( String url, boolean cloneObj,
            OnThumbnailListener callback) {
        return getThumbnail(url, callback,0,0);
    }
    
        /**
         * Maps a URL to a file in the thumbnail cache directory, named by the uppercase hex MD5 of
         * its trimmed UTF-8 bytes (always 32 characters). A slash is added to the directory if it
         * lacks one, and null is returned if hashing throws.
         */
        public static String getSavePath(String urlStr) {
            try { 
                String key = bytesToHex(MessageDigest.getInstance("MD5").digest(urlStr.trim().toString().getBytes("utf-8")));
                String dir = getCacheDir();             
                dir = dir.endsWith("/") ? dir : dir + "/";  
                return dir + key;
            } catch (Exception e) {
                CommonUtil.log("ThumbnailManager","getSavePath md5, error!");
            }
            return null;
        }
        
        /**
         * Writes two hex digits per byte. Masking with 0xff turns a negative byte such as -1 into
         * ff, values below 0x10 get a leading zero (5 becomes 05), and the result is uppercased.
         */
        private  static String bytesToHex(byte[] md5Binary) {   
            StringBuffer buf = new StringBuffer();
            for( int i = 0; i < md5Binary.length; i++ ) {   
                int   bits = md5Binary[i] & 0xff;   
                if (bits < 0x10) {
                    buf.append("0").append(Integer.toHexString(bits));   
                }else{
                    buf.append(Integer.toHexString(bits));  
                }
            } 
            return buf.toString().toUpperCase();
        }
        

        /**
         * Null bitmaps are ignored; others are stored under the trimmed URL.
         */
        void cacheBitmap(String url, Bitmap bitmap) {
            if (null != bitmap ) {
                String  key = url.trim();
                synchronized (bitmapCache) {
                    bitmapCache.put(key, bitmap);
                }
            }
        }

    /**
     * Calls every non-null listener registered for the key with the same arguments, then removes
     * the key, so a later lookup starts a new request. The key is looked up as passed, without
     * trimming.
     */
    void notifyCallbacks(String key, Bitmap bitmap, int result,
            boolean success) {
        if (callbacks.containsKey(key)) {
            List<OnThumbnailListener> currentCallbacks = callbacks.get(key);
            if (currentCallbacks != null) {
                for (int i = 0; i < currentCallbacks.size(); i++) {
                    OnThumbnailListener callback = currentCallbacks.get(i);
                    if (callback != null) {
                        callback.onGetThumbnail(result, success, key, bitmap);
                    }
                }
            }
        }
        removeCallbacks(key);
    }
    
    /**
     * Called on the main thread from MainThreadHandler. Completion goes to DownloadCallback, which
     * caches and notifies. A negative start flag means no download began, so the pending listeners
     * are dropped without being called, and a later lookup can try again.
     */
    final void startDownload(String url,String savePath,OnThumbnailListener callback,int reqWidth,int reqHeight){
        DownloadImageCallback downloadCallback = new DownloadCallback(this);
        DownloadImageThread downloadBitmap = new DownloadImageThread(url,savePath,downloadCallback,reqWidth,reqHeight);
        int startFlag = downloadBitmap.startDownload();
        if (startFlag < 0) {
            CommonUtil.log("ThumbnailManager","getThumbnail, failed to execute DownloadBitmapThread!");
            removeCallbacks(url);
        }
    }
    
    /**
     * Checks the strong cache, then softCache, and removes recycled bitmaps from whichever cache
     * held them. A soft reference whose bitmap was cleared yields null but stays in softCache. A
     * soft hit is returned without being put back into the strong cache.
     */
    private Bitmap getCachedBitmap(String url) {
        String  key = url.trim();
        Bitmap bitmap = null;
        synchronized (bitmapCache) {
            bitmap = bitmapCache.get(key);
            if (null != bitmap) {
                if ( !bitmap.isRecycled()) {
                    return bitmap;
                }
                bitmapCache.remove(key);
            }
        }
      
        synchronized (softCache) {
            SoftReference<Bitmap> reference = softCache.get(key);
            if (reference != null) {
                bitmap = reference.get();
                if (bitmap != null && bitmap.isRecycled()) {
                    softCache.remove(key);
                    bitmap = null;
                }
            }
        }
        
        return bitmap;
    }
    
    
    
    
    /**
     * Full-size overload of the disk-aware lookup.
     */
    public static Bitmap getThumbnailWithDisk( String url,
            OnThumbnailListener callback) {
        return getThumbnailWithDisk(url,callback,0,0);
    }
    
    /**
     * Unlike getThumbnail, this also decodes an existing disk file on the calling thread before
     * any work is queued.
     */
    public static Bitmap getThumbnailWithDisk( String url,
            OnThumbnailListener callback,int reqWidth,int reqHeight) {
        if (instance == null) {
            getInstance();
        }
        return instance.getDiskThumbnail( url, callback , reqWidth, reqHeight);
    }
    
    
    
    /**
     * Double-checked locking. The constructor runs init, which starts the worker thread, so only
     * one thread may build the instance.
     */
    public static ThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (ThumbnailManager.class) {
                if (instance == null) {
                    instance = new ThumbnailManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null on a miss, and the listener receives the result later on the main thread. The
     * request is queued only when addCallback allows it, so concurrent misses for one URL share a
     * single decode or download.
     */
    private Bitmap getMemoryThumbnail( String url,
            OnThumbnailListener callback,int reqWidth,int reqHeight) {
        Bitmap bitmap = getCachedBitmap(url);
        if(null == bitmap){
            boolean ok = addCallback(url, callback);
            if (ok) {
                ThumbnailRequest request = new ThumbnailRequest(this);
                request.callback = callback;
                request.path = url;
                request.reqWidth = reqWidth;
                request.reqHeight = reqHeight;
                // 4096: decode request for the worker thread
                workerHandler.obtainMessage(4096, request).sendToTarget();
            }
        }
        return bitmap;
    }

    /**
     * Trims so the key matches the keys written by addCallback.
     */
    private static void removeCallbacks(String key) {
        key = key.trim();
        callbacks.remove(key);
    }

    /**
     * Returns true when the caller should queue a request. A null listener always gets true
     * without being registered, and a new URL gets a fresh list. For a URL already pending, the
     * listener is appended once (duplicates are skipped) and false is returned. Example: listener
     * A and then B for the same URL give true, then false, and one request.
     */
    private static boolean addCallback(String key, OnThumbnailListener value) {
        if (value == null) {
            return true;
        }
        boolean result = true;
        key = key.trim();
        List<OnThumbnailListener> currentCallbacks = callbacks.get(key);
        if (currentCallbacks != null) {
            if (!currentCallbacks.contains(value)) {
                currentCallbacks.add(value);
            }
            result = false;
        } else {
            List<OnThumbnailListener> collbacks = new ArrayList<OnThumbnailListener>();
            collbacks.add(value);
            callbacks.put(key, collbacks);
        }
        return result;
    }
    
    /**
     * Decodes an existing file synchronously, sampled when both sizes are nonzero. On a decode hit
     * it caches the bitmap and returns it without notifying listeners. A file that fails to decode
     * is deleted, so the worker will find it missing and download it.
     */
    private Bitmap getDiskThumbnail( String url,
            OnThumbnailListener callback,  final int reqWidth,final int reqHeight) {
        Bitmap bitmap = getCachedBitmap(url);
        if (null == bitmap) {
            String savePath = ThumbnailManager.getSavePath(url);
            if(savePath == null){
                CommonUtil.log("ThumbnailManager","getThumbnail, failed to getSavePath!");
            }
            // A null save path skips the disk step. The worker then fails to build the path as
            // well and reports failure.
            File file = savePath == null ? null : new File(savePath);
            if(file != null && file.exists()){
                if(reqWidth != 0 && reqHeight != 0){
                    bitmap = CommonUtil.decodeSampledBitmap(savePath, reqWidth, reqHeight);
                }else{
                    bitmap = CommonUtil.decodeBitmap(savePath);
                }
                
                if (bitmap == null)
                    file.delete();
                else{
                    cacheBitmap(url,bitmap);
                    return bitmap;
                }
                
            }
            
            boolean ok = addCallback(url, callback);
            if (ok) {
                ThumbnailRequest request = new ThumbnailRequest(this);
                request.callback = callback;
                request.path = url;
                request.reqHeight = reqHeight;
                request.reqWidth = reqWidth;
                // 4096: decode request for the worker thread
                workerHandler.obtainMessage(4096, request).sendToTarget();
            }
        }
        return bitmap;
    }
  
    /**
     * Deletes only the thumbnail directory; bitmaps already in memory stay cached.
     */
    public static void clearDiskCache() {
        final File cacheDir = new File(AppPathUtil.getThumbnailCacheDir());
        if (cacheDir.isDirectory()) {
            CommonUtil.deleteDirectory(cacheDir);
        }
    }
   
    private static String getCacheDir() {
        return AppPathUtil.getThumbnailCacheDir(); 
    }
    

    /**
     * Cache budget: if the heap limit exceeds available system memory, take a third of the
     * available memory with a 2 MiB floor; otherwise take a sixth of the heap limit. Either result
     * is then capped at 8 MiB. E.g. a 64 MiB heap with 512 MiB available gives about 10.7 MiB,
     * capped to 8 MiB; a 256 MiB heap with 3 MiB available gives 1 MiB, raised to 2 MiB.
     */
    private void init() {
        Runtime r = Runtime.getRuntime();
        r.freeMemory();
        maxMemory = r.maxMemory();

        ActivityManager am = (ActivityManager) XLMarketApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();  
        am.getMemoryInfo(minfo);  
        if (maxMemory > minfo.availMem) {
            memCacheSize = (int) ((minfo.availMem) / 3);
            memCacheSize = memCacheSize <  minCacheSize ? minCacheSize : memCacheSize;
        } else {
            memCacheSize = (int) (maxMemory / 6);
        }
        memCacheSize = memCacheSize > maxCacheSize ? maxCacheSize : memCacheSize;
        bitmapCache = new BitmapSizeCache(this, memCacheSize);

        workerThread.setPriority(Thread.MIN_PRIORITY);
        workerThread.start();

        mainHandler = new MainThreadHandler(this, Looper.getMainLooper());

        // getLooper needs the thread started above and waits until its looper exists.
        workerHandler = new WorkerHandler(this, workerThread.getLooper());

    }
    
    /**
     * Empties only the strong cache. BitmapSizeCache may move the evicted bitmaps into softCache,
     * where the collector can still clear them.
     */
    public  void onLowMemory() {  
            CommonUtil.log("ThumbnailManager","onLowMemory");  
            if(bitmapCache != null){
                synchronized (bitmapCache) {
                    bitmapCache.evictAll();
                } 
            }
            System.gc();           
    } 
    
    /**
     * Makes room for sizeSize bytes in the strong cache, clamped to maxSize. When free space is
     * short, it trims the cache to maxSize minus the need. E.g. with max 8 MiB, 7 MiB used and 2
     * MiB needed, free space is 1 MiB, so the cache is trimmed to 6 MiB.
     */
    public void trimToSize(int sizeSize) {
        if(sizeSize > bitmapCache.maxSize()){
            sizeSize = bitmapCache.maxSize();
        }
        
        synchronized (bitmapCache) {
            int freeSize = bitmapCache.maxSize()
                    - bitmapCache.size();
            if (sizeSize > freeSize) {
                int doSizeSize = bitmapCache.maxSize() - sizeSize  ;
                CommonUtil.log("ThumbnailManager","解码时缓存不够用了，进行回收！need Size："+ sizeSize /1024/1024.0+" release:" 
                +freeSize/1024/1024.0+"  doTrimToSize:"+doSizeSize/1024/1024.0);
                bitmapCache.trimToSize(doSizeSize);
                System.gc();
                freeSize = bitmapCache.maxSize()- bitmapCache.size();
                CommonUtil.log("ThumbnailManager", "回收后!release Size:" + freeSize /1024/1024.0);
                
            }
         }
        return ;
    }
    
    /**
     * Drops queued decode requests and finished-decode messages and clears all listeners without
     * calling them. It then stops the worker looper and empties both caches. Clearing instance
     * makes the next static access build a new manager with a new thread.
     */
    public void release() {
        if (mainHandler != null) {
            // 4100: decode finished
            mainHandler.removeMessages(4100);
        }
        if (workerHandler != null) {
            // 4096: decode request
            workerHandler.removeMessages(4096);
        }
        callbacks.clear();
        if (workerThread != null) {
            workerThread.quit();
        }
        
        if (softCache != null) {
            softCache.clear();
        } 
        
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
        instance = null;
    }
}
