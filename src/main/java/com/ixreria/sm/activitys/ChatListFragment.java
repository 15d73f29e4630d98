/*
 * Shows one row per chat, rebuilt from ChatingVO by refresh each time the fragment resumes. The
 * same list object is shared with the adapter, so refresh changes it in place and then notifies
 * the adapter. A tap opens ChatMainActivity for that chat name. A long press asks for
 * confirmation, deletes that chat's messages, refreshes the list and updates the unread badge in
 * the host activity.
 */
package com.ixreria.sm.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavo.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.adapter.ChatListAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.ChatingVO;
import com.cybelix.services.ConnectionService;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表：每个聊天对象一行（最后一条消息、未读数），点击进入聊天，长按删除聊天记录。
 */
public class ChatListFragment extends Fragment {

	private ListView lv_chat_list;
	private ChatListAdapter adapter;
	/**
	 * The adapter holds this same instance, so it must be changed in place and never replaced.
	 */
	private final List<ChatingVO> list = new ArrayList<ChatingVO>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_tab_chat, null);
		ImageButton btn_back = (ImageButton) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).toggle();
			}
		});
		// 返回键只用来打开侧滑菜单，没有侧滑菜单时隐藏
		if (!Constant.isSlidingMenu) {
			btn_back.setVisibility(View.GONE);
		}
		lv_chat_list = (ListView) v.findViewById(R.id.lv_chat_list);
		adapter = new ChatListAdapter(list, getActivity());
		lv_chat_list.setAdapter(adapter);
		lv_chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatMainActivity.class);
				// The position indexes the list directly, so it matches the adapter as long as the
				// list is only changed through refresh.
				intent.putExtra(ChatMainActivity.EXTRA_CHAT_NAME, list.get(position).getChatName());
				startActivity(intent);
			}
		});
		lv_chat_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured before the dialog opens so that the pressed entry is the one deleted,
				// even if the list refreshes in between.
				final ChatingVO chating = list.get(position);
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
				aBuilder.setTitle("删除聊天");
				aBuilder.setMessage("确定要删除与该好友的聊天记录吗？");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Messages are matched by both the user's own name and the chat partner's
						// name.
						ChatingVO.deleteChatMessageByName(chating.getMyName(), chating.getChatName());
						// The list is reloaded before the badge is recomputed, so the count
						// reflects the deletion.
						refresh();
						// 两个主界面的未读数用同样的id
						SMMainActivity.showChatCount(getActivity().findViewById(R.id.rl_chat_count),
								(TextView) getActivity().findViewById(R.id.tv_chat_count));
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
				return true;
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 从数据库重新载入聊天列表
	 */
	public void refresh() {
		// Before onCreateView there is no adapter, so a call from onResume or from outside does
		// nothing.
		if (adapter == null) {
			return;
		}
		list.clear();
		list.addAll(ChatingVO.getChatingList(ConnectionService.myInfo().getName()));
		adapter.notifyDataSetChanged();
	}
}
