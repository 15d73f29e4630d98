/*
 * Grid adapter for the images picked on the publish screen. Each Integer in list is either an
 * index into the static PublishNewsActivity.picList, drawn as a decoded image, or a drawable
 * resource id such as the add button. Cells are square, a quarter of the GridView's width.
 */
package com.cybelix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brisavo.R;
import com.cybelix.activitys.users.PublishNewsActivity;
import com.cybelix.constant.Constant;
import com.cybelix.services.PictureService;

import java.util.List;

/**
 * 发表动态时已选图片的格子：list中小于PublishNewsActivity.picList大小的值是图片下标，
 * 其它值是图片资源(添加图片按钮)。格子为正方形，每行4个。
 */
public class GridImageAdapter extends BaseAdapter {

	private static final int COLUMNS = 4;

	private PublishNewsActivity activity;
	private List<Integer> list;
	private GridView gridView;

	public GridImageAdapter(PublishNewsActivity activity, List<Integer> list, GridView gridView) {
		this.activity = activity;
		this.list = list;
		this.gridView = gridView;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.news_grid_add_image_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_added_image);
		// For example, a grid 480 pixels wide gives 120×120 cells. Before layout the width is 0,
		// so sizing is skipped and the layout's own size stays.
		int size = gridView.getWidth() / COLUMNS;
		if (size > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		int value = list.get(position);
		List<String> picList = PublishNewsActivity.picList;
		// Android resource ids are far larger than any list size. With three pictures, the values
		// 0 to 2 are indices and any larger value is drawn as a resource.
		if (picList != null && value >= 0 && value < picList.size()) {
			iv.setImageBitmap(PictureService.getPicByUri(picList.get(value),
					Constant.PP_CIRCLE_PUBLISH_WIDTH));
		} else {
			iv.setImageResource(value);
		}
		return convertView;
	}
}
