/*
 * Collects a user's identity and workplace details, plus three uploaded images, and submits them
 * as one authentication request. onCreate fills the form from AppPrefs. initViews loads the three
 * image paths kept in UserStore and makes each image open a picture picker. A picked photo comes
 * back through onActivityResult and is uploaded at once, using the image view's id as the request
 * code. onReceiveData then keeps the returned relative path in a field and in UserStore. save
 * checks the form and posts everything under AUTH_REQUEST_CODE, and onReceiveData closes the
 * screen when that succeeds.
 */
package com.jaltetor.actMe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;
import app.user.Tips;
import app.user.UserStore;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;

import net.dalveria.wbzy.R;

public class meAuthAct extends BaseActivity implements ResponseListener {

	/**
	 * Request code for the final submit. onReceiveData tests the three image view ids before this
	 * value, so if it equalled one of them the submit reply would land in an image branch.
	 */
	public final static int AUTH_REQUEST_CODE = 101;

	EditText nameEdit, zyzNoEdit, idCardEdit, coNameEdit;
	TextView areaView;

	EditText dutyEdit, workYearEdit, mgrCountEdit, allStaffEdit, addressEdit;

	ImageView idCardFront, idCardBack, zyz;
	/**
	 * These hold server-relative paths. HttpRequest.getBaseUrl() is added in front only when an
	 * image is displayed; save sends the paths as they are.
	 */
	String idCardFrontUrl = "";
	String idCardBackUrl = "";
	String zyzUrl = "";

	DisplayImageOptions imageOptions;

