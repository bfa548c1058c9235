/*
 * Fills a shared layout with an order's title, status text, address, create time, optional
 * appointment line, reporter row, description and up to three images. isStudent must be called
 * before setView to hide the reporter row. getStatusText and showImgs are static, so other views
 * can reuse them.
 */
package com.zc.hsxy.repair_moudel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.priledor.photoview.PhotoViewer;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 报修单的公共信息：标题、状态、地址、时间、报修人、描述和报修图片；学生看自己的单时不显示报修人
 */
public class CommonRepairOrderView extends LinearLayout {
	/**
	 * Defaults to false, so the reporter row shows unless isStudent(true) is called first.
	 */
	private boolean mIsStudent;

	public CommonRepairOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_common_repair_order, this);
	}

	public void isStudent(boolean isStudent) {
		mIsStudent = isStudent;
	}

	/**
	 * 状态文字：0~7 按下标，8、9 依次取后两项（与列表一致）
	 */
	public static String getStatusText(Context context, String repairStatus) {
		String[] texts = context.getResources().getStringArray(R.array.repair_order_status);
		// repairStatus must be a decimal integer string; null or other text makes parseInt throw
		// NumberFormatException.
		int status = Integer.parseInt(repairStatus);
		// Status 0–7 uses that index. Status 8 reads texts[7] and status 9 reads texts[8].
		return texts[status > 7 ? status - 1 : status];
	}

	public void setView(GetRepairOrderResultBean.RepairOrderBean bean) {
		Context context = getContext();
		((TextView) findViewById(R.id.tvTitle)).setText(Utils.noNullString(bean.getFaultTitle()));
		((TextView) findViewById(R.id.tvStatus)).setText(getStatusText(context, bean.getRepairStatus()));
		((TextView) findViewById(R.id.tvAddress)).setText(context.getString(R.string.groupbuy_address, Utils.noNullString(bean.getRoom())));
		((TextView) findViewById(R.id.tvTime)).setText(context.getString(R.string.repair_create_time, Utils.noNullString(bean.getCreate_date())));
		TextView tvAppointment = (TextView) findViewById(R.id.tvAppointmentTime);
		// Only timeInterval decides whether the line shows. handlerTime may be empty and the line
		// still appears.
		tvAppointment.setVisibility(TextUtils.isEmpty(bean.getTimeInterval()) ? GONE : VISIBLE);
		tvAppointment.setText(context.getString(R.string.appointment_time2, Utils.noNullString(bean.getHandlerTime()) + " " + bean.getTimeInterval()));
		findViewById(R.id.ll_reporter).setVisibility(mIsStudent ? GONE : VISIBLE);
		((TextView) findViewById(R.id.tv_name)).setText(context.getString(R.string.repair_reporter, Utils.noNullString(bean.getXm())));
		((TextView) findViewById(R.id.tv_phone)).setText(context.getString(R.string.repair_phone, Utils.noNullString(bean.getPhone())));
		((TextView) findViewById(R.id.tvContent)).setText(context.getString(R.string.repair_question, Utils.noNullString(bean.getFaultRemark())));
		showImgs(this, bean.getImgs());
	}

	/**
	 * 逗号分隔的图片地址显示在 root 的 iv_img1~iv_img3 中，点击打开大图
	 */
	static void showImgs(View root, String imgs) {
		// Null or empty text hides the whole image row and stops here.
		root.findViewById(R.id.ll_img).setVisibility(TextUtils.isEmpty(imgs) ? GONE : VISIBLE);
		if (TextUtils.isEmpty(imgs)) {
			return;
		}
		// "a,b" gives two URLs.
		final ArrayList<String> urls = new ArrayList<String>(Arrays.asList(imgs.split(",")));
		int[] ids = {R.id.iv_img1, R.id.iv_img2, R.id.iv_img3};
		for (int i = 0; i < ids.length; i++) {
			ImageView img = (ImageView) root.findViewById(ids[i]);
			// Slots beyond the URL count are hidden. With 5 URLs the first three are shown, but
			// the viewer still gets all 5.
			img.setVisibility(i < urls.size() ? VISIBLE : GONE);
			if (i < urls.size()) {
				ImageLoader.getInstance().displayImage(urls.get(i), img, ImageLoaderConfigs.displayImageOptionsRoundCenter5);
				// The slot index is copied to a final local so the lambda opens the viewer at the
				// tapped image.
				final int index = i;
				img.setOnClickListener(v -> {
					PhotoViewer pv = new PhotoViewer(v.getContext(), index);
					pv.setOnlineImgList(urls);
					pv.showPhotoViewer(v);
				});
			}
		}
	}
}
