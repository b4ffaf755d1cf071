/*
 * Sends POST requests to a JSON service and turns every outcome into an HttpResult. Each call
 * builds a throwaway HttpRequest through create, which fixes the endpoint URL, the body or file
 * list, the listener and an optional loading dialog. The static request and uploadFiles run
 * execute on the calling thread and block it. post and postFiles hand off to send, which runs
 * execute on a new thread and delivers the result through a Handler bound to the thread that
 * called create. A token-expired reply logs the user out from inside the request path.
 */
package app.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import app.user.AppPrefs;
import app.user.UserStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.uiUtil.LoadingDialog;

import org.json.JSONObject;

public class HttpRequest {
    /**
     * The type picks the server endpoint in buildUrl, and every type except TYPE_DEFAULT also
     * sends the stored token header.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_TOKEN = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_BYTE = 4;
    public static final String TAG = "HttpUtil";

    /**
     * Shared by all requests and sent as the v query parameter; it stays 0 until something assigns
     * it.
     */
    public static int version;

    /**
     * Connect failures surface after 5 s and stalled reads after 20 s, and both end up as result
     * code 80.
     */
    private static int connectTimeout = 5000;// 设置请求参数
    private static int readTimeout = 20000;// 设置请求参数

    /** The server setting (-Dwbzy.server) where one is given, else the host that the code names. */
    public static String serverOr(String namedHost) {
        return System.getProperty("wbzy.server", namedHost);
    }

    /**
     * The test-server preference is read on every call, so switching it affects the next request
     * without a restart.
     */
    public static String getBaseUrl() {
        if (AppPrefs.isTestServer()) {
            return serverOr("http://server.example/");
        } else {
            return serverOr("http://192.168.5.6/");
        }
    }

    /**
     * Matches a host beginning with the same prefix as the non-test base host, or containing the
     * test host's name; prepending "" turns a null host into "null" so startsWith cannot throw.
     */
    public static boolean isLocalHost(Uri uri){
        String host=""+uri.getHost();
        return host.startsWith("192.168") || host.indexOf("server.example")!=-1;
    }

    /**
     * Example: type TYPE_TOKEN, path "login", version 3 gives base +
     * "Svr/SvrToken.ashx?fun=login&os=android&v=3". Unknown type values fall through to the
     * default endpoint, and path is inserted without encoding.
     */
    private static String buildUrl(int type, String path) {
        switch (type) {
            case TYPE_DEFAULT:
            default:
                return getBaseUrl() + "Svr/Svr.ashx?fun=" + path + "&os=android" + "&v="
                        + version;
            case TYPE_TOKEN:
                return getBaseUrl() + "Svr/SvrToken.ashx?fun=" + path + "&os=android" + "&v=" + version;
            case TYPE_FILE:
                return getBaseUrl() + "Svr/SvrFile.ashx?fun=" + path + "&os=android" + "&v=" + version;
            case TYPE_BYTE:
                return getBaseUrl() + "Svr/SvrByte.ashx?fun=" + path + "&os=android" + "&v=" + version;
        }
    }

    /**
     * Asynchronous: returns at once, and the listener is called later on the thread that made this
     * call, which needs a Looper for the Handler created in create.
     */
    public static void post(Context context, ResponseListener l, int type, int requestId, String path, JSONObject content,
                            String loadingMessage) {
        create(context, l, type, requestId, path, content, loadingMessage).send();
    }

    /**
     * Same as post, but sends the listed files as multipart parts, because create leaves body null
     * here.
     */
    public static void postFiles(Context context, ResponseListener l, int type, int requestId, String path, List<String> files,
                                 String loadingMessage) {
        HttpRequest r = create(context, l, type, requestId, path, null, loadingMessage);
        r.filePaths = files;
        r.send();
    }

    /**
     * Synchronous multipart upload. query is appended verbatim after the v parameter, so it must
     * bring its own leading "&".
     */
    public static HttpResult uploadFiles(int type, String path, List<String> files, String query) {
        HttpRequest r = create(null, null, type, 0, path, null, null);
        r.filePaths = files;
        if (query != null) {
            r.url += query;
        }
        return r.execute();
    }

