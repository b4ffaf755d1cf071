/*
 * Shows every stored download record as a two-column grid of cards, each with an image, title and
 * description, read once from the local database when the activity is created. With no records the
 * layout's "no downloads" message stays visible and the list is not touched.
 */
package com.jaltetor.actArticleShow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import download.DownloadRecord;
import download.DownloadDao;

import data.DbHelper;

import app.user.AppPrefs;
import app.user.ImageLoader2;

import app.http.HttpRequest;

import net.dalveria.basAct.BaseActivity;

import net.dalveria.wbzy.R;

public class insVideoDownAct extends BaseActivity {

    /**
     * Loaded in onCreate with a query that passes null for both filter arguments, and read only by
     * showDownloads.
     */
    DownloadRecord[] downloadedVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ins_video_down_act);
        AppPrefs.initPrefs();
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        downloadedVideos = DownloadDao.query(dbHelper, null, null);
        dbHelper.close();
        showDownloads();
    }

    /**
     * Cards get this listener, which does nothing, so tapping a download currently has no effect.
     */
    View.OnClickListener noopClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    void showDownloads() {
        if (downloadedVideos == null || downloadedVideos.length == 0)
            return;
        findViewById(R.id.txtMsgNoDown).setVisibility(View.GONE);
        LinearLayout videoList = (LinearLayout) findViewById(R.id.videoList);
        videoList.removeAllViews();

        // Rounds up so an odd count gets a final half row; for example, 5 records give (5 + 1) / 2
        // = 3 rows.
        int rows = (downloadedVideos.length + 1) / 2;
        for (int i = 0; i < rows; i++) {
            final DownloadRecord video1 = downloadedVideos[i * 2];
            // The second slot exists only when index i*2+1 is in range; for 5 records, row 2 uses
            // index 4 and has no partner.
            final DownloadRecord video2 = (i * 2 + 1) < downloadedVideos.length ? downloadedVideos[i * 2 + 1] : null;
            View convertView = LayoutInflater.from(this).inflate(R.layout.ins_video_list_item, null);
            View item1 = convertView.findViewById(R.id.videoItem1);
            View item2 = convertView.findViewById(R.id.videoItem2);
            item1.setTag(video1);

            // The image path stored in the record is relative and is joined to the server base
            // URL.
            String imgUrl = HttpRequest.getBaseUrl() + video1.imagePath;
            item1.setOnClickListener(noopClickListener);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.videoImg1);
            ImageLoader2.load(imageView, imgUrl, 0);
            TextView txtTitle1 = (TextView) convertView.findViewById(R.id.txtTitle1);
            TextView txtDesc1 = (TextView) convertView.findViewById(R.id.txtDesc1);
            txtTitle1.setText(video1.title0);
            txtDesc1.setText(video1.desc);

            if (video2 != null) {
                item2.setTag(video2);
                item2.setOnClickListener(noopClickListener);

                String imgUrl2 = HttpRequest.getBaseUrl() + video2.imagePath;
                ImageView imageView2 = (ImageView) convertView.findViewById(R.id.videoImg2);
                ImageLoader2.load(imageView2, imgUrl2, 0);
                TextView txtTitle2 = (TextView) convertView.findViewById(R.id.txtTitle2);
                TextView txtDesc2 = (TextView) convertView.findViewById(R.id.txtDesc2);
                txtTitle2.setText(video2.title0);
                txtDesc2.setText(video2.desc);
            } else {
                // INVISIBLE rather than GONE, so the empty slot still takes its place in the row's
                // layout.
                item2.setVisibility(View.INVISIBLE);
            }
            videoList.addView(convertView);
        }
    }

}
