/*
 * Opens a Umeng share board for a web page and carries out the chosen share. Users whose period of
 * use has expired are first sent to payWebViewAct if the link points at one of three gated pages.
 * The board offers five platforms, each sharing one UMWeb built from the title, thumbnail and
 * description. It also offers three custom buttons: one copies the link, the other two open
 * FirendPickCat or CusGetByTagAct with the same fields. shareUrl keeps the last link copied from
 * the board.
 */
package app.user;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.jaltetor.actMe.payWebViewAct;
import com.jaltetor.actPush.CusGetByTagAct;
import com.jaltetor.actPush.FirendPickCat;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import app.http.HttpRequest;
import net.dalveria.wbzy.R;

public class ShareHelper {
	/**
	 * Set by setShareUrl or when the copy-link button is used. Read through getShareUrl.
	 */
	static String shareUrl = "";

	public static String getShareUrl() {
		return shareUrl;
	}

	public static void setShareUrl(String shareUrl) {
		ShareHelper.shareUrl = shareUrl;
	}

	public static void share(final Activity activity, final String title, final String desc, final String url,
			final String imgUrl) {
		// Without a valid period of use these pages lead to the payment page instead
		if (!UserStore.isPeriodValid()) {
			// Matching is a case-insensitive substring test, so "InfoShow.aspx?id=1" is gated too.
			// With a valid period the whole check is skipped.
			String uLower = url.toLowerCase();
			if (uLower.indexOf("infoshow.aspx") != -1 || uLower.indexOf("usermain2.aspx") != -1
					|| uLower.indexOf("infolist.aspx") != -1) {
				Intent intent = new Intent(activity, payWebViewAct.class);
				intent.putExtra("isNote", true);
				activity.startActivity(intent);
				return;
			}
		}
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };
		UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				// Toasts report success or failure, with the error message appended on failure.
				// Start and cancel do nothing.
				Toast.makeText(activity, " 分享成功啦", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(activity, " 分享失败啦" + t.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

		};

		UMImage image = null;
		String imgPath = imgUrl;
		// A null path or one under 5 characters falls back to the bundled logo bitmap. A relative
		// path such as "/upFile/a.jpg" gets the base URL in front, while one starting with "http"
		// is used as is.
		if (imgUrl != null && imgUrl.length() >= 5) {
			if (!imgUrl.startsWith("http")) {
				imgPath = HttpRequest.getBaseUrl() + imgUrl;
			}
			image = new UMImage(activity, imgPath);
		} else {
			Bitmap loaded = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_app_logo);
			image = new UMImage(activity, loaded);
		}

		// Null, empty and the literal text "null" all become one space, so neither the share text
		// nor the description is ever empty.
		final String descNow = (desc == null || desc.equals("") || desc.equals("null")) ? " " : desc;

		final UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setThumb(image);
		web.setDescription(descNow);

		// imgPath is reassigned above, so the anonymous listener cannot capture it; this
		// effectively final copy can be captured.
		final String finalImgPath = imgPath;
		ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform item, SHARE_MEDIA platform) {
				// No platform means one of the custom buttons was clicked
				if (platform == null) {
					// These keywords must equal the second argument of the matching addButton call
					// below, so renaming one means renaming the other.
					if (item.mKeyword.equals("umeng_copy_link")) {
						ClipboardManager cmb = (ClipboardManager) activity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("网址", url));
						// Stored so that getShareUrl returns the link just copied.
						shareUrl = url;
						Toast.makeText(activity, "复制成功。", Toast.LENGTH_LONG).show();
					} else if (item.mKeyword.equals("umeng_share_url_to_cus")) {
						Intent act = new Intent(activity, FirendPickCat.class);
						act.putExtra("pickForWhat", "share");
						act.putExtra("title", title);
						act.putExtra("url", url);
						act.putExtra("cnt", descNow);
						act.putExtra("img", finalImgPath);
						activity.startActivity(act);
					} else if (item.mKeyword.equals("umeng_share_url_to_cus_by_tag")) {
						Intent act = new Intent(activity, CusGetByTagAct.class);
						act.putExtra("title", title);
						act.putExtra("url", url);
						act.putExtra("cnt", descNow);
						act.putExtra("img", finalImgPath);
						activity.startActivity(act);
					}
				} else {
					// A platform button starts a fresh share to that single platform with the same
					// text, media and result toasts.
					new ShareAction(activity).setPlatform(platform).setCallback(umShareListener).withText(descNow)
							.withMedia(web).share();
				}
			}
		};
		// The board lists the five platforms above plus the custom copy-link, to-customer and by-tag buttons.
		new ShareAction(activity).setDisplayList(displaylist).setCallback(umShareListener).withText(descNow)
				.withMedia(web).addButton("复制链接", "umeng_copy_link", "share_copy", "share_copy")
				.addButton("发给客户", "umeng_share_url_to_cus", "share_cus", "share_cus")
				.addButton("按标签发给客户", "umeng_share_url_to_cus_by_tag", "share_cus", "share_cus")
				.setShareboardclickCallback(shareBoardlistener).open();
	}
}
