/*
 * Messages tab. It loads messages from the server into the adapter's own list and offers an edit
 * mode in which items can be selected and deleted. Selection is stored on each MessageBean through
 * the listener callbacks. Delete removes the selected items from the list and sends their ids to
 * the server in one call.
 */
package cc.mivito.wangyizb.tabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.adapter.MessageContentAdapter;
import cc.mivito.wangyizb.model.MessageBean;
import cc.mivito.wangyizb.utils.ChoseMessageListener;
import cc.mivito.wangyizb.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 消息：编辑删除
 */
public class MessageFragment extends Fragment implements ChoseMessageListener {

	private MessageContentAdapter adapter;
	/**
	 * Edit mode, local to this fragment and reset when the view is created.
	 */
	private boolean isEdit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		isEdit = false;
		// The adapter starts with an empty list that the request callback fills in place.
		adapter = new MessageContentAdapter(getActivity(), new ArrayList<MessageBean>());
		adapter.setChoseMessageListener(this);
		((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);
		view.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = !isEdit;
				if (isEdit) {
					adapter.setItemEdit(true);
				} else {
					adapter.cancelAllSelect();
				}
			}
		});
		view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
		HttpUtil.getMessages(getActivity(), new HttpUtil.CallBack() {
			@Override
			public void onResult(JSONObject result) {
				JSONArray array = result.optJSONArray("list");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						// Added straight to getData(), so the notifyDataSetChanged below is what
						// makes the list redraw.
						adapter.getData().add(new MessageBean(array.optJSONObject(i)));
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		return view;
	}

	/**
	 * 删除选中的消息，并从服务器删除
	 */
	private void deleteSelected() {
		StringBuilder ids = new StringBuilder();
		// Iterator.remove drops items during the walk without skipping the one after.
		Iterator<MessageBean> iterator = adapter.getData().iterator();
		while (iterator.hasNext()) {
			MessageBean message = iterator.next();
			if (message.isSeleted()) {
				// Ids end with a trailing comma, e.g. "3,7,".
				ids.append(message.getId()).append(',');
				iterator.remove();
			}
		}
		// Called once, after all removals.
		adapter.notifyDataSetChanged();
		if (ids.length() > 0) {
			// The server's answer is not read; the local list has already changed.
			HttpUtil.deleteMessages(getActivity(), ids.toString(), null);
		}
	}

	@Override
	public boolean onSelected(MessageBean message) {
		message.setSeleted(true);
		return true;
	}

	@Override
	public boolean onCancelSelect(MessageBean message) {
		message.setSeleted(false);
		return true;
	}
}
