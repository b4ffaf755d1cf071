package net.dalveria.uiUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

/**
 * 一个UI线程阻塞任务的基类，需要继承它并按到自己的线程和HANDLER
 */
public abstract class BackgroundTask {
	Activity activity;
	ProgressDialog progressDialog = null;
	/**
	 * The Handler binds to the looper of the thread that constructs this object. Construct it on
	 * the UI thread so that onFinish and onResult run there.
	 */
	private Handler handler=new Handler();
	public String message = "";
	
	public abstract void doInBackground();
	/**
	 * 在UITHread（阻塞也在那个线程）
	 */
	public abstract void onResult(boolean failed);
	
	/**
	 * 执行一个后台任务
	 * @param context
	 * @param title
	 * @param message
	 */
	public void execute(Activity context, String title, String message){
		this.activity=context;
		progressDialog = ProgressDialog.show(context, title, message);
		startWork();
	}
	
	/**
	 * Runs on the handler's thread, before onResult. A non-empty message is shown as a long toast.
	 */
	void onFinish(){
		// dismiss dialog
		if (progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (message.length()>0)
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 开始线程操作
	 */
	void startWork(){
		// 开始线程操作
		Thread thread = new Thread(new Runnable() {			
			boolean failed;
			
			@Override
			public void run() {
				// Any Exception from doInBackground is reported as failed=true. An Error ends the
				// thread before the post, so neither callback runs.
				try{
					doInBackground();
				}catch(Exception e){
					failed = true;
					Log.v("Err","处理失败！"+e.toString());
				}
				
				// 在UI线程中完成
				handler.post(new Runnable() {					
					@Override
					public void run() {
						onFinish();
						onResult(failed);
					}
					
				});
			}			
		});
		thread.start();
		
	}
	
}
