/*
 * Turns a list of three-user rows into item views for an Android list, drawing each row in one of
 * three arrangements chosen by the row's show type. getView reuses or inflates the item view,
 * keeps its child views in a ViewHolder stored as the view tag, and hands the row to one of three
 * binders. Each binder shows its own group and hides the other two, sizes the cells from oneWidth,
 * loads avatars with Picasso, sets city labels and attaches click handlers that open
 * UserinfoActivity with the user's uid and name. Every cell size derives from the width given at
 * construction.
 */
package com.torladex.xndy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.activity.UserinfoActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.android.BaseObjectListAdapter;
import com.torladex.xndy.entity.Entity;
import com.torladex.xndy.entity.LuckloveEntity;
import com.torladex.xndy.entity.LuckloveTableEntity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter whose items each hold three users (the last row of a page may hold one or two), shown
 * either as three equal square cells or as one large VIP cell next to a column of two small cells.
 */
public class LuckLoveTableAdapter extends BaseObjectListAdapter {

	/**
	 * Width in pixels that the three columns share; set once in the constructor and read only to
	 * derive oneWidth.
	 */
	private int areaWidth = 0;
	/**
	 * Side of one small square cell: areaWidth divided by three with integer division, so 1080
	 * gives 360 and 1081 also gives 360, leaving up to two pixels unused at the edge. Large cells
	 * use twice this value.
	 */
	private int oneWidth = 0;
	/**
	 * Used for Picasso loads and for starting UserinfoActivity from the click handlers.
	 */
	private Context context;

