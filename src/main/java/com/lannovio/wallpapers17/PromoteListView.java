/*
 * Builds the list shown in the promotion dialog. It holds a header row, one row per paid app, a
 * second header, then promote_num free apps picked at random without repeats, skipping this app's
 * own link. Each row is a map: item rows carry title, img, link and rank, and header rows carry
 * title, content and link. titlePositions marks which indices are headers, and the adapter uses it
 * to pick between two row layouts. Tapping a row other than index 2 logs an event and opens the
 * market page for that row's link.
 */
package com.lannovio.wallpapers17;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

/**
 * 显示推广 ListView
 * 
 */
public class PromoteListView extends ListView
{
	/**
	 * Row maps in display order; the adapter receives this same list, so what setListData puts
	 * here is exactly what is drawn.
	 */
	private ArrayList<Map<String, Object>> list = null;
	/**
	 * Indices treated as header rows by getItemViewType.
	 */
	private HashSet<Integer> titlePositions = null;

	public PromoteListView(Context context)
	{
		super(context);

		// 设置数据
		setListData();

		// 绑定数据
		MyCustomAdapter adapter = new MyCustomAdapter(context, list, titlePositions);
		setAdapter(adapter);

		// 设置背景、分隔线与点击事件
		setBackgroundColor(Color.BLACK);
		ColorDrawable divider = new ColorDrawable(Color.WHITE);
		setDivider(divider);
		setDividerHeight(1);
		setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id)
			{
				// Index 2 is ignored as the second header. Header row 0 is not skipped, and since
				// it stores paymentLinks[0], tapping it opens that page.
				if (position == 2)
				{
					return;
				}
				else
				{
					String link = list.get(position).get("link").toString();
					MobclickAgent.onEvent(context, "promote", link);
					String str = "market://details?id=" + link;
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
					context.startActivity(it);
				}
			}
		});
	}

	// 设置数据
	private void setListData()
	{
		// 推广图标
		String[] promoteIcons = getResources()
				.getStringArray(R.array.promoteIcon);
		// 推广名称
		String[] promoteTitles = getResources().getStringArray(
				R.array.promoteTitle);
		// 推广连接
		String[] promoteLinks = getResources().getStringArray(
				R.array.promoteLink);
		// 推广排名
		int[] promoteRanks = getResources().getIntArray(R.array.promoteRank);
		// 免费推广个数
		int promote_count = Integer.parseInt(getResources().getString(
				R.string.promote_num));
		// 免费推广总个数
		int promote_num = promoteIcons.length;

		// 推荐付费软件图标
		String[] paymentIcons = getResources().getStringArray(
				R.array.paymentIcon);
		// 推荐付费软件名称
		String[] paymentTitles = getResources().getStringArray(
				R.array.paymentTitle);
		// 推荐付费软件链接
		String[] paymentLinks = getResources().getStringArray(
				R.array.paymentLink);
		// 推荐付费软件排名
		int[] paymentRanks = getResources().getIntArray(R.array.paymentRank);

		// 推荐付费软件个数
		int payment_num = getResources().getStringArray(R.array.paymentIcon).length;

		// 如果list有数据的话，清理数据
		if (list != null && titlePositions != null)
		{
			// Reuses existing containers when both exist; otherwise both are created fresh.
			list.clear();
			titlePositions.clear();
		}
		else
		// 如果list没有数据的话
		{
			list = new ArrayList<Map<String, Object>>();
			titlePositions = new HashSet<Integer>();
		}

		// 生成推荐软件标签
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.recommendpay1));
		map.put("content", getResources().getString(R.string.recommendpay2));
		map.put("link", paymentLinks[0]);
		list.add(map);
		// The paid-section header always sits at index 0 and carries paymentLinks[0] as its link.
		titlePositions.add(0); // 添加标签位置

		// 填入付费软件内容
		for (int i = 0; i < payment_num; i++)
		{
			Map<String, Object> map1 = new HashMap<String, Object>();
			int img = getResources().getIdentifier(paymentIcons[i],
					"drawable", getResources().getString(R.string.mypackage));
			// Rank badge drawables are named "rank" plus the configured value, so a rank of 4
			// resolves to drawable rank4.
			int rank = getResources().getIdentifier("rank" + paymentRanks[i],
					"drawable", getResources().getString(R.string.mypackage));

			map1.put("title", paymentTitles[i]);
			map1.put("img", img);
			map1.put("link", paymentLinks[i]);
			map1.put("rank", rank);
			list.add(map1);
		}

		// 生成免费软件标签
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", getResources().getString(R.string.recommendfree1));
		map1.put("content", getResources().getString(R.string.recommendfree2));
		map1.put("link", promoteLinks[0]);
		list.add(map1);
		// Marks index 2 as a header. The free header actually lands at index 1 + payment_num, so
		// the two agree only with exactly one paid app: header 0, paid row 1, free header 2.
		titlePositions.add(2); // 添加标签位置

		// 随机变量集合
		HashSet<Integer> pickedIndexes = new HashSet<Integer>();

		// 填入免费软件数据
		for (int i = 0; i < promote_count; i++)
		{
			// 随机选取要展示的推广项，跳过已选项和本应用
			Random random = new Random();
			// An index into the free arrays, from 0 to promote_num - 1; the same range is used for
			// icons, titles, links and ranks.
			int randomIndex = Math.abs(random.nextInt()) % promote_num;
			String myApp = getResources().getString(R.string.mypackage);

			// Redraws until the index is unused and not this app's own link. Ending the loop
			// requires promote_count to be no more than the number of entries whose link differs
			// from mypackage.
			while (pickedIndexes.contains(randomIndex) || promoteLinks[randomIndex].equals(myApp))
			{
				randomIndex = Math.abs(random.nextInt()) % promote_num;
			}
			pickedIndexes.add(randomIndex);

			Map<String, Object> map2 = new HashMap<String, Object>();
			int img = getResources().getIdentifier(promoteIcons[randomIndex],
					"drawable", getResources().getString(R.string.mypackage));
			int rank = getResources().getIdentifier("rank" + promoteRanks[randomIndex],
					"drawable", getResources().getString(R.string.mypackage));

			map2.put("title", promoteTitles[randomIndex]);
			map2.put("img", img);
			map2.put("link", promoteLinks[randomIndex]);
			map2.put("rank", rank);
			list.add(map2);
		}
	}

	/**
	 * Supplies rows from the shared list, inflating listview for items and listview2 for headers,
	 * and caches child views in each row's tag.
	 */
	private class MyCustomAdapter extends BaseAdapter
	{

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_TITLE = 1;
		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> list = null;
		private HashSet<Integer> mTitles = null;

		public MyCustomAdapter(Context context,
				ArrayList<Map<String, Object>> list, HashSet<Integer> titlePositions)
		{
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
			this.mTitles = titlePositions;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Header membership decides the layout type.
			return mTitles.contains(position) ? TYPE_TITLE : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount()
		{
			// Must equal the number of distinct types, so recycled views are only handed back for
			// rows of the same type and the tag casts below match.
			return 2;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int type = getItemViewType(position);

			// A fresh row inflates its layout and stores a holder in the tag. A recycled row takes
			// the holder from the tag and only rebinds the data.
			if (convertView == null)
			{
				switch (type)
				{
					case TYPE_ITEM:
					{
						convertView = mInflater.inflate(R.layout.listview, null);
						ViewHolder viewholder = new ViewHolder();
						viewholder.textView = (TextView) convertView
								.findViewById(R.id.proTitle);
						viewholder.imageView1 = (ImageView) convertView
								.findViewById(R.id.proImg);
						viewholder.imageView2 = (ImageView) convertView
								.findViewById(R.id.proRank);
						viewholder.textView.setText(list.get(position)
								.get("title").toString());
						// The img and rank values are resource ids stored as Integer; header maps
						// lack them, so only item rows may reach this branch.
						viewholder.imageView1.setImageResource((Integer) list
								.get(position).get("img"));
						viewholder.imageView2.setImageResource((Integer) list
								.get(position).get("rank"));
						viewholder.textView.setTextColor(Color.rgb(255, 165, 0));
						convertView.setTag(viewholder);
						break;
					}
					case TYPE_TITLE:
					{
						convertView = mInflater
								.inflate(R.layout.listview2, null);
						ViewHolder2 viewholder2 = new ViewHolder2();
						viewholder2.textView1 = (TextView) convertView
								.findViewById(R.id.proMyTitle);
						viewholder2.textView1.setText(list.get(
								position).get("title").toString());
						viewholder2.textView2 = (TextView) convertView
								.findViewById(R.id.proMyContent);
						viewholder2.textView2.setText(list.get(
								position).get("content").toString());
						convertView.setTag(viewholder2);
						break;
					}
				}
			}
			else
			{
				switch (type)
				{
					case TYPE_ITEM:
					{
						ViewHolder viewholder = (ViewHolder) convertView
								.getTag();
						viewholder.textView.setText(list.get(position)
								.get("title").toString());
						viewholder.imageView1.setImageResource((Integer) list
								.get(position).get("img"));
						viewholder.imageView2.setImageResource((Integer) list
								.get(position).get("rank"));
						// The colour is set again on recycled rows as well as on new ones.
						viewholder.textView.setTextColor(Color.rgb(255, 165, 0));
						break;
					}
					case TYPE_TITLE:
					{
						ViewHolder2 viewholder2 = (ViewHolder2) convertView
								.getTag();
						viewholder2.textView1.setText(list.get(
								position).get("title").toString());
						viewholder2.textView2.setText(list.get(
								position).get("content").toString());
						break;
					}
				}
			}

			return convertView;
		}
	}

	public static class ViewHolder
	{
		/**
		 * Title text of an item row; imageView1 shows the app icon and imageView2 the rank badge.
		 */
		public TextView textView;
		public ImageView imageView1;
		public ImageView imageView2;
	}

	// 标签行使用
	public static class ViewHolder2
	{
		/**
		 * Header title and its content line, filled from the header map's title and content.
		 */
		public TextView textView1;
		public TextView textView2;
	}
}
