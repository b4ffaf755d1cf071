/*
 * Shows the signed-in user's profile page with name, head image, VIP time left and an update
 * status, and sends each row tap to another screen or web page. The view is built once and reused,
 * and all row taps go through one onClick that switches on the view id. A head-image change runs
 * from the picker result to a file upload to onReceiveData, which stores the new value and sends
 * onChg_head through notifyChange so onEvent reloads the image. The update row starts a download
 * service and a Timer checks its progress every two seconds; onPause and onDestroy cancel the
 * timer and onResume restarts it while progressDialog is still set.
 */
package com.jaltetor.actMe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.BaiDuPush.SYPushMessageReceiver;
import com.jaltetor.actHLYCus.HLYCusAct;
import com.jaltetor.actMain.MainTabActivity;
import com.jaltetor.app.DownloadAPKService;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;
import app.user.DateFormatter;
import app.user.ImageLoader2;
import app.user.ShareHelper;
import app.user.Tips;
import app.user.UserStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseFragment;
import net.dalveria.uiUtil.ProgressAlertDialog;

import net.dalveria.wbzy.R;

public class MeInfoFragment extends BaseFragment  implements View.OnClickListener, ResponseListener {

	/**
	 * Inflated once and kept, so later onCreateView calls hand back the same view with its
	 * listeners and texts already set.
	 */
	View rootView;
	Activity activity;
	Handler handler = new Handler();
	private ImageView headImage;
	private TextView nameText;
	/**
	 * Local path handed back by the picker; it is the single file put in the head upload list.
	 */
	private String photoPath = null;
	/**
	 * Non-null only while a download is being checked; every path that stops checking sets it back
	 * to null so startUpdatePolling can create a new one.
	 */
	Timer refreshTimer;
  	TextView updateStatusText;
 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the kept view skips inflating again and registering the listeners and message
		// receiver a second time.
		if (rootView != null)
			return rootView;
		pageName = "meInfoFragment";
		rootView = inflater.inflate(R.layout.me_me_info_act, null);
		activity = getActivity();

		nameText = (TextView) rootView.findViewById(R.id.me_myname);
		btnPay = (Button) rootView.findViewById(R.id.btn_me_Pay);
		headImage = (ImageView) rootView.findViewById(R.id.my_headImg);
		
		nameText.setText(UserStore.getUName());

