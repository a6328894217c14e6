/*
 * Wraps Glide image requests and a spinner progress dialog behind one process-wide instance. Each
 * loader returns silently when the context, url, file or target is null or empty. Every loader
 * skips the memory cache, and most also either stamp a time-based signature or turn off the disk
 * cache, so the image is fetched again. clearCache stores its context in the shared field and
 * starts CacheClearTask, which shows the progress dialog, deletes the SDK's image cache folders
 * and Glide's disk cache, then hides the dialog and shows a toast. showProgress reads that stored
 * context, so it depends on clearCache having been called first.
 */
package com.obtanor.sdk.xutil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obtanor.sdk.R;
import com.obtanor.sdk.base.AppConfig;

import java.io.File;

public class ImageLoader {
	private ProgressDialog progressDialog;
    /**
     * Set only by clearCache and read by showProgress and CacheClearTask; because the instance is
     * shared, each clearCache call replaces it for all of them.
     */
    private   Context context;

    public static ImageLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void clearCache(Context context){
    	this.context = context;
        new CacheClearTask().execute();
    }
    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * initialization runs only once.
     */
    private static class SingletonHolder {
        private static final ImageLoader INSTANCE = new ImageLoader();

    }
    
    /**
     * 加载带签名的图片
     * @param context
     * @param url
     * @param imageView
     */
    public void loadImageWithSignature(Context context,String url,ImageView imageView){
		if(context==null||TextUtils.isEmpty(url)||imageView==null ){
    		return;
    	}
		com.bumptech.glide.BitmapTypeRequest<String> dr  = com.bumptech.glide.Glide.with(context).load(url).asBitmap();
		dr.placeholder(R.drawable.default_photo);
		dr.error(R.drawable.default_image);
		dr.skipMemoryCache(true);
		// A signature built from the current time gives each call a new cache key, so earlier
		// disk-cached results are never reused; with the memory cache also skipped, the image is
		// loaded afresh on every call.
		dr.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis())));
		dr.into(imageView);
    }
    /**
     * 显示进度条
     */
    public void showProgress(String message){
    	// A second call while the dialog is showing keeps the first dialog and its message, so
    	// calls do not stack up dialogs.
    	if(progressDialog!=null&&progressDialog.isShowing()){
    		return;
    	}
        // Uses the context field rather than a parameter; before any clearCache call that field is
        // null.
        progressDialog  =  new  ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside( false ); //点击窗体外面不取消
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String text;
        if(!TextUtils.isEmpty(message)){
            text = message;
        }else{
            text = context.getResources().getString(R.string.load_loading);
        }
        progressDialog.setMessage(text);
        progressDialog.show();//显示ProgressDialog

        //根据屏幕尺寸调整窗口大小
        Point outSize  =  new  Point();
        progressDialog.getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
        int screenWidth  = outSize.x;
        int screenHeight = outSize.y;
        //宽为屏幕宽度的4/5 高为屏幕高度的1/8
        WindowManager.LayoutParams attributes  = progressDialog.getWindow().getAttributes();
        // alpha makes the dialog window itself 80% opaque, while the dimAmount of 0 below leaves
        // the content behind it undimmed.
        attributes.alpha=0.8f;//调节透明度
        // For example, on a 1080x1920 screen the dialog becomes 864 pixels wide and 240 pixels
        // high.
        attributes.height  = screenHeight/8;
        attributes.gravity = Gravity.CENTER;//显示位置
        //宽顶为屏幕宽度的4/5
        int width = (screenWidth * 4) / 5;
        attributes.width = width;
        attributes.dimAmount=0.0f;//调节灰色背景透明度 [0-1]
        progressDialog.getWindow().setAttributes(attributes);
    }

    /**
     * 关闭进度条
     */
    public void dismissProgress() {
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * A non-static inner class, so it can reach the outer instance's context and progress methods.
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread.
     */
    class CacheClearTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("正在清理，请稍等....");
		}

		@Override
        protected Void doInBackground(Void... params) {
            try{
                // The cache directory constants are appended to the storage path as plain strings,
                // so they must begin with a separator to name subfolders. Exceptions from either
                // deletion are swallowed, so Glide's disk cache is still cleared.
                FileUtil.deleteFile(new File(Environment.getExternalStorageDirectory() + AppConfig.IMAGE_CACHE_DIR));
                FileUtil.deleteFile(new File(Environment.getExternalStorageDirectory() + AppConfig.GLIDE_CACHE_DIR));
            }catch (Exception e){ }
            // Glide requires clearDiskCache to run off the main thread, which is why it sits in
            // doInBackground.
            com.bumptech.glide.Glide.get(context).clearDiskCache();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            ToastUtil.show(context,"清理成功");
        }
    }
    
    /**
     * Glide图片加载工具
     * @param url
     * @param imageView
     * @param isTriggerError 是否加载默认图片
     */
    public void loadImage(Context context,String url,ImageView imageView,boolean isTriggerError){
    	if(context==null||TextUtils.isEmpty(url)||imageView==null){
    		return;
    	}
        try {
            // Both branches bypass cached copies: the true branch gives each call a fresh time
            // signature, and the false branch turns off the disk cache. Neither branch sets an
            // error drawable.
            if(isTriggerError){
            	com.bumptech.glide.BitmapTypeRequest<String> dr = com.bumptech.glide.Glide.with(context).load(url).asBitmap();
            	dr.placeholder(R.drawable.default_photo);
            	dr.skipMemoryCache(true);
            	dr.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis())));
            	dr.into(imageView);
            } else{
            	com.bumptech.glide.BitmapTypeRequest<String> dr = com.bumptech.glide.Glide.with(context).load(url).asBitmap();
            	dr.placeholder(R.drawable.default_photo);
            	dr.skipMemoryCache(true);
            	dr.diskCacheStrategy(DiskCacheStrategy.NONE);//不从缓存中读取图片
            	dr.into(imageView);
            }
        } catch (Exception e) {
            // An exception while building the request is only printed, and the method returns
            // without loading anything.
            e.printStackTrace();
        }


    }

    /**
     * 加载File类型的图片
     * @param context
     * @param file
     * @param imageView
     */
    public void loadImageFile(Context context,File file,ImageView imageView){
    	if(context==null||file==null||imageView==null){
    		return;
    	}
    	com.bumptech.glide.BitmapTypeRequest<File> dr = com.bumptech.glide.Glide.with(context).load(file).asBitmap();
    	dr.placeholder(R.drawable.default_photo);
    	dr.error(R.drawable.default_image);
    	dr.skipMemoryCache(true);
    	dr.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis())));
    	dr.into(imageView);
    }

    /**
     * 加载图片到指定目标
     * @param context
     * @param url
     * @param target
     */
    public void loadImageTarget(Context context,String url,
    		com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target){
    	if(context==null||TextUtils.isEmpty(url)||target==null){
    		return;
    	}
    	// No asBitmap here, so the request produces the GlideDrawable that the target's type
    	// parameter expects.
    	com.bumptech.glide.DrawableTypeRequest<String> dr = com.bumptech.glide.Glide.with(context).load(url);
    	dr.placeholder(R.drawable.default_photo);
    	dr.error(R.drawable.default_image);
    	dr.skipMemoryCache(true);
    	dr.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis())));
    	dr.into(target);
    }

    /**
     * 加载错误图片
     * @param context
     * @param url
     * @param imageView
     */
    public void loadImageWithError(Context context,String url,ImageView imageView) {
    	if (context == null || TextUtils.isEmpty(url) || imageView == null) {
    		return;
    	}
    	com.bumptech.glide.BitmapTypeRequest<String> dr = com.bumptech.glide.Glide.with(context).load(url).asBitmap();
    	// Here default_image is the placeholder and error_image is shown on failure; with no
    	// signature or disk-cache setting, disk-cached results can be reused.
    	dr.placeholder(R.drawable.default_image);
    	dr.error(R.drawable.error_image);
    	dr.skipMemoryCache(true);
    	dr.into(imageView);
	}

}
