/*
 * Keeps a Dropbox folder and a local download folder in step, and uploads a byte payload to a
 * Dropbox path. action picks the path: with a client it downloads (empty payload) or uploads;
 * without a saved token it opens the OAuth screen; with a saved token it builds the client first.
 * onResume finishes a login by saving the token and replaying action with the remembered folder
 * and payload. AsyncHttpRequest downloads csv search matches whose newest server revision is newer
 * than the stored timestamp, deletes local copies of names gone since the last run, and reports
 * changed names to the native side. All status text reaches the user through showAlert.
 */
package jp.selvevik.globalClass;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListRevisionsErrorException;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.WriteMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import localdropbox.LocalDropbox;

public class DropBoxUtility {
    /**
     * Set only when the OAuth screen is opened, so onResume ignores every other resume.
     */
    private boolean isTryLogin = false;
    private String DROP_BOX_KEY = "";
    /**
     * Kept so that onResume can replay the request after login.
     */
    private String dropboxFolder = null;
    private byte[] uploadFile = null;

    private DbxClientV2 dropbox;
    private SharedPreferences mPref;
    private Global global;
    public DropBoxUtility(Global global) {
        this.global = global;

        // 認証トークン保存用
        mPref = PreferenceManager.getDefaultSharedPreferences(global.activity);
    }

