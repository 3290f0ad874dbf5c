/*
 * Shows a list of help questions and opens the answer screen for the one tapped. The constructor
 * fixes the question resource ids in display order, and initAction resolves them to strings and
 * binds them to FAQAdapter. A tap passes the list position and the question text to
 * SetShowFAQContentActivity, at most one opening per second.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltanix.ui.adapter.FAQAdapter;

import io.zendavel.joylite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题
 */
public class SetHelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageView backButton;
	private ListView faqList;
	private FAQAdapter faqAdapter;
	private List<String> questions;
	/**
	 * Display order of the questions. Position 4 holds help_question8, so the list index sent as
	 * QuestionID does not follow the number in the resource name.
	 */
	private int[] questionIds;
	private long lastClickTime;

	public SetHelpActivity() {
		questions = new ArrayList();
		int[] iArr = new int[7];
		iArr[0] = R.string.help_question1;
		iArr[1] = R.string.help_question2;
		iArr[2] = R.string.help_question3;
		iArr[3] = R.string.help_question4;
		iArr[4] = R.string.help_question8;
		iArr[5] = R.string.help_question6;
		iArr[6] = R.string.help_question7;
		questionIds = iArr;
		lastClickTime = 0;
	}

	public int bindLayout() {
		return R.layout.activity_set_help;
	}

	public void getParams(Bundle bundle) {

	}

	/**
	 * Blank strings are skipped, and each skipped entry shifts later positions down by one;
	 * openQuestion indexes this filtered list, not questionIds.
	 */
	private void loadQuestions() {
		for (int i = 0; i < questionIds.length; i++) {
			String questionStr = getString(questionIds[i]);
			if (!((questionStr == null) || questionStr.equals(""))) {
				questions.add(questionStr);
			}
		}
	}

	private void openQuestion(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt("QuestionID", index);
		bundle.putString("Question", questions.get(index));
		startActivity(SetShowFAQContentActivity.class, bundle);
	}

	public void findViewById() {
		backButton = (ImageView) findViewById(R.id.img_title_back);
		faqList = (ListView) findViewById(R.id.lv_faq);
		backButton.setOnClickListener(this);
		faqList.setOnItemClickListener(this);
	}

	public void initAction() {
		loadQuestions();
		faqAdapter = new FAQAdapter(this, R.layout.adapter_faq_list, questions);
		faqList.setAdapter(faqAdapter);
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.i("XM SetHelpActivity", "onDestroy()");
	}

	/**
	 * Uses elapsedRealtime, which ignores wall-clock changes, and drops taps that come within 1000
	 * ms of the last accepted one. For example, taps at 5000 and 5600 ms open only the first.
	 */
	public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
		long currentTime = SystemClock.elapsedRealtime();
		if ((currentTime - lastClickTime) >= 1000) {
			lastClickTime = currentTime;
			openQuestion(index);
		}
	}

	public void onSingleClick(View view) {
		if (view.getId() == R.id.img_title_back) {
			onBackPressed();
		}
	}
}
