/*
 * Shows a student's rating of a repair order as a row of star icons, followed by the written
 * evaluation text. The constructor inflates the layout once. setView can be called again for
 * another order, because it clears the star row before adding one ImageView per score point.
 */
package com.zc.hsxy.repair_moudel.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.repair_moudel.model.GetRepairOrderResultBean;

/**
 * 学生的评价：几颗星和评价内容
 */
public class RepairEvaluateItemView extends LinearLayout {

	public RepairEvaluateItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_repair_evaluate, this);
	}

	public void setView(GetRepairOrderResultBean.RepairOrderBean bean) {
		LinearLayout llScore = (LinearLayout) findViewById(R.id.ll_evaluate_score);
		// Clearing first stops stars from piling up when the same view is bound to another order.
		llScore.removeAllViews();
		String evaluate = bean.getEvaluate();
		// An empty value or the literal text "null" means no rating, which gives score 0 and no
		// stars. Any other non-numeric text makes parseInt throw NumberFormatException. For
		// example, "3" adds three stars.
		int score = TextUtils.isEmpty(evaluate) || evaluate.equals("null") ? 0 : Integer.parseInt(evaluate);
		for (int i = 0; i < score; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.ic_start);
			iv.setPadding(0, 0, 10, 0);
			llScore.addView(iv);
		}
		((TextView) findViewById(R.id.tv_repair_evaluate)).setText(getContext().getString(R.string.repair_evaluate_format,
				Utils.noNullString(bean.getEvaluateContext())));
	}
}
