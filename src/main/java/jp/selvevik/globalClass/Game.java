/*
 * Sends the game's HTTP requests and passes results back to callers. PostDataUtility collects form
 * fields and posts them asynchronously through a shared OkHttp client. It stores the body or error
 * in its own fields and then calls its overridable SUCCESS or FAIL hook, so callers subclass it
 * and read the reply inside those hooks. Game also offers current-time getters and attaches a
 * Global to utilities. Its myPut method performs a blocking PUT and reports the outcome to native
 * callbacks; init must run first because myPut reads global.mNative.
 */
package jp.selvevik.globalClass;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Game {

    public Global global;
    /**
     * Shared base client; each post derives its own client with newBuilder, so per-request
     * timeouts never change this instance.
     */
    private static OkHttpClient postOkHttpClient = new OkHttpClient();

    public static class PostDataUtility{
        Global global;
        long nativePointer;
        HashMap<String,String> dataMap = new HashMap<>();
        public String data = null;
        public byte[] byteData = null;
        public String error = null;
        int errorCode = 0;
        public int ID=0;
        public PostDataUtility pd = this;
        String url;

        /**
         * A URL not starting with "http" is treated as a relative path and appended to the fixed
         * base path, e.g. "login.php" becomes the base followed by "login.php".
         */
        public PostDataUtility(String url){
            //endPointが存在しないURLだった場合は、デフォルトのパスを補う。
            if(url.startsWith("http")){
                this.url = url;
            }else {
                this.url = "https://ap.game-studio.example/php/" + url;
            }
        }

        void init(Global g){
            global = g;
        }

        public PostDataUtility setID(int _ID){
            ID = _ID;
            return this;
        }

        /**
         * Keys are unique, so setting an existing key replaces its value; returning this allows
         * chains such as set("id","1").set("n","2").post(10).
         */
        public PostDataUtility set(String key, String value){
            dataMap.put(key,value);
            return this;
        }

        /**
         * Only the connect timeout is chosen by the caller; write and read timeouts are fixed at
         * 10 and 30 seconds. The method returns at once, and the result arrives later on OkHttp's
         * callback thread through SUCCESS or FAIL. Every field, values included, is logged with
         * Global.trace.
         */
        public void post(int timeOutSec){
            FormBody.Builder builder = new FormBody.Builder();
            for(String key : dataMap.keySet()){
                // The string concatenation turns a null value into the text "null" instead of
                // failing.
                builder.add(key, ""+dataMap.get(key));
                Global.trace("["+key+"] = ["+dataMap.get(key)+"]");
            }
            call( postOkHttpClient.newBuilder()
                    .connectTimeout(timeOutSec, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()
                    ,
                    new Request.Builder().url(url).header("Connection","close")
                            .post(builder.build()).build()
            );
        }

        /**
         * errorCode holds the HTTP status for non-2xx replies, 0 when the body cannot be read, -1
         * when SUCCESS throws, and -2 for transport failures.
         */
        private void call(OkHttpClient httpClient, Request req){
            httpClient.newCall(req).enqueue(new Callback(){
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        error = response.toString();
                        errorCode = response.code();
                        response.close();
                        gotoFAIL();
                        return;
                    }
                    try {
                        byteData = response.body().bytes();
                    }catch (IOException e) {
                        error = e.getMessage();
                        errorCode = 0;
                        gotoFAIL();
                        return;
                    }
                    // The text is decoded with the platform default charset, while byteData keeps
                    // the raw bytes for getData.
                    data = new String(byteData);
                    // An exception thrown by an overridden SUCCESS is turned into a FAIL call with
                    // data cleared, so a parse error in a subclass is reported like a failed
                    // request.
                    try{
                        gotoSUCCESS();
                    }catch(Exception e){
                        System.err.println(url+" "+e);
                        data = null;
                        error = e.getMessage();
                        errorCode = -1;
                        gotoFAIL();
                    }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    Global.logWarn("mydebug", url+" "+e);
                    error = e.getMessage();
                    errorCode = -2;
                    gotoFAIL();
                }
            });
        }

        private void gotoSUCCESS(){
            SUCCESS();
        }

        private void gotoFAIL(){
            // Connect-timeout messages for the default host are shortened to a fixed prefix plus
            // the text from "after" onward; other errors pass through unchanged.
            if(error!=null && (error.indexOf("failed to connect to ap.game-studio.example")>=0 && error.indexOf("after")>=0)){
                error = "接続タイムアウト:"+error.substring(error.indexOf("after"));
            }
            FAIL(error,errorCode);
        }

        /**
         * No-op hooks meant to be overridden; they run on OkHttp's callback thread, not on the
         * thread that called post.
         */
        public void FAIL(String error, int errorCode){}

        public void SUCCESS(){}

        void initForPost(){}

        public byte[] getData(){
            return byteData != null ? byteData : data.getBytes();
        }

        public String getString(){
            return data;
        }

        /**
         * The splitter is a regular expression; for data "ok,12,x" with "," index 1 gives "12",
         * and index 3 gives null.
         */
        public String getString(String splitter, int index){
            if(data==null) return null;
            String[] founds = data.split(splitter);
            if(founds.length<=index) return null;
            return founds[index];
        }

        /**
         * A missing field or non-numeric text yields 0, because parseInt on null or "abc" throws
         * NumberFormatException, which is caught.
         */
        public int getInt(String splitter, int index){
            String found = getString(splitter, index);
            int i = 0;
            try {
                i = Integer.parseInt(found);
            }catch(NumberFormatException e){
                i = 0;
            }
            return i;
        }

        /**
         * readLine drops line breaks, so "a\nb" becomes "ab"; bytes are decoded with the default
         * charset.
         */
        public static String streamToString(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while((line = br.readLine()) != null){
                sb.append(line);
            }
            return sb.toString();
        }
    }

    public void init(Global g){
        global = g;
    }

    /**
     * Each getter reads the clock separately in the default time zone, so calling getMinute and
     * then getSecond across a minute boundary can mix two moments.
     */
    private static int getYMD(int which){
        Calendar instance = Calendar.getInstance();
        instance.setTime( new Date() );
        return instance.get(which);
    }

    public static int getYear(){
        return getYMD(Calendar.YEAR);
    }
    public static int getMonth(){
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return getYMD(Calendar.MONTH)+1;
    }
    public static int getDay(){
        return getYMD(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(){
        return getYMD(Calendar.HOUR_OF_DAY);
    }
    public static int getMinute(){
        return getYMD(Calendar.MINUTE);
    }
    public static int getSecond(){
        return getYMD(Calendar.SECOND);
    }

    /**
     * The static form takes an explicit Global; the instance form uses this Game's global, which
     * is only set after init.
     */
    public static PostDataUtility postDataUtilityMake(Global global, PostDataUtility pd){
        pd.init(global);
        return pd;
    }
    public PostDataUtility postDataUtilityMake(PostDataUtility pd){
        pd.init(global);
        return pd;
    }

    //PUTでデータを送信し、結果をネイティブ側へ返す。
    public void myPut(String apiurl, byte[] data, String contentType, long ptr) {
        // Runs synchronously on the caller's thread with 30-second timeouts and no redirect
        // following; ptr is passed back unchanged to whichever native callback is chosen.
        HttpURLConnection con = null;
        OutputStream os = null;
        int responseCode;
        String returnMsg;
        byte[] bytes = null;

        // This sets a JVM-wide property, so keep-alive is disabled for every HttpURLConnection in
        // the process, not just this one.
        System.setProperty("http.keepAlive", "false");
        Global.trace("do myPut dataType:" ,contentType," datasize:",data.length,apiurl);
        try {
            URL url = new URL(apiurl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("PUT");
            con.setInstanceFollowRedirects(false);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Content-Type", contentType);
            con.setRequestProperty("Content-Length",""+data.length);
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setReadTimeout(30000);
            con.connect();

            os = new BufferedOutputStream(con.getOutputStream());
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            byte buf[] = new byte[4096];
            int len = 0;

            // Copies the payload in 4 KB chunks; read returns -1 at the end, which stops the loop.
            while ((len = in.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            in.close();
            os.flush();
            os.close();

            responseCode = con.getResponseCode();
            returnMsg = con.getResponseMessage();
            // Clearing os skips the later close; os stays non-null only when an exception occurs
            // after the stream was opened.
            os = null;

        } catch (Exception e) {
            System.err.println(apiurl+" myPut "+e);
            // -2 lies outside the 2xx range, so any exception leads to the fail callback.
            responseCode = -2;
            returnMsg = e.getMessage();
        }
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
            }
        }
        Global.trace("myPut",apiurl,"  resultcode:",responseCode, returnMsg);

        // The body is read even for error statuses: getInputStream throws for those, and the error
        // stream is used instead, which may be null.
        if (con != null) {
            InputStream is;
            try {
                is = con.getInputStream();
            }catch(IOException e){
                System.err.println(apiurl+" myPut "+e);
                is = con.getErrorStream();
            }
            if (is != null) {
                ByteArrayOutputStream bao = null;
                try {
                    bao = new ByteArrayOutputStream();
                    byte buf[] = new byte[4096];
                    int len = 0;
                    while (true) {
                        if (-1 == (len = is.read(buf))) {
                            break;
                        }
                        bao.write(buf, 0, len);
                    }
                    bytes = bao.toByteArray();
                    // returnMsg is replaced by the body text, so the fail callback receives the
                    // server's body rather than the status message whenever a body was read.
                    returnMsg = new String(bytes);
                } catch (Exception e) {
                    System.err.println(apiurl+" myPut "+e);
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                    if (bao != null) {
                        try {
                            bao.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            con.disconnect();
        }
        // Only 2xx statuses count as success; bytes is null if no body stream was available, and
        // an empty array when the body is empty.
        if(200<=responseCode && responseCode<300) {
            global.mNative.callBackDataUploadSuccess(ptr, bytes);
        }else{
            global.mNative.callBackDataUploadFail(ptr,returnMsg, responseCode);
        }
    }

}
