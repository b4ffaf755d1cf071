/*
 * Shows one hot article in the inherited web view and lets the user collect it. The copy button
 * and onZhuanZai both run collectArticle, which posts the article id from the launching intent's
 * "artID" extra. On success the returned article is saved locally and a change notice goes out,
 * then either its web page or the editor opens and this screen closes. The close button only hides
 * the copy panel.
 */
package com.jaltetor.actArticleHot;

import android.view.View;

import net.dalveria.wbzy.R;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import dao.Article;
import dao.ArticleDao;

import com.jaltetor.actArticleEdit.ArticleListHelper;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.uiUtil.ToastUtil;

public class hotArticleAct extends basBasWebViewAct implements View.OnClickListener {

	@Override
	public int getLayoutId() {
		return R.layout.hot_article_act;
	}

	@Override
	public void markLoaded() {
		findViewById(R.id.btnCopy).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
	}

	public void onZhuanZai(View v) {
		collectArticle(v);
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	void collectArticle(View v) {
		// A missing "artID" extra sends 0.
		long id = getIntent().getLongExtra("artID", 0);
		SafeJsonObject jo = new SafeJsonObject();
		jo.putLong("ID", id);
		HttpRequest.post(this, new ResponseListener() {
			@Override
			public void onReceiveData(int elapsedTime, SafeJsonObject datas, int retCode, String notice, String innerErrMsg) {
				if (retCode == 1) {
					int haveZY = datas.getIntOr("haveZY", 0);
					Article art = new Article();
					datas.fillEntity("art", art);
					ArticleDao.save(getActivity(), art, true);
					BaseActivity.notifyChange(getActivity(), "onChg_Article", "", 0);

					// A haveZY of 1 opens the article's page, built from its userId and id. Any
					// other value, including an absent key read as 0, opens the editor on it.
					if (haveZY == 1) {
						String url = HttpRequest.getBaseUrl() + "p/InfoShow.aspx?u=" + art.userId + "&id=" + art.id;
						ActivityHelper.openUrl(getActivity(), url, true, true);
					} else {
						ArticleListHelper.openEditor(getActivity(), art.id);
						ToastUtil.showNearView(getActivity(), v, notice);
					}

					// The screen closes only on success; a failed request leaves it open with the
					// notice shown.
					getActivity().finish();
				} else {
					ToastUtil.showNearView(getActivity(), v, notice);
				}
			}
		}, HttpRequest.TYPE_TOKEN, 1, "getWebArticleTJ", jo, "正在收藏！");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCopy) {
			collectArticle(v);
		} else if (id == R.id.btnClose) {
			findViewById(R.id.rl_showCopy).setVisibility(View.GONE);
		}

	}
}