	/**
	 * Builds the form and prefills it. The two prefill branches read different preference keys,
	 * and only the first one fills the workplace fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_auth_act);

		// Runs before the field lookups. It sets imageOptions, which onReceiveData reuses, and it
		// loads the three stored image paths that save later sends.
		initViews();

		areaView = (TextView) findViewById(R.id.edit_myArea);
		coNameEdit = (EditText) findViewById(R.id.edit_myCo);
		nameEdit = (EditText) findViewById(R.id.edit_myName);
		zyzNoEdit = (EditText) findViewById(R.id.edit_MyZYZ);
		idCardEdit = (EditText) findViewById(R.id.edit_idCard);

		dutyEdit = (EditText) findViewById(R.id.edit_duty);
		workYearEdit = (EditText) findViewById(R.id.edit_workYear);
		mgrCountEdit = (EditText) findViewById(R.id.edit_mgrOfStaff);
		allStaffEdit = (EditText) findViewById(R.id.edit_allStaffNum);
		addressEdit = (EditText) findViewById(R.id.edit_add0);

		// A stored status of exactly 11 refills every field, including the five workplace fields
		// and the auth message row, from the "a_"-prefixed keys. Any other value hides that row,
		// reads the plain keys and leaves the workplace fields empty; the value is 0 when nothing
		// is stored.
		int auth = AppPrefs.getIntOr("a_authStatus", 0);
		if (auth == 11) {
			String authMsg = AppPrefs.getString("a_authMsg");
			EditText authMsgView = (EditText) findViewById(R.id.txt_authMsg);
			authMsgView.setText("" + authMsg);

			idCardEdit.setText(AppPrefs.getString("a_IDCard"));
			String uName = AppPrefs.getString("a_uName");
			// province and city are fields rather than locals because the area picker overwrites
			// them and save both checks and sends them.
			province = "" + AppPrefs.getString("a_province");
			city = "" + AppPrefs.getString("a_city");
			String coName = AppPrefs.getString("a_coName");

			// The area text is set only when both parts are non-empty. For example, province "P"
			// and city "C" show as "P-C".
			if (province.length() > 0 && city.length() > 0) {
				areaView.setText(province + "-" + city);
			}
			coNameEdit.setText(coName);
			nameEdit.setText(uName);

			dutyEdit.setText(AppPrefs.getString("a_duty0"));
			workYearEdit.setText(AppPrefs.getString("a_workYear0"));
			mgrCountEdit.setText(AppPrefs.getString("a_mgrOfStaff"));
			allStaffEdit.setText(AppPrefs.getString("a_allStaffNum"));
			addressEdit.setText(AppPrefs.getString("a_add0"));

			zyzNoEdit.setText(AppPrefs.getString("a_zyz"));

		} else {
			findViewById(R.id.RL_authMsg).setVisibility(View.GONE);

			idCardEdit.setText(AppPrefs.getString("IDCard"));

			String uName = AppPrefs.getString("uName");
			// When no name is stored, the account's phone number from UserStore.getTel() fills the
			// name field instead.
			if (uName == null || uName.length() < 1) {
				uName = UserStore.getTel();
			}
			province = "" + AppPrefs.getString("province");
			city = "" + AppPrefs.getString("city");
			String coName = AppPrefs.getString("coName");

			if (province.length() > 0 && city.length() > 0) {
				areaView.setText(province + "-" + city);
			}
			coNameEdit.setText(coName);
			nameEdit.setText(uName);

			zyzNoEdit.setText(AppPrefs.getString("zyz"));

		}
	}

	/**
	 * Tapping the area field opens the area chooser, seeded with the current province and city.
	 * Its answer comes back to onActivityResult under ActivityHelper.REQUEST_AREA.
	 */
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.edit_myArea) {
			ActivityHelper.chooseArea(this, province, city);
		}

		if (id == R.id.edit_myCo) {
		}
	}

	/**
	 * Reads every field and adds one message line to msg for each check that fails. All the
	 * problems are then shown together, and the request is posted only when none failed.
	 */
	public void save(View v) {

		String uName = nameEdit.getText().toString();
		String zyzNo = zyzNoEdit.getText().toString();
		String idCardNo = idCardEdit.getText().toString();
		String coName = coNameEdit.getText().toString();

		String duty0 = dutyEdit.getText().toString();
		String workYear0 = workYearEdit.getText().toString();
		String mgrOfStaff = mgrCountEdit.getText().toString();
		String allStaffNum = allStaffEdit.getText().toString();
		String add0 = addressEdit.getText().toString();

		String msg = "";

		// Each failing check appends its own line. For example, a one-character name plus a
		// four-character address gives two lines in a single tip.
		if (uName.length() < 2) {
			msg += "请填写姓名，至少两个字!\r\n";
		}

		if (coName.length() < 2) {
			msg += "请填写您所在的保险公司名称或简称!\r\n";
		}

		// city is not read from a text field. It comes from the preferences or from the area
		// picker, so this check really asks whether an area has been chosen.
		if (city.length() < 2) {
			msg += "请选择您所在的地区!\r\n";
		}

		if (zyzNo.length() < 8) {
		}

		if (idCardNo.length() < 8) {
		}

		if (idCardFrontUrl.length() < 5) {
		}

		if (idCardBackUrl.length() < 5) {
		}

		if (duty0.length() < 2) {
			msg += "请填写职务!\r\n";
		}

		if (workYear0.length() < 1) {
			msg += "请填写从业年限!\r\n";
		}

		if (mgrOfStaff.length() < 1) {
			msg += "请填所辖人数!\r\n";
		}

		if (allStaffNum.length() < 1) {
			msg += "请填职场人数!\r\n";
		}

		if (add0.length() < 5) {
			msg += "请填写职场地址!\r\n";
		}

		// If any message was added, nothing is sent and the form stays open for correction.
		if (msg.length() > 0) {
			Tips.show(msg, this);
			return;
		}

		// The keys are the server's field names. The image entries carry the relative paths
		// currently held in the three fields, so if nothing was uploaded on this screen they are
		// the paths that UserStore held at start.
		SafeJsonObject jsRequest = new SafeJsonObject();
		jsRequest.putString("name0", uName);
		jsRequest.putString("CoName", coName);
		jsRequest.putString("IDCard", idCardNo);
		jsRequest.putString("zyzNo", zyzNo);
		jsRequest.putString("province", province);
		jsRequest.putString("city", city);

		jsRequest.putString("imgIDCard0", idCardFrontUrl);
		jsRequest.putString("imgIDCard1", idCardBackUrl);
		jsRequest.putString("imgZYZ", zyzUrl);

		jsRequest.putString("duty0", duty0);
		jsRequest.putString("workYear0", workYear0);
		jsRequest.putString("mgrOfStaff", mgrOfStaff);
		jsRequest.putString("allStaffNum", allStaffNum);
		jsRequest.putString("add0", add0);

		// The reply arrives in onReceiveData tagged with AUTH_REQUEST_CODE.
		HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, AUTH_REQUEST_CODE, "userAuth", jsRequest, "提交中！");

	}

	/**
	 * Wires up the three image views; only the path to upload them runs through onActivityResult
	 * and onReceiveData.
	 */
	void initViews() {

		// The options cache on disk but not in memory, and decode as RGB_565, which takes two
		// bytes per pixel instead of four. They show placeholder images while loading, for an
		// empty URI and on failure.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).showImageForEmptyUri(R.drawable.icon_people).showImageOnFail(R.drawable.icon_people)
				.showImageOnLoading(R.drawable.ico_load).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

		idCardFront = (ImageView) findViewById(R.id.me_imgIDCard0);
		idCardBack = (ImageView) findViewById(R.id.me_imgIDCard1);
		zyz = (ImageView) findViewById(R.id.me_img_ZYZ);

		// Indexes 0, 1 and 2 are the front, back and third image. onReceiveData writes back
		// through UserStore.setAuthImg using the same indexes.
		idCardFrontUrl = UserStore.getAuthImg(0);
		idCardBackUrl = UserStore.getAuthImg(1);
		zyzUrl = UserStore.getAuthImg(2);

		ImageLoader.getInstance().displayImage(HttpRequest.getBaseUrl() + idCardFrontUrl, new ImageViewAware(idCardFront), imageOptions);

		ImageLoader.getInstance().displayImage(HttpRequest.getBaseUrl() + idCardBackUrl, new ImageViewAware(idCardBack), imageOptions);

		ImageLoader.getInstance().displayImage(HttpRequest.getBaseUrl() + zyzUrl, new ImageViewAware(zyz), imageOptions);

		// Each picker is started with the clicked view's own id as its request code, and
		// onActivityResult and onReceiveData both branch on that id. The two ID-card images ask
		// for 1200x900 and the third asks for 900x1200.
		idCardFront.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(meAuthAct.this, SelectPicActivity.class);
				intent.putExtra("width", 1200);
				intent.putExtra("height", 900);
				meAuthAct.this.startActivityForResult(intent, R.id.me_imgIDCard0);
			}
		});

		idCardBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(meAuthAct.this, SelectPicActivity.class);
				intent.putExtra("width", 1200);
				intent.putExtra("height", 900);
				meAuthAct.this.startActivityForResult(intent, R.id.me_imgIDCard1);
			}

		});

		zyz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(meAuthAct.this, SelectPicActivity.class);
				intent.putExtra("width", 900);
				intent.putExtra("height", 1200);
				meAuthAct.this.startActivityForResult(intent, R.id.me_img_ZYZ);
			}

		});

	}

	/**
	 * Handles three kinds of return: a picked photo for one of the images, an area choice, and a
	 * company name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			// The image view id is passed on unchanged as the upload request code, so the upload
			// reply reaches onReceiveData under that same id and updates the matching image.
			if (requestCode == R.id.me_imgIDCard0 || requestCode == R.id.me_imgIDCard1 || requestCode == R.id.me_img_ZYZ) {
				String photo_path = data.getStringExtra("photo_path");

				List<String> fileList = new ArrayList<String>();
				fileList.add(photo_path);

				HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, requestCode, "addAuthImg", fileList, "正在上传");

			}

		}

		// An area choice replaces the displayed text and both province and city, which are the
		// values save checks and sends.
		if (requestCode == ActivityHelper.REQUEST_AREA && resultCode == ActivityHelper.RESULT_AREA) {
			areaView.setText(data.getStringExtra("chooseAddress"));
			province = data.getStringExtra("Province");
			city = data.getStringExtra("City");

		}

		// Request 3000 returning result 3001 carries a name in the "data" extra, which replaces
		// the company field.
		if (requestCode == 3000 && resultCode == 3001) {
			String name = data.getStringExtra("data");
			coNameEdit.setText(name);

		}

	}

	String province, city;

	/**
	 * Routes each reply by reqid to the three image ids and AUTH_REQUEST_CODE. A statue of 1
	 * counts as success; any other value shows the server's msg and changes nothing.
	 */
	@Override
	public void onReceiveData(int reqid, SafeJsonObject js, int statue, String msg, String key) {

		if (reqid == R.id.me_imgIDCard0) {

			if (statue == 1) {
				// Only the relative path is kept. It is saved to UserStore at once, so the upload
				// is kept even if the screen closes before the form is submitted.
				String url = js.getStringOrEmpty("imgUrl");
				String fullUrl = HttpRequest.getBaseUrl() + url;
				ImageLoader.getInstance().displayImage(fullUrl, new ImageViewAware(idCardFront), imageOptions);
				Tips.show("上传成功！", this);
				idCardFrontUrl = url;
				UserStore.setAuthImg(0, idCardFrontUrl);

			} else {
				Tips.show(msg, this);

			}

			return;
		}

		if (reqid == R.id.me_imgIDCard1) {

			if (statue == 1) {
				String url = js.getStringOrEmpty("imgUrl");
				String fullUrl = HttpRequest.getBaseUrl() + url;
				ImageLoader.getInstance().displayImage(fullUrl, new ImageViewAware(idCardBack), imageOptions);
				Tips.show("上传成功！", this);
				idCardBackUrl = url;
				UserStore.setAuthImg(1, idCardBackUrl);

			} else {
				Tips.show(msg, this);
			}

			return;
		}

		if (reqid == R.id.me_img_ZYZ) {

			if (statue == 1) {
				String url = js.getStringOrEmpty("imgUrl");
				String fullUrl = HttpRequest.getBaseUrl() + url;
				ImageLoader.getInstance().displayImage(fullUrl, new ImageViewAware(zyz), imageOptions);
				Tips.show("上传成功！", this);
				zyzUrl = url;
				UserStore.setAuthImg(2, zyzUrl);

			} else {
				Tips.show(msg, this);
			}

			return;
		}

		if (reqid == AUTH_REQUEST_CODE) {

			if (statue == 1) {
				// After a successful submit the stored status becomes 10. Because that is not 11,
				// reopening this screen takes the plain-key prefill branch.
				UserStore.setAuthImg(0, idCardFrontUrl);
				UserStore.setAuthImg(1, idCardBackUrl);
				UserStore.setAuthImg(2, zyzUrl);
				AppPrefs.putInt("a_authStatus", 10);
				Tips.show("审核提交成功！", this);
				finish();

			} else {
				Tips.show(msg, this);

			}

			return;
		}

	}

}