    // key も再設定可能
    public void action(String key, String folder, byte[] file) {
        dropboxFolder = folder;
        uploadFile = file;
        if (key != null) {
            DROP_BOX_KEY = key;
        }

        // A client already exists, so no authentication is needed.
        if (dropbox != null){
            //　ここでUploadかDownload
            if (uploadFile == null || uploadFile.length == 0){
                showAlert("login 済み DL開始...");

                // ダウンロード(非同期)
                AsyncHttpRequest task = new AsyncHttpRequest();
                task.execute();
            }else{
                showAlert("login 済み Upload開始...");

                // Here the upload runs on the caller's thread.
                upload(folder, file);
            }
            return;
        }
	    // まだ 認証はしてない。
	    if(!mPref.contains("access_token")){
		    // The OAuth result can only be read after the activity resumes, which is why the flow
		    // continues in onResume.
		    isTryLogin = true; // onResume で認証結果を受け取るため
		    Global.trace("dropbox login 開始",DROP_BOX_KEY);

		    global.activity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				    try {
					    // 認証画面を開く
					    Auth.startOAuth2Authentication(global.activity,DROP_BOX_KEY);
				    } catch (Exception e) {
					    Global.trace("login Error: " + e);
				    }
			    }
		    });


		    // Nothing else happens until onResume receives the login result.
		    return;
	    }else{
		    // 保存済みトークンでクライアントを作成
		    DbxRequestConfig config = new DbxRequestConfig("Name/Version");
		    // setting dropbox_local_folder: the Dropbox API answered from that folder (stubs/) instead of Dropbox
		    if (mPref.contains("dropbox_local_folder")) config = config.copy().withHttpRequestor(new LocalDropbox(new File(mPref.getString("dropbox_local_folder", null)))).build();
		    dropbox = new DbxClientV2(config, mPref.getString("access_token", null));


            if (uploadFile == null || uploadFile.length == 0){
                showAlert("login OK DL開始...");

                // ダウンロード(非同期)
                new AsyncHttpRequest().execute();

            }else{
                showAlert("login OK Upload開始...");
                // onResume brings the first login here on the UI thread, where no network is allowed
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        upload(folder, file);
                    }
                }).start();
            }

            return;
        }


    }
    /**
     * OVERWRITE replaces any file already at the path; on an error the message is shown and the
     * success alert is skipped.
     */
    private void upload(String folder,byte[] byteFile) {
        ByteArrayInputStream in= new ByteArrayInputStream(byteFile);

        try {
            dropbox.files().uploadBuilder(folder)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(in);
        }catch (DbxException e){
            e.printStackTrace();
            showAlert(""+e.toString());

            return;
        }catch(IOException e){
            e.printStackTrace();
            showAlert(""+e.toString());

            return;
        }
        showAlert("多分upload完了");
    }

    public void onResume(){
      if(!isTryLogin){
         return;
      }

        // Cleared before reading the token so a later resume does not handle the same login again.
        isTryLogin = false;
        try{

            // A null token means no login was completed.
            String oAuth2Token = Auth.getOAuth2Token();
            if(oAuth2Token == null){
                showAlert("login 失敗");
                return;
            }

	        // 端末内保存 認証の保存
	        SharedPreferences.Editor edit = mPref.edit();
            edit.putString("access_token", oAuth2Token);
            // commit writes synchronously before action checks the stored token again.
            edit.commit();
            // A null key keeps the previous DROP_BOX_KEY; with the token now stored, action builds
            // the client and continues.
            action(null,dropboxFolder,uploadFile);
        }catch (IllegalStateException e){
            // onResume 以外から呼ばれた場合は無視
        }
    }




    /***********************
     * 非同期処理 ここから
     ***********************/
    public class AsyncHttpRequest extends AsyncTask<Void, Void, String> {
        /**
         * Prefix of per-file keys holding the newest server-modified time already downloaded.
         */
        private static final String pref_DATA_TIME = "dropbox_DataTime_";
        /**
         * Key for the SPLIT-joined names seen on the previous run, used to detect deletions.
         */
        private static final String pref_ALL_DROPBOX_FILES = "dropbox_allFIleNames";

        private static final String SPLIT= "<>";
        /**
         * Collects names downloaded or deleted in this run, passed to the native callback.
         */
        private String changeFileNames = "";

        @Override
        protected void onPostExecute(String result) {
            global.mNative.deleteAllAlert();
            showAlert(result);
            // 画像の拡張子を除く
            changeFileNames = changeFileNames.replaceAll("\\.png", "");
            // Success is judged by the "DL OK" text that only the success return in doInBackground
            // contains.
            global.mNative.callbackDropboxResult(result.indexOf("DL OK") >= 0, changeFileNames, SPLIT);
        }

        @Override
        protected String doInBackground(Void... params) {

            int deleteFileCount = 0;
            int changeFileCount = 0;
            int allFileCount = 0;

            String fileNameList = "";

            String fileName;

            try {
                // 全ファイルの存在を取得する
                List<SearchMatch> matches = dropbox.files().search(dropboxFolder, "csv").getMatches();
                Global.trace("ファイル数: " + matches.size());

                for (SearchMatch resultSearchMatch : matches) {
                    // フォルダ名を取り除く
                    Metadata entryFileMetadata = resultSearchMatch.getMetadata();
                    // Removes the lower-cased folder prefix, e.g. folder "/Data" and path
                    // "/data/a.csv" give "/a.csv", keeping the leading slash.
                    fileName = entryFileMetadata.getPathLower().replace(dropboxFolder.toLowerCase(), "");
                    Global.trace("ファイル名:", entryFileMetadata.getName(), " path:", fileName, "  getPathLower:", entryFileMetadata.getPathLower());

                    // もうDL済みか？
                    // メタデータ取得
		            try { // 何か ない場合は exception発生する場合あり。
			            // Probe call: entries whose revisions cannot be listed are skipped.
			            dropbox.files().listRevisions(entryFileMetadata.getPathLower()).getEntries();
		            } catch (ListRevisionsErrorException e) {
		            	continue;
		            }
                    Iterator<FileMetadata> iterator = dropbox.files().listRevisions(entryFileMetadata.getPathLower()).getEntries().iterator();

                    // 最大時を取り出す
                    long dropBoxDate = 0;
                    // Keeps the newest server-modified time among all revisions.
                    while (iterator.hasNext()) {
                        FileMetadata next = iterator.next();
                        if (dropBoxDate < next.getServerModified().getTime()) {
                            dropBoxDate = next.getServerModified().getTime();
				            Global.trace("Name:", next.getName(), entryFileMetadata.getPathLower(), " Size:", next.getSize(), " Date:", next.getServerModified());
			            }
                    }
            	    // Added before the already-downloaded check, so unchanged files still count as
            	    // present and are not deleted below.
            	    fileNameList += (fileName + SPLIT);

                      // もう過去にDLしたデータ。。
	                long dropBoxDateOld = mPref.getLong(pref_DATA_TIME+fileName, 0);

                    // A stored time of 0 (never downloaded) is always older, so the file is
                    // fetched.
                    if (dropBoxDateOld >= dropBoxDate ) {
                        // もう DL済み
                        Global.trace("すでにDL");
                        continue;
                    }

                    //DBXライブラリを使用してファイルをダウンロードする
                    String ldFileName = global.mNative.setPath(global.mNative.getDownloadTopPath(),fileName);
                    global.mNative.createFile(ldFileName);
                    FileOutputStream outputStream = new FileOutputStream(ldFileName);

                    Global.trace("ダウンロード開始",ldFileName,dropBoxDate);
	                showAlert("DL中... "+entryFileMetadata.getName());

                    // The stream is closed even when the download throws; the exception then
                    // reaches the outer catch and the run reports failure.
                    try {
                        dropbox.files().download(entryFileMetadata.getPathLower()).download(outputStream);
                    } finally {
                        outputStream.close();
                    }
                    changeFileCount++;

                    // Drops the leading slash, "/a.csv" becoming "a.csv".
                    changeFileNames += (fileName.replaceFirst("/", "")+SPLIT);
                    Global.trace("size:",global.mNative.getFileSize(ldFileName));

                    SharedPreferences.Editor edit = mPref.edit();
                    // Committed per file, so files finished before a later error are not
                    // downloaded again.
                    edit.putLong(pref_DATA_TIME + fileName, dropBoxDate);
                    edit.commit();
                }
                String prevFileNameList = mPref.getString(pref_ALL_DROPBOX_FILES, "");

                // Trailing empty strings are dropped by split, so "/a.csv<>/b.csv<>" gives two
                // names.
                String filNames[] = fileNameList.split(SPLIT);
                allFileCount  = filNames.length;
                Global.trace("今回",fileNameList);
                Global.trace("前回",prevFileNameList);
                String prevFileNames[] = prevFileNameList.split(SPLIT);
                boolean match;

                for (String prevName : prevFileNames) {
                    // A previous name missing from the current list means the file was removed
                    // from Dropbox.
                    if (prevName.length() == 0) continue; // no stored list yet: "".split gives one empty name
                    match = false;
                    for(int i = 0; i<filNames.length; i++) {
                        if(filNames[i].length() == 0 ){
                            continue;
                        }
                        Global.trace("check",prevName,filNames[i],prevName.equals(filNames[i]));
                        if (prevName.equals(filNames[i])) {
                            match = true;
                            // Blanking the match means each previous name consumes one current
                            // entry.
                            filNames[i] = ""; // 見つけたら 除外
                            break;
                        }
                    }

                    if (!match) {
                        // 削除処理
                        Global.trace("削除",prevName);
                        global.mNative.deleteFile(global.mNative.setPath(global.mNative.getDownloadTopPath(), prevName));
                        SharedPreferences.Editor edit = mPref.edit();
                        // Reset to 0 so the file is downloaded again if it reappears.
                        edit.putLong(pref_DATA_TIME + prevName, 0);
                        edit.commit();
                        changeFileNames += (prevName.replaceFirst("/", "")+SPLIT);
                        deleteFileCount++;
                    }
                }

                SharedPreferences.Editor edit = mPref.edit();
                // Saved only when the whole run succeeds; after an exception the old list is kept
                // for the next comparison.
                edit.putString(pref_ALL_DROPBOX_FILES, fileNameList);
                edit.commit();
            } catch (Exception e) {
                Global.trace("Download Error: " + e);
                // This text lacks "DL OK", so onPostExecute reports failure to the native
                // callback.
                return "DL失敗\n"+e;
            }
            return "DL OK"
                    + "\n全ファイル数:" + allFileCount
                    + "\n更新ファイル数:" + changeFileCount
                    + "\n削除ファイル数:" + deleteFileCount;
        }
    }
    /***********************
     * 非同期処理 ここまで
     ***********************/
    private void showAlert(String message){
        // Every status message is shown through the native alert bridge.
        global.mNative.new CreateAlertBridge(null, message);
    }

}
