/*
 * Plain holder pairing a success flag with a numeric code and message.
 */
package app.http;

public class StatusInfo {
   
    public boolean success;
    public int code;
    public String message;
    
}
