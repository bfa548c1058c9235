/*
 * Shows the result of one course's final exam. A static launcher passes an exam id and a course
 * name as intent extras. onCreate shows a loading dialog and requests the final-exam data with
 * that id, passing the activity as the callback. taskFinished closes the dialog, toasts any error,
 * and hands the response's "items" object to updateData. updateData fills the pass status, credit,
 * score and grade point, then the bj-prefixed statistics into the class block and the zy-prefixed
 * ones into the profession block.
 */
package com.zc.hsxy.score_query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 总评成绩详情
 */
public class FinalScoreDetailActivity extends BaseActivity {


    /**
     * "finalEId" is used both as the intent extra key and as the request parameter name, so
     * renaming it changes both at once.
     */
    private static String scoreId = "finalEId";
    /**
     * Intent extra key for the course name shown before the data arrives.
     */
    private static String courseName = "courseName";

    /**
     * 跳转到总评成绩详情页面
     *
     * @param activity
     * @param examId      考试ID
     * @param mCourseName 课程名称
     */
    public static void startTartgetActivity(Activity activity, Long examId, String mCourseName) {
        // A boxed Long goes into the extras as a Serializable. getLongExtra still reads it back as
        // a long, and a null examId makes onCreate fall back to 0.
        Intent intent = new Intent(activity, FinalScoreDetailActivity.class);
        intent.putExtra(scoreId, examId);
        intent.putExtra(courseName, mCourseName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_score_detail);
        initData();
        // The dialog is removed in taskFinished on the null, Error and Exception exits and in the
        // final-exam case. A result for any other task type leaves it showing.
        showDialogCustom(1001);
        HashMap<String, Object> paramMap = new HashMap<>();
        // The id is read with a default of 0 when the extra is absent.
        paramMap.put(scoreId, getIntent().getLongExtra(scoreId, 0l));
        // The result comes back asynchronously through taskFinished, not as a return value.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AchievementGetFinalExam, paramMap, this);
    }

    /**
     * 初始化各view
     */
    private void initData() {
        // Fills the header from the intent before the request returns; updateData later overwrites
        // tv_course_name with finalExamName. The profession block reuses the score-module layout,
        // so its title is set here to tell it apart from the class block.
        setTitleText("课程成绩");
        ((TextView) findViewById(R.id.tv_course_name)).setText(getIntent().getStringExtra(courseName));
        ((TextView) ((LinearLayout) findViewById(R.id.ll_profession_score_detail)).findViewById(R.id.tv_score_module_name)).setText("专业成绩查询");
    }

