/*
 * Lists hot articles by category in the inherited web view and turns two kinds of input into saved
 * articles. A row of category tabs reloads the list page with the chosen category value. Link taps
 * come back through loadUrl, where only list pages are loaded and "webart:" links open
 * hotArticleAct for one article. onZhuanZai instead takes a link from the clipboard and asks the
 * server to fetch and save it. lastSelView and mySelType carry the tab selection from the tab
 * build to later taps.
 */
package com.jaltetor.actArticleHot;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dalveria.wbzy.R;

import model.NameValue;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;

import com.jaltetor.actArticleEdit.ClipboardArticleImporter;

import java.net.URLDecoder;

import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.uiUtil.LoadingDialog;
import net.dalveria.uiUtil.ToastUtil;

public class hotArticleListAct extends basBasWebViewAct implements View.OnClickListener {

	@Override
	public int getLayoutId() {
		return R.layout.hot_article_list_act;
	}

	TextView urlView;
	LoadingDialog loadingDialog = null;
	/**
	 * Tab label and value pairs; each value goes into the list page's tp parameter.
	 */
	NameValue[] types;
	View lastSelView = null;
	NameValue mySelType = null;

	@Override
	public void markLoaded() {
		types = new NameValue[] { new NameValue("时事", 1), new NameValue("财经", 6), new NameValue("情感励志", 8), new NameValue("文化教育", 16), new NameValue("运动健康", 11), new NameValue("搞笑娱乐", 13), new NameValue("数码科技", 2), new NameValue("母婴", 15), new NameValue("汽车", 3), new NameValue("房产家居", 4), new NameValue("职场招聘", 5),
				new NameValue("生活", 7), new NameValue("女性时尚", 9), new NameValue("旅行", 10), new NameValue("餐饮美食", 12), new NameValue("明星影视", 14) };

		// The first tab starts selected, matching tp=1 in getUrlFromIntent.
		mySelType = types[0];
		this.setupCategories();

		findViewById(R.id.btn_ZhuanZai).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onZhuanZai(view);
			}
		});

		urlView = ((TextView) findViewById(R.id.txtUrl));
	}

	@Override
	public String getUrlFromIntent() {
		return HttpRequest.getBaseUrl() + "/p/HotArtList.aspx?tp=1&n=1";
	}

	void setupCategories() {
		View.OnClickListener oc = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValue nv = (NameValue) v.getTag();
				// Resets the tab highlighted before, so only one tab shows as selected.
				if (lastSelView != null) {
					TextView txtTitle = (TextView) lastSelView.findViewById(R.id.txtTitle);
					lastSelView.findViewById(R.id.viewLine).setVisibility(View.INVISIBLE);
					txtTitle.setTextColor(Color.parseColor("#888888"));
				}

				lastSelView = v;
				TextView txtTitle = (TextView) lastSelView.findViewById(R.id.txtTitle);
				lastSelView.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
				txtTitle.setTextColor(Color.parseColor("#333333"));
				mySelType = nv;
				String url = HttpRequest.getBaseUrl() + "/p/HotArtList.aspx?tp=" + nv.value + "&n=1";
				loadUrl(url);
			}
		};

		LinearLayout ll = (LinearLayout) findViewById(R.id.llArtTypeH);
		ll.removeAllViews();

		for (int i = 0; i < types.length; i++) {
			NameValue nsItem = types[i];
			View item = LayoutInflater.from(getActivity()).inflate(R.layout.act_article_type_item, null);
			item.setOnClickListener(oc);
			item.setTag(nsItem);

			TextView txtTitle = (TextView) item.findViewById(R.id.txtTitle);
			txtTitle.setText(nsItem.name);
			View lineView = item.findViewById(R.id.viewLine);

			// Only the tab whose value equals the current selection is highlighted. It is
			// remembered in lastSelView so the first tap can reset it.
			if (nsItem.value == mySelType.value) {
				lastSelView = item;
				txtTitle.setTextColor(Color.parseColor("#333333"));
				lineView.setVisibility(View.VISIBLE);
			} else {
				lineView.setVisibility(View.INVISIBLE);
				txtTitle.setTextColor(Color.parseColor("#888888"));
			}

			ll.addView(item);
		}
	}

	@Override
	public void loadUrl(String url) {
		// List pages load in the web view whatever the case of their path. A URL that is neither a
		// list page nor a "webart:" link is not loaded at all.
		if (url.toLowerCase().contains("hotartlist.aspx")) {
			super.loadUrl(url);
		} else if (url.startsWith("webart:")) {
			url = url.replace("webart:", "");

			String[] items = url.split("/");
			if (items.length >= 3) {
				try {
					// A non-numeric id throws, and the catch below drops the link without opening
					// anything.
					long id = Long.parseLong(items[0]);
					String source = URLDecoder.decode(items[1], "UTF-8");
					String fullUrl = URLDecoder.decode(items[2], "UTF-8");
					Intent intent = new Intent(getActivity(), hotArticleAct.class);
					intent.putExtra("share", false);
					intent.putExtra("url", fullUrl);
					intent.putExtra("artID", id);
					intent.putExtra("source", source);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPhone) {// 电话
		}

	}

	public void onZhuanZai(View v) {
		String articleUrl = "";
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.hasPrimaryClip()) {
			// Only the first clip item's text is used. A clip without text leaves articleUrl
			// empty, which fails the prefix test below.
			android.content.ClipData cd = clipboard.getPrimaryClip();
			if (cd != null && cd.getItemCount() > 0) {
				ClipData.Item item = cd.getItemAt(0);
				CharSequence text = item.getText();
				if (text != null) {
					articleUrl += text.toString();
				}
			}
			urlView.setText(articleUrl);

			String lowerUrl = articleUrl.trim().toLowerCase();
			// Accepts text that, trimmed and lower-cased, starts with "http" or "<iframe". The
			// untrimmed original is what gets stored and sent.
			if (lowerUrl.length() >= 0 && (lowerUrl.startsWith("http") || lowerUrl.startsWith("<iframe"))) {
				AppPrefs.putString("article_url", articleUrl);

				SafeJsonObject datas = new SafeJsonObject();
				datas.putString("url", articleUrl);

				// Created on the calling thread, so the delayed dismissal below runs there.
				final Handler h = new Handler();
				loadingDialog = LoadingDialog.create(getActivity());
				loadingDialog.setMessage("正在收藏您复制的链接！");
				loadingDialog.show();

				try {
					HttpRequest.post(getActivity(), new ResponseListener() {
						@Override
						public void onReceiveData(int elapsedTime, SafeJsonObject datas, int retCode, String notice, String innerErrMsg) {
							try {
								ClipboardArticleImporter.onArticleSaved(getActivity(), datas, retCode, notice, innerErrMsg);
							} catch (Exception e) {}

							// The dialog is dismissed one second after any response, success or
							// not.
							h.postDelayed(new Runnable() {
								@Override
								public void run() {
									dismissLoading();
								}
							}, 1000);

						}
					}, HttpRequest.TYPE_TOKEN, 1, "getWebArtAndSave", datas, null);
				} catch (Exception e) {
					// If the post itself throws, no response will come, so the dialog is dismissed
					// here at once.
					dismissLoading();
				}
			} else {
				ToastUtil.showNearView(getActivity(), v, "您复制的链接不正确！");
			}
		} else {
			ToastUtil.showNearView(getActivity(), v, "剪贴板无内容！");
		}
	}

	public void dismissLoading() {
		// Clearing the field makes a second call, from either path above, do nothing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