	/**
	 * Uses the full display width in pixels as the area, so a 1080-pixel-wide screen gives cells
	 * of 360.
	 */
	public LuckLoveTableAdapter(BaseApplication application,
			Context context, List<? extends Entity> datas) {
		this(application, context, datas, context.getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * showAreaWidth lets a caller fit the rows into a narrower container; it is not checked, so a
	 * width under 3 gives zero-sized cells.
	 */
	public LuckLoveTableAdapter(BaseApplication application,
			Context context, List<? extends Entity> datas, int showAreaWidth) {
		super(application, context, datas);
		areaWidth = showAreaWidth;
		oneWidth = (int) Math.floor(areaWidth / 3);

		this.context = context;
	}

	/**
	 * Returns the row view for position, reusing convertView when it carries a ViewHolder tag. A
	 * recycled view may last have shown any of the three arrangements, which is why each binder
	 * resets the visibility of all three groups.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view with no tag is treated like no view at all and replaced by a fresh
		// inflation, so a holder is always present below.
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.lucklover_table_listitem,
					null);

			holder = new ViewHolder();
			holder.mLayout = (LinearLayout) convertView
					.findViewById(R.id.lucklove_tablelist_layout);

			// No Vip Layout
			holder.mNoVipLayout = (LinearLayout) convertView
					.findViewById(R.id.lucklover_table_layout_novip);

			holder.mNoVipLayoutImageBox1 = (LinearLayout) convertView
					.findViewById(R.id.ll_novip_left);
			holder.mNoVipLayoutImageBox2 = (LinearLayout) convertView
					.findViewById(R.id.ll_novip_center);
			holder.mNoVipLayoutImageBox3 = (LinearLayout) convertView
					.findViewById(R.id.ll_novip_right);

			holder.mNoVipImage1 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_novip_left);
			holder.mNoVipImage2 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_novip_center);
			holder.mNoVipImage3 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_novip_right);

			holder.mNoVipBlank1 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_novip_left_blank);
			holder.mNoVipBlank2 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_novip_center_blank);
			holder.mNoVipBlank3 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_novip_right_blank);

			holder.mNoVipCity1 = (TextView) convertView
					.findViewById(R.id.iv_lucklover_novip_left_city);
			holder.mNoVipCity2 = (TextView) convertView
					.findViewById(R.id.iv_lucklover_novip_center_city);
			holder.mNoVipCity3 = (TextView) convertView
					.findViewById(R.id.iv_lucklover_novip_right_city);

			holder.mNoVipAge1 = (TextView) convertView
					.findViewById(R.id.iv_lucklover_novip_left_age);
			holder.mNoVipAge2 = (TextView) convertView
					.findViewById(R.id.iv_lucklover_novip_center_age);
			holder.mNoVipAge3 = (TextView) convertView
					.findViewById(R.id.iv_lucklover_novip_right_age);

			// Left Vip Layout
			holder.mLeftVipLayout = (LinearLayout) convertView
					.findViewById(R.id.lucklover_table_layout_leftvip);

			holder.mLeftVipLayoutImageBoxVip = (LinearLayout) convertView
					.findViewById(R.id.ll_leftvip_vip);
			holder.mLeftVipLayoutImageBox1 = (LinearLayout) convertView
					.findViewById(R.id.ll_leftvip_normal_top);
			holder.mLeftVipLayoutImageBox2 = (LinearLayout) convertView
					.findViewById(R.id.ll_leftvip_normal_bottom);

			holder.mLeftVipImageVip = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_leftvip_vip);
			holder.mLeftVipImage1 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_leftvip_top);
			holder.mLeftVipImage2 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_leftvip_bottom);

			holder.mLeftVipLayoutImageBoxNormal = (LinearLayout) convertView
					.findViewById(R.id.ll_leftvip_normal_both);
			holder.mLeftVipBlank1 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_leftvip_top_blank);
			holder.mLeftVipBlank2 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_leftvip_bottom_blank);

			holder.mLeftVipBlankVip = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_leftvip_vip_blank);

			holder.mLeftVipCity1 = (TextView) convertView
					.findViewById(R.id.tv_lucklover_leftvip_top_city);
			holder.mLeftVipCity2 = (TextView) convertView
					.findViewById(R.id.tv_lucklover_leftvip_bottom_city);
			holder.mLeftVipCityVip = (TextView) convertView
					.findViewById(R.id.tv_lucklover_leftvip_vip_city);

			// Right Vip Layout
			holder.mRightVipLayout = (LinearLayout) convertView
					.findViewById(R.id.lucklover_table_layout_rightvip);

			holder.mRightVipLayoutImageBoxVip = (LinearLayout) convertView
					.findViewById(R.id.ll_rightvip_vip);
			holder.mRightVipLayoutImageBox1 = (LinearLayout) convertView
					.findViewById(R.id.ll_rightvip_normal_top);
			holder.mRightVipLayoutImageBox2 = (LinearLayout) convertView
					.findViewById(R.id.ll_rightvip_normal_bottom);

			holder.mRightVipImageVip = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_rightvip_vip);
			holder.mRightVipImage1 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_rightvip_top);
			holder.mRightVipImage2 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_rightvip_bottom);

			holder.mRightVipLayoutImageBoxNormal = (LinearLayout) convertView
					.findViewById(R.id.ll_rightvip_normal_both);

			holder.mRightVipBlank1 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_rightvip_top_blank);
			holder.mRightVipBlank2 = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_rightvip_bottom_blank);

			holder.mRightVipBlankVip = (ImageView) convertView
					.findViewById(R.id.iv_lucklover_rightvip_vip_blank);

			holder.mRightVipCity1 = (TextView) convertView
					.findViewById(R.id.tv_lucklover_rightvip_top_city);
			holder.mRightVipCity2 = (TextView) convertView
					.findViewById(R.id.iv_lucklover_rightvip_bottom_city);
			holder.mRightVipCityVip = (TextView) convertView
					.findViewById(R.id.iv_lucklover_rightvip_vip_city);

			// Storing the holder on the view lets the next reuse of this view skip every
			// findViewById call above.
			convertView.setTag(holder);
		}

		// Each item must be a LuckloveTableEntity; the cast fails for any other entity type in the
		// list.
		LuckloveTableEntity tableRow = (LuckloveTableEntity) getItem(position);

		// With a null row the view is returned unbound, still showing whatever a recycled view
		// last held.
		if (tableRow != null) {

			// Show type 1 picks the equal cells and 2 the left-VIP group; any other value, such as
			// 0 or 3, falls through to the right-VIP group.
			if (tableRow.getShowType() == 1) {
				setViewTableNoVip(position, convertView, parent, tableRow,
						holder);
			} else if (tableRow.getShowType() == 2) {
				setViewTableLeftVip(position, convertView, parent, tableRow,
						holder);
			} else {
				setViewTableRightVip(position, convertView, parent, tableRow,
						holder);
			}
		}

		return convertView;
	}

	/**
	 * Binds the right-VIP group: one large cell for the VIP user and a column of two small cells
	 * for the other two. All three entities are read without a null check, so a row sent here must
	 * hold three users.
	 */
	private void setViewTableRightVip(final int position, View convertView, ViewGroup parent,
			LuckloveTableEntity tableRow, ViewHolder holder) {
		holder.mLeftVipLayout.setVisibility(View.GONE);
		holder.mRightVipLayout.setVisibility(View.VISIBLE);
		holder.mNoVipLayout.setVisibility(View.GONE);

		// Sizes are set in code on every bind because they come from the runtime width, not the
		// layout resource. With oneWidth 360, the small boxes are 360x360, the column holding them
		// 360x720 and the VIP box 720x720, so the row spans 1080 pixels.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.height = oneWidth;
		mLayoutParams.width = oneWidth;

		LinearLayout.LayoutParams mLayoutParamsNormal = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParamsNormal.height = oneWidth * 2;
		mLayoutParamsNormal.width = oneWidth;

		LinearLayout.LayoutParams mLayoutParamsVip = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParamsVip.height = oneWidth * 2;
		mLayoutParamsVip.width = oneWidth * 2;

		LuckloveEntity rowVipEntity;
		LuckloveEntity rowMormallEntity1;
		LuckloveEntity rowMormallEntity2;

		// The first entity whose vip flag is 1 takes the large cell and the other two keep their
		// relative order. If none is flagged, entity 3 fills the large cell. Example: flags 0,1,1
		// pick entity 2 as VIP, with entity 1 on top and entity 3 below.
		if (tableRow.getItemEntity_1().getVip() == 1) {
			rowVipEntity = tableRow.getItemEntity_1();
			rowMormallEntity1 = tableRow.getItemEntity_2();
			rowMormallEntity2 = tableRow.getItemEntity_3();
		} else if (tableRow.getItemEntity_2().getVip() == 1) {
			rowVipEntity = tableRow.getItemEntity_2();
			rowMormallEntity1 = tableRow.getItemEntity_1();
			rowMormallEntity2 = tableRow.getItemEntity_3();
		} else {
			rowVipEntity = tableRow.getItemEntity_3();
			rowMormallEntity1 = tableRow.getItemEntity_1();
			rowMormallEntity2 = tableRow.getItemEntity_2();
		}

		holder.mRightVipLayoutImageBoxVip.setLayoutParams(mLayoutParamsVip);
		holder.mRightVipLayoutImageBoxNormal
				.setLayoutParams(mLayoutParamsNormal);
		holder.mRightVipLayoutImageBox1.setLayoutParams(mLayoutParams);
		holder.mRightVipLayoutImageBox2.setLayoutParams(mLayoutParams);

		// The large cell loads the middle-size avatar while the small cells load the plain avatar;
		// a failed load shows the head drawable instead.
		Picasso.with(context).load(rowVipEntity.getavatar_middle())
				.error(R.drawable.head).into(holder.mRightVipImageVip);
		Picasso.with(context).load(rowMormallEntity1.getAvatar())
				.error(R.drawable.head).into(holder.mRightVipImage1);
		Picasso.with(context).load(rowMormallEntity2.getAvatar())
				.error(R.drawable.head).into(holder.mRightVipImage2);

		// Alpha 110 out of 255 makes each overlay background about 43 percent opaque.
		holder.mRightVipBlankVip.getBackground().setAlpha(110);
		holder.mRightVipBlank1.getBackground().setAlpha(110);
		holder.mRightVipBlank2.getBackground().setAlpha(110);

		// setText with a null city leaves the label empty.
		holder.mRightVipCityVip.setText(rowVipEntity.getCity());
		holder.mRightVipCity1.setText(rowMormallEntity1.getCity());
		holder.mRightVipCity2.setText(rowMormallEntity2.getCity());

		// 添加点击查看用户信息
		final String RowVipUid = rowVipEntity.getUid();
		final String RowVipUname = rowVipEntity.getName();
		// The uid and name are copied into finals at bind time, so after recycling, a click opens
		// the user most recently bound to this image rather than one from an earlier row.
		holder.mRightVipImageVip.setClickable(true);
		holder.mRightVipImageVip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人信息activity
				Intent intent = new Intent(context, UserinfoActivity.class);
				// The extra keys uid and name are the same in every click handler of this adapter.
				intent.putExtra("uid", RowVipUid);
				intent.putExtra("name", RowVipUname);
				context.startActivity(intent);
			}
		});

