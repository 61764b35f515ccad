/*
 * Supplies the rows of the device grid in MyDeviceFragment from a list of Video items. Each row
 * shows the name, live number, description, an online/offline badge from the status field and a
 * thumbnail loaded through ImageLoader with a spinner shown while it loads. Tapping a row opens
 * LiveShowDetailActivity with the Video; tapping the settings icon opens CameraSettingActivity
 * with that device's fields and the current user's mobile. The list is replaced wholesale by
 * AddData and shrunk by remove, and both notify the view.
 */
package cc.mivito.wangyizb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.base.WangyiApplication;
import cc.mivito.wangyizb.ipcamera.CameraSettingActivity;
import cc.mivito.wangyizb.live.LiveShowDetailActivity;
import cc.mivito.wangyizb.model.Session;
import cc.mivito.wangyizb.model.UCUser;
import cc.mivito.wangyizb.model.Video;
import cc.mivito.wangyizb.tabFragment.MyDeviceFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * MyDeviceFragment直播适配器
 * 
 */
public class FragmentMyGridAdapter extends BaseAdapter {

	List<Video> list;
	LayoutInflater inflater;
	Context context;
	MyDeviceFragment myDeviceFragment;
	/**
	 * Captured once at construction; the phone passed to camera settings comes from this user even
	 * if the session changes later.
	 */
	private UCUser ucUser;

	public FragmentMyGridAdapter(MyDeviceFragment myDeviceFragment, Context context) {
		this.myDeviceFragment = myDeviceFragment;
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<Video>();
		ucUser = Session.getUser();
	}

	public List<Video> getData() {
		return list;
	}

	/**
	 * Replaces, not appends: the old items are cleared first. A null argument is ignored and
	 * leaves the current data unchanged.
	 */
	public void AddData(List<Video> list) {
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
	}


	/**
	 * 删除一个项目
	 */
	public void remove(int pos) {
		// An index that still fails in list.remove, such as one equal to size or a negative one,
		// has its exception swallowed, and the adapter notifies anyway.
		if (pos <= list.size()) {
			try {
				list.remove(pos);
			} catch (Exception e) {
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated once and their children cached in a ViewHolder on the tag; recycled
		// rows reuse them and only data and listeners are rebound.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_mygrid_item, null);
			holder.zhiBo_rl = (RelativeLayout) convertView.findViewById(R.id.zhibo_rl);
			holder.textveiwname = (TextView) convertView.findViewById(R.id.textveiwname);
			holder.textviewguankan = (TextView) convertView.findViewById(R.id.textviewguankan);
			holder.dot_status = (ImageView) convertView.findViewById(R.id.bigdian);
			holder.textstatus = (TextView) convertView.findViewById(R.id.textstatus);
			holder.textveiwzhiboName = (TextView) convertView.findViewById(R.id.textveiwzhiboName);
			holder.textviewtaihao = (TextView) convertView.findViewById(R.id.textviewtaihao);
			holder.imageSet = (ImageView) convertView.findViewById(R.id.imagemyset);
			holder.imageShare = (ImageView) convertView.findViewById(R.id.imageshare);
			holder.fragmentmyimageqrcode = (ImageView) convertView.findViewById(R.id.fragmentmyimageqrcode);
			holder.imageviewcamera = (ImageView) convertView.findViewById(R.id.imageviewcamera);
			holder.fragmentmyimageqrcode_l = (LinearLayout) convertView.findViewById(R.id.fragmentmyimageqrcode_l);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Video video = list.get(position);
		// A new listener is set on every bind, so a recycled row always points at its current
		// position.
		holder.imageSet.setOnClickListener(new MySetClick(position, holder.imageSet,video.getDeviceType()));

		holder.textveiwname.setText(video.getName());
		holder.textveiwname.setSingleLine();
		holder.textveiwname.setEllipsize(TextUtils.TruncateAt.END);
		holder.textviewtaihao.setText(video.getLiveNo());
		holder.textveiwzhiboName.setText(video.getLiveDesc());
		String status = video.getStatus();

		// Only the exact string "0" means offline; any other value, including null, shows the
		// online badge, e.g. status "1" gives camera_online with the big_dian dot.
		if ("0".equals(status)) {
			holder.textstatus.setText(context.getText(R.string.camera_offline));
			holder.dot_status.setBackgroundResource(R.drawable.big_dian_dis);
			holder.textstatus.setBackgroundResource(R.drawable.zhibo_status_offline);
		} else {
			holder.textstatus.setText(context.getText(R.string.camera_online));
			holder.dot_status.setBackgroundResource(R.drawable.big_dian);
			holder.textstatus.setBackgroundResource(R.drawable.zhibo_status_back);
		}
		holder.zhiBo_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is read at click time, so the extra holds whatever Video is at this
				// position when tapped.
				Video video = (Video)getItem(position);
				Intent intent = new Intent(context, LiveShowDetailActivity.class);
				Bundle bundle = new Bundle();
				// NEW_TASK is set because context is not guaranteed to be an Activity, and
				// starting an activity from a non-Activity context requires it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putSerializable("video", video);
				bundle.putBoolean("from_my",true);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// The spinner is looked up on each bind rather than cached in the holder; the listener
		// shows it on start and hides it on success or failure.
		final View loadingView = convertView.findViewById(R.id.progressBar);
		DisplayImageOptions options = WangyiApplication.loaderUtils.getDefaultDisplayCameraOptions();
		ImageLoader.getInstance().displayImage(video.getThumbnail(), holder.imageviewcamera,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadingView.setVisibility(View.GONE);
					}

					// Cancellation leaves the spinner in whatever state it had.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		return convertView;
	}

	/**
	 * 设置按钮点击事件
	 * 
	 */
	class MySetClick implements View.OnClickListener {
		/**
		 * Position and device type are fixed when the row is bound; the Video itself is fetched
		 * from list when clicked.
		 */
		int pos;
		ImageView imageSet;
        String deviceType;
		public MySetClick(int pos, ImageView imageSet,String deviceType) {
			this.pos = pos;
			this.imageSet = imageSet;
            this.deviceType = deviceType;
		}

		@Override
		public void onClick(View view) {
			Video video = list.get(pos);

			Intent intent = new Intent(context, CameraSettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("liveNo", video.getLiveNo());
			intent.putExtra("deviceId", video.getDeviceId());
			intent.putExtra("shareId", video.getShareId());
			intent.putExtra("deviceName", video.getName());
			intent.putExtra("deviceType", deviceType);
            intent.putExtra("accountPhone", ucUser.getMobile());
			intent.putExtra("createDate", video.getCreateDate());
			intent.putExtra("deviceStatus", video.getStatus());
			context.startActivity(intent);

		}
	}

	class ViewHolder {
		TextView textveiwname, textviewguankan, textstatus, textveiwzhiboName, textviewtaihao;
		ImageView dot_status, fragmentmyimageqrcode, imageSet, imageShare, imageviewcamera;
		LinearLayout fragmentmyimageqrcode_l;
		RelativeLayout zhiBo_rl;

	}

}