    /**
     * Synchronous JSON call with no listener, handler or dialog; it blocks until the response is
     * read or a timeout fires.
     */
    public static HttpResult request(int type, String path, JSONObject content) {
        return create(null, null, type, 0, path, content, null).execute();
    }

    /**
     * doRequest sends body when it is set, else filePaths when non-empty, else an empty POST; the
     * two are never combined.
     */
    byte[] body = null;
    List<String> filePaths = null;
    /**
     * Non-null only for asynchronous requests; send drops the result silently when it is null.
     */
    Handler handler = null;
    ResponseListener listener;
    int type;
    int requestId;
    String url;
    private static HttpRequest create(Context context, ResponseListener l, int type, int requestId, String path,
                                      JSONObject content, String loadingMessage) {
        HttpRequest request = new HttpRequest();
        // new Handler() binds to the current thread's Looper, so this is what ties delivery to the
        // caller's thread.
        if (l != null || context != null) {
            request.handler = new Handler();
        }
        request.type = type;
        // The dialog appears only when both a context and a message are given, and send dismisses
        // it just before calling the listener.
        if (context != null) {
            if (loadingMessage != null) {
                request.loadingDialog = LoadingDialog.create(context);
                request.loadingDialog.setMessage(loadingMessage);
                request.loadingDialog.show();
            }
        }
        request.listener = l;
        request.url = buildUrl(type, path);
        request.requestId = requestId;

        // Serialized once here with the platform default charset, so later changes to content are
        // not sent.
        if (content != null) {
            request.body = content.toString().getBytes();
        }

        return request;
    }

    LoadingDialog loadingDialog = null;