    /**
     * 更新view
     *
     * @param jsonObject 成绩数据
     */
    public void updateData(JSONObject jsonObject) {
        ((TextView) findViewById(R.id.tv_course_name)).setText(jsonObject.optString("finalExamName"));
        //是否通过，0为否
        if (jsonObject.optInt("isPass") == 0) {
            ((ImageView) findViewById(R.id.iv_pass)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_cha));
            ((TextView) findViewById(R.id.tv_pass)).setText("很遗憾，没通过");
        } else {
            ((ImageView) findViewById(R.id.iv_pass)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pass));
            ((TextView) findViewById(R.id.tv_pass)).setText(R.string.score_pass);
        }
        ((TextView) findViewById(R.id.tv_credit)).setText(String.valueOf(jsonObject.optDouble("credit")));
        ((TextView) findViewById(R.id.tv_score)).setText(String.valueOf(jsonObject.optInt("totalScore")));
        ((TextView) findViewById(R.id.tv_performance_points)).setText(String.valueOf(jsonObject.optDouble("gradePoint")));
        // Both detail blocks contain the same child ids, so every lookup is scoped to its
        // container; a plain findViewById on the activity would return only the first match.
        LinearLayout llClassDetail = (LinearLayout) findViewById(R.id.ll_class_score_detail);
        // Each statistic is built as HTML, with the label followed by the value wrapped in a gray
        // font tag, then rendered with Html.fromHtml. Missing integer fields come out as 0 through
        // optInt.
        StringBuffer sbf = new StringBuffer();
        sbf.append("考试人数：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("bjPeopleNumber"))).append("</font>");
        ((TextView) llClassDetail.findViewById(R.id.tv_exam_num)).setText(Html.fromHtml(sbf.toString()));
        // "#.#" keeps at most one decimal and drops a trailing zero: 12.34 shows as "12.3" and
        // 20.0 as "20".
        DecimalFormat df = new DecimalFormat("#.#");   //设置保留位数
        // A fresh buffer for each statistic keeps earlier text out of the next label.
        sbf = new StringBuffer();
        // The rate is printed with "%" appended to the value as it is, so the server value is
        // taken to be a percentage already: 12.5 becomes "12.5%".
        sbf.append("挂科率：").append("<font color='#666666'>").append(df.format(jsonObject.optDouble("bjFailRate")) + "%").append("</font>");
        ((TextView) llClassDetail.findViewById(R.id.tv_exam_hanging_rate)).setText(Html.fromHtml(sbf.toString()));
        sbf = new StringBuffer();
        sbf.append("最高分：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("bjHighestScore"))).append("</font>");
        ((TextView) llClassDetail.findViewById(R.id.tv_exam_max_score)).setText(Html.fromHtml(sbf.toString()));
        sbf = new StringBuffer();
        sbf.append("最低分：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("bjMinimumScore"))).append("</font>");
        ((TextView) llClassDetail.findViewById(R.id.tv_exam_min_score)).setText(Html.fromHtml(sbf.toString()));
        sbf = new StringBuffer();
        sbf.append("平均分：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("bjAverage"))).append("</font>");
        ((TextView) llClassDetail.findViewById(R.id.tv_exam_avg_score)).setText(Html.fromHtml(sbf.toString()));
        sbf = new StringBuffer();
        sbf.append("班级排名：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("bjRanking"))).append("</font>");
        ((TextView) llClassDetail.findViewById(R.id.tv_exam_score_rank)).setText(Html.fromHtml(sbf.toString()));
        // Same six statistics as the class block, read from the zy-prefixed fields.
        LinearLayout llProfessionDetail = (LinearLayout) findViewById(R.id.ll_profession_score_detail);
        sbf = new StringBuffer();
        sbf.append("考试人数：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("zyPeopleNumber"))).append("</font>");
        ((TextView) llProfessionDetail.findViewById(R.id.tv_exam_num)).setText(Html.fromHtml(sbf.toString()));
        sbf = new StringBuffer();
        sbf.append("挂科率：").append("<font color='#666666'>").append(df.format(jsonObject.optDouble("zyFailRate")) + "%").append("</font>");
        ((TextView) llProfessionDetail.findViewById(R.id.tv_exam_hanging_rate)).setText(Html.fromHtml(sbf.toString()));
        sbf = new StringBuffer();
        sbf.append("最高分：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("zyHighestScore"))).append("</font>");
        ((TextView) llProfessionDetail.findViewById(R.id.tv_exam_max_score)).setText(Html.fromHtml(sbf.toString()));
        sbf = new StringBuffer();
        sbf.append("最低分：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("zyMinimumScore"))).append("</font>");
        ((TextView) llProfessionDetail.findViewById(R.id.tv_exam_min_score)).setText(Html.fromHtml(sbf.toString()));
        sbf = new StringBuffer();
        sbf.append("平均分：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("zyAverage"))).append("</font>");
        ((TextView) llProfessionDetail.findViewById(R.id.tv_exam_avg_score)).setText(Html.fromHtml(sbf.toString()));
        sbf = new StringBuffer();
        sbf.append("专业排名：").append("<font color='#666666'>").append(String.valueOf(jsonObject.optInt("zyRanking"))).append("</font>");
        ((TextView) llProfessionDetail.findViewById(R.id.tv_exam_score_rank)).setText(Html.fromHtml(sbf.toString()));

    }


    @Override
    public void taskFinished(TaskType taskType, Object data, boolean isNetWorkData) {
        super.taskFinished(taskType, data, isNetWorkData);
        // A null result only closes the dialog, with no message.
        if (null == data) {
            removeDialogCustom();
            return;
        }
        // Error is not a subclass of Exception, so the two are checked separately. Both toast
        // their message.
        if (data instanceof Error) {
            removeDialogCustom();
            Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (data instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(this, ((Exception) data).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_AchievementGetFinalExam:
                removeDialogCustom();
                if (data instanceof JSONObject) {
                    JSONObject jsonTemp = (JSONObject) data;
                    // The displayed fields live under "items"; a response without it closes the
                    // dialog and leaves the initial text in place.
                    if (jsonTemp.has("items")) {
                        updateData(jsonTemp.optJSONObject("items"));
                    }
                }
                break;

            default:
                break;
        }

    }

}
