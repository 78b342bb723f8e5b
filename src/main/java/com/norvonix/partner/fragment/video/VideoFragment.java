/*
 * Shows a pull-to-refresh list of server items, each either a playable video or a link opened in
 * another app. loadVideos sends a GET with a channel parameter, and the shared loadCallback stores
 * the results and passes them to VideoAdapter. Scrolling releases players that leave the visible
 * range. onResume registers an accelerometer listener for automatic full screen, and onPause
 * removes it and releases every player. The sensor manager and listener that onResume needs are
 * created in initViews.
 */
package com.norvonix.partner.fragment.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import com.norvonix.common.util.AppUtils;
import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.Mvbean;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.http.callback.ResponseCallback2;
import com.norvonix.partner.framework.image.ImageLoader;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/***
 * 视频集合
 */
@SuppressLint("SetTextI18n")
public class VideoFragment extends BaseFragment implements AbsListView.OnScrollListener, PtrHandler {
    //监听转屏
    private SensorManager sensorManager;
    private JZVideoPlayer.JZAutoFullscreenListener autoFullscreenListener;

    private VideoAdapter adapter;
    private PtrClassicFrameLayout ptrFrame;
    private List<Mvbean.ResultsBean> videoList;
    /**
     * One callback instance serves every load; both paths end the refresh, and a null body leaves
     * the current list unchanged.
     */
    private ResponseCallback2 loadCallback = new ResponseCallback<Mvbean>() {
        @Override
        public void onSuccess(int statusCode, Mvbean mvbean) {
            hideLoading();
            ptrFrame.refreshComplete();
            if (mvbean != null) {
                // The list is also kept in the field, so an adapter created later starts with it.
                videoList = mvbean.getResults();
                if (adapter != null) {
                    adapter.setVideoList(videoList);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String message) {
            hideLoading();
            ptrFrame.refreshComplete();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.frament_video;
    }


    @Override
    protected void initViews() {

        TextView titleView=contentView.findViewById(R.id.Title);
        // The title is the fixed prefix followed by the app name that AppUtils reports.
        titleView.setText("玩转"+ AppUtils.getAppName(getContext()));
        ptrFrame = contentView.findViewById(R.id.ptr_frame);
        ptrFrame.setPullToRefresh(true);
        ptrFrame.setPtrHandler(this);
        // videoList is still null on the first bind, and getCount reports 0 for that case.
        adapter = new VideoAdapter(getActivity(), videoList);
        ListView mListView = contentView.findViewById(R.id.list_view);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        autoFullscreenListener = new JZVideoPlayer.JZAutoFullscreenListener();

        loadVideos();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        loadVideos();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Passes the visible window to the player library so it can release a player whose row has
        // scrolled out of view.
        JZVideoPlayer.onScrollReleaseAllVideos(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public static class VideoAdapter extends BaseAdapter {

        private Context context;
        private List<Mvbean.ResultsBean> videoList;

        VideoAdapter(Context context, List<Mvbean.ResultsBean> list) {
            this.context = context;
            this.videoList = list;
        }

        /**
         * The list reference is replaced without copying, and notifyDataSetChanged makes the
         * ListView bind its rows again.
         */
        public void setVideoList(List<Mvbean.ResultsBean> list) {
            this.videoList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videoList == null ? 0 : videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the row position.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row brings its holder back through the tag, so findViewById runs only
            // once per inflated row.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_test_list_videoview, null);
                holder.player = view.findViewById(R.id.videoplayer);
                holder.titleView = view.findViewById(R.id.textView);
                holder.pvTextView = view.findViewById(R.id.mix);
                holder.iconView = view.findViewById(R.id.icon_iv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final String url = videoList.get(position).getUrl();
            final String imgUrl = videoList.get(position).getPreviewUrl();
            String title = videoList.get(position).getTitle();
            // Rows whose type is "video" hide the icon and set up the embedded player; every other
            // type shows the icon as a link instead.
            if (videoList.get(position).getType().equals("video")) {
                holder.iconView.setVisibility(View.GONE);
                holder.player.setUp(url, JZVideoPlayer.SCREEN_WINDOW_LIST, title);
                ImageLoader.getInstance().display(holder.player.thumbImageView, imgUrl);
            } else {
                // 非视频：点击图标用外部应用打开链接
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        context.startActivity(intent);
                    }
                });
                holder.iconView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(holder.iconView, imgUrl);
            }
            holder.titleView.setText(videoList.get(position).getTitle());
            holder.pvTextView.setText(videoList.get(position).getPvText());
            // Recording the row position on the player lets the library's scroll release tell
            // which player belongs to which row.
            holder.player.positionInList = position;
            return view;
        }

        class ViewHolder {
            JZVideoPlayerStandard player;
            TextView titleView;
            TextView pvTextView;
            ImageView iconView;
        }
    }

    @Override
    public void onPageVisible() {
        // Passes a back action to the player library, which can use it to leave a full-screen or
        // floating player state when the page becomes visible again.
        JZVideoPlayer.backPress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Accelerometer readings drive the library's automatic switch to full screen while the
        // fragment is resumed.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(autoFullscreenListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener and releasing every player stops rotation handling and playback
        // while the fragment is not in the foreground.
        sensorManager.unregisterListener(autoFullscreenListener);
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Shows the loading indicator, then requests the list with the platform value from AppUtils as
     * the "channel" parameter; loadCallback handles the result.
     */
    private void loadVideos() {
        showLoading();
        HttpClient.with(getActivity()).get()
                .url(ApiUrls.videoListUrl)
                .addParam("channel", AppUtils.getAppPlatform(getContext()))
                .execute(loadCallback);
    }

}
