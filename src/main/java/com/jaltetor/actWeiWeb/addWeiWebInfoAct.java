/*
 * Lets the user compose a post made of ordered sections, each holding text and pictures, and
 * publish it in two requests. Only the current section is live. contentEdit and the thumbnails in
 * picContainer show it, and selectedPics mirrors those thumbnails in the same order. Switching,
 * adding or deleting sections first writes that live state back into its Section, then loads
 * another one through addPictures. Publishing uploads every section's pictures in section order,
 * then onReceiveData pairs the returned list with the sections in that same order and sends the
 * text and image entries as a second request.
 */
package com.jaltetor.actWeiWeb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actWeiWeb.ui.ActLocalAlbum;
import com.jaltetor.actWeiWeb.widget.AlbumViewPager;
import com.jaltetor.actWeiWeb.widget.FilterImageView;
import com.jaltetor.actWeiWeb.widget.MatrixImageView;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonArray;
import app.http.SafeJsonObject;

import app.user.FileResolver;
import app.user.ImageLoader2;
import app.user.Tips;
import app.user.UserStore;

import net.dalveria.wbzy.R;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;

/**
 * Also serves as the click listener for the buttons and thumbnails, the tap listener for the album
 * pager and the response listener for both requests, which are told apart by view id and request
 * id.
 */
