/*
 * Serves as the Java side of a JNI bridge. Native code calls these methods for file and asset
 * access, HTTP transfers, text rendering, views and text fields, sharing, fonts and analytics, and
 * results go back through the native callback methods declared at the end. Most services read the
 * activity, layout and scale values from the shared Global object given to the constructor.
 * Asynchronous work runs on the UI thread, on short-lived HandlerThreads, or on a small
 * texture-loading pool, and each callback carries back an opaque native pointer so native code can
 * match it to its request. Errors usually come back as strings, with null meaning success.
 */
package jp.selvevik.globalClass;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.selvevik.globalClass.purchase.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class Native{
    void traceError(String message){
        Log.e("javaerror",message);
    }
    /**
     * Joins each argument with a trailing comma, so (a,b) logs "a,b,".
     */
    void traceError(Object... args){
        String s="";
        for(int n=0;n<args.length;n++){
            s+=args[n]+",";
        }
        Log.e("javaerror",s);
    }
	/**
	 * Holds whichever buffered stream openFile created: only mOutStream when writing or only
	 * mInStream when reading; closeFile closes whichever one is set.
	 */
	public class FileStream{
		BufferedOutputStream mOutStream;
		BufferedInputStream mInStream;
		FileStream(){
			mOutStream=null;
			mInStream=null;
		}	
	}
	public Game game;
	public Utility util;
	public AdController adCtr;
	public Sound sound;
	public Purchase store;
	private FirebaseAnalytics analytics;
    TenjinSDK tenjin=null;
    /**
     * Caches asset directory listings keyed by path without a trailing slash; getAssetsList fills
     * it, and a listing that fails is not stored.
     */
    Map<String, List<String>> assetList=new HashMap<String, List<String>>();
    /**
     * Refuses offers once two tasks are waiting, which makes the pool below start extra workers;
     * add skips that limit so the rejection handler can still queue a task.
     */
    LinkedBlockingQueue <Runnable>textureLoadThreadQueue=new LinkedBlockingQueue <Runnable>(){
        public boolean offer(Runnable o){
            if(size()>1)return false;
            return super.offer(o);
        }
        public boolean add(Runnable o){
            if(!super.offer(o)){
                throw new IllegalStateException("Queue full");
            }
            return true;
        }
    };
    /**
     * Non-null exactly while the indicator is shown; isShowIndicator reads it.
     */
    private ProgressDialog dialog;
    /**
     * Runs once five workers exist and the queue has refused; it re-queues the task through add,
     * which ignores the size limit, and drops the task only after shutdown.
     */
    RejectedExecutionHandler textureLoadThreadHandler=new RejectedExecutionHandler(){
        @Override
        public void rejectedExecution(Runnable r,ThreadPoolExecutor e){
            if(!e.isShutdown()){
                textureLoadThreadQueue.add(r);
            }
        }
    };
    /**
     * No core threads, at most five workers, each idle for up to 60 s. With a core size of zero
     * the executor first offers each task to the queue, starting one worker if none runs; when two
     * tasks already wait, the queue refuses and a new worker starts, up to five; beyond that the
     * rejection handler queues the task anyway, so tasks wait instead of being dropped.
     */
    ExecutorService textureLoadThread =new ThreadPoolExecutor(0,5,60,TimeUnit.SECONDS,textureLoadThreadQueue,textureLoadThreadHandler);
    long allStringByte=0;
    int allStringNum=0;
    /**
     * Created on the UI thread by startScaleGesture and dropped by endScaleGesture;
     * isScaleGestureAction is true while a pinch is in progress.
     */
    ScaleGestureDetector scaleGesture=null;
    boolean isScaleGestureAction=false;

	public Global global;
	/**
	 * Copies the subsystem references out of global, so Global must already hold game, util,
	 * adCtr, sound and store; it then hands the device data and those objects to native code
	 * through initObject.
	 */
	public Native(Global global){
		this.global=global;
		this.game=global.game;
		this.util=this.global.util;
		this.adCtr=this.global.adCtr;
		this.sound=this.global.sound;
		this.store=this.global.store;
		analytics=FirebaseAnalytics.getInstance(global.activity);
		initObject(""+Build.VERSION.RELEASE,Build.VERSION.SDK_INT,Build.MODEL,this.global.activity,this.sound,adCtr,store);
	}
	Purchase getPurchaseObj(){
		return store;
	}
	public void setLocalSetting(boolean isDebugTrace,String trackingId){
		Global.isDebugTrace=isDebugTrace;
		global.TRACKING_ID=trackingId;
	}
	/**
	 * True when Utility finds at least one installed app for the package name.
	 */
	boolean isInstall(String targetPackageName){
		return Utility.getInstallApp(global.activity,targetPackageName,false).size()>0;
	}
	/**
	 * Calls native onEndClick first when isEndClick, then marks the app inactive and, on the UI
	 * thread, either starts the home screen, which leaves the activity alive in the background, or
	 * finishes the activity.
	 */
	public void destroy(boolean isEndClick,final boolean isGoToBackGround){
		if(isEndClick) {
			onEndClick();
		}
        global.isActive=false;
		global.activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(isGoToBackGround) {
					Intent intent=new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					global.activity.startActivity(intent);
				}else{
					global.activity.finish();
				}
			}
		});
	}
	public boolean isBootThisMonth(String yearMonth){
        return DataBroadcastReceiver.isBoot(global.activity,yearMonth);
	}
    /**
     * The SDK instance is created once with the first token; later calls reuse it and ignore a new
     * token, but still apply the opt-in choice and connect again.
     */
    public void startTrackingWithTenjin(String tenjinWEBHOOKToken,boolean isOptIn){
        Global.trace("startTrackingWithTenjin",tenjinWEBHOOKToken,isOptIn,tenjin);
        if(tenjin==null) {
            tenjin = TenjinSDK.getInstance(global.activity, tenjinWEBHOOKToken);
        }
        if (isOptIn) {
            tenjin.optIn();
        } else {
            tenjin.optOut();
        }
        tenjin.connect();
    }
    /**
     * Events are dropped without notice until startTrackingWithTenjin has created the instance.
     */
    public void postTrackingWithTenjin(String tenjinEventOrPurchaseID){
        Global.trace("postTrackingWithTenjin",tenjinEventOrPurchaseID,tenjin);
        if(tenjin!=null){
            tenjin.eventWithName(tenjinEventOrPurchaseID);
        }
    }
	/**
	 * Constructing a bridge at once asks native code to show an alert; subclasses override ACTION1
	 * to ACTION3, which native code triggers through callBackNativeCreateAlert with the pressed
	 * button's index. The two-argument form shows a single button.
	 */
	public class CreateAlertBridge{
		public CreateAlertBridge(String title,String message){
			createAlertFromCreateAlertBridge(this,title,message,"ＯＫ",null,null);
		}
		public CreateAlertBridge(String title,String message,String b1,String b2,String b3){
			createAlertFromCreateAlertBridge(this,title,message,b1,b2,b3);
		}
		public void ACTION1(){
		}
		public void ACTION2(){
		}
		public void ACTION3(){
		}
	}
	/**
	 * Maps index 0, 1 and 2 to ACTION1, ACTION2 and ACTION3; any other index does nothing.
	 */
	public void callBackNativeCreateAlert(CreateAlertBridge bridge,int index){
		if(index==0)bridge.ACTION1();
		if(index==1)bridge.ACTION2();
		if(index==2)bridge.ACTION3();
	}

	/**
	 * Picks the source from path: "raw" or "drawable" look up an app resource by name, "assets"
	 * opens from the asset manager, and anything else joins path and fileName into a filesystem
	 * path. On failure it returns null and, when error is given, stores the exception text tagged
	 * with the source, such as "...[assets]".
	 */
	InputStream getStreamWithPath(String path,String fileName,String[] error) {
		InputStream stream=null;
		if(error!=null) error[0]=null;
		if(path==null)path="";
		if(fileName==null)fileName="";
		try {
			if (path.equals("raw") ||path.equals("drawable")) {
				// Resource IDs use the bare name, so everything from the first dot on is cut:
				// "bgm.ogg" is looked up as "bgm".
				if(fileName.indexOf(".")>=0){
					fileName=fileName.substring(0,fileName.indexOf("."));	
				}
				int resId=global.activity.getResources().getIdentifier(fileName, path, global.activity.getPackageName());
				// A missing resource gives ID 0, for which openRawResource throws, landing in the
				// catch below.
				stream = global.activity.getResources().openRawResource(resId);
			} else if (path.equals("assets")) {
				stream = global.activity.getResources().getAssets().open(fileName);
			} else {
				stream = new FileInputStream(setPath(path,fileName));
			}
		}catch(Exception e){
			if(error!=null) {
				error[0] = e.toString();
				if(path.equals("raw")){
					error[0]+="[raw]";
				}else
				if(path.equals("drawable")){
					error[0]+="[drawable]";						
				}else
				if(path.equals("assets")){
					error[0]+="[assets]";
				}else{
					error[0]+="[resource]";
				}
			}
		}
		return stream;
	}
	/**
	 * Drops one trailing slash so "dir/" and "dir" name the same File.
	 */
	File newFile(String inputPath) {
		if(inputPath.endsWith("/")){
			return new File(inputPath.substring(0,inputPath.lastIndexOf("/")));
		}else{
			return new File(inputPath);
		}
	}
	public String getSaveFileTopPath() {
		return global.activity.getFilesDir() + "/";
	}
	public String getSaveFilePath() {
		return global.activity.getFilesDir() + "/saveData/";
	}
	public String getDownloadTopPath() {
		return global.activity.getFilesDir() + "/resource/";
	}
	public String getCacheTopPath() {
		return global.activity.getCacheDir() + "/";
	}
	/**
	 * Joins two parts with exactly one slash: ("a","/b") and ("a/","b") both give "a/b". A null or
	 * empty base returns path unchanged, and a null or empty path returns the base as it is.
	 */
	public String setPath(String basePath,String path) {
		if (basePath == null || basePath.length() == 0) return path;
		if (path != null && path.length() != 0) {
			if (!basePath.endsWith("/")) basePath += "/";
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			basePath += path;
		}
		return basePath;
	}
	public boolean isDirectory(String path){
		return newFile(path).isDirectory();
	}
	/**
	 * Checks the same three sources as getStreamWithPath. For resources any ID above zero counts
	 * as present; for assets the file is opened and closed; for any other path only fileName is
	 * checked as a filesystem path, without joining it to path.
	 */
	public boolean isExistsFile(String path,String fileName) {
		if(path==null) path="";
		int resId;
		if (path.equals("raw") || path.equals("drawable")) {
			if(fileName.indexOf(".")>=0){
				fileName=fileName.substring(0,fileName.indexOf("."));
			}
			resId = global.activity.getResources().getIdentifier(fileName, path, global.activity.getPackageName());
			return resId > 0;
		} else if (path.equals("assets")) {
			try{
				InputStream is = global.activity.getAssets().open(fileName);
				is.close();
				Global.trace("isExistsFile assets ある",fileName);
				return true;
			}catch(Exception e){}
			return false;
		} else {
			return newFile(fileName).exists();
		}
	}
    /**
     * Lists asset paths under inputPath: getMode 2 recurses and returns only files, 1 returns
     * files plus the immediate subfolders, and any other value returns only the files directly
     * inside.
     */
    public String[] getPathArrayInAssetsDirectory(String inputPath,int getMode){
        ArrayList<String> pathArray=new ArrayList<String>();
        getPathArrayInAssetsDirectory(inputPath,pathArray,getMode);
        String[] pathArrays=new String[pathArray.size()];
        pathArray.toArray(pathArrays);
        return pathArrays;
    }
    /**
     * An IOException from the folder test ends the walk of this folder quietly, keeping what was
     * collected so far.
     */
    private void getPathArrayInAssetsDirectory(String inputPath,ArrayList<String> pathArray,int getMode){
        try{
			List<String> files=getAssetsList(inputPath);
            for (String file: files){
                file = setPath(inputPath,file);
                if (isDirectoryWithAssetsDir(file)==false){
                    pathArray.add(file);
                }else{
                    if(getMode==2) {
                        getPathArrayInAssetsDirectory(file,pathArray,2);
                    }else if(getMode==1){
						pathArray.add(file);
                    }
                }
            }
        }catch(IOException e){
        }
    }
    /**
     * Assets have no directory flag, so a path with listed children is a folder; a path with no
     * children is a file if it opens, and is taken as an empty folder if opening throws
     * FileNotFoundException.
     */
    private boolean isDirectoryWithAssetsDir(String path) throws IOException{
        if(getAssetsList(path).size()>0){
            return true;
		}
        try{
            global.activity.getAssets().open(path).close();
            return false;
        }catch(FileNotFoundException e){
            return true;
        }
    }
	/**
	 * Each normalized path is listed at most once for the object's lifetime; a listing that throws
	 * returns an empty list without being cached.
	 */
	private List<String> getAssetsList(String path){
		if(path.endsWith("/"))path=path.substring(0,path.length()-1);
//		path 末尾に/がある場合が存在　isDirectoryWithAssetsDir　getPathArrayInAssetsDirectory　から呼ばれる
		if(assetList.containsKey(path)==false) {
			try {
				Global.trace("mainTimer getAssetsList",path,assetList.size());
                assetList.put(path,Arrays.asList(global.activity.getAssets().list(path)));
				Global.trace("mainTimer getAssetsList",assetList.get(path).size());
			}catch(IOException e){
				return new ArrayList<String>();
			}
        }
		return assetList.get(path);
	}

	/**
	 * Returns null when the folder exists afterwards, whether just created or already there, and
	 * an error code otherwise.
	 */
	public String createDirectory(String path) {
		File file = newFile(path);
		if (file.isDirectory() == false) {
			file.mkdirs();
		}
		return  file.isDirectory() ? null : "createDirectoryFail";
	}

	/**
	 * Creates missing parent folders, then the file if absent; an existing file is left untouched
	 * and counts as success. Returns null or the exception text.
	 */
	public String createFile(String path) {
		File outFile = newFile(path);
		outFile.getParentFile().mkdirs();
		try {
			if(outFile.exists()==false){
				outFile.createNewFile();
				Global.trace("createFile OK", path);
			}
			return null;
		}catch(IOException e){
			traceError("createFile:",path,e.toString());

			return  e.toString();
		}
	}
	public String deleteFile(String path) {
		return recursiveDeleteFile(newFile(path)) ? null : "deleteFileFail";
	}
    /**
     * Returns true for a path that does not exist. Once one child fails, the short-circuit skips
     * the remaining children and the folder itself is not deleted.
     */
    private boolean recursiveDeleteFile(File outFile) {
		// 再帰的にファイルを削除する
		if(outFile.exists()==false){
			return true;
		}
		boolean result = true;
		if (outFile.isDirectory()) {
			for (File child : outFile.listFiles()) {
				if (result == true && recursiveDeleteFile(child)) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		Global.trace("delete file", outFile.getName());
        return result && outFile.delete();
	}

	/**
	 * Returns null on success or one of three fixed error codes; an existing target is never
	 * overwritten.
	 */
	public String moveFile(String from, String to) {
		Global.trace("moveFile");
		File file = newFile(from);
		if (file.exists() == false) {
			return "fileNotFound";
		} else {
			File toFile = newFile(to);
			Global.trace("moveFile",from,to,toFile.exists());
			if (toFile.exists()) {
				// ファイルが存在する場合エラー
				return "alreadyExistFile";
			} else {
				return file.renameTo(toFile) ? null : "moveFileFail";
			}
		}
	}

	/**
	 * Text after the last slash, or the whole string when there is none: "a/b.png" gives "b.png".
	 */
	public String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * Text before the last slash, or an empty string without one: "a/b/c" gives "a/b".
	 */
	public String getOneUpperPath(String path) {
		return	path.lastIndexOf("/")<0?"":path.substring(0, path.lastIndexOf("/"));
	}
	/**
	 * Wraps the recursive walk below and returns an array; a path that is not a readable folder
	 * yields an empty array.
	 */
	public String[] getPathArrayInDirectory(String inputPath,int type) {
		ArrayList<String> pathArray = new ArrayList<String>();
		getPathArrayInDirectory(inputPath, pathArray,type);
		String[] pathArrays = new String[pathArray.size()];
		pathArray.toArray(pathArrays);
		return pathArrays;
	}

	private void getPathArrayInDirectory(String inputPath, ArrayList<String> pathArray,int type) {
		// type=1:フォルダも含める(再帰なし) / type=2:サブフォルダ内のファイルも含める
		String[] files = newFile(inputPath).list();
		if(files==null){
			return;
		}
		for (String file : files) {
			file = setPath(inputPath, file);
			if (isDirectory(file) == false) {
				pathArray.add(file);
			} else {
				if(type==2) {
					getPathArrayInDirectory(file, pathArray,2);
				}else if(type==1){
					pathArray.add(file);
				}
			}
		}
	}
	
	/**
	 * File.getFreeSpace gives 0 when the path does not exist.
	 */
	public long getFreeSpace(String path){
		File file = newFile(path);
		return file.getFreeSpace();
	}
	/**
	 * File.length gives 0 for a missing file, so a zero size does not prove the file exists.
	 */
	public long  getFileSize(String path){
		File file = newFile(path);
		return file.length();
	}
    /**
     * Entry names are relative to dir. An excludePaths entry skips a matching file or everything
     * under a matching folder. Returns null on success, and outArray[0] then gets all names,
     * skipped ones included.
     */
    public String zip(String dir, String path,String[][] outArray,boolean getArrayProcess,String[] excludePaths) {
        BufferedInputStream  inputStream = null;
        ZipOutputStream outputStream = null;
        String error=null;

        // A single file given as dir becomes a one-entry list, and its entry keeps the full path
        // because it has no dir prefix to strip.
        String[] folderPathArray;
        if(isDirectory(dir)){
            folderPathArray=getPathArrayInDirectory(dir,2);
        }else{
            folderPathArray=new String[]{dir};
        }
        String[] zipPathArray=new String[folderPathArray.length];
        String dirPrefix=dir.endsWith("/")?dir:(dir+"/");
        for(int n=0;n<folderPathArray.length;n++){
            // For example, dir "save" and file "save/a/save/b.dat" give the entry "a/save/b.dat".
            zipPathArray[n]=folderPathArray[n].startsWith(dirPrefix)?folderPathArray[n].substring(dirPrefix.length()):folderPathArray[n];
        }

        // The archive and its parent folders are created first; FileOutputStream then truncates
        // any older archive at that path.
        createFile(path);
        int index=0;
        try {
            // One 1 MB copy buffer is reused for every entry.
            int bufferSize = 1 * 1024*1024;
            byte[] buffer = new byte[bufferSize];
            int size;

            outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(path)));

            boolean isExcept;
            for (index = 0; index < zipPathArray.length; index++) {
                isExcept=false;
                // Example: exclude "cache" skips "cache" and "cache/x.dat" but not "cache2/x.dat",
                // since the prefix test adds a slash. A null excludePaths throws here and comes
                // back as the error string.
                for(String exclude:excludePaths){
                    if(zipPathArray[index].equals(exclude)||zipPathArray[index].startsWith(exclude.endsWith("/")?exclude:(exclude+"/"))){
                        isExcept=true;
                        break;
                    }
                }
                if(isExcept){
                    Global.trace("除外",zipPathArray[index]);
                    continue;
                }
                inputStream = new BufferedInputStream(new FileInputStream(folderPathArray[index]));

                ZipEntry zipEntry = new ZipEntry(zipPathArray[index]);
                outputStream.putNextEntry(zipEntry);
                while ((size = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, size);
                }

                inputStream.close();
                outputStream.closeEntry();
            }

        }catch(Exception e){
            error=e.toString();
            traceError("zip:",dir,path,error);
        }finally{
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            }catch(IOException e){
            }
        }
        if(error==null&&outArray!=null){
            outArray[0]=zipPathArray;
            System.arraycopy(zipPathArray,0,outArray[0],0,zipPathArray.length);
		}
        return error;
    }

    /**
     * Encodes with the platform default charset; readString decodes with the same default, so the
     * two round-trip on one device.
     */
    public String writeString(String path,String str) {
		return writeFile(path,str.getBytes());
	}
	public String readString(String path,String[] str) {
		byte[][] buffer=new byte[1][];
		String error=readFile(path,buffer);
		if(error!=null)return error;
		str[0]=new String(buffer[0]);
		return error;
	}
	/**
	 * Opens with type null, so the file and its parents are created first, then truncated by the
	 * output stream. On a write error the stream is still closed, but the write error is what is
	 * returned.
	 */
	public String writeFile(String path,byte[] buffer) {
		String error[]=new String[1];
		FileStream stream=openFile(null,path,true,error);
		if(error[0]!=null){
			return error[0];
		}
		error[0]=writeFile(stream,buffer);
		if(error[0]!=null){
			closeFile(stream);
			return error[0];
		}
		error[0]=closeFile(stream);
		if(error[0]!=null){
			return error[0];
		}
		return null;
	}
	public String readFile(String path,byte[][] buffer){
		return readFile("",path,buffer);
	}
	/**
	 * type picks the source as in getStreamWithPath. An empty type reads a filesystem path and
	 * creates an empty file first when it is missing, so a missing file reads as zero bytes rather
	 * than failing.
	 */
	public String readFile(String type,String path,byte[][] buffer) {
		String error[]=new String[1];
		FileStream stream=openFile(type,path,false,error);
		if(error[0]!=null){
			return error[0];
		}
		error[0]=readFileToEnd(stream,buffer);
		if(error[0]!=null){
			return error[0];
		}
		error[0]=closeFile(stream);
		if(error[0]!=null){
			return error[0];
		}
		return null;
	}
	/**
	 * Lines come back without their terminators, decoded with the default charset. An open failure
	 * is rethrown so that every failure shares the catch and returns the exception text.
	 */
	public String readTextFile(String type,String path,String[][] text){
		String result=null;
		BufferedReader reader=null;
		InputStream stream=null;
		try{
			String[] tmpError=new String[1];
			stream =getStreamWithPath(type,path,tmpError);
			if(tmpError[0]!=null)throw new IOException("-getStreamWithPath:"+tmpError[0]);
			reader = new BufferedReader(new InputStreamReader(stream));
			ArrayList<String> strings=new ArrayList<>();
			String line;
			while ((line = reader.readLine())!= null) {
				strings.add(line);
			}
			text[0]=new String[strings.size()];
			strings.toArray(text[0]);
		}catch(Exception e){
			traceError("readTextFile",e.toString());
			result=e.toString();
		}finally{
			try {
				if(stream!=null)stream.close();
				if(reader!=null)reader.close();
			}catch(IOException e){
			}
		}
		return result;
	}	
	
	/**
	 * With type null or empty the target file is created first, in both modes. A read stream is
	 * returned even when getStreamWithPath failed, wrapping a null source, so callers must check
	 * error[0] before using it, as the readFile methods do.
	 */
	public FileStream openFile(String type,String path,boolean isOutPut,String[] error) {
		// isOutPut trueなら書き出し falseなら読み込み
		if(error!=null)error[0]=null;
		try{
			if(type==null||type.equals(""))createFile(path);
			FileStream stream=new FileStream();
			if(isOutPut){
				stream.mOutStream=new BufferedOutputStream(new FileOutputStream(path));
			}else{
				stream.mInStream=new BufferedInputStream(getStreamWithPath(type,path,error));
			}
			return stream;
		}catch(Exception e){
			if(error!=null)error[0]=e.toString();
			return null;
		}
	}
	public String closeFile(FileStream file) {
		if(file==null)return null;
		try {
			if(file.mInStream!=null)file.mInStream.close();
			if(file.mOutStream!=null)file.mOutStream.close();
			return null;
		}catch(Exception e){
			traceError("closeFile:",e.toString());
			return e.toString();
		}
	}
	/**
	 * Performs one read call, which may fill only part of buffer.
	 */
	public String readFile(FileStream file,byte[] buffer) {
		try {
			file.mInStream.read(buffer);
			return  null;
		}catch(IOException e){
			traceError("readFile:",e.toString());
			return  e.toString();
		}
	}
	/**
	 * Reads in 1 MB chunks until end of stream and hands back a single array holding all of it.
	 */
	public String readFileToEnd(FileStream stream,byte[][] buffer) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			int length;
			int bufferSize=1*1024*1024;
			byte[] readBuffer= new byte[bufferSize];
			while (true) {
				length = stream.mInStream.read(readBuffer);
				if (length < 0) break;
				outputStream.write(readBuffer, 0, length);
			}
			buffer[0]=outputStream.toByteArray();
		}catch(IOException e){
			traceError("readFileToEnd:",e.toString());
			return e.toString();
		}
		return null;
	}
	public String writeFile(FileStream file,byte[] data) {
		try {
			file.mOutStream.write(data);
			return null;
		}catch(IOException e){
			traceError("writeFile:",e.toString());
			return e.toString();
		}
	}
	// threadNameで指定したスレッドでcallBackAsyncOpeを呼ぶ(delay指定時は遅延させる)
	public void asyncOpe(final long mNativePointer, final String threadName, int delay){
        // A delay starts a one-off HandlerThread that quits after firing. "mainGL" then calls back
        // directly on that delay thread with isMainGL true; other names go through this method
        // again with no delay.
        if(delay>0){
			final HandlerThread handlerThread = new HandlerThread(threadName+"_delay");
			handlerThread.start();
			new Handler(handlerThread.getLooper()).postDelayed(new Runnable(){@Override public void run(){
				if(threadName.equals("mainGL")) {
					callBackAsyncOpe(mNativePointer, true);
				}else{
					asyncOpe(mNativePointer,threadName,0);
				}
				handlerThread.quit();
			}},delay);
        }else
		if(threadName.equals("mainUI")) {
			global.activity.runOnUiThread(new Runnable() {
				@Override
				public void run(){
					callBackAsyncOpe(mNativePointer,false);
				}
			});
		}else if(!threadName.equals("mainGL")){
			textureLoadThread.submit(new Runnable() {@Override
			public void run(){
				// 処理の優先順位を一番下げる
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				// Even thread IDs indent their trace lines, which separates output from different
				// pool threads.
				long id=Thread.currentThread().getId();
				Global.trace((id%2==0?"     ":""),"↓↓ThreadID↓↓",threadName,id);
				callBackAsyncOpe(mNativePointer,false);
				Global.trace(id%2==0?"     ":"","↑↑ThreadID↑↑");
			}});
		}
	}
	public native void callBackAsyncOpe(long mNativePointer,boolean isMainGL);
	/**
	 * Compares the current thread with the main looper's thread.
	 */
	public boolean isUIThread(){
		return Thread.currentThread().equals(global.activity.getMainLooper().getThread());
	}
	/**
	 * Relies only on the thread name; GLSurfaceView names its render thread with "GLThread".
	 */
	boolean isGLThread(){
		return Thread.currentThread().getName().indexOf("GLThread")>=0;
	}
	public String getSystemLanguage(){
		return global.activity.getResources().getConfiguration().locale.getLanguage();
    }
	public String getSystemCountryCode(){
        return global.activity.getResources().getConfiguration().locale.getCountry();
    }
	public int getVersionCode(){
		return global.versionCode;
	}
    Class<?> getsasasa() throws ClassNotFoundException {
        Class<?> clazz=Class.forName("");
        return clazz;
    }
    Field mfield(Class<?> clazz) throws NoSuchFieldException {
        Field field=clazz.getField("");
        return field;
    }
    Object mValue(Class<?> clazz,Field field) throws IllegalAccessException{
        return field.get(clazz);
    }
    /**
     * Reads a public static String field by reflection, for example ("android.os.Build","BRAND").
     * Any failure, such as a missing class or field, an instance field or a non-String value,
     * returns a fixed fallback string.
     */
    String getString(String className, String fieldName){
		Global.trace("isEmulator getString  ",className,"   ",fieldName);
        new Build().getClass();
			try{
                Class<?> clazz=Class.forName(className);
                Field field=clazz.getField(fieldName);
                field.setAccessible(true);
				Global.trace("isEmulator mfield!=null:",field!=null);
				Global.trace("isEmulator BRAND:",(String) field.get(clazz));
				return (String) field.get(clazz);
			}catch(Exception e){
				e.printStackTrace();
				Global.trace("isEmulator field:"+e.toString());
			}
			return "ぬる";
	}

	public boolean isShowIndicator(){
		return dialog!=null;
	}
	/**
	 * Shows at most one modal spinner that ignores outside touches and cannot be cancelled except
	 * by the back key handled below.
	 */
	public void createIndicator(){
		if(dialog!=null)return;
		dialog=new ProgressDialog(global.activity);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
				// On back key-up the field is cleared before the native callback, so
				// isShowIndicator already reports false while native code runs.
				if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP) {
					Native.this.dialog=null;
					callBackIndicatorOnKey();
					dialog.dismiss();
					return true;
				}else{
					return false;
				}
			}
		});
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
	}
    native void callBackIndicatorOnKey();
	/**
	 * With no dialog shown this only clears the field.
	 */
	public void dismissIndicator(){
		if(dialog!=null){
			dialog.dismiss();
        }
		dialog=null;
	}
	
	/**
	 * Exact, case-sensitive comparison against every ID the runtime knows.
	 */
	public boolean isAvailableTimeZone(String inputStr){
		String[] idArray=TimeZone.getAvailableIDs();
		for(String id:idArray){
			if(id.equals(inputStr)){
				return true;
			}
		}
		return false;
	}
	/**
	 * String.matches tests the whole string, so "abc" against "b" is false.
	 */
	public boolean isExistWordWithRegularExpression(String word,String regularExpression){
		return word.matches(regularExpression);
	}
	/**
	 * Accepts whatever Long.parseLong does, such as "-12" or "+7", but not "", " 1" or "1.5".
	 */
	public boolean isNumber(String inputStr){
		try{
			Long.parseLong(inputStr);
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	}
	/**
	 * Any surrogate counts, so every character outside the Basic Multilingual Plane is reported,
	 * not only emoji.
	 */
	boolean isEmoji(String inputStr){
		// 絵文字なら代理ペアの文字があるのを使用
		for (int index=0, len=inputStr.length(); index < len; index++) {
			char ch = inputStr.charAt(index);
			if (Character.isHighSurrogate(ch) || Character.isLowSurrogate(ch)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * keys and values are paired by index, so values needs at least keys.length entries.
	 * nativePointer is set before post so SUCCESS and FAIL, which read it, route the reply to the
	 * right native request.
	 */
	public Game.PostDataUtility postDataUtilityMake(final String _url,final String[] keys,final String[] values,final int timeOut,final long mNativePointer){
		Global.trace("postDataUtilityMake long:",mNativePointer);
		Game.PostDataUtility utility=game.postDataUtilityMake(new Game.PostDataUtility(_url){
			@Override
			public void SUCCESS(){
				Global.trace("Post Success",_url+" ",pd.getString());
				callBackPostDataUtilitySuccess(nativePointer,pd.getData());
			}
			@Override
			public void FAIL(String result,int resultCode){
				Global.trace("Post Fail",_url+" ",result,resultCode,pd.getString());
				callBackPostDataUtilityFail(nativePointer,result,resultCode);
			}
		});
		utility.init(global);
		for(int n=0;n<keys.length;n++){
			utility.set(keys[n],values[n]);
		}
		utility.nativePointer=mNativePointer;
		utility.post(timeOut);
		return utility;
	}
	public native void callBackPostDataUtilitySuccess(long mNativePointer,byte[] data);
	public native void callBackPostDataUtilityFail(long mNativePointer,String result,int resultCode);
	/**
	 * Runs game.myPut on a fresh thread named "PUT", which quits after that one call.
	 */
	public void dataUpload(final String url,final byte[] data,final String mime,final long mNativePointer){
	HandlerThread handlerThread = new HandlerThread("PUT");
	handlerThread.start();
	new Handler(handlerThread.getLooper()).post(new Runnable(){@Override public void run(){
		global.game.myPut(url, data, mime, mNativePointer);
		handlerThread.quit();
	}});
}
	public native void callBackDataUploadSuccess(long mNativePointer,byte[] data);
	public native void callBackDataUploadFail(long mNativePointer,String result,int resultCode);

	/**
	 * Uses a 10 s connect timeout, a 120 s read timeout and unknown size and date, so a HEAD
	 * request is made first.
	 */
	public void webDataDownload(final WebDataDownloadListner listener,final String mURL){
		webDataDownload(listener,mURL,10,120,-1,-1);
	}
	public void webDataDownload(final WebDataDownloadListner listener,final String mURL,final int connectTimeout,final int readTimeout,final int fileSize,final int modifiedTime){
        // Each call starts its own HandlerThread, which ends once the download has run. Every
        // listener callback runs on it, not on the caller's thread.
        HandlerThread handlerThread = new HandlerThread("download."+mURL);	
        handlerThread.start();	
        new Handler(handlerThread.getLooper()).post(new Runnable(){@Override public void run(){
			// fileSize selects the mode: -1 asks the server for size and last-modified with a HEAD
			// request, -2 deletes the cache and skips the cache check, and any other value is
			// taken as the size with modifiedTime as its date.
			int UNKNOWN_NUM=-1;
			String path=mURL;
			if(path.indexOf("?")>=0){
				path=path.substring(0,path.indexOf("?"));
			}
			String filename=getFileName(path)+"."+getOneUpperPath(path).replaceAll("://",".").replaceAll("/",".");
			if(filename.length()>100)filename=filename.substring(0,100);
			String cacheFileName=setPath(global.activity.getCacheDir().getAbsolutePath(),filename);
			File cacheFile=newFile(cacheFileName);
			int receivedSize=0;
            if(fileSize==-2) {
				cacheFile.delete();
			}
			// A partial cache file's length becomes the resume offset.
			if(cacheFile.exists()) {
				receivedSize=(int)cacheFile.length();
			}else{
				createFile(cacheFileName);
			}
			BufferedOutputStream mFileOutputStream=null;
			HttpURLConnection connection=null;
			BufferedInputStream in=null;
			try {
				int sizeAll;
				long dateLastModify;
				if(fileSize!=UNKNOWN_NUM){
					sizeAll=fileSize;
					dateLastModify=modifiedTime;
					Global.log("download", "********** 開始(ヘッダなし　サイズ:"+fileSize+" 更新日:"+modifiedTime+") ** " + mURL);
				}else {
					Global.log("download", "********** 開始(ファイルサイズ取得) ********** " + mURL);
					connection = (HttpURLConnection) new URL(mURL).openConnection();
					connection.setRequestMethod("HEAD");
					connection.setConnectTimeout(connectTimeout*1000);
					connection.connect();
					connection.getUseCaches();
					int responseCode=connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						sizeAll = connection.getContentLength();
					}else{
						sizeAll = 0;
					}
					Map<String, List<String>> map = connection.getHeaderFields();
					Iterator<String> keys = map.keySet().iterator();
					String header=null;
					while (keys.hasNext()) {
						String key = keys.next();
						header+=key+"："+map.get(key)+"\r\n";
					}
					Global.log("download",header);
					dateLastModify=connection.getLastModified();
					// A server without Last-Modified gives 0, and the download then starts from
					// scratch.
					if(dateLastModify==0)receivedSize=0;//lastModifieが取れない場合も0にする
					connection.disconnect();
					// A HEAD answer other than 200 set the size to 0, so the download ends here
					// with an error after the connection has been closed.
					if (sizeAll == 0) {
						listener.onError("fileSize=0:" + responseCode);
						return;
					}
				}
				// A ".lastModified" side file stores the date the partial cache belongs to; a
				// different date restarts from 0, and every restart stores the new date. When the
				// cache already holds sizeAll bytes it is returned without any GET.
				if(fileSize!=-2){
					byte[][] ldata=new byte[1][];
					readFile(cacheFileName+".lastModified",ldata);
					String lastModify="0";
					if(ldata[0]!=null)lastModify=new String(ldata[0]);
					Global.log("download", "レジュームサイズ:" + receivedSize, " 更新日:"+dateLastModify+" == "+lastModify);
					if(receivedSize!=0 && isNumber(lastModify) && dateLastModify != Long.parseLong(lastModify))	receivedSize=0;
					if(receivedSize ==  0)							writeFile(cacheFileName+".lastModified",(""+dateLastModify).getBytes());
					Global.log("download", "レジューム?:" + (receivedSize != 0), " " + receivedSize + " -> " + sizeAll);
					if (receivedSize == sizeAll) {
						Global.log("download", "キャッシュ使用 END", mURL);
						listener.onEnd(cacheFileName);
						return;
					}
				}
				Global.log("download", "DL開始:" + mURL);
				connection = (HttpURLConnection) new URL(mURL).openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(connectTimeout*1000);
				connection.setReadTimeout(readTimeout*1000);
				// Asks only for the missing bytes, e.g. "bytes=4000-10000" after 4000 of 10000
				// bytes were cached; a 206 answer is then appended to the cache file.
				connection.setRequestProperty("Range", "bytes=" + receivedSize + "-" + sizeAll);
				connection.connect();
				int responseCode=connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK ||responseCode == HttpURLConnection.HTTP_PARTIAL) {
					in = new BufferedInputStream(connection.getInputStream());
				}else{
					listener.onError("response fail code:"+responseCode);
					return;
				}
				// A 200 answer ignored the Range and sends the whole file, so the cache starts over.
				if (responseCode == HttpURLConnection.HTTP_OK) receivedSize = 0;
				mFileOutputStream = new BufferedOutputStream(new FileOutputStream(cacheFile,(receivedSize!=0)));
				byte[] buffer = new byte[1*1024*1024];
				int size;
				// Progress goes out after each chunk with the cumulative byte count, on this
				// download thread.
				while ((size = in.read(buffer)) != -1) {
					mFileOutputStream.write(buffer, 0, size);
					receivedSize += size;
					listener.onProgress(sizeAll, receivedSize);
					Global.log("download", "DL中");
				}
				Global.log("download", "DL終わり:" + mURL);
			}catch (Exception e){
				traceError("webDataDownload:",mURL,e.toString());
				listener.onError(e.toString());
				e.printStackTrace();
				return;
			}finally{
				try {
					if(connection!=null)connection.disconnect();
					if(mFileOutputStream!=null)mFileOutputStream.close();
					if(in!=null)in.close();
				}catch(IOException e){
				}
			}
			// Reached only after a full copy; each early return in the try calls onError or onEnd
			// itself, and finally closes the connection and streams in every case.
			listener.onEnd(cacheFileName);
	}});
        handlerThread.quitSafely();
      }
    /**
     * Each download ends with exactly one onEnd or onError call; onEnd's path is the cache file
     * holding the data.
     */
    public interface WebDataDownloadListner{
		public void onProgress(int allDataSize,int receivedDataSize);
		public void onEnd(String path);
        abstract void onError(String error);
	}
	/**
	 * Adapts the listener to native callbacks: success and failure both go to
	 * callBackWebDataDownloadEnd, told apart by whether path or error is null, and
	 * callBackThreadName is passed through unchanged.
	 */
	public void webDataDownload(final long mNativePointer,final String mURL,final int connectTimeout,final int readTimeout,final int fileSize,final int modifiedTime,final String callBackThreadName){
		WebDataDownloadListner listener=new WebDataDownloadListner() {
			@Override
			public void onProgress(int allDataSize, int receivedDataSize){
				callBackWebDataDownloadProgress(mNativePointer,allDataSize,receivedDataSize,callBackThreadName);
			}
			@Override
			public void onEnd(String path){
				callBackWebDataDownloadEnd(mNativePointer,path,mURL,null,callBackThreadName);
			}
			@Override
			public void onError(String message){
				callBackWebDataDownloadEnd(mNativePointer,null,mURL,message,callBackThreadName);
			}
		};
		webDataDownload(listener,mURL,connectTimeout,readTimeout,fileSize,modifiedTime);
	}
	/**
	 * Sends data with PUT on a one-off thread with 30 s timeouts and redirects not followed.
	 * dataType may be a short name (json, binary, text, txt, jpeg, jpg, png) mapped to a MIME
	 * type, or any other string used as the MIME type itself. The response is read only for
	 * logging; the callback gets null on success or the exception message on failure, including
	 * HTTP error statuses, for which getInputStream throws.
	 */
	public void putDataToURL(final String putUrl,final byte[] data,final String dataType,final long mNativePointer){
	HandlerThread handlerThread = new HandlerThread("put."+putUrl);	
	handlerThread.start();	
	new Handler(handlerThread.getLooper()).post(new Runnable(){@Override public void run(){
		HttpURLConnection connection=null;
		BufferedOutputStream outputStream;
		BufferedReader reader = null;
        try{
            Global.trace("putDataToURL",putUrl," ",dataType);
            // URL設定
            URL url = new URL(putUrl);
            connection = (HttpURLConnection) url.openConnection();
            // PUTで接続
            connection.setRequestMethod("PUT");
            // リダイレクトを自動的に従わない
            connection.setInstanceFollowRedirects(false);
            // 出力を有効にする
            connection.setDoOutput(true);
            // タイムアウト30秒
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Length", "" + data.length);
			String mime=dataType;
			if(dataType.equals("json"))mime="application/json; charset=utf-8";
			if(dataType.equals("binary"))mime="application/octet-stream";
			if(dataType.equals("text"))mime="text/plain; charset=utf-8";
			if(dataType.equals("txt"))mime="text/plain; charset=utf-8";
			if(dataType.equals("jpeg"))mime="image/jpeg";
			if(dataType.equals("jpg"))mime="image/jpeg";
			if(dataType.equals("png"))mime="image/png";
			connection.setRequestProperty( "Content-Type", mime);

            outputStream=new BufferedOutputStream(connection.getOutputStream());
            Global.trace("putDataToURL write data",data.length,mime);
            outputStream.write(data);
            Global.trace("putDataToURL close");
            outputStream.close();
            Global.trace("putDataToURL レスポンス");
            reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line="";
            while((line=reader.readLine())!=null){
                Global.trace("putDataToURL response",line);
            }
			reader.close();
			Global.trace("putDataToURL disconnect");
			connection.disconnect();
		}catch(Exception e){
			e.printStackTrace();
			if(connection!=null)connection.disconnect();
			callBackPutDataToURLEnd(mNativePointer,e.getMessage());
			return;
		}
		Global.trace("putDataToURL End");
		callBackPutDataToURLEnd(mNativePointer,null);
	}});
	handlerThread.quitSafely();
	}

	void doGarbageCollection(){
		System.gc();
	}
	/**
	 * Estimate in whole MB: the app's memory class minus native heap in use and Java heap in use,
	 * each term truncated first. Class 256, native 40, Java total 60 and free 10 give 256 - (40 +
	 * 60 - 10) = 166.
	 */
	int getFreeMemorySizeMByte(){
		 ActivityManager activityManager = (ActivityManager)global.activity.getSystemService(Context.ACTIVITY_SERVICE);
		 int memoryClass=activityManager.getMemoryClass();
		 int useMemory=0;
		 useMemory+=(int)(Debug.getNativeHeapAllocatedSize()/1024/1024);
		 useMemory+=(int)(Runtime.getRuntime().totalMemory()/1024/1024)-(int)(Runtime.getRuntime().freeMemory()/1024/1024);
				Global.trace("memory "+getMemoryString());
		return memoryClass-useMemory;
	}

	/**
	 * Builds a multi-line log report from the same figures plus device-wide free memory, the
	 * low-memory threshold and flag; the usage percent divides total use by the memory class.
	 */
	String getMemoryString(){
		// アプリが使用できるメモリの最大値(アプリ個人に割り当てられるメモリの割り当て量)
        int memoryClass=((ActivityManager)global.activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // アプリが使用できるメモリの大きい値(Android側でlargeHeapをセット)
        int largememoryClass=((ActivityManager)global.activity.getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
        // 端末のデバイス空きメモリを取得
        ActivityManager.MemoryInfo info=new ActivityManager.MemoryInfo();
        ((ActivityManager)global.activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // 端末の空きメモリ
        int availMemory=(int)(info.availMem/1024/1024);
        // 端末がLow Memory状態に移行する境界
        int thresholdMemory=(int)(info.threshold/1024/1024);
        // 端末がLow Memory状態かどうかを示すフラグ
        boolean lowMemory=info.lowMemory;

        // C++ヒープ領域が使用中のメモリサイズ
        int useNativeHeapMemory=(int)(Debug.getNativeHeapAllocatedSize()/1024/1024);
        // Javaの確保済みメモリサイズ
        int useDalvikTotalMemory=(int)(Runtime.getRuntime().totalMemory()/1024/1024);
        // Javaの確保済みのうち空いているメモリサイズ
        int useDalvikFreeMemory=(int)(Runtime.getRuntime().freeMemory()/1024/1024);
        // Javaが使用中のメモリサイズ
        int useDalvikMemory=useDalvikTotalMemory-useDalvikFreeMemory;
        // C++,Javaを合わせた使用メモリの合計
        int useMemory=useNativeHeapMemory+useDalvikMemory;

		return	"\n使用可能メモリ = "+memoryClass+" MB" +     
				"\nnative使用 = "+useNativeHeapMemory+" MB" +
				"\njava使用 = "+useDalvikMemory+" MB" +
				"\ntotal使用 = "+useMemory+" MB" +
				"\n使用率 = "+(int)((double)useMemory/memoryClass*100)+"%" +
				"\n(dalvik最大メモリ = "+useDalvikTotalMemory+" MB)" +
				"\n(dalvik空きメモリ = "+useDalvikFreeMemory+" MB)" +
				"\n残りメモリ = "+availMemory+" MB" +
				"\n危険使用閾値 = "+thresholdMemory+" MB"+
				"\nlowMemory = "+lowMemory;
	}

	/**
	 * Renders text into an ARGB_8888 bitmap and returns its pixels row by row as ints, copied raw
	 * from bitmap memory. Text ending in "0123456789" becomes a digit strip of ten equal cells,
	 * each as wide as the widest digit plus 1, with sizeOut set to that cell width twice. Other
	 * text gets a bitmap rounded up to powers of two, and sizeOut holds the unrounded width and
	 * height.
	 */
	public int[] makeStringBitmap(String strText,int fontSize,String typeFaceName,float shareteX_dip,int[] inSideColor,float sideSize,float noRoundRad,float sideBorder,float[] sizeOut){
		Paint paint=new Paint();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		paint.setTypeface(getTypeFace(typeFaceName));
        paint.setARGB(255, 255, 255, 255);

        int bitmapW;
		int bitmapH;
		Bitmap bitmap;
		if(strText.endsWith("0123456789")){
            int maxDigitW=0;
            for(int num=0;num<10;num++){
                int digitW=(int)paint.measureText(""+num);
                if(maxDigitW<digitW)maxDigitW=digitW;
            }
            int charW=maxDigitW+1;

            sizeOut[0]=charW;
			sizeOut[1]=charW;
			
			// Strip height is font size plus 10 plus shareteX_dip, and its width ten cells plus 10
			// pixels, neither rounded to a power of two.
			bitmapH=(int)(fontSize+10+shareteX_dip);
            bitmapW=charW*10+10;
			bitmap=Bitmap.createBitmap(bitmapW,bitmapH, Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(bitmap);
			for(int num=0;num<10;num++){
				canvas.drawText(""+num,charW*num,-paint.ascent(),paint);
			}
		}else{
			// Room for the text plus the outline and rounding margin on both sides; shareteX_dip
			// adds only to the height.
			float bitmapWF=paint.measureText(strText)+(sideSize+noRoundRad)*2;
			float bitmapHF=paint.getFontMetrics(null)+(sideSize+noRoundRad)*2+shareteX_dip;
            // The +1 keeps a spare pixel after ceil: a width of 99.2 becomes 100 + 1 = 101, then
            // 128.
            bitmapW=powerOfTwo((int)Math.ceil(bitmapWF)+1);
			bitmapH=powerOfTwo((int)Math.ceil(bitmapHF)+1);
			bitmap=Bitmap.createBitmap(bitmapW,bitmapH, Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(bitmap);
            // A negative sideBorder selects stroked outlines: pass 0 strokes at
            // (sideSize+noRoundRad)×2 in inSideColor[2], passes 1 to 3 at sideSize, two thirds of
            // sideSize and twice sideSize in inSideColor[1], and pass 4 draws with stroke width 0
            // in inSideColor[0].
            if(sideSize>0&&sideBorder<0) {
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Each row is red, green, blue, alpha taken from a packed color; a negative int,
				// with the top bit set, gives alpha 0 and any other value 255.
				int colorAll[][]={
                        {inSideColor[2] >> 16 & 0xFF, inSideColor[2] >> 8 & 0xFF, inSideColor[2] & 0xFF, (inSideColor[2] >= 0) ? 255 : 0},
                        {inSideColor[1] >> 16 & 0xFF, inSideColor[1] >> 8 & 0xFF, inSideColor[1] & 0xFF, (inSideColor[1] >= 0) ? 255 : 0},
                        {inSideColor[1] >> 16 & 0xFF, inSideColor[1] >> 8 & 0xFF, inSideColor[1] & 0xFF, (inSideColor[1] >= 0) ? 255 : 0},
                        {inSideColor[1] >> 16 & 0xFF, inSideColor[1] >> 8 & 0xFF, inSideColor[1] & 0xFF, (inSideColor[1] >= 0) ? 255 : 0},
                        {inSideColor[0] >> 16 & 0xFF, inSideColor[0] >> 8 & 0xFF, inSideColor[0] & 0xFF, (inSideColor[0] < 0) ? 0 : 255},
                };
				int passCount=5;
                for (int num = 0; num < passCount; num++) {
                    // Without a rounding radius the first and widest pass is skipped.
                    if(noRoundRad==0&&num==0){
                        num=1;
                    }
                    float size;
					size=(num==0?sideSize+noRoundRad:0);
					if(num==1)size=sideSize/2;
					if(num==2)size=sideSize/3;
					if(num==3)size=sideSize;
					paint.setStrokeWidth(size*2);
                    paint.setARGB(colorAll[num][3], colorAll[num][0], colorAll[num][1], colorAll[num][2]);
                    canvas.drawText(strText,sideSize+0f+noRoundRad, -paint.ascent() + sideSize+noRoundRad,paint);
                }
            }else
            if (sideSize>0){
                // A non-negative sideBorder draws a blended border instead: the text is stamped at
                // the first eight offsets for each distance from sideSize down to 1, then drawn
                // once in the inner color.
                int sideMove[][]={
                    {-1,-1},
                    {-1, 1},
                    { 1,-1},
                    { 1, 1},
                    { 1,0},
                    {0, 1},
                    {-1,0},
                    {0,-1},
                    {0,0},
                };
				int[][] colorAll={
                        {inSideColor[1] >> 16 & 0xFF, inSideColor[1] >> 8 & 0xFF, inSideColor[1] & 0xFF, inSideColor[1] >= 0 ? 255 : 0},
                        {inSideColor[0] >> 16 & 0xFF, inSideColor[0] >> 8 & 0xFF, inSideColor[0] & 0xFF, inSideColor[0] < 0 ? 0 : 255},
                };
                // 透明色はもう一方の色のRGBを使う
                for (int num = 0; num < 2; num++) {
                    if (colorAll[num][3] == 0) {
                        colorAll[num][0] = colorAll[(num + 1) % 2][0];
                        colorAll[num][1] = colorAll[(num + 1) % 2][1];
                        colorAll[num][2] = colorAll[(num + 1) % 2][2];
                    }
                }
                for(int size=(int)sideSize;size>0;size--){
                    for(int dot=0;dot<8;dot++){
                        // Weight of the outer color, capped at 1: with sideBorder 1 and sideSize
                        // 3, distances 3 and 2 draw pure outer color and distance 1 draws half
                        // outer, half inner.
                        float colorRate = (size*1f/(sideBorder+1));
                        if(colorRate>1)colorRate=1.00f;
                        paint.setARGB(
								(int)((colorAll[0][3] * colorRate) + (colorAll[1][3] * (1 - colorRate))),
								(int)((colorAll[0][0] * colorRate) + (colorAll[1][0] * (1 - colorRate))),
								(int)((colorAll[0][1] * colorRate) + (colorAll[1][1] * (1 - colorRate))),
								(int)((colorAll[0][2] * colorRate) + (colorAll[1][2] * (1 - colorRate)))
                        );
                        canvas.drawText(strText,sideSize+0f+sideMove[dot][0]*size, -paint.ascent() + sideSize+sideMove[dot][1]*size,paint);
                    }
                }
                paint.setARGB(colorAll[1][3], colorAll[1][0], colorAll[1][1], colorAll[1][2]);
                canvas.drawText(strText,0f+sideSize, -paint.ascent() + sideSize,paint);
            }else{
                // Without an outline the text is drawn plain white at the top-left corner.
                paint.setARGB(255, 255, 255, 255);
                canvas.drawText(strText,0f, -paint.ascent(),paint);
            }
			// sizeOut keeps the unrounded content size, which is smaller than the padded bitmap.
			sizeOut[0]=bitmapWF;
			sizeOut[1]=bitmapHF;
		}
		int[] array=new int[bitmap.getWidth()*bitmap.getHeight()];
		bitmap.copyPixelsToBuffer(IntBuffer.wrap(array));
        return array;
	}

    /**
     * Rounds up to the next power of two, leaving powers of two and values up to 1 unchanged: 100
     * gives 128, 64 stays 64, 0 stays 0.
     */
    private int powerOfTwo(int dataSize){
        if (dataSize > 1 && (dataSize & (dataSize - 1)) != 0) {
            int i;
            for( i = 1; i < dataSize; i *= 2) {}
            dataSize = i;
        }
        return dataSize;
    }

    /**
     * Uploads compressed data to level 0 of the currently bound 2D texture, so it must run on a
     * thread owning the GL context with the target texture bound; the data size is the buffer's
     * capacity.
     */
    public void setupETC1Texture(ETC1Util.ETC1Texture tex){
        GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, getField_ETC1_RGB8_OES(), tex.getWidth(), tex.getHeight(), 0, tex.getData().capacity(), tex.getData());
    }
    int getField_ETC1_RGB8_OES(){
        return 0x8D64;
    }
    /**
     * ETC1Util parses a PKM-wrapped ETC1 stream; any failure is logged and gives null.
     */
    public ETC1Util.ETC1Texture getETC1Texture(byte[] texData){
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(texData);
			return ETC1Util.createTexture(is);
        } catch(Exception ex) {
            ex.printStackTrace();
			Global.trace("makeTexturableETC1:"+ex.toString());
            return null;
        } finally {
            if(is != null) {
                try {
                    is.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }
	public boolean checkInternetConnection(){
		return util.checkInternetConnection();
    }
	/**
	 * Top-level keys only, each value in string form through getString, so nested objects and
	 * arrays come back as JSON text and numbers as text. Both arrays are filled only on success
	 * and in the same order.
	 */
	public String jsonDecode(String inputStr,String[][] keyArrayP,String[][] valueArrayP) {
		JSONObject json = null;
		try {
            json=new JSONObject(inputStr);

            Iterator<?> keysItr = json.keys();
            ArrayList<String> keyArray = new ArrayList<String>();
			ArrayList<String> valueArray = new ArrayList<String>();
			while(keysItr.hasNext()) {
				String key = (String) keysItr.next();
				keyArray.add(key);
				valueArray.add(json.getString(key));
			}
			keyArrayP[0]=new String[keyArray.size()];
			keyArray.toArray(keyArrayP[0]);
			valueArrayP[0]=new String[valueArray.size()];
			valueArray.toArray(valueArrayP[0]);
		}catch(JSONException e){
			traceError("jsonDecode:",inputStr, e.toString());
			return	e.toString();
		}
		return null;
	}
	/**
	 * Posts the device fingerprint and reports one of two carrier labels when the reply number is
	 * 0 or 1; other numbers report nothing, and a failed request reports an empty string.
	 */
	public void checkDeviceBrand(){
		game.postDataUtilityMake(new Game.PostDataUtility("https://app-server.example/redirect.php") {
			@Override
			public void SUCCESS(){
				int num = pd.getInt("~", 0);
				System.out.println("checkDeviceBrand " + num);
				if(num == 0)callBackCheckDeviceBrand("AU");
				if(num == 1)callBackCheckDeviceBrand("Softbank");
			}

			@Override
			public void FAIL(String result, int resultCode){
				callBackCheckDeviceBrand("");
			}


		}).set("check", Build.FINGERPRINT).post(10);
	}
	public native void callBackCheckDeviceBrand(String name);
	public String getCarrierName(){
		if(global.isDeviceAU){
            return "KDDI";
        }
        if(global.isDeviceSoftbank){
            return "ソフトバンクモバイル";
        }
        return "";
	}
	public boolean isAvailableGooglePlayServices(){
		return util.isAvailableGooglePlayServices();
	}

	/**
	 * Creates the single active edit field; opening it closes any earlier one.
	 */
	public MyEditText initTextView(float x,float y,int w,int h,String text,String hintText,int bColR,int bColG,int bColB,int bColA,int textR,int textG,int textB,int textA,String typefaceName,float textSizeDP,boolean isCenter,boolean isRight,boolean isNumber,boolean isScalingOnWidthOver,boolean isIndent){
		return new MyEditText(global.activity,x,y,w,h,text,hintText,bColR,bColG,bColB,bColA,textR,textG,textB,textA,typefaceName,textSizeDP,isCenter,isRight,isNumber,isScalingOnWidthOver,isIndent);
	}
	public void closeEditText(MyEditText editText){
		editText.closeEditText(false,false);
	}
	public String getEditText(MyEditText editText){
		return editText.getText().toString();
	}
	/**
	 * Moves view to index 1 of its parent, just above the first child, rather than to index 0; a
	 * detached view is left alone.
	 */
	public static void sendViewToBack(View view){
		ViewGroup parent=(ViewGroup)view.getParent();
		if(parent==null)return;
		parent.removeView(view);
		parent.addView(view,1);
	}

	MyScrollView makeScrollView(long parentPointer,int viewX,int viewY,int viewW,int viewH,int contentsSizeX,int contentsSizeY){
		MyScrollView view=new MyScrollView(global.activity,parentPointer,viewX,viewY,viewW,viewH,contentsSizeX,contentsSizeY);
		view.setLayoutParams(new FrameLayout.LayoutParams(viewW,viewH));
		return view;
	}
	/**
	 * The view is added, moved down to index 1 of the layout, then placed at its stored position.
	 */
	void addSubViewToTop(MyScrollView view){
		global.fLayout.addView(view,new FrameLayout.LayoutParams(view.viewW,view.viewH));
		sendViewToBack(view);
		view.setX(view.viewX);
		view.setY(view.viewY);
	}
	void removeSubViewFromTop(MyScrollView view){
		global.fLayout.removeView(view);
	}
	void setScrollViewRect(MyScrollView view,int viewX,int viewY,int viewW,int viewH){
		view.viewX=viewX;
		view.viewY=viewY;
		view.viewW=viewW;
		view.viewH=viewH;
		view.setLayoutParams(new FrameLayout.LayoutParams(view.viewW,view.viewH));
		view.setX(view.viewX);
		view.setY(view.viewY);
	}
	/**
	 * The content child is the FrameLayout added by the MyScrollView constructor, whose onMeasure
	 * reports these sizes.
	 */
	void setContentsSize(MyScrollView view,int contentsSizeX,int contentsSizeY){
		view.contentsSizeX=contentsSizeX;
		view.contentsSizeY=contentsSizeY;
		View child=view.getChildAt(0);
		child.setLayoutParams(new FrameLayout.LayoutParams(contentsSizeX,contentsSizeY));
		child.measure(contentsSizeX,contentsSizeY);
	}
	void setScrollValue(MyScrollView view,int x,int y){
		// まだレイアウトされていない場合はonMeasureでスクロールする
		if(view.getChildAt(0).getHeight()==0){
			// Only the latest reserved position is kept; onMeasure applies it once and clears it.
			view.reservedScrollValue=new Global.CGPoint[1];
			view.reservedScrollValue[0]=Global.CGPointMake(x,y);
		}else{
			view.scrollTo(x,y);
		}
	}
	void setScrollBarVisible(MyScrollView view,boolean isVisible){
		view.setVerticalScrollBarEnabled(isVisible);
	}

	/**
	 * The detector is made on the UI thread, so the null test is repeated there in case two calls
	 * were queued. onScale reports the product of all factors since the detector was made: factors
	 * 1.1 then 1.2 report 1.32, and the product carries into later pinches. onScaleBegin and
	 * onScaleEnd report the single-step factor instead.
	 */
	void startScaleGesture(){
		if(scaleGesture!=null)return;
		global.activity.runOnUiThread(new Runnable(){@Override public void run(){
			if(scaleGesture!=null)return;
			scaleGesture=new ScaleGestureDetector(global.activity,new ScaleGestureDetector.SimpleOnScaleGestureListener(){
				private float scale=1.0f;
				@Override
				public boolean onScaleBegin(ScaleGestureDetector detector){
					callBackScaleGesture(detector.getScaleFactor(),true);
					isScaleGestureAction=true;
					return super.onScaleBegin(detector);
				}
				@Override
				public void onScaleEnd(ScaleGestureDetector detector){
					callBackScaleGesture(detector.getScaleFactor(),false);
					isScaleGestureAction=false;
					super.onScaleEnd(detector);
				}
				@Override
				public boolean onScale(ScaleGestureDetector detector){
					scale*=detector.getScaleFactor();
					callBackScaleGesture(scale,true);
					isScaleGestureAction=true;
					return true;
				}
			});
		}});
	}
	/**
	 * Only drops the reference; a later startScaleGesture makes a fresh detector whose product
	 * starts at 1.
	 */
	void endScaleGesture(){
		if(scaleGesture==null)return;
		scaleGesture=null;
	}

	/**
	 * A path containing a dot is read from assets with any "assets/" prefix removed and sized in
	 * raw pixels; a path without one is a drawable name whose size is divided by android_dip. A
	 * failed decode gives size 0×0 and an empty view.
	 */
	ImageView makeImageView(long parentPointer,String path,boolean isTouchUse,int[] size){
		Bitmap bitmap=null;
		boolean isAssets=false;
		if(path.indexOf(".")>=0){
			InputStream stream=null;
			try{
				stream=global.activity.getResources().getAssets().open(path.replace("assets/",""));
				bitmap=BitmapFactory.decodeStream(stream);
				isAssets=true;
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(stream!=null){
					try{
						stream.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}else{
			bitmap=BitmapFactory.decodeResource(global.activity.getResources(),global.activity.getResources().getIdentifier(path,"drawable",global.activity.getPackageName()));
		}
		if(bitmap==null){
			Log.e("makeImageView","bitmap NULL:"+path);
			size[1]=0;
			size[0]=0;
		}else if(isAssets){
			size[0]=Math.round(bitmap.getWidth());
			size[1]=Math.round(bitmap.getHeight());
		}else{
			size[0]=Math.round(bitmap.getWidth()/global.android_dip);
			size[1]=Math.round(bitmap.getHeight()/global.android_dip);
		}
		return makeImageView(parentPointer,bitmap,isTouchUse);
	}
	/**
	 * Sizes are raw bitmap pixels; a failed decode sets 0×0 and still returns an empty view.
	 */
	ImageView makeImageView(long parentPointer,byte[] pngData,boolean isTouchUse,int[] size){
		Bitmap bitmap=BitmapFactory.decodeByteArray(pngData,0,pngData.length);
		if(bitmap==null){
			Log.e("makeImageView","bitmap NULL:pngDataから作成失敗 size:"+pngData.length);
			size[1]=0;
			size[0]=0;
		}else{
			size[0]=Math.round(bitmap.getWidth());
			size[1]=Math.round(bitmap.getHeight());
		}
		return makeImageView(parentPointer,bitmap,isTouchUse);
	}
	/**
	 * Adds the view on top of the layout directly, unlike the helpers below that post to the UI
	 * thread. With isTouchUse it consumes every touch and reports a tap to native code on release,
	 * unless the finger moved more than 10×glViewScale pixels on either axis after pressing.
	 */
	ImageView makeImageView(final long parentPointer,Bitmap bitmap,final boolean isTouchUse){
		ImageView view=new AppCompatImageView(global.activity){
			float startX;
			float startY;
			boolean isTap=false;
			@Override
			public boolean onTouchEvent(MotionEvent event){
				if(!isTouchUse)return false;
				int action=event.getAction();
				if(action==MotionEvent.ACTION_DOWN){
					Global.trace("ACTION_DOWN");
					startX=event.getX();
					startY=event.getY();
					isTap=true;
				}else if(action==MotionEvent.ACTION_UP){
					Global.trace("ACTION_UP",isTap);
					if(isTap){
						callBackImageViewTap(parentPointer);
					}
				}else if(action==MotionEvent.ACTION_MOVE){
					Global.trace("ACTION_MOVE",startX,startY,event.getX(),event.getY(),Math.abs(startX-event.getX()),Math.abs(startY-event.getY()));
					if(Math.abs(startX-event.getX())>global.glViewScale*10||Math.abs(startY-event.getY())>global.glViewScale*10){
						isTap=false;
					}
				}
				return true;
			}
		};
		if(bitmap!=null)view.setImageBitmap(bitmap);
		global.fLayout.addView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		global.fLayout.bringChildToFront(view);
		return view;
	}
	/**
	 * Posted to the UI thread, so the change happens after this call returns.
	 */
	void addSubViewToTop(final ImageView img){
		global.activity.runOnUiThread(new Runnable(){@Override public void run(){
			global.fLayout.addView(img);
		}});
	}
	/**
	 * Index 1 keeps the view just above the layout's first child.
	 */
	void addSubViewToBottom(final ImageView img){
		global.activity.runOnUiThread(new Runnable(){@Override public void run(){
			global.fLayout.addView(img,1);
		}});
	}
	void removeSubViewFromTop(final ImageView img){
		global.activity.runOnUiThread(new Runnable(){@Override public void run(){
			global.fLayout.removeView(img);
		}});
	}
	/**
	 * Replaces the layout params with plain FrameLayout ones of the given size.
	 */
	void setImageViewRect(ImageView view,float x,float y,int w,int h){
		view.setX(x);
		view.setY(y);
		view.setLayoutParams(new FrameLayout.LayoutParams(w,h));
	}
	void setImageViewAlpha(ImageView view,float alpha){
		view.setAlpha(alpha);
	}

	void push_setUserAllow(boolean isAllow){
		global.activity.push_setUserAllow(isAllow);
	}
	void push_showAuthorizationAlert(){
		global.activity.push_showAuthorizationAlert();
	}
	void push_setTag(String key,String value){
		global.activity.push_setTag(key,value);
	}
	void push_showSettingPage(){
		global.activity.push_showSettingPage();
	}
	void push_setSubscription(boolean isSubscription){
		global.activity.push_setSubscription(isSubscription);
	}
	boolean push_isSubscription(){
		return global.activity.push_isSubscription();
	}
	boolean push_isAllow(String key){
		return global.activity.push_isAllow(key);
	}

	public Bitmap getBitmap(byte[] data){
		// Returns null when data is not a decodable image.
		return BitmapFactory.decodeByteArray(data,0,data.length);
	}
	/**
	 * Writes to one fixed name under cache/images, so each share overwrites the previous image;
	 * the URI comes from FileProvider with authority packageName + ".fileprovider". Returns null
	 * when writing fails.
	 */
	private Uri saveBitmapToPng(Bitmap bitmap){
		File imagesDir=new File(global.activity.getCacheDir(),"images");
		Uri uri;
		try{
			imagesDir.mkdirs();
			File file=new File(imagesDir,"shared_image.png");
			FileOutputStream stream=new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG,90,stream);
			stream.flush();
			stream.close();
			uri=FileProvider.getUriForFile(global.activity,global.activity.getPackageName()+".fileprovider",file);
		}catch(IOException e){
			Global.logWarn("mydebug","IOException while trying to write file for sharing: "+e.getMessage());
			uri=null;
		}
		return uri;
	}

	/**
	 * On-screen text field placed over the game inside a rounded, colored container;
	 * global.editText holds the single active one. Each edit passes an InputFilter that asks
	 * native code whether the text and each added character are allowed. A 33 ms ticker re-checks
	 * deferred input once composition ends, counts down the debounce counters and shrinks the font
	 * to fit single-line text. closeEditText removes the field and reports the result once.
	 */
	class MyEditText extends AppCompatEditText{
		private boolean isEditTextEnd=false;
		private boolean isCheckDone=false;
		private Paint paint=null;
		private int sizeMaxW=0;
		private String prevText="";
		private boolean isScalingOnWidthOver=false;
		private boolean isZenkaku=false;
		/**
		 * Debounce counters in ticker steps of 33 ms; while above 0 the filter skips its checks
		 * and the editor listener ignores actions.
		 */
		private int filterLimit=0;
		private int listnerLimit=0;
		private float fontSize;
		private boolean isAllowIndent;
		public final static  String MATCH_ZENKAKU  = "^[^!-~｡-ﾟ]*$";
		private Handler mHandler;
		private Runnable mRunnable;
		private long mNativePointer;
		/**
		 * Cursor position for a pending deferred check, or -1 when none is pending.
		 */
		private int doCheckTextPos=-1;
		public MyEditText(Context context,final float _x,final float _y,final int _w,final int _h,String text,String hintText,final int bColR,final int bColG,final int bColB,final int bColA,int textR,int textG,int textB,int textA,String typefaceName,float textSizeDP,boolean isCenter,boolean isRight,final boolean isNumber,boolean isScalingOnWidthOver,final boolean isIndent){
			super(context);
			Global.trace("EditText initTextView",_x,_y,_w,_h);
			Global.trace("EditText isCenter:"+isCenter,"isRight:"+isRight,"isNumber:"+isNumber,"isScaling:"+isScalingOnWidthOver,"isIndent:"+isIndent);
			sizeMaxW=_w;
			// glViewScale × textSizeDP in pixels, also the starting size for fit-to-width
			// shrinking.
			this.fontSize=global.glViewScale*textSizeDP;
			this.isScalingOnWidthOver=isScalingOnWidthOver;
			// Opening a field closes the previous one with its callback, so native code gets
			// callBackEditTextEnd(false) for it.
			if(global.editText!=null){
				global.editText.closeEditText(false,true);
			}
			global.editText=this;
			if(text!=null)setText(text);
			setFocusableInTouchMode(true);
			setTextColor(Color.argb(textA,textR,textG,textB));
			setTypeface(getTypeFace(typefaceName));
			setTextSize(TypedValue.COMPLEX_UNIT_PX,global.glViewScale*textSizeDP);
			setPadding(0,5,0,0);
			setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
			if(isScalingOnWidthOver)setMaxLines(1);
			this.isAllowIndent=isIndent;
			if(hintText!=null&&hintText.length()>0)setHint(hintText);
			if(isCenter==true)setGravity(Gravity.CENTER);
			if(isRight==true)setGravity(Gravity.RIGHT|Gravity.TOP);
			// Numeric fields and fields without indent get a Done action; with isIndent the action
			// key inserts a new line instead.
			if(isNumber){
				setImeOptions(EditorInfo.IME_ACTION_DONE);
				setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}else{
				if(isScalingOnWidthOver){
					setInputType(InputType.TYPE_CLASS_TEXT);
				}else{
					setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				}
				if(isIndent==false) {
					setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
			}
			setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
					Global.trace("EditText OnEditorActionListener",actionId," 仮確定:"+isZenkaku,"  "+getText().toString()," 制限:",listnerLimit);
					// A second action within 5 ticks, about 165 ms, is swallowed.
					if(listnerLimit>0){
						Global.trace("EditText 制限",listnerLimit);
						return true;
					}else{
						listnerLimit=5;
					}
					// When checkText had to trim the text, the action is consumed and the field
					// stays open.
					String checkTmp=getText().toString();
					checkText(getText().toString(),getSelectionStart());
					if(checkTmp!=null&&checkTmp.equals(getText().toString())==false){
						Global.trace("EditText 文字オーバー return false");
						return true;
					}
					// With indent the action key inserts a line break at the cursor; filterLimit
					// is cleared first so the filter treats it as fresh input.
					if(isIndent){
						filterLimit=0;
						getText().insert(getSelectionStart(),System.getProperty("line.separator"));
					}
					// Multi-line indenting text fields stay open; every other field closes on
					// next, done, go or an unspecified action.
					if(!isNumber&&!MyEditText.this.isScalingOnWidthOver&&isIndent)return true;
					if(actionId==EditorInfo.IME_ACTION_NEXT
						|| actionId==EditorInfo.IME_ACTION_DONE
						|| actionId==EditorInfo.IME_ACTION_GO
						|| actionId==EditorInfo.IME_NULL
					){
						closeEditText(true,true);
						return true;
					}
					return true;
				}
			});
			InputFilter inputFilter=new InputFilter(){
				@Override
				public CharSequence filter(CharSequence source,int _start, int _end, Spanned dest, int dstart, int dend){
					// After closing, input passes unchecked; isCheckDone lets the setText from
					// checkText through once without checking it again.
					if(isEditTextEnd) return source;
					if(isCheckDone){
						isCheckDone=false;
						return source;
					}
					// Within 5 ticks of the last checked input only a newline is acted on: a field
					// without indent checks its text and closes.
					if(filterLimit>0){
						Global.trace("EditText 制限",filterLimit,source,_start,_end,source.toString().length());
						if(isIndent==false&&source.toString().equals(System.getProperty("line.separator"))){
							Global.trace("EditText 改行なので終わる");
							String checkTmp=getText().toString();
							checkText(getText().toString(),getSelectionStart());
							if(checkTmp!=null&&checkTmp.equals(getText().toString())==false){
								return "";
							}
							closeEditText(true,true);
							return "";
						}
						return source;
					}
					filterLimit=5;
					isZenkaku=false;
						   // isZenkaku becomes true when any single character of source matches
						   // MATCH_ZENKAKU.
						   for(int num=0;num<source.length();num++){
						    	isZenkaku|=source.subSequence(num,num+1).toString().matches(MATCH_ZENKAKU);
						}

					// The field content as it will be if source is accepted: dest with
					// dstart..dend replaced by source.
					String finalText=dest.subSequence(0,dstart).toString()+source+dest.subSequence(dend,dest.length());
				   	Global.trace("EditText 入力 source:"+source,_start,_end,source.toString().length(),"  dest:"+dest,dstart,dend,"  ",getSelectionStart(),getSelectionEnd());
				    CharSequence beforeText=dest.subSequence(dstart,dend);
				    Global.trace("EditText 入力 追加文字:"+source.toString()," 前回:"+beforeText.toString()," 長さ:"+beforeText.length()+" -> "+source.length()," 日本語仮入力:"+isZenkaku,"   実際:"+finalText);
					if(isIndent&&source.toString().equals(System.getProperty("line.separator"))){
						Global.trace("EditText 改行");
						checkText(finalText,dstart+(_end-_start));
						return source;
					}
					if(isIndent==false&&source.toString().equals(System.getProperty("line.separator"))){
						Global.trace("EditText 改行なので終わる");
                        String checkTmp=getText().toString();
						checkText(getText().toString(),getSelectionStart());
                        if(checkTmp!=null&&checkTmp.equals(getText().toString())==false){
                            return "";
                        }
						closeEditText(true,true);
						return "";
					}
					// A shrinking or empty edit only reports the new text to native code, and its
					// answer is ignored.
					if((source.length()<beforeText.length())||(source.length()==0&&beforeText.length()==0)){
						callBackEditTextCheckTextNum(finalText,true);
					  }else{
						// Example: beforeText "ab" and source "abc" check only "c", against the
						// whole finalText.
						if(isZenkaku&&beforeText.length()<=source.length()&&beforeText.toString().equals(source.toString())==false){
							// 仮入力中に末尾へ追加された文字だけを確認する
							String appText=source.subSequence(beforeText.length(),source.length()).toString();
							Global.trace("EditText 文字追加",appText);
							if(callBackEditTextCheckAddText(appText,finalText,true)){
								callBackEditTextCheckTextNum(finalText,true);
							}
						}else{
							// Committed or replaced text is checked later by the ticker, at the
							// cursor after the insert, once no composing span remains.
							Global.trace("EditText 日本語仮確定を確定",source.toString());
							doCheckTextPos=dstart+(_end-_start);
						}
					}
					return source;
				}
			};
			setFilters(new InputFilter[]{inputFilter});
			// The container and field are attached on the UI thread, the keyboard is forced open,
			// and the ticker starts only after the field is in the layout.
			global.activity.runOnUiThread(new Runnable(){
				@Override public void run(){
					FrameLayout container=new FrameLayout(global.activity);
					GradientDrawable drawable=new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[]{Color.argb(bColA,bColR,bColG,bColB),Color.argb(bColA,bColR,bColG,bColB)});
					drawable.setCornerRadius(global.glViewScale*5);
					container.setBackground(drawable);
					container.setX(_x);
					container.setY(_y);
					// With indent the field moves 2×glViewScale right and is 4×glViewScale
					// narrower, leaving a margin inside the container.
					if(isIndent==true)setX(global.glViewScale*2);
					 global.fLayout.addView(container,new FrameLayout.LayoutParams(_w,_h));
					 container.addView(MyEditText.this,new FrameLayout.LayoutParams(_w+(int)(isIndent?global.glViewScale*-4:0),_h));
					 MyEditText.this.requestFocus();
					((InputMethodManager)global.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(MyEditText.this, InputMethodManager.SHOW_FORCED);
					startCheckingRun();
				 }
			});
		}
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			Global.trace("EditText onKeyPreIme",keyCode);
			// Back on key-up closes without accepting but still notifies native code; the event is
			// then passed on.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					closeEditText(false,true);
				}
			}
			return super.onKeyPreIme(keyCode, event);
		}
		/**
		 * The Handler binds to the calling thread's looper, here the UI thread, so every check
		 * runs there; each run re-posts itself after 33 ms until closeEditText removes it.
		 */
		private void startCheckingRun(){
			mHandler = new Handler();
			mRunnable = new Runnable(){@Override public void run(){
				if(doCheckTextPos>=0){
					Editable editable=getText();
					// Composing spans mark IME text not yet committed; the check runs only when
					// none remain, but the pending position is cleared either way.
					Object[] spans=editable.getSpans(0,editable.length(),Object.class);
					boolean isSpan=false;
					if(spans!=null)for(Object span : spans){
						int flags = editable.getSpanFlags(span);
						if((flags&Spanned.SPAN_COMPOSING)==Spanned.SPAN_COMPOSING)isSpan=true;
					}
					Global.trace("EditText checkTextする？",isSpan,isZenkaku);
					if(isSpan==false)	checkText(
						getText().toString(),doCheckTextPos
					);
					doCheckTextPos=-1;
				}
				if(filterLimit>0)filterLimit--;
				if(listnerLimit>0)listnerLimit--;
				// Font fitting runs only when the text changed since the last tick.
				if(getText().toString().equals(prevText)==false){
					if(isScalingOnWidthOver){
						if(paint==null){
							paint=new Paint();
							paint.setTypeface(getTypeface());
						}
						float size=fontSize;
						float width;
						// Example: fontSize 20 with the text fitting at 18 measures at 20, 19 and
						// 18, leaves size at 17, and sets 18.
						do{
							paint.setTextSize(size);
							width=paint.measureText(getText().toString());
							size--;
						}while(width>sizeMaxW);
						// The loop steps once past the fitting size, so that size is size+1.
						if(getTextSize()!=size+1)setTextSize(TypedValue.COMPLEX_UNIT_PX,size+1);
					}
					prevText=getText().toString();
				}
	    		mHandler.postDelayed(this,33);
	    	}};
			mHandler.post(mRunnable);
		}
		/**
		 * Keeps the longest prefix native code accepts by length, and drops single characters it
		 * rejects. If native code allows two characters and rejects "b", "abc" keeps "a", drops
		 * "b", and stops at "abc" because the count fails, giving "a". Corrected text replaces the
		 * field with the cursor clamped to the new length.
		 */
		private void checkText(String text,int selPos){
			if(isEditTextEnd)return;
			int num=0;
			String sentText="";
			while(num<text.length()){
				if(callBackEditTextCheckTextNum(text.substring(0,num+1),false)==false){
					break;
				}
				if(callBackEditTextCheckAddText(text.substring(num,num+1),text.substring(0,num+1),false)){
					sentText+=text.substring(num,num+1);
				}
				num++;
			}
			if(sentText.equals(text)==false){
				Global.trace("EditText !修正!",text+" -> "+sentText,sentText.length()," selPos",selPos);
				isCheckDone=true;
				setText(sentText);
				setSelection(sentText.length()<selPos?sentText.length():selPos);
			}
		}
		/**
		 * Only the first call acts: it stops the ticker at once, then on the UI thread hides the
		 * keyboard, detaches the container, restores full screen and, if asked, reports
		 * isChangeOK. global.editText is cleared here, so another field can open right away.
		 */
		public void closeEditText(final boolean isChangeOK,final boolean isDoCallBack){
			Global.trace("EditText closeEditText isChangeOK:",isChangeOK," isDoCallBack:",isDoCallBack," isEditTextEnd:",isEditTextEnd);
			if(isEditTextEnd)return;
			isEditTextEnd=true;
			global.editText=null;
			mHandler.removeCallbacks(mRunnable);
			global.activity.runOnUiThread(new Runnable(){@Override public void run(){
				((InputMethodManager)global.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(),0);
				FrameLayout parent=(FrameLayout)MyEditText.this.getParent();
				global.fLayout.removeView(parent);
				parent.removeAllViews();
				global.setFullScreen();
				if(isDoCallBack){
					callBackEditTextEnd(isChangeOK);
				}
			}});
		}
	}

	/**
	 * Native-driven scroll container whose single child is a FrameLayout reporting
	 * contentsSizeX×contentsSizeY. Touches go to the global touch handler, shifted by the view's
	 * offset from the GL view, until the content has moved more than 10×glViewScale; from then on
	 * native code gets appTouches(1,0,0,-1) once and only scroll offsets.
	 */
	public class MyScrollView extends ScrollView{
		float startX;
		float startY;
		boolean isScrolling=false;
		Global.CGPoint[] reservedScrollValue=null;
		long parentPointer;
		int viewX;
		int viewY;
		int viewW;
		int viewH;
		int contentsSizeX;
		int contentsSizeY;
		public MyScrollView(Context context,long parentPointer,int viewX,int viewY,int viewW,int viewH,int contentsSizeX,int contentsSizeY){
			super(context);
			this.parentPointer=parentPointer;
			this.viewX=viewX;
			this.viewY=viewY;
			this.viewW=viewW;
			this.viewH=viewH;
			this.contentsSizeX=contentsSizeX;
			this.contentsSizeY=contentsSizeY;
			setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v,MotionEvent event){
					// The native flag decides whether the touch is consumed here; when true, the
					// ScrollView's own scrolling never sees the event.
					boolean isNoFlick=isNoFlickSystemViewScroll();
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						isScrolling=false;
						startX=getScrollX();
						startY=getScrollY();
					}
					if(!isScrolling){
						global.GlobalOnTouchEvent(event,MyScrollView.this.viewX-global.glview.getX(),MyScrollView.this.viewY-global.glview.getY());
					}
					return isNoFlick;
				}
			});
			addView(new FrameLayout(global.activity){
				@Override
				protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
					super.onMeasure(widthMeasureSpec,heightMeasureSpec);
					// Forces the content size whatever the parent's spec, and applies a pending
					// scroll once the child has a height.
					setMeasuredDimension(MyScrollView.this.contentsSizeX,MyScrollView.this.contentsSizeY);
					// 予約されたスクロール位置をレイアウト後に反映する
					if(MyScrollView.this.getChildAt(0).getHeight()!=0&&MyScrollView.this.reservedScrollValue!=null){
						MyScrollView.this.scrollTo((int)MyScrollView.this.reservedScrollValue[0].x,(int)MyScrollView.this.reservedScrollValue[0].y);
						MyScrollView.this.reservedScrollValue=null;
					}
				}
			},new FrameLayout.LayoutParams(this.contentsSizeX,this.contentsSizeY));
		}
		@Override
		protected void onScrollChanged(int l,int t,int oldl,int oldt){
			super.onScrollChanged(l,t,oldl,oldt);
			// Offsets are negated, so scrolling down 50 px reports y = -50.
			callBackScrollView(parentPointer,-l,-t);
			if(!isScrolling&&(Math.abs(startX-getScrollX())>global.glViewScale*10||Math.abs(startY-getScrollY())>global.glViewScale*10)){
				isScrolling=true;
				appTouches(1,0,0,-1);
			}
		}
	}

	/**
	 * Receives the chooser's result intent and only logs the chosen component, which exists from
	 * API 22.
	 */
	public static class SNSChooseReceiver extends BroadcastReceiver{
		public SNSChooseReceiver(){
			Global.trace("SNSChooseReceiver");
		}
		@Override
		public void onReceive(Context context,Intent intent){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1){
				Global.trace("SNSChooseReceiver",(ComponentName)intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT));
			}
		}
	}

	/**
	 * Returns the input unchanged when UTF-8 is unavailable; URLEncoder turns spaces into "+".
	 */
	String urlEncode(String str){
        String result=str;
        try{
            result=URLEncoder.encode(str,"UTF-8");
        }catch(UnsupportedEncodingException e){
            result=str;
            e.printStackTrace();
        }
        return result;
	}
	/**
	 * Needs a connection first. Queries every app accepting plain-text shares, sorted by label,
	 * and builds a share intent for the first one whose package starts with a name from the list
	 * the snsName keyword selects; "all" takes any package except three excluded prefixes. The
	 * loop stops at the first match, so at most one app is offered. Without a match, fallbacks
	 * open a web page or show an alert.
	 */
	public boolean addSNS(String snsName,String baseText,String url,String postPack,Bitmap bitmap,int no){
		Global.trace("addSNS",snsName,baseText,url,postPack,bitmap,no);
		if(util.checkInternetConnection(true)==false){
			return false;
		}
		Uri imageUri = null;
		if(bitmap!=null){
			imageUri=saveBitmapToPng(bitmap);
		}
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		List<ResolveInfo> info=global.activity.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		List<LabeledIntent> shareIntentList=new ArrayList<>();
		Collections.sort(info,new ResolveInfo.DisplayNameComparator(global.activity.getPackageManager()));

		for(ResolveInfo oneInfo:info){
            Intent share=new Intent(Intent.ACTION_SEND);
			String packName=oneInfo.activityInfo.packageName;
			Global.trace("packageName",packName);

			final String[] facebookFriendlyPackage={
				"com.facebook.katana",//facebook
				"com.facebook.lite",//lite
				"com.hootsuite.droid.full",
				"io.friendly",
			};
			final String[] twitterPackages={
                "com.twitter.android",//twitter
                "net.sinproject.android.tweecha",
                "com.twitpane",
                "net.wakamesoba98.sobacha",
                "net.wakamesoba98.matecha",
                "jp.yoshika.twitcle",
                "com.softama.twitama",
                "org.mariotaku.twidere",//twidere
                "jp.r246.twicca",//Twicca
                "net.janesoft.janetter.android",
                "com.klinker.android.twitter_l",
                "com.handmark.tweetcaster",
				"com.levelup.touiteur",
				"com.twidroid",
				"com.echofon",
				"jp.jig.jigtwi.android",
				"com.hootsuite.droid.full",
				"jp.hamsoft.hamoooooon",
				"jp.gifu.abs104a.twitterproject",
				"com.ABS104a.biyontterpro",
			};
			final String[] linePackages={
                "jp.naver.line.android",//line
			};
			// Keywords are tested in order and later ones override, so a name containing both
			// "twitter" and "line" uses the line list.
			String packageNames[]=new String[0];
			if(snsName.contains("twitter"))packageNames=twitterPackages;
			if(snsName.contains("facebook"))packageNames=facebookFriendlyPackage;
			if(snsName.contains("line"))packageNames=linePackages;
            if(snsName.contains("all")) {
				packageNames=new String[]{packName};
				if(packName.startsWith("com.google")||packName.startsWith("com.android")||packName.startsWith("com.dropbox")){
					continue;
				}
			}
			String matchPackage=null;
			for(int n=0;n<packageNames.length;n++){
				if(packName.startsWith(packageNames[n])){
					matchPackage=packageNames[n];break;
				}
			}
			if(matchPackage==null)continue;
			boolean isImagePost=(imageUri!=null);
			String message="";
			// The facebook group gets only the URL and never the image; the twitter group joins
			// baseText, postPack and url; the rest join baseText and url. Empty parts add no blank
			// line: baseText "Hi", postPack "" and url "u" give "Hi\nu".
			if(Arrays.asList(facebookFriendlyPackage).contains(matchPackage)){
				message=url;
				isImagePost=false;
			}else
			if(Arrays.asList(twitterPackages).contains(matchPackage)){
				message=""+baseText;
				if(message.length()>0&&postPack.length()>0)message+=("\n");
				message+=postPack;
				if(message.length()>0&&url.length()>0)message+=("\n");
				message+=url;
			}else{
				message=""+baseText;
				if(message.length()>0&&url.length()>0)message+=("\n");
				message+=url;
			}
			if(isImagePost) {
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM,imageUri);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.putExtra(Intent.EXTRA_TEXT,message);
			}else{
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT,message);
			}
			share.setClassName(packName,oneInfo.activityInfo.name);
			shareIntentList.add(new LabeledIntent(share,packName,oneInfo.loadLabel(global.activity.getPackageManager()),oneInfo.icon));
			break;
		}
		global.snsShareName=snsName;
		global.snsShareCardNo=no;
		Global.trace("shareIntentList.size",shareIntentList.size());
		if(shareIntentList.isEmpty()){
			// The web fallback cannot attach an image, so an image share asks to install the app
			// and returns false; a text share opens a web intent with text and url encoded.
			if(snsName.contains("twitter")){
				if(imageUri!=null){
					global.snsShareName=null;
					String message;
					String b1;
					String b2;
					if(Global.isLocation_Japan){
						message="画像をツイートするには\n公式twitterアプリが必要です";
						b1="ＤＬする";
						b2="キャンセル";
					}else{
						message="To tweet an image\nyou must have the official twitter app";
						b1="download";
						b2="cancel";
					}
					new CreateAlertBridge(null,message,b1,b2,null){
						@Override
						public void ACTION1(){
							getWebSite("https://play.google.com/store/apps/details?id=com.twitter.android");
						}
					};
					return  false;
				}
				Global.trace("baseText",baseText,postPack,url);
				String getURL="https://twitter.com/intent/tweet?text="+urlEncode(baseText+postPack);
				if(url!=null)getURL+="&url="+urlEncode(url);
				getWebSite(getURL);
				return true;
			}else
			if(snsName.contains("facebook")){
				getWebSite("https://www.facebook.com/");
				return true;
			}else
			if(snsName.contains("line")){
				getWebSite("https://line.me/");
				return true;
			}
			
			global.snsShareName=null;
			new CreateAlertBridge(null,"シェア用のアプリを見つけられませんでした\nTwitter,facebook,lineなどを\nインストールしてください");
			return false;
		}else{
			// The pending intent lets SNSChooseReceiver log the picked app on API 22 and later;
			// the last intent becomes the chooser target and any others initial intents.
			Intent chooserIntent=new Intent(global.activity,SNSChooseReceiver.class);
			PendingIntent pendingIntent=PendingIntent.getBroadcast(global.activity,0,chooserIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			Intent chooser=null;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1){
				chooser=Intent.createChooser(shareIntentList.remove(shareIntentList.size()-1),"シェア",pendingIntent.getIntentSender());
			}else{
				chooser=Intent.createChooser(shareIntentList.remove(shareIntentList.size()-1),"シェア");
			}
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,shareIntentList.toArray(new LabeledIntent[shareIntentList.size()]));
			global.activity.startActivityForResult(chooser,Global.SNS_REQUEST_CODE);
			return true;
		}
	}

	/**
	 * Runs on the UI thread and opens url only when some activity can handle it; otherwise it
	 * shows a localized alert, with a separate message for "line:" links.
	 */
	public void getWebSite(final String url){
		global.activity.runOnUiThread(new Runnable(){@Override public void run(){
			final PackageManager pm=global.activity.getPackageManager();
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> acts=pm.queryIntentActivities(intent,0);
			if(acts.size()>0){
				global.activity.startActivity(intent);
			}else{
				if(url!=null&&url.startsWith("line:")){
					new CreateAlertBridge("LINEを開けませんでした","申し訳ございません\nLINEのバージョンが\n古い可能性がございます\n\n最新のバージョンにして\nもう一度お試しください");
				}else
				if(Global.isLocation_Japan)new CreateAlertBridge("ウェブサイトを開けませんでした","しばらくしてから再度お試しください");else
				if(Global.isLocation_Korea)new CreateAlertBridge("cannot conect web site","sorry,please try again later");
				else						new CreateAlertBridge("cannot conect web site","sorry,please try again later");
			}
		}});
	}		

	/**
	 * Typefaces registered by loadFont, keyed by font name.
	 */
	private HashMap<String,Typeface> mTypeFace=new HashMap<>();
	/**
	 * Loads only when the default language is ja or en; other locales keep the system font. The
	 * raw resource is copied to the cache because Typeface.createFromFile needs a file, and the
	 * copy is deleted right after. Any error leaves the font unregistered.
	 */
	public void loadFont(String fontName){
		Global.trace("loadFont",fontName,mTypeFace.containsKey(fontName));
		if(mTypeFace.containsKey(fontName))return;
		Locale locale=Locale.getDefault();
		if(locale!=null&&(locale.getLanguage().equals("ja")||locale.getLanguage().equals("en"))) {
			long currentTimeMillis=System.currentTimeMillis();
			String error[]=new String[1];

			byte[][] buffer=new byte[1][];
			error[0]=readFile("raw",fontName,buffer);
			Global.trace("error?",error[0]);
			if(error[0]!=null)return;

			String cachePath=setPath(getCacheTopPath(),fontName);
			FileStream stream=openFile(null,cachePath,true,error);
			Global.trace("error?",error[0]);
			if(error[0]!=null)return;

			writeFile(stream,buffer[0]);
			closeFile(stream);

			Typeface typeface=Typeface.createFromFile(cachePath);
			new File(cachePath).delete();

			Global.trace("currentTimeMillis",System.currentTimeMillis()-currentTimeMillis,fontName);
			if(typeface!=null)mTypeFace.put(fontName,typeface);
		}
	}
	/**
	 * A null or empty name gives the default font if it is loaded; an unknown name, or an unloaded
	 * default, gives the system default typeface.
	 */
	public Typeface getTypeFace(String fontName){
		if(((fontName==null||fontName.equals(""))&&mTypeFace.containsKey(defaultFontName))){
			return mTypeFace.get(defaultFontName);
		}else if(fontName!=null&&mTypeFace.containsKey(fontName)){
			return mTypeFace.get(fontName);
		}
		return Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);
	}
	String defaultFontName="";
	public void setDefaultFont(String fontName){
		this.defaultFontName=fontName;
	}

	public void setFPS(int fps){
		global.render.setFPS(fps);
	}

	/**
	 * Returns null when no string resource has that name.
	 */
	public String getStringFromResources(String id){
		int resId=global.activity.getResources().getIdentifier(id,"string",global.activity.getPackageName());
		if(resId==0)return null;
		return global.activity.getString(resId);
	}
	/**
	 * Schedules the alarm first, then stores the texts under the same uuid.
	 */
	public void localNotificationSet(String uuid,String title,String mes,int year,int month,int day,int hour,int minute,int second){
		global.alarm.setAlarm(uuid,year,month,day,hour,minute,second);
		global.alarm.setNotificationString(uuid,title,mes);
	}
	public void localNotificationDelete(String uuid){
		global.alarm.deleteAlarm(uuid);
	}
	/**
	 * Like isNumber but limited to int range: "3000000000" passes isNumber and fails here.
	 */
	public static boolean _isNumber(String str){
		boolean result=true;
		try{
			Integer.parseInt(str);
		}catch(NumberFormatException e){
			result=false;
		}
		return result;
	}
	public void loginDropbox(String token,String user,byte[] data){
		global.dropBoxUtil.action(token,user,data);
	}
	public native void callbackDropboxResult(boolean success,String error,final String data);
	public void setTrackerUserID(final String id){
		analytics.setUserId(id);
	}
	/**
	 * An empty value is sent as null, which FirebaseAnalytics treats as clearing the property.
	 */
	public void setTrackerUserState(final String key,final String value) {
		analytics.setUserProperty(key,"".equals(value) ? null : value);
	}
	public void setTrackerScene(final String name){
		analytics.setCurrentScreen(global.activity, name, null);
	}
	/**
	 * keys and values are paired by index, and every value is stored as a string parameter.
	 */
	static void setTracker(final FirebaseAnalytics analytics,String action,String[] keys,String[] values) {
		Bundle bundle = new Bundle();
		for(int n=0;n<keys.length;n++){
			bundle.putString(keys[n],values[n]);
		}
		analytics.logEvent(action, bundle);
		Global.trace("setTracker "+action+" "+bundle);
	}
	static void setTracker(Context context,String action,String[] keys,String[] values) {
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
		setTracker(analytics,action,keys,values);
	}
	public void setTracker(String action,String[] keys,String[] values) {
		setTracker(analytics,action,keys,values);
	}

	View initUIView(long parentPointer){
		return new FrameLayout(global.activity);
	}
	/**
	 * A null parent means the main layout; the child's background is set to opaque white either
	 * way.
	 */
	void addSubView(View parent,View child){
		if(parent!=null){
			((ViewGroup)parent).addView(child);
		}else{
			global.fLayout.addView(child);
		}
		child.setBackgroundColor(Color.argb(255,255,255,255));
	}
	void removeSubView(View view){
		ViewGroup parent=(ViewGroup)view.getParent();
		if(parent!=null){
			parent.removeView(view);
		}
	}
	/**
	 * Edits the existing layout params, so the view must already have them, as it does once added
	 * to a parent.
	 */
	void setRect(View view,float x,float y,int width,int height){
		view.setX(x);
		view.setY(y);
		ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
		layoutParams.width=width;
		layoutParams.height=height;
		view.setLayoutParams(layoutParams);
	}
	void setAlpha(View view,float alpha){
		view.setAlpha(alpha);
	}
	/**
	 * INVISIBLE keeps the view's space in the layout.
	 */
	void setHide(View view,boolean isHide){
		view.setVisibility(isHide?View.INVISIBLE:View.VISIBLE);
	}
	void setTouchEnable(View view,boolean isEnable){
		view.setClickable(isEnable);
	}
	/**
	 * Unlike sendViewToBack, moves the view to index 0.
	 */
	void toBack(View view){
		ViewGroup parent=(ViewGroup)view.getParent();
		if(parent!=null){
			parent.removeView(view);
			parent.addView(view,0);
		}
	}
	String makeUUID(){
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns true without using the bitmap.
	 */
	public boolean addLineImage(Bitmap bitmap){
		return true;
	}
	/**
	 * Returns null and leaves size untouched.
	 */
	public Bitmap rankCardMake(long parentPointer,int rank,int score,String name,String text,int[] size){
		return null;
	}

	public static native String getSoundResourceName(String name);
	public static native boolean isExistsResource(String name);
	public static native void myGameNew();
	public static native byte[] readResource(String name);
	public native void NATIVETESTTRACE();
	public native void appOnDestroy();
	public native void appOnPause();
	public native void appOnStart();
	public native void appOnStop();
	public native void appTouches(int action,float x,float y,int id);
	public native void appTouchesBeganAsync();
	public native boolean callBackEditTextCheckAddText(String addText,String text,boolean isInput);
	public native boolean callBackEditTextCheckTextNum(String text,boolean isInput);
	public native void callBackEditTextEnd(boolean isChangeOK);
	native void callBackImageViewTap(long parentPointer);
	public native void callBackPutDataToURLEnd(long mNativePointer,String error);
	native void callBackScaleGesture(float scale,boolean isScaling);
	public native void callBackScrollView(long parentPointer,int x,int y);
	public native void callBackWebDataDownloadEnd(long mNativePointer,String path,String url,String error,String callBackThreadName);
	public native void callBackWebDataDownloadProgress(long mNativePointer,int allDataSize,int recieveDataSize,String callBackThreadName);
	public native void createAlertFromCreateAlertBridge(CreateAlertBridge bridge,String title,String message,String b1,String b2,String b3);
	public native void createAlertNetworkDisconnect();
	public native void deleteAllAlert();
	native void deleteTexture(long texturePointer);
	public native String getUUID();
	public native String initDeviceUUID(String uuid);
	public native void initGraphicsUtil();
	public native void initObject(String osVersion,int sdkInt,String model,Activity activity,Sound sound,AdController adCtr,Purchase store);
	public native void initSurface(float p0,float p1,int p2,int p3,int p4,int p5,int p6,int p7,int p8,int p9,float p10,float p11);
	public native boolean isAlertOpen();
	public native boolean isNoFlickSystemViewScroll();
	public native int loadInt(String key);
	public native String loadString(String key);
	public native boolean mainLoop(int frame);
	native long newTexture2D(Bitmap bitmap);
	public native void onDeepLinkQuery(String query);
	public native void onDisableBannerTouch(int value);
	public native void onEndClick();
	public native void onGetAdPoint(int point);
	public native boolean onNotchSize(boolean isNotch,float top,float bottom);
	public native boolean onPostSNS(String snsName,int cardNo);
	public native boolean onPressBackButton();
	public native void onPushRecieved(String[] keys,String[] values);
	public native void onRakutenAchieved();
	public native void onSurfaceCreated();
	public native void onVideoAdClosed();
	public native void onVideoAdRewardOK();
	public native void onVideoAdStart();
	public native void rankingEndCardScene();
	public native void saveInt(String key,int value);
	public native void saveString(String key,String value);
	public native void showEndAlert();
	public native boolean waitStartFlickSystemViewScroll();

}
