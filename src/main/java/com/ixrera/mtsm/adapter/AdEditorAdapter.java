/*
 * Binds an ad editor list where each AdBean is shown either as a full-width picture or as a
 * looping video with a play button. Every row also carries a delete control that hands the row's
 * position to the AdEditorContract presenter. Rows are built in getconvertView and reuse their
 * child views through a Holder kept in the view's tag. Both row dimensions come from two fields
 * computed once per adapter from the screen width.
 */
package com.ixrera.mtsm.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ixrera.mtsm.mvp.adeditor.AdBean;
import com.ixrera.mtsm.mvp.adeditor.AdEditorContract;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

/**
 * @类描述：推广简介编辑适配器
 */
public class AdEditorAdapter extends MyBaseAdapter<AdBean> {

    private AdEditorContract.Presenter adEditorPresenter;

    private double screenWidth = UIUtils.getScreenWidth();
    /**
     * Keeps a 750 by 600 proportion at full screen width; for a 1080 pixel wide screen this gives
     * 1080 / 750 * 600 = 864 pixels of height.
     */
    private double viewHeight = screenWidth / 750 * 600;

    public AdEditorAdapter(List<AdBean> list, AdEditorContract.Presenter adEditorPresenter) {
        super(list);
        this.adEditorPresenter = adEditorPresenter;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type picks the branch in getconvertView: 0 for a picture, 1 for a video.
        return list.get(position).type;
    }

    @Override
    public View getconvertView(final int position, View convertView,
                               ViewGroup parent) {

        final AdBean data = getItem(position);

        Holder holder = null;
        // A new row inflates the layout once and caches its four child views in a Holder; a
        // recycled row gets them back from its tag.
        if (convertView == null) {
            convertView = UIUtils.inflateView(R.layout.adeditor_adapter);
            holder = new Holder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.play = (ImageView) convertView.findViewById(R.id.play);
            holder.video = (VideoView) convertView.findViewById(R.id.video);
            holder.delete = (View) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        switch (getItemViewType(position)) {
            case 0:

                holder.video.setVisibility(View.GONE);
                holder.play.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams_image = holder.image.getLayoutParams();
                layoutParams_image.height = (int) viewHeight;
                layoutParams_image.width = (int) screenWidth;
                holder.image.setLayoutParams(layoutParams_image);
                // Local pictures are already decoded in the bean's bitmap; remote ones are loaded
                // from path through UIUtils.
                if (data.isLocalData) {
                    holder.image.setImageBitmap(data.bitmap);
                } else {
                    UIUtils.showPictureByUrl(data.path, holder.image);
                }

                break;
            case 1:

                holder.play.setVisibility(View.VISIBLE);
                holder.video.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams_video = holder.video.getLayoutParams();
                layoutParams_video.height = (int) viewHeight;
                layoutParams_video.width = (int) screenWidth;
                holder.video.setLayoutParams(layoutParams_video);
                holder.video.setVideoPath(data.path);
                // A frame of the video is set as the VideoView background so the row shows a still
                // image before playback. The retriever is released in finally, and if
                // setDataSource fails the exception still leaves this method.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bitmap;
                try {
                    retriever.setDataSource(data.path);
                    bitmap = retriever.getFrameAtTime();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                holder.video.setBackgroundDrawable(new BitmapDrawable(bitmap));

                // The play button and the video point at each other through their tags, so each
                // listener finds its partner from the touched view alone.
                holder.play.setTag(holder.video);
                holder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoView video = (VideoView) v.getTag();
                        // The still frame is cleared first, otherwise it would stay drawn over the
                        // playing video.
                        video.setBackgroundDrawable(null);
                        video.start();
                        v.setVisibility(View.GONE);
                    }
                });

                holder.video.setTag(holder.play);
                holder.video.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        VideoView video = (VideoView) v;
                        ImageView play = (ImageView) v.getTag();
                        // Tapping a playing video pauses it and shows the play button again; the
                        // touch is consumed in every case.
                        if(video.isPlaying()){
                            video.pause();
                            play.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                });
                holder.video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarting on completion makes the video loop until a tap pauses it.
                        mp.start();
                    }
                });

                break;

        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured here is the one this row was last bound at.
                adEditorPresenter.deleteOneAd(position);
            }
        });


        return convertView;
    }

    class Holder {

        ImageView image, play;
        VideoView video;
        View delete;

    }

}
