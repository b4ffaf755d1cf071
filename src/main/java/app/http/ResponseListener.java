/*
 * Callback receiving a request's id and its HttpResult fields on the Handler's thread.
 */
package app.http;

 public  interface ResponseListener {
    public abstract void onReceiveData(int requestId, SafeJsonObject data, int code, String message, String detail);

}