		TextView shareApp= (TextView) rootView.findViewById(R.id.me_share_app);
		shareApp.setText(AppPrefs.getAppName()+"客服");
		refreshUseTime();
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, SelectPicActivity.class);
				// Request code 1 is the value onActivityResult checks before uploading the chosen
				// picture.
				MeInfoFragment.this.startActivityForResult(i, 1);
			}
		});
		String headstr=UserStore.getHeadUrl();
		 ImageLoader2.load(headImage,headstr,R.drawable.icon_people_edit);

		updateStatusText=(TextView) rootView.findViewById(R.id.me_txt_update_status); 
  
		btnPay.setOnClickListener(this);
		rootView.findViewById(R.id.rl_UserHLYCus).setOnClickListener(this);
		rootView.findViewById(R.id.rl_AgencyFee).setOnClickListener(this);
		rootView.findViewById(R.id.RL_msgCount).setOnClickListener(this);  
		rootView.findViewById(R.id.rl_app_service).setOnClickListener(this);
		rootView.findViewById(R.id.rl_sys_set).setOnClickListener(this);
		rootView.findViewById(R.id.rl_show_tuijian).setOnClickListener(this);
		rootView.findViewById(R.id.btnEditMyInfo).setOnClickListener(this);
		rootView.findViewById(R.id.Rl_PayForOther).setOnClickListener(this);
		rootView.findViewById(R.id.rl_tuijian_app).setOnClickListener(this);
		rootView.findViewById(R.id.me_rl_update).setOnClickListener(this);
		registerMsgReceiver();
		 
		return rootView;
	}
	Button btnPay;

 

	@Override
	public void onEvent(String e, String data, int number) {
		// Events arrive by name, such as the onChg_head that onReceiveData sends after an upload;
		// names not listed fall through with no action.
		switch (e) { 
		case "onChg_head":  
			refreshUpdateStatus();
			String h=UserStore.getHeadUrl();
			 ImageLoader2.load(headImage,h,R.drawable.icon_people_edit);
			break;
		
		case "auth":
			break;
		case "onChg_uInfo":
			 refreshUseTime();
			 nameText.setText(UserStore.getUName());
			break;
		case "exit":
			activity.finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// data is only read for RESULT_OK replies to request 1.
			if (requestCode == 1) {
				photoPath = data.getStringExtra("photo_path");
				List<String> list = new ArrayList<String>();
				list.add(photoPath);
				// The server reply comes back to onReceiveData with R.id.headImg as its request
				// id.
				HttpRequest.postFiles(activity, this, HttpRequest.TYPE_FILE, R.id.headImg,
						"setHeadImg", list, "正在上传头像");
			}
		}
	}

	@Override
	public void onReceiveData(int reqId, SafeJsonObject data, int code,
			String msg, String tag) {
		// A code of 1 marks success; any other reply to the upload is ignored here.
		if (reqId == R.id.headImg && code == 1) {
			int set=data.getIntOr("headImg", 0);  
			UserStore.setHeadImg(set);
			String h=UserStore.getHeadUrl();
			 ImageLoader2.load(headImage,h,R.drawable.icon_people_edit);
			Tips.show("修改成功！", activity);
			// Sending the change lets other listeners, and this fragment's own onEvent, refresh
			// their head image and update status.
			notifyChange("onChg_head","",0);
		} 
		 
	}

	void refreshUseTime() {
		Date date = UserStore.getPeriodOfUse();
		// A period-of-use date before 2016 is read as a VIP membership never bought.
		int yearOfDate=new DateFormatter(date).getYear();
		TextView tUseTime1 = (TextView) rootView.findViewById(R.id.txt_useTime1);
		TextView tUseTime2 = (TextView) rootView.findViewById(R.id.txt_useTime2);
		TextView tUseTime3 = (TextView) rootView.findViewById(R.id.txt_useTime3);
		if (yearOfDate<2016){
			tUseTime1.setText("您尚未购买VIP会员！");
			tUseTime2.setVisibility(View.INVISIBLE);
			tUseTime3.setVisibility(View.INVISIBLE);
		}else{
			Date now = new Date();
			// Whole days left, truncated: with 36 hours left, 129600000 / 86400000 = 1, which the
			// +1 below shows as 2.
			long daysOfUse = (date.getTime() - now.getTime())
					/ (24 * 3600 * 1000);
			 
			if (daysOfUse<0){
				tUseTime1.setText("您的VIP会员已过期！");
				tUseTime2.setVisibility(View.INVISIBLE);
				tUseTime3.setVisibility(View.INVISIBLE);
			}else{
				tUseTime1.setText("VIP会员剩余");
				tUseTime2.setText("" + (daysOfUse+1));
				tUseTime2.setVisibility(View.VISIBLE);
				tUseTime3.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		 if (id==R.id.rl_sys_set){
			Intent intent = new Intent(activity, meSysSetAct.class);
			startActivity(intent);
		}
		 else if (id==R.id.btnEditMyInfo){
			Intent i = new Intent(activity,userEditInfoAct.class);
			startActivity(i);
		}
		else if (id==R.id.btn_me_Pay){
			Intent i = new Intent(activity, payWebViewAct.class);
			startActivity(i);
		}
		else if (id==R.id.rl_app_service){
			String url = HttpRequest.getBaseUrl()+"APP/APPService.aspx";
			ActivityHelper.openUrl(getActivity(), url,true,true );
		}
		else if (id==R.id.rl_UserHLYCus){
			Intent i = new Intent(activity, HLYCusAct.class);
			startActivity(i);
		}
		else if (id==R.id.me_rl_update){
			int installedVer=AppPrefs.getVersionCode(activity);
			int apkVer=AppPrefs.getInt("apkVer");
			// A download starts only when the stored apkVer is above the installed version code;
			// an equal or lower value shows the up-to-date toast.
			if(apkVer>installedVer) //有新版本，下载吧
				{ 
				// The dialog must exist before checking starts, because each check writes progress
				// into it and its presence tells onResume to restart checking.
				progressDialog=new ProgressAlertDialog(activity);
	    		progressDialog.createWithProgress("软件更新中",null,null);
	    		progressDialog.setProgress(0);
				String uri=AppPrefs.getString("apkUrl");
				DownloadAPKService.startDownload(activity,apkVer,uri);	
				startUpdatePolling();//显示进度
				}
				else 
				{
					Toast.makeText(activity, "您的软件是最新版本，不用更新", Toast.LENGTH_LONG).show();
				}
		}
		else if (id==R.id.rl_tuijian_app){
			String httpUrl = HttpRequest.getBaseUrl()+"U/Register.aspx?u="+UserStore.getUid();
			String imageUrl="";
			// The head image is attached to the share only when the stored headImg value is above
			// 0; otherwise an empty image URL is sent.
			if (AppPrefs.getIntOr("headImg", 0)>0)
			{
				imageUrl=UserStore.getHeadUrl();
			}
			ShareHelper.share(getActivity(), AppPrefs.getAppName()+"“营销工作获客好助手”", "传统营销和互联网销售的完美结合，好工具让销售事半功倍！", httpUrl, imageUrl); 
			 
		}
		else if (id==R.id.rl_show_tuijian){
			String url = HttpRequest.getBaseUrl()+"U/GetRecommend.aspx";
			ActivityHelper.openUrl(getActivity(), url,true,false );
		}
		else if (id==R.id.Rl_PayForOther){
			Intent i = new Intent(activity, payForOther2Act.class);
			startActivity(i);
		}
		else if (id==R.id.rl_AgencyFee){ 
			String url = HttpRequest.getBaseUrl()+"wx/PayFeeList.aspx";
			ActivityHelper.openUrl(getActivity(), url,true,false );
		}
		else if (id==R.id.RL_msgCount){
			// Opening the message page hides the unread count that onResume showed on the
			// activity's view.
			View msgV=getActivity().findViewById(R.id.txtMsgCount);
			msgV.setVisibility(View.GONE);
			String url = HttpRequest.getBaseUrl()+"wx/UserPushMsg.aspx";
			ActivityHelper.openUrl(getActivity(), url,true,false );
		}
	} 
	@Override
	public void onResume() {
		super.onResume();
		refreshUpdateStatus();

		// The push receiver's notification count is shown on the message row whenever it is above
		// zero, and the tab badge is then reset.
		int c=SYPushMessageReceiver.getNotifyCount();
		if(c>0){
			TextView msgV=(TextView) getActivity().findViewById(R.id.txtMsgCount);
			msgV.setText(""+c);
			msgV.setVisibility(View.VISIBLE);
		}
		MainTabActivity.setBadgeCount(0);

		// A non-null dialog means a download started before the pause is still on screen, so the
		// checking that onPause stopped is restarted.
		if(progressDialog!=null){ 
			startUpdatePolling();   
		}
	}
	
	void refreshUpdateStatus()
	{
		int installedVer=AppPrefs.getVersionCode(activity);
		int apkVer=AppPrefs.getInt("apkVer");
		String sText="已是最新版本:"+installedVer;
		// Red text and the new version number when a newer build is stored; otherwise release
		// builds show the installed code and other builds a debug label.
		if(apkVer>installedVer) {
			updateStatusText.setTextColor(Color.parseColor("#FF0000"));
			sText="有新版本:"+apkVer;
		}
		else {
			if(!AppPrefs.isRelease())sText="调试版本："+installedVer;
		}
		updateStatusText.setText(sText);	
	}
	
	@Override
	public void onPause() {
		// Checking stops while the page is hidden; the dialog is left in place so onResume can
		// take it up again.
		if(refreshTimer!=null){
			refreshTimer.cancel();
			refreshTimer=null;
		}
		super.onPause();
	}
	
	ProgressAlertDialog progressDialog=null;
 
	
	// 每2秒查询下载进度，下载完成后打开安装界面
	void startUpdatePolling()
	{
		// Prevents a second timer when onResume or another tap calls this while checking is
		// already running.
		if(refreshTimer==null){
			TimerTask task=new TimerTask() {	
				@Override
				public void run() {
					// The Timer runs on its own thread, so each check is posted through handler
					// before it touches the dialog or starts an activity.
					handler.post(new Runnable(){
						@Override
						public void run() {
							int pro=DownloadAPKService.downloadProgress;
							// A progress of -1 from the download service means failure: the timer
							// and dialog are torn down and a toast is shown.
							if(pro==-1){	
								refreshTimer.cancel();
								refreshTimer=null;
								progressDialog.dismiss();
								progressDialog=null;
								Toast.makeText(activity, "下载失败！", Toast.LENGTH_LONG).show();
								return;
							} 
							if(pro<100)progressDialog.setProgress(pro);
							// At 100 the APK path saved under apk_path_ plus the version is opened
							// with a package-archive view intent to bring up the installer.
							if(pro==100){
								progressDialog.dismiss();
								progressDialog=null;
								refreshTimer.cancel();
								refreshTimer=null;
								int newV=AppPrefs.getInt("apkVer");
								String fileName=AppPrefs.getString("apk_path_"+newV);
								 Intent intent = new Intent(Intent.ACTION_VIEW); 
								 intent.addCategory(Intent.CATEGORY_DEFAULT);
								 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								 // 设置intent的data和Type属性。
								 intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
								 // 跳转 
								 startActivity(intent);  
							}
						}});
				}};	
				// A daemon timer does not keep the process alive; the first check runs after 2 s,
				// then every 2 s.
				refreshTimer=new Timer(true);
				refreshTimer. schedule(task, 2000, 2000); 
				}
	}
	
	@Override
	public void onDestroy() {
		// Cancelling here stops further checks once the fragment is destroyed.
		if(refreshTimer!=null){
			refreshTimer.cancel();
			refreshTimer=null;
		}
		super.onDestroy();
	}
}