    /**
     * Only execute runs on the worker thread; dismissing the dialog and calling the listener are
     * posted back to the handler's thread, where UI work is allowed.
     */
    void send() {
        new Thread() {

            HttpResult result = null;

            public void run() {

                // execute already maps its own exceptions, so this catch covers only what escapes
                // it; code stays at its default of 0 here.
                try {
                    result = execute();
                } catch (Throwable ex) {
                    result = new HttpResult();
                    ex.printStackTrace();
                    result.message = "请求失败！";
                    result.detail = "未知错误！" + ex.getMessage();
                }
                if (handler != null) handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // 1 is treated as the success code; any other value logs detail before
                            // the listener is called.
                            if(result.code!=1){
                                Log.v("HttpUtil", result.detail);
                            }
                            listener.onReceiveData(requestId, result.data,
                                    result.code, result.message, result.detail);
                        } catch (Throwable ex) {
                            // If the listener itself throws, it is called a second time with code
                            // -1, and anything that second call throws is swallowed so the handler
                            // thread survives.
                            try {
                                listener.onReceiveData(requestId, null, -1, "请求失败！",
                                        "调用接口的人，在onReceiveData中写错东西了");
                                Log.v("HttpUtil","在onReceiveData中写错东西了"+ex.getMessage());
                            } catch (Throwable ex2) {

                            }
                            ex.printStackTrace();
                        }
                    }

                });
            }

            ;
        }.start();

    }

    /**
     * Converts failures into codes instead of exceptions: 80 for network failures, 84 for anything
     * else. FileNotFoundException, which FileInputStream also throws for a missing upload file,
     * maps to 80.
     */
    private HttpResult execute() {
        try{
            return doRequest();
        }catch(FileNotFoundException ex){
            HttpResult result=new HttpResult();
            result.code=80;
            result.message="链接网络失败！";
            result.detail="execute执行失败！"+ex.getMessage();
            return result;
        }catch(Exception ex){
            // getClass().toString() yields text like "class java.net.SocketTimeoutException", so
            // any exception from the java.net package counts as a network failure.
            if(ex.getClass().toString().contains("java.net") ){
                HttpResult result=new HttpResult();
                result.code=80;
                result.message="链接网络失败！";
                result.detail="execute执行失败！"+ex.getMessage();
                return result;
            }
            HttpResult result=new HttpResult();
            result.code=84;
            result.message="程序错误";
            result.detail="IO错误";
            return result;
        }

    }

    /**
     * Reads the body only on HTTP 200. It then takes result_code from the JSON, so the HTTP status
     * and the application code are separate layers.
     */
    private HttpResult doRequest() throws IOException{
        HttpResult res = new HttpResult();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // Attached before output starts, because request headers cannot be set once the output
        // stream is open.
        if (this.type != TYPE_DEFAULT && type != 6) {
            conn.setRequestProperty("token", UserStore.getToken());
        }
        conn.setDoOutput(true);
        conn.setDoInput(true);
        InputStream inputStream = null;
        int code = 0;
        try {
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.flush();
                os.close();
            } else if (filePaths != null && filePaths.size() > 0) {
            /*
             * 通过D出流向服务器写数据，需要使用DataOutputStream包装IO流
             */
                String end = "\r\n";
                // Each part opens with "--*****", and the request closes with "--*****--"; the
                // same string must appear in the Content-Type header below.
                String boundary = "*****";

                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
            /*
			 * 这个是非常重要的设置 通过设置 Content-Type指定上传文件的类型。
			 */
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                // 通过D出流向服务器写数据，需要使用DataOutputStream包装IO流
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                for (int i = 0; i < filePaths.size(); i++) {
                    String file = filePaths.get(i);
                    // Example: "/sdcard/pics/a.jpg" gives filename "a.jpg"; with no "/",
                    // lastIndexOf returns -1 and the whole path is used. Part names are file0,
                    // file1 and so on, by list position.
                    String fileName = file.substring(file.lastIndexOf("/") + 1);

                    dos.writeBytes("--" + boundary + end);

                    dos.writeBytes("Content-Disposition: form-data; " + "name=\"file" + i + "\";" + "filename=\""
                            + fileName + "\"" + end);
                    dos.writeBytes(end);

                    FileInputStream fStream = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = fStream.read(buffer)) != -1) {

                            dos.write(buffer, 0, read);
                        }

                        // The CRLF after the file bytes ends the part, so the next boundary starts
                        // on its own line.
                        dos.writeBytes(end);
                    } finally {
                        fStream.close();
                    }
                }
                dos.writeBytes("--" + boundary + "--" + end);

                dos.flush();
            }
            // getResponseCode is what actually sends the request and waits for the status, so
            // timeouts surface here.
            code = conn.getResponseCode();// 开始执行
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            }
        }catch(ConnectException ex) {
            res.code = 80;
            res.message = "链接网络失败！";
            res.detail = "execute执行失败！" + ex.getMessage();
            return res;
        }
        if (code == HttpURLConnection.HTTP_OK) {
            try {
            /*
             * 转换成字符串，并解析成JSONObject对象
			 */
                int read;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] data = new byte[1024 * 5];
                while ((read = inputStream.read(data, 0, 1024 * 5)) != -1) {
                    bos.write(data, 0, read);
                }
                inputStream.close();

                String jsonString = new String(bos.toByteArray(), "utf8");
                SafeJsonObject json = new SafeJsonObject(jsonString);
                res.data = json;
                // A reply with no result_code, or a non-numeric one, yields 0, which send treats
                // as a failure.
                res.code = json.getIntOr("result_code" , 0);
                res.message = json.getStringOrEmpty("message");
                // 700 can arrive either inside a 200 JSON body or as the HTTP status itself
                // (below); both paths log the user out.
                if (res.code == 700) {
                    handleTokenExpired();
                }
            } catch (Exception ex) {
                res.code = 81;
                res.message = "服务器错误！";
                res.detail = "服务器返回的不是JSON" + ex.getMessage();
            }
        } else if (code == 700) {
            res.code = 700;
            handleTokenExpired();
            res.message = "身份验证失效，请重新登录！";
            res.detail = "Token失效";
        } else {
            // Any status other than 200 or 700 becomes code 82, and the status number is prefixed
            // to the detail, e.g. 500 gives "500" followed by the header text.
            String errDesc = conn.getHeaderField("_err_");// 服务器返回的错误信息会放在这个里面
            if (errDesc == null || errDesc.length() < 1) {
                errDesc = "服务器错误,无_err_";
            }
            res.code = 82;
            res.message = "服务器错误!";
            res.detail = code + errDesc;
        }
        return res;
    }

    /**
     * Runs on whichever thread executes the request, so logout and the go-to-login notice can fire
     * from a background thread.
     */
    void handleTokenExpired(){
        UserStore.logout();
        BaseActivity.notifyChange(AppPrefs.getContext(), "msg_GoToLogin", "", 0);
    }
}
