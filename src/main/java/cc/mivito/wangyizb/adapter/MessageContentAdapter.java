/*
 * Lists MessageBean items with an icon and title chosen by message type, plus time, content and a
 * checkbox used in edit mode. getView binds a ViewHolder kept in each row's tag, shows the
 * checkbox only while isEdit is set, and attaches a listener per row that asks a
 * ChoseMessageListener before drawing the row as selected or not. setItemEdit and cancelAllSelect
 * switch edit mode and redraw.
 */
package cc.mivito.wangyizb.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.model.MessageBean;
import cc.mivito.wangyizb.utils.ChoseMessageListener;

import java.util.ArrayList;
import java.util.List;

public class MessageContentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater infalter;
	/**
	 * Replaced by the constructor's argument; getCount and getItem use it without a null check.
	 */
	private List<MessageBean> msgList = new ArrayList<MessageBean>();
	private boolean isEdit = false;// 是否处于编辑状态

	private ChoseMessageListener mChoseMessageListener = null;

	public MessageContentAdapter(Context context, ArrayList<MessageBean> lists) {
		this.context = context;
		this.infalter = LayoutInflater.from(context);
		// The caller's list is kept, so the adapter and the caller share it.
		msgList = lists;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground needs API 16, the level named here.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = infalter.inflate(R.layout.message_content_view, null);
			holder = new ViewHolder();
			holder.msg_img = (ImageView) convertView
					.findViewById(R.id.message_image);
			holder.msg_title = (TextView) convertView
					.findViewById(R.id.message_title);
			holder.msg_time = (TextView) convertView
					.findViewById(R.id.message_time);
			holder.msg_content = (TextView) convertView
					.findViewById(R.id.message_content);
			/**
			 * 选择框操作
			 */
			holder.layerView = convertView
					.findViewById(R.id.image_checked_rl);
			holder.imageChecked = (ImageView) convertView
					.findViewById(R.id.image_checked);
			// Visibility is set for both new and recycled rows, since isEdit can change between
			// binds.
			if(isEdit){//整个item 处于可多选状态下则设置可视
				holder.imageChecked.setVisibility(View.VISIBLE);
			}else{
				holder.imageChecked.setVisibility(View.GONE);
			}

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			if(isEdit){//整个item 处于可多选状态下则设置可视
				holder.imageChecked.setVisibility(View.VISIBLE);
			}else{
				holder.imageChecked.setVisibility(View.GONE);
			}
		}
		holder.msg_content.setText(msgList.get(position).getMsg_content());
		holder.msg_time.setText(msgList.get(position).getMsg_createTime());
		// Type "1" selects the tv title and icon; any other value gets the image ones. A null type
		// throws here.
		if (msgList.get(position).getMsg_type().equals("1")) {
			holder.msg_title.setText(context.getText(R.string.msg_tv_title));
			holder.msg_img.setBackground(ContextCompat.getDrawable(context,
					R.drawable.tv_msgicon));
		} else {
			holder.msg_title.setText(context.getText(R.string.msg_img_title));
			holder.msg_img.setBackground(ContextCompat.getDrawable(context,
					R.drawable.img_msgicon));
		}
		// Selection look is reapplied on every bind so a recycled row does not keep the previous
		// item's check.
		if (msgList.get(position).isSeleted()) {
			holder.imageChecked.setImageResource(R.drawable.check);
			holder.layerView
					.setBackgroundResource(R.color.viewfinder_mask);
		} else {
			holder.imageChecked.setImageResource(R.drawable.unchecked);
			holder.layerView
					.setBackgroundResource(R.color.transparent);
		}
		holder.imageChecked
				.setOnClickListener(new MessageSelectListener(position));
		return convertView;
	}

	public ArrayList<MessageBean> getData() {
		// The cast holds because the list always comes from an ArrayList.
		return (ArrayList<MessageBean>) msgList;
	}

	/**
	 * 设置是否可执行选择。
	 * 
	 * @param isEdit
	 */
	public void setItemEdit(boolean isEdit) {
		this.isEdit = isEdit;
		this.notifyDataSetChanged();
	}

	/**
	 * Clears every selected flag and leaves edit mode; with a null list nothing happens.
	 */
	public void cancelAllSelect() {
		if (msgList != null) {
			for (int i = 0; i < msgList.size(); i++) {
				if (msgList.get(i).isSeleted()) {
					msgList.get(i).setSeleted(false);
				}
			}
			this.isEdit = false;
			notifyDataSetChanged();
		}
	}

	public void setChoseMessageListener(ChoseMessageListener listener) {
		mChoseMessageListener = listener;
	}

	/**
	 * 多选监听器
	 */
	private class MessageSelectListener implements OnClickListener {
		private int position = -1;

		public MessageSelectListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without a listener clicks do nothing; the checkbox and mask change only when
			// onCancelSelect or onSelected returns true, and this class never sets the bean's flag
			// itself.
			if (mChoseMessageListener != null) {
				MessageBean msgBean = getItem(position);

				View layerView = null;
				if (v.getParent() instanceof ViewGroup) {
					layerView = (View) v.getParent();
				}
				if (msgBean.isSeleted()) {
					if (mChoseMessageListener.onCancelSelect(
							getItem(position))) {
						((ImageView) v).setImageResource(R.drawable.unchecked);
						if (layerView != null) {
							layerView
									.setBackgroundResource(R.color.transparent);
						}
					}
				} else {
					if (mChoseMessageListener .onSelected(getItem(position))) {
						((ImageView) v).setImageResource(R.drawable.check);
						if (layerView != null) {
							layerView
									.setBackgroundResource(R.color.viewfinder_mask);
						}
					}
				}
			}
		}
	}

	/**
	 * Views of one row, cached as the row's tag.
	 */
	class ViewHolder {
		ImageView msg_img;
		TextView msg_time;
		TextView msg_title;
		TextView msg_content;
		View layerView;
		ImageView imageChecked;

	}

}