public class addWeiWebInfoAct extends BaseActivity implements
		OnClickListener, MatrixImageView.OnSingleTapListener, ResponseListener {

    /**
     * Index into sections of the section now shown in the editor; the add, edit and delete paths
     * adjust it so it stays a valid index.
     */
    int currentSection = 0;
    /**
     * Thumbnails are kept ahead of the last child: code inserts at getChildCount() - 1 and removes
     * from index 0 on that basis, leaving the add button at the end.
     */
    private LinearLayout picContainer;
	View pagerView;
	AlbumViewPager albumPager;
	View photoHeaderBar;
	TextView photoCountText;
	ImageView photoBackButton, photoDeleteButton;

    ListView sectionList;
    HorizontalScrollView scrollView;
    private View postButton;
    private TextView picRemainLabel, textRemainLabel;
    private Button backButton;
    private EditText contentEdit ,titleEdit;
    private ImageView addPicButton;
    private InputMethodManager inputMethodManager;
	View editContainer;
    SectionAdapter sectionAdapter = new SectionAdapter();
    List<Section> sections = new ArrayList<Section>();
	/**
	 * Pictures of the current section only, in the same order as the thumbnails, so a thumbnail's
	 * child index is also its index here; the add button is hidden when this reaches nine.
	 */
	private List<bm.Prefs.Pic> selectedPics = new ArrayList<bm.Prefs.Pic>();
    /**
     * Deletes the section whose row button was tapped; the row position comes from the tag set in
     * getView. The last remaining section is never removed, which keeps sections non-empty for
     * currentSection.
     */
    View.OnClickListener deleteListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            if (sections.size() == 1) {
                Toast.makeText(addWeiWebInfoAct.this,"不能删除最后一个段落！",Toast.LENGTH_LONG).show();
                return;
            }
            int index = (int) v.getTag();

            // Deleting the section being edited discards its unsaved text and thumbnails and loads
            // the last section instead. Example: sections 0 to 3 with 1 current; after removal
            // three remain and currentSection becomes 2.
            if (index == currentSection) {
                sections.remove(index);
                currentSection = sections.size()-1;
                Section e = sections.get(currentSection);
                contentEdit.setText(e.text);
                int count = picContainer.getChildCount();
                selectedPics.clear();
                // Removes count-1 children from the front, clearing every thumbnail and leaving
                // only the trailing add button.
                for (int i = 0; i < count-1; i++) {
                    picContainer.removeViewAt(0);
                }
                addPictures(e.pics);
            } else {
                sections.remove(index);
                // A deleted row before the current one shifts it down by one, e.g. deleting 0
                // while editing 2 leaves the same section at index 1.
                if (index < currentSection) {
                    currentSection--;
                }
            }
            // Row titles and tags hold positions, so the list is redrawn and resized after any
            // removal.
            sectionAdapter.notifyDataSetChanged();
            fitListViewHeight(sectionList);
        }
    };
    /**
     * Switches the editor to the tapped section: saves the live text and pictures into the current
     * Section, empties the editor, then loads the target's text and thumbnails. Tapping the row
     * already being edited does nothing.
     */
    View.OnClickListener editListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            if (index == currentSection) {
                return;
            }
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            String text = contentEdit.getText().toString();
            Section e = sections.get(currentSection);
            e.text = text;
            e.pics.clear();
            textRemainLabel.setText("0");
            contentEdit.setText("");
            if (!selectedPics.isEmpty()) {

                // Each pass drops the front thumbnail and copies the matching picture, so after
                // the loop only the add button remains.
                for (int i = 0; i < selectedPics.size(); i++) {
                    picContainer.removeViewAt(0);
                    e.pics.add(selectedPics.get(i));
                }
                selectedPics.clear();
                picRemainLabel.setText("0/9");
            }
            currentSection = index;
            Section next = sections.get(currentSection);
            contentEdit.setText(next.text);

            // addPictures refills selectedPics and the thumbnails and resets the add button and
            // N/9 label for the loaded section.
            addPictures(next.pics);
            sectionAdapter.notifyDataSetChanged();
            fitListViewHeight(sectionList);
        }
    };
    /**
     * Gives the list a fixed height equal to all its rows plus the dividers between them, so it
     * shows every section without scrolling itself. Example: three rows measured at 60 px with a 2
     * px divider give 180 + 2*2 = 184.
     */
    public static void fitListViewHeight(ListView listView) {

        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            // Each row is built with no recycled view purely to measure it; the view is not kept.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
	/**
	 * Starts with one empty section, which is also the current one at index 0. The type extra
	 * picks the title bar text; any value other than 20, 21 or 22 leaves the layout's title and
	 * typeName unchanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wei_web_add_info);

		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Views and thumbnail sizes are set up here, before anything can call addPictures, which
		// uses both.
		bindViews();
		loadThumbSizes();
        Section e = new Section();
        sections.add(e);
        sectionList = (ListView) findViewById(R.id.listSection);
        sectionList.setAdapter(sectionAdapter);
        TextView txtTitle = (TextView) findViewById(R.id.txt_titleBarTitle);

        type = getIntent().getIntExtra("type",0);
        switch (type){
            case 22:typeName = "热卖险种";txtTitle.setText("添加热卖险种");
                break;
            case 20:typeName = "客户案例";txtTitle.setText("添加客户案例");
                break;
            case 21:typeName = "理赔案例";txtTitle.setText("添加理赔案例");
                break;
        }
	}
    /**
     * Post type from the launching Intent, sent with the second request and placed in the result
     * URL.
     */
    int type;
    String typeName ;

	/**
	 * Saves the live section, checks that some section has a picture, then uploads every picture
	 * of every section. Text is sent only in the second request, which onReceiveData makes after
	 * the upload succeeds.
	 */
	public void postSend(View view) {
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		String text = contentEdit.getText().toString();

        Section e = sections.get(currentSection);
        e.text = text;
        e.pics.clear();
        if (!selectedPics.isEmpty()) {
            for (int i = 0; i < selectedPics.size(); i++) {
                e.pics.add(selectedPics.get(i));
            }
        }
        // canPost turns true at the first section that holds a picture; text alone never allows
        // posting.
        boolean canPost = false;
        for (int i = 0; i < sections.size();i++) {
            Section s = sections.get(i);
            if (s.text == null || s.text.length()<1) {

            }
            if (s.pics.isEmpty()) {

            }else {
                canPost = true ;
                break;
            }
        }
        if (canPost == false){
            Toast.makeText(this, "您至少需要添加一张图片！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled to stop a second submit. It is enabled again only when the upload or the
        // publish fails.
        view.setEnabled(false);
        List<String> paths = new ArrayList<String>();

        // Paths are built section by section, picture by picture; onReceiveData relies on this
        // order to give each section its own uploaded entries.
        for (int i = 0; i < sections.size();i++){
            Section s = sections.get(i);
            for (int j = 0; j < s.pics.size(); j++) {
                String path = FileResolver.getPath(this, Uri.parse(s.pics.get(j).getUri()));
                paths.add(ImageLoader2.encodeImage(path, 800));
            }
        }
        // The request id R.id.post_send selects the first branch of onReceiveData.
        HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, R.id.post_send,"addWebImg", paths,"正在发布动态！");
	}
	/**
	 * Refuses to add when the current section has neither text nor pictures; otherwise saves it,
	 * clears the editor and appends a new empty section, which becomes current.
	 */
	public void onAddSection(View view){
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        String text = contentEdit.getText().toString();

        if (bm.StrUtil.isEmpty(text)&&selectedPics.isEmpty()) {
            Toast.makeText(this, "当前段落没有内容也没有图片", Toast.LENGTH_SHORT).show();
            return;
        }else {

            Section e = sections.get(currentSection);
            e.text = text;
            e.pics.clear();
            textRemainLabel.setText("0");
            contentEdit.setText("");
            if (!selectedPics.isEmpty()) {

                for (int i = 0; i < selectedPics.size(); i++) {
                    picContainer.removeViewAt(0);
                    e.pics.add(selectedPics.get(i));
                }
                selectedPics.clear();
                picRemainLabel.setText("0/9");
            }
            Section s = new Section();
            sections.add(s);
            currentSection = sections.size()-1;
            // Loads the new, empty section as editListener loads one: the add button and the
            // album's picture count start over.
            addPictures(s.pics);
            // The hint numbers sections from one, e.g. currentSection 1 shows section 2.
            contentEdit.setHint("请添加第"+(currentSection+1)+"的内容");
            sectionAdapter.notifyDataSetChanged();
            fitListViewHeight(sectionList);
        }
    }


	private void bindViews() {
		backButton = (Button) findViewById(R.id.backbtn);
		postButton = findViewById(R.id.post_send);
		contentEdit = (EditText) findViewById(R.id.post_content);
        titleEdit = (EditText) findViewById(R.id.box_title);
		textRemainLabel = (TextView) findViewById(R.id.post_text_remain);
		picRemainLabel = (TextView) findViewById(R.id.post_pic_remain);
		addPicButton = (ImageView) findViewById(R.id.post_add_pic);
		picContainer = (LinearLayout) findViewById(R.id.post_pic_container);
		scrollView = (HorizontalScrollView) findViewById(R.id.post_scrollview);

		albumPager = (AlbumViewPager) findViewById(R.id.albumviewpager);
		photoBackButton = (ImageView) findViewById(R.id.header_bar_photo_back);
		photoCountText = (TextView) findViewById(R.id.header_bar_photo_count);
		photoHeaderBar = findViewById(R.id.album_item_header_bar);
        photoDeleteButton = (ImageView) findViewById(R.id.header_bar_photo_delete);
		editContainer = findViewById(R.id.post_edit_container);
		pagerView = findViewById(R.id.pagerview);
		photoDeleteButton.setVisibility(View.VISIBLE);
		albumPager.setOnPageChangeListener(pageChangeListener);
		albumPager.setOnSingleTapListener(this);

		photoBackButton.setOnClickListener(this);
		photoCountText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		postButton.setOnClickListener(this);
		addPicButton.setOnClickListener(this);
		photoDeleteButton.setOnClickListener(this);
		// textRemainLabel shows the editor's character count; setText calls made during section
		// switches also pass through this watcher.
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				textRemainLabel.setText("" + s.toString().length());
			}
		});
	}

	private int thumbSize;
	private int thumbPadding;


	/**
	 * Dimensions come as float pixels and are truncated to int for the thumbnail LayoutParams in
	 * addPictures.
	 */
	private void loadThumbSizes() {
		thumbSize = (int) getResources().getDimension(R.dimen.size_100);
		thumbPadding = (int) getResources().getDimension(R.dimen.padding_10);
	}


	/**
	 * Back closes the preview first when it is open, and only then leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if (pagerView.getVisibility() != View.VISIBLE) {
			finish();
		} else {
			hidePicPreview();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backbtn) {
			finish();
		} else if (id == R.id.header_bar_photo_back
				|| id == R.id.header_bar_photo_count) {
			hidePicPreview();
		} else if (id == R.id.header_bar_photo_delete) {
			// The pager position is captured now; it is also the thumbnail's child index, since
			// both follow selectedPics order.
			final int position = albumPager.getCurrentItem();

			new AlertDialog.Builder(this)
					.setTitle("提示:要删除这张照片吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
													int arg1) {
									// Removes the picture from selectedPics and the thumbnail at
									// the same index, then refreshes the pager adapter so all
									// three stay aligned; emptying the list also closes the
									// preview.
									selectedPics.remove(position);
									if (selectedPics.size() == 9) {
										addPicButton.setVisibility(View.GONE);
									}else {
										addPicButton.setVisibility(View.VISIBLE);
									}
									if (selectedPics.size() == 0) {
										hidePicPreview();
									}
									picContainer.removeView(picContainer
											.getChildAt(position));
									picRemainLabel.setText(""
											+ selectedPics.size() + "/9");
									photoCountText
											.setText((albumPager
													.getCurrentItem() + 1)
													+ "/" + selectedPics.size());
									albumPager.getAdapter()
											.notifyDataSetChanged();

									// The new count is also stored in the shared Prefs instance.
									bm.Prefs.getInstance()
											.setSelectedCount(selectedPics.size());

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
													int arg1) {
								}
							}).show();

		} else if (id == R.id.post_send) {
			postSend(v);
		} else if (id == R.id.post_add_pic) {

			// Request code 2 is matched in onActivityResult.
			Intent openAlbumIntent = new Intent(this, ActLocalAlbum.class);
			startActivityForResult(openAlbumIntent, 2);
		} else if (v instanceof FilterImageView) {
			for (int i = 0; i < picContainer.getChildCount(); i++) {
				if (v == picContainer.getChildAt(i)) {
					showPicPreview(i);
				}
			}

		}

	}

	/**
	 * Shows the full-screen pager over the current section's pictures, starting at currentItem,
	 * and hides the editor. The counter is one-based, e.g. item 0 of 4 shows 1/4. The pager grows
	 * from 90% around its centre and fades in over 200 ms.
	 */
	private void showPicPreview(int currentItem) {
		pagerView.setVisibility(View.VISIBLE);
		editContainer.setVisibility(View.GONE);
		albumPager.setAdapter(albumPager.new PhotoAdapter(selectedPics));
		albumPager.setCurrentItem(currentItem);
		photoCountText.setText((currentItem + 1) + "/" + selectedPics.size());
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
				pagerView.getWidth() / 2, pagerView.getHeight() / 2);
		sa.setDuration(200);
		as.addAnimation(sa);
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1f);
		aa.setDuration(200);
		as.addAnimation(aa);
		pagerView.startAnimation(as);

	}

	/**
	 * Reverses the preview: the editor returns and the pager goes, with a 200 ms shrink-and-fade
	 * on the pager.
	 */
	private void hidePicPreview() {
		pagerView.setVisibility(View.GONE);
		editContainer.setVisibility(View.VISIBLE);
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				pagerView.getWidth() / 2, pagerView.getHeight() / 2);
		sa.setDuration(200);
		as.addAnimation(sa);
		AlphaAnimation aa = new AlphaAnimation(1f, 0f);
		aa.setDuration(200);
		as.addAnimation(aa);
		pagerView.startAnimation(as);
	}

	/**
	 * Keeps the header counter in step with paging; it shows 0/0 when the pager has no adapter.
	 */
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			if (albumPager.getAdapter() != null) {
				String text = (index + 1) + "/"
						+ albumPager.getAdapter().getCount();
				photoCountText.setText(text);
			} else {
				photoCountText.setText("0/0");
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};

	/**
	 * Handles both publish steps. The upload reply's list holds one entry per uploaded picture, in
	 * the order postSend built them. The second request, id 2, creates the post. On a failed reply
	 * the post button is enabled again so the user can retry.
	 */
	@Override
	public void onReceiveData(int reqId, SafeJsonObject result, int state,
			String message, String oriString) {

        if (reqId == R.id.post_send){
            if (state == 1){
                SafeJsonObject jsCodeJsonObject = new SafeJsonObject();
                jsCodeJsonObject.putInt("type",type);
                jsCodeJsonObject.putString("title",titleEdit.getText().toString());
                SafeJsonArray array = new SafeJsonArray();
                SafeJsonArray resultArray = result.getContentArray("list");
                // resultID walks the uploaded list across sections. Example: sections with 2, 0
                // and 3 pictures take entries 0-1, none, and 2-4.
                int resultID = 0;
                for (int i = 0; i < sections.size(); i++) {
                    Section sectionObject = sections.get(i);
                    // Sections with no text and no pictures are left out; they own no uploaded
                    // entries, so skipping them keeps resultID aligned.
                    if (sectionObject.text.length() >= 1 || !sectionObject.pics.isEmpty()){
                        SafeJsonObject safeJsonObject = new SafeJsonObject();
                        safeJsonObject.putString("desc",sectionObject.text);
                        SafeJsonArray safeJsonArray = new SafeJsonArray();
                        for (int j = 0; j < sectionObject.pics.size(); j++){
                            try {
                                safeJsonArray.put(""+resultArray.get(resultID));
                            }catch (Exception e){
                            }
                            resultID ++;
                        }
                        safeJsonObject.putArray("imgs",safeJsonArray);
                        array.put(safeJsonObject);
                    }
                }
                jsCodeJsonObject.putArray("list",array);
                HttpRequest.post(this,this,HttpRequest.TYPE_TOKEN,2,"addWebInfo1",jsCodeJsonObject,"正在发布动态！");

            }else {
                postButton.setEnabled(true);
                Tips.show(message,this);
            }
        }else if (reqId == 2){
            if (state == 1){
                String id = result.getStringOrEmpty("ID");
                // On success, opens the new post by a URL built from the base URL, the current
                // user id, the returned ID and the type, then closes this screen.
                ActivityHelper.openUrl(this,HttpRequest.getBaseUrl()+"P/InfoShow.aspx?u="+ UserStore.getCurrentId()+"&id="+id+"&type="+type,true,true);
                finish();
                Tips.show("发布成功！",this);
            }else {
                postButton.setEnabled(true);
                Toast.makeText(this,"发布失败！",Toast.LENGTH_LONG).show();
            }
        }
	}
    /**
     * Saved state of one section. text starts empty rather than null, and onReceiveData relies on
     * this when calling length().
     */
    public class Section{
        public String text = "";
        public List<bm.Prefs.Pic>pics = new ArrayList<bm.Prefs.Pic>();
    }
    /**
     * One row per section, with edit and delete buttons; the row position is the only item
     * identity.
     */
    public class SectionAdapter extends BaseAdapter {

        public SectionAdapter() {
        }

        @Override
        public int getCount() {
            if (sections == null) {
                return 0;
            }
            return sections.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(addWeiWebInfoAct.this).inflate(R.layout.wei_web_add_info_section, null);
            }
            TextView headerView = (TextView) view.findViewById(R.id.txt_section_title);
            Button editView = (Button)view.findViewById(R.id.btnEdit);
            // Tags are reset on every bind, since a reused convertView may now stand for another
            // position.
            editView.setOnClickListener(editListener);
            editView.setTag(Integer.valueOf(position));
            Button btnDel = (Button)view.findViewById(R.id.btnDel);
            btnDel.setOnClickListener(deleteListener);
            btnDel.setTag(Integer.valueOf(position));
            // The current section's row is tinted and labelled as being edited.
            if (currentSection == position){
                view.setBackgroundColor(Color.parseColor("#ffdddd"));
                headerView.setText("第"+(position+1)+"个段落(正在编辑)");
            }else {
                headerView.setText("第"+(position+1)+"个段落");
                view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return  view;
        }
    }
	@Override
	public void onSingleTap() {
		hidePicPreview();
	}

	/**
	 * For each entry, appends a thumbnail and adds the picture to selectedPics, keeping the add
	 * button as the container's last child. Nothing is cleared first: callers empty selectedPics
	 * and the thumbnails beforehand when loading a section, while onActivityResult adds to the
	 * existing ones.
	 */
	void addPictures(List<bm.Prefs.Pic> paths) {
		for (int i = 0; i < paths.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
			params.rightMargin = thumbPadding;

			FilterImageView view = new FilterImageView(this);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ImageLoader2.load(view, paths.get(i).getThumbUri(), 0);
			view.setOnClickListener(this);
			selectedPics.add(paths.get(i));
			// Inserting at getChildCount() - 1 places each thumbnail just before the add button.
			picContainer.addView(view, picContainer.getChildCount() - 1);
		}
		// Set after the loop, so a section with no pictures shows the button too.
		if (selectedPics.size() == 9) {
			addPicButton.setVisibility(View.GONE);
		} else {
			addPicButton.setVisibility(View.VISIBLE);
		}
		picRemainLabel.setText("" + selectedPics.size() + "/9");

		bm.Prefs.getInstance().setSelectedCount(selectedPics.size());
	}

	/**
	 * Takes pictures from the picker only when Prefs flags new ones. The shared list is cleared
	 * afterwards either way, so a later return does not add them twice.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			if (bm.Prefs.getInstance().hasNewPics()) {
				bm.Prefs.getInstance().setHasNewPics(false);
				List<bm.Prefs.Pic> paths = bm.Prefs.getInstance().getPicList();
				addPictures(paths);
				paths.clear();
				bm.Prefs.getInstance().setSelectedCount(selectedPics.size());
				Handler handler = new Handler();
				// Posted 50 ms later so the scroll runs after the new thumbnails are laid out,
				// bringing the end of the row into view.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					}
				}, 50);
			}
			bm.Prefs.getInstance().getPicList().clear();
		}

	}
}
