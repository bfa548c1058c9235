/*
 * Drives the final-score detail page through a signed-in student's service item and checks what it
 * shows once loaded. The first case expects the course, pass verdict, credit and points, then
 * reads the class and major statistics blocks, which reuse the same child ids. The second case, a
 * course with no score, expects a toast, an empty verdict and no verdict icon.
 */
package com.zc.hsxy.score_query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.ServicesTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServicesFinalScoreTest extends ServicesTestBase {

	private static String text(View block, int id) {
		return ((TextView) block.findViewById(id)).getText().toString();
	}

	@Test
	public void finalScoreShowsTheCourseWithClassAndMajorFigures() throws Exception {
		loginStudent();
		// The item names the course 高数, yet the page must show 高等数学, so the heading comes from the
		// loaded detail rather than from the item.
		final FinalScoreDetailActivity score = launch(open(item("nativeCode", "finalScore", "finalEId", 1, "courseName", "高数")));
		final View page = score.getWindow().getDecorView();
		waitFor(() -> "86".equals(text(page, R.id.tv_score)));
		assertEquals("高等数学", text(page, R.id.tv_course_name));
		assertEquals("恭喜你，通过了", text(page, R.id.tv_pass));
		assertEquals("4.0", text(page, R.id.tv_credit));
		assertEquals("3.6", text(page, R.id.tv_performance_points));
		// Each block is searched on its own because both hold the same six child ids.
		View bj = score.findViewById(R.id.ll_class_score_detail), zy = score.findViewById(R.id.ll_profession_score_detail);
		int[] ids = {R.id.tv_exam_num, R.id.tv_exam_hanging_rate, R.id.tv_exam_max_score, R.id.tv_exam_min_score,
				R.id.tv_exam_avg_score, R.id.tv_exam_score_rank};
		String[] bjTexts = {"考试人数：4", "挂科率：25%", "最高分：91", "最低分：55", "平均分：76", "班级排名：2"};
		String[] zyTexts = {"考试人数：6", "挂科率：33.3%", "最高分：91", "最低分：48", "平均分：69", "专业排名：2"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(bjTexts[i], text(bj, ids[i]));
			assertEquals(zyTexts[i], text(zy, ids[i]));
		}
	}

	@Test
	public void aCourseWithoutAScoreShowsNoVerdict() throws Exception {
		loginStudent();
		FinalScoreDetailActivity score = launch(open(item("nativeCode", "finalScore", "finalEId", 2, "courseName", "大学英语")));
		waitFor(() -> ShadowToast.showedToast("暂无该课程成绩"));
		assertEquals("", text(score.getWindow().getDecorView(), R.id.tv_pass));
		assertNull(((ImageView) score.findViewById(R.id.iv_pass)).getDrawable());
	}
}
