package com.jaltetor.actWeiWeb.ui;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.user.AppPrefs;
import app.user.ImageLoader2;

import net.dalveria.wbzy.R;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.BaseActivity;

/**
 * Local photo album: shows the device's pictures, newest first, and lets the user pick as many as
 * the compose screen still has room for (9 minus bm.Prefs' selected count). "完成" hands the picks
 * over through bm.Prefs (picture list plus the "new pictures" flag) and closes the album.
 */
public class ActLocalAlbum extends BaseActivity {
	static final int MAX_PICS = 9;
	static final int REQUEST_READ = 1;

	List<bm.Prefs.Pic> allPics = new ArrayList<bm.Prefs.Pic>();
	List<bm.Prefs.Pic> picked = new ArrayList<bm.Prefs.Pic>();
	int maxPick;
	PicAdapter adapter;
	TextView countText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_local_album);
		maxPick = Math.max(0, MAX_PICS - bm.Prefs.getInstance().getSelectedCount());
		countText = (TextView) findViewById(R.id.album_count);

		GridView grid = (GridView) findViewById(R.id.album_grid);
		grid.setEmptyView(findViewById(R.id.album_empty));
		adapter = new PicAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				togglePick(allPics.get(position));
			}
		});
		updateCount();

		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, REQUEST_READ);
		} else {
			loadPics();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_READ) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadPics();
			} else {
				Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_LONG).show();
			}
		}
	}

	void loadPics() {
		allPics.clear();
		Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor c = getContentResolver().query(base, new String[] { MediaStore.Images.Media._ID }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (c != null) {
			while (c.moveToNext()) {
				String uri = ContentUris.withAppendedId(base, c.getLong(0)).toString();
				allPics.add(new bm.Prefs.Pic(uri, uri));
			}
			c.close();
		}
		adapter.notifyDataSetChanged();
	}

	void togglePick(bm.Prefs.Pic pic) {
		if (picked.contains(pic)) {
			picked.remove(pic);
		} else if (picked.size() >= maxPick) {
			Toast.makeText(this, "最多只能选择" + MAX_PICS + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			picked.add(pic);
		}
		adapter.notifyDataSetChanged();
		updateCount();
	}

	void updateCount() {
		countText.setText(picked.size() + "/" + maxPick);
	}

	public void onFinishClick(View v) {
		if (!picked.isEmpty()) {
			bm.Prefs.getInstance().getPicList().addAll(picked);
			bm.Prefs.getInstance().setHasNewPics(true);
		}
		setResult(RESULT_OK);
		finish();
	}

	class PicAdapter extends BaseAdapter {
		final int cellSize = AppPrefs.getScreenWidth(ActLocalAlbum.this) / 3;

		@Override
		public int getCount() {
			return allPics.size();
		}

		@Override
		public Object getItem(int position) {
			return allPics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(ActLocalAlbum.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				ImageView img = new ImageView(ActLocalAlbum.this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				TextView mark = new TextView(ActLocalAlbum.this);
				mark.setText("✓");
				mark.setTextColor(Color.WHITE);
				mark.setBackgroundColor(0xff42bd56);
				mark.setGravity(Gravity.CENTER);
				int markSize = cellSize / 5;
				cell.addView(mark, new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.RIGHT));
			}
			bm.Prefs.Pic pic = allPics.get(position);
			ImageView img = (ImageView) cell.getChildAt(0);
			ImageLoader2.load(img, pic.getThumbUri(), 0);
			boolean isPicked = picked.contains(pic);
			img.setAlpha(isPicked ? 0.6f : 1f);
			cell.getChildAt(1).setVisibility(isPicked ? View.VISIBLE : View.GONE);
			return cell;
		}
	}
}
