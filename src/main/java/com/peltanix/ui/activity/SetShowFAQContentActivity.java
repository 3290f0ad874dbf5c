/*
 * Shows one FAQ entry: the question text comes from the "Question" extra and the answer is a
 * string resource picked from answerIds by the "QuestionID" extra.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.zendavel.joylite.R;

/**
 * 常见问题内容页
 */
public class SetShowFAQContentActivity extends BaseActivity {

    private ImageView backButton;
    private TextView questionNameView;
    private TextView questionContentView;
    private String question;
    private int questionId;
    /**
     * Indexed by QuestionID, so valid IDs are 0 to 6; position 4 holds help_answer8, so the
     * resource number is not always the index plus one.
     */
    private int[] answerIds = {
            R.string.help_answer1,
            R.string.help_answer2,
            R.string.help_answer3,
            R.string.help_answer4,
            R.string.help_answer8,
            R.string.help_answer6,
            R.string.help_answer7};

    @Override
    public void findViewById() {
        backButton = (ImageView) findViewById(R.id.img_title_back);
        questionNameView = (TextView) findViewById(R.id.txt_question_name);
        questionContentView = (TextView) findViewById(R.id.txt_question_content);
        backButton.setOnClickListener(this);
    }


    @Override
    public void getParams(Bundle paramsBundle) {
    }

    @Override
    public void initAction() {
        // Extras are read straight from the Intent here, and getParams is left empty; an ID
        // outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        Bundle bundle = this.getIntent().getExtras();
        question = bundle.getString("Question");
        questionId = bundle.getInt("QuestionID");
        questionNameView.setText(question);
        questionContentView.setText(answerIds[questionId]);
    }


    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_show_faq_content;
    }
}