		final String RowVipUid1 = rowMormallEntity1.getUid();
		final String RowVipUname1 = rowMormallEntity1.getName();
		holder.mRightVipImage1.setClickable(true);
		holder.mRightVipImage1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人信息activity
				Intent intent = new Intent(context, UserinfoActivity.class);
				intent.putExtra("uid", RowVipUid1);
				intent.putExtra("name", RowVipUname1);
				context.startActivity(intent);
			}
		});

		final String RowVipUid2 = rowMormallEntity2.getUid();
		final String RowVipUname2 = rowMormallEntity2.getName();
		holder.mRightVipImage2.setClickable(true);
		holder.mRightVipImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人信息activity
				Intent intent = new Intent(context, UserinfoActivity.class);
				intent.putExtra("uid", RowVipUid2);
				intent.putExtra("name", RowVipUname2);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Binds the left-VIP group with the same sizing, VIP choice, overlay alpha and click handling
	 * as the right-VIP binder, writing only to the mLeftVip views. Here too all three entities are
	 * read without a null check.
	 */
	private void setViewTableLeftVip(final int position, View convertView, ViewGroup parent,
			LuckloveTableEntity tableRow, ViewHolder holder) {
		holder.mLeftVipLayout.setVisibility(View.VISIBLE);
		holder.mRightVipLayout.setVisibility(View.GONE);
		holder.mNoVipLayout.setVisibility(View.GONE);

		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.height = oneWidth;
		mLayoutParams.width = oneWidth;

		LinearLayout.LayoutParams mLayoutParamsNormal = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParamsNormal.height = oneWidth * 2;
		mLayoutParamsNormal.width = oneWidth;

		LinearLayout.LayoutParams mLayoutParamsVip = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParamsVip.height = oneWidth * 2;
		mLayoutParamsVip.width = oneWidth * 2;

		LuckloveEntity rowVipEntity;
		LuckloveEntity rowMormallEntity1;
		LuckloveEntity rowMormallEntity2;

		// Same selection rule as the right-VIP binder: the first entity flagged 1 wins, and entity
		// 3 is used when no flag is set.
		if (tableRow.getItemEntity_1().getVip() == 1) {
			rowVipEntity = tableRow.getItemEntity_1();
			rowMormallEntity1 = tableRow.getItemEntity_2();
			rowMormallEntity2 = tableRow.getItemEntity_3();
		} else if (tableRow.getItemEntity_2().getVip() == 1) {
			rowVipEntity = tableRow.getItemEntity_2();
			rowMormallEntity1 = tableRow.getItemEntity_1();
			rowMormallEntity2 = tableRow.getItemEntity_3();
		} else {
			rowVipEntity = tableRow.getItemEntity_3();
			rowMormallEntity1 = tableRow.getItemEntity_1();
			rowMormallEntity2 = tableRow.getItemEntity_2();
		}

		// The column box gets twice the height of a small box so the two small boxes inside it
		// stack beside the large one.
		holder.mLeftVipLayoutImageBoxVip.setLayoutParams(mLayoutParamsVip);
		holder.mLeftVipLayoutImageBoxNormal
				.setLayoutParams(mLayoutParamsNormal);
		holder.mLeftVipLayoutImageBox1.setLayoutParams(mLayoutParams);
		holder.mLeftVipLayoutImageBox2.setLayoutParams(mLayoutParams);

		Picasso.with(context).load(rowVipEntity.getavatar_middle())
				.error(R.drawable.head).into(holder.mLeftVipImageVip);
		Picasso.with(context).load(rowMormallEntity1.getAvatar())
				.error(R.drawable.head).into(holder.mLeftVipImage1);
		Picasso.with(context).load(rowMormallEntity2.getAvatar())
				.error(R.drawable.head).into(holder.mLeftVipImage2);

		holder.mLeftVipBlankVip.getBackground().setAlpha(110);
		holder.mLeftVipBlank1.getBackground().setAlpha(110);
		holder.mLeftVipBlank2.getBackground().setAlpha(110);

		holder.mLeftVipCityVip.setText(rowVipEntity.getCity());
		holder.mLeftVipCity1.setText(rowMormallEntity1.getCity());
		holder.mLeftVipCity2.setText(rowMormallEntity2.getCity());

		// 添加点击查看用户信息
		final String RowVipUid = rowVipEntity.getUid();
		final String RowVipUname = rowVipEntity.getName();
		holder.mLeftVipImageVip.setClickable(true);
		holder.mLeftVipImageVip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人信息activity
				Intent intent = new Intent(context, UserinfoActivity.class);
				intent.putExtra("uid", RowVipUid);
				intent.putExtra("name", RowVipUname);
				context.startActivity(intent);
			}
		});

		final String RowVipUid1 = rowMormallEntity1.getUid();
		final String RowVipUname1 = rowMormallEntity1.getName();
		holder.mLeftVipImage1.setClickable(true);
		holder.mLeftVipImage1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人信息activity
				Intent intent = new Intent(context, UserinfoActivity.class);
				intent.putExtra("uid", RowVipUid1);
				intent.putExtra("name", RowVipUname1);
				context.startActivity(intent);
			}
		});

		final String RowVipUid2 = rowMormallEntity2.getUid();
		final String RowVipUname2 = rowMormallEntity2.getName();
		holder.mLeftVipImage2.setClickable(true);
		holder.mLeftVipImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人信息activity
				Intent intent = new Intent(context, UserinfoActivity.class);
				intent.putExtra("uid", RowVipUid2);
				intent.putExtra("name", RowVipUname2);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Binds three users in equal single cells in entity order 1, 2, 3, with no VIP check. Entity
	 * 1 must be non-null; a null entity 2 or 3, in the last row of a page, leaves its cell empty.
	 */
	private void setViewTableNoVip(final int position, View convertView, ViewGroup parent,
			LuckloveTableEntity tableRow, ViewHolder holder) {
		// The two VIP groups may still be visible from an earlier bind of this recycled view, so
		// both are hidden explicitly.
		holder.mLeftVipLayout.setVisibility(View.GONE);
		holder.mRightVipLayout.setVisibility(View.GONE);
		holder.mNoVipLayout.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.height = oneWidth;
		mLayoutParams.width = oneWidth;

		holder.mNoVipLayoutImageBox1.setLayoutParams(mLayoutParams);
		holder.mNoVipLayoutImageBox2.setLayoutParams(mLayoutParams);
		holder.mNoVipLayoutImageBox3.setLayoutParams(mLayoutParams);
		// INVISIBLE rather than GONE keeps the empty box's width, so the remaining cells stay in
		// their column positions on a short row.
		holder.mNoVipLayoutImageBox2.setVisibility(tableRow.getItemEntity_2() == null ? View.INVISIBLE : View.VISIBLE);
		holder.mNoVipLayoutImageBox3.setVisibility(tableRow.getItemEntity_3() == null ? View.INVISIBLE : View.VISIBLE);

		Picasso.with(context).load(tableRow.getItemEntity_1().getAvatar())
				.error(R.drawable.head).into(holder.mNoVipImage1);
		if (tableRow.getItemEntity_2() != null)
			Picasso.with(context).load(tableRow.getItemEntity_2().getAvatar())
					.error(R.drawable.head).into(holder.mNoVipImage2);
		if (tableRow.getItemEntity_3() != null)
			Picasso.with(context).load(tableRow.getItemEntity_3().getAvatar())
					.error(R.drawable.head).into(holder.mNoVipImage3);

		// All three overlays are dimmed even when their boxes are hidden.
		holder.mNoVipBlank1.getBackground().setAlpha(110);
		holder.mNoVipBlank2.getBackground().setAlpha(110);
		holder.mNoVipBlank3.getBackground().setAlpha(110);

		holder.mNoVipCity1.setText(tableRow.getItemEntity_1().getCity());
		if (tableRow.getItemEntity_2() != null)
			holder.mNoVipCity2.setText(tableRow.getItemEntity_2().getCity());
		if (tableRow.getItemEntity_3() != null)
			holder.mNoVipCity3.setText(tableRow.getItemEntity_3().getCity());

		// Only this arrangement shows ages; the number is printed followed by a unit character.
		holder.mNoVipAge1.setText(tableRow.getItemEntity_1().getAge() + "岁");
		if (tableRow.getItemEntity_2() != null)
			holder.mNoVipAge2.setText(tableRow.getItemEntity_2().getAge() + "岁");
		if (tableRow.getItemEntity_3() != null)
			holder.mNoVipAge3.setText(tableRow.getItemEntity_3().getAge() + "岁");

		// 添加点击查看用户信息
		final String RowVipUid = tableRow.getItemEntity_1().getUid();
		final String RowVipUname = tableRow.getItemEntity_1().getName();
		holder.mNoVipImage1.setClickable(true);
		holder.mNoVipImage1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人信息activity
				Intent intent = new Intent(context, UserinfoActivity.class);
				intent.putExtra("uid", RowVipUid);
				intent.putExtra("name", RowVipUname);
				context.startActivity(intent);
			}
		});

		// Returning when entity 2 is null also skips the handler for entity 3, so such a row binds
		// only the first click handler.
		if (tableRow.getItemEntity_2() == null) return;
		final String RowVipUid1 = tableRow.getItemEntity_2().getUid();
		final String RowVipUname1 = tableRow.getItemEntity_2().getName();
		holder.mNoVipImage2.setClickable(true);
		holder.mNoVipImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人信息activity
				Intent intent = new Intent(context, UserinfoActivity.class);
				intent.putExtra("uid", RowVipUid1);
				intent.putExtra("name", RowVipUname1);
				context.startActivity(intent);
			}
		});

		// Returning here leaves the third image without a new handler when entity 3 is absent.
		if (tableRow.getItemEntity_3() == null) return;
		final String RowVipUid2 = tableRow.getItemEntity_3().getUid();
		final String RowVipUname2 = tableRow.getItemEntity_3().getName();
		holder.mNoVipImage3.setClickable(true);
		holder.mNoVipImage3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人信息activity
				Intent intent = new Intent(context, UserinfoActivity.class);
				intent.putExtra("uid", RowVipUid2);
				intent.putExtra("name", RowVipUname2);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Holds every child view of the item layout for all three arrangements, since one inflated
	 * view can be rebound to any show type.
	 */
	class ViewHolder {
		LinearLayout mLayout;
		// no vip layout///////////////////////////////////////

		LinearLayout mNoVipLayout;

		LinearLayout mNoVipLayoutImageBox1;
		LinearLayout mNoVipLayoutImageBox2;
		LinearLayout mNoVipLayoutImageBox3;

		/**
		 * Overlay images whose backgrounds each binder sets to alpha 110.
		 */
		ImageView mNoVipBlank1;
		ImageView mNoVipBlank2;
		ImageView mNoVipBlank3;

		ImageView mNoVipImage1;
		ImageView mNoVipImage2;
		ImageView mNoVipImage3;

		TextView mNoVipCity1;
		TextView mNoVipCity2;
		TextView mNoVipCity3;

		TextView mNoVipAge1;
		TextView mNoVipAge2;
		TextView mNoVipAge3;

		// left region ///////////////////////////////////////

		LinearLayout mLeftVipLayout;

		/**
		 * Box for the large cell, sized twice oneWidth on each side.
		 */
		LinearLayout mLeftVipLayoutImageBoxVip;
		LinearLayout mLeftVipLayoutImageBox1;
		LinearLayout mLeftVipLayoutImageBox2;
		/**
		 * Column box that holds the two small boxes; oneWidth wide and twice that high.
		 */
		LinearLayout mLeftVipLayoutImageBoxNormal;

		ImageView mLeftVipImageVip;
		ImageView mLeftVipImage1;
		ImageView mLeftVipImage2;
		ImageView mLeftVipBlank1;
		ImageView mLeftVipBlank2;
		ImageView mLeftVipBlankVip;

		TextView mLeftVipCity1;
		TextView mLeftVipCity2;
		TextView mLeftVipCityVip;

		// right region
		LinearLayout mRightVipLayout;

		LinearLayout mRightVipLayoutImageBoxVip;
		LinearLayout mRightVipLayoutImageBox1;
		LinearLayout mRightVipLayoutImageBox2;
		public LinearLayout mRightVipLayoutImageBoxNormal;

		/**
		 * Click handlers are attached to these images, not to the boxes around them.
		 */
		ImageView mRightVipImageVip;
		ImageView mRightVipImage1;
		ImageView mRightVipImage2;
		ImageView mRightVipBlank1;
		ImageView mRightVipBlank2;
		ImageView mRightVipBlankVip;

		TextView mRightVipCity1;
		TextView mRightVipCity2;
		TextView mRightVipCityVip;
	}
}
