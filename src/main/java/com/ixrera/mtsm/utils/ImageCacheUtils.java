/*
 * Shows an image in an ImageView by trying a memory cache, then a local cache, then the network.
 * The constructor passes the memory cache to the local layer and both caches to the network layer.
 */
package com.ixrera.mtsm.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片工具类
 */
public class ImageCacheUtils {
    private MemoryCacheUtils memoryCacheUtils;
    private LocalCacheUtils localCacheUtils;
    private NetCacheUtils netCacheUtils;

    public ImageCacheUtils(){
        memoryCacheUtils = new MemoryCacheUtils();
        localCacheUtils = new LocalCacheUtils(memoryCacheUtils);
        netCacheUtils = new NetCacheUtils(memoryCacheUtils,localCacheUtils);
    }


    /**
     * 从内存缓存获取  --》 存储地缓存获取   --》从网络获取
     * @param view
     * @param url
     */
    public void display(ImageView view, String url){

        Bitmap bitmap = memoryCacheUtils.getBitmap(url);
        if(bitmap != null){
            view.setImageBitmap(bitmap);
            System.out.println("从内存缓存获取图片");
        }else{
            bitmap = localCacheUtils.getBitmap(url);
            if(bitmap != null){
                view.setImageBitmap(bitmap);
                System.out.println("从本地缓存获取图片");
            }else{

                // On a miss in both caches, the view and url are passed to the network layer,
                // which sets the image there.
                netCacheUtils.display(view,url);
                System.out.println("从网络缓存获取图片");
            }
        }
    }


}
