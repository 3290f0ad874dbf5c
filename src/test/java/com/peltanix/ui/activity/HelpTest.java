/*
 * Opens Help from the settings tab and taps each of its seven questions in turn, checking that
 * SetShowFAQContentActivity shows that question and its matching answer. The answer is found
 * through resource names: idOfQuestion finds the help_questionN string whose text equals the row,
 * and the same N picks help_answerN.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

/** Help lists the questions and each opens its own answer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void eachQuestionOpensItsAnswer() {
        SetHelpActivity help = clickAndOpen(settingsTab(), R.id.ly_help, SetHelpActivity.class);
        ListView questions = help.findViewById(R.id.lv_faq);
        assertEquals(7, questions.getAdapter().getCount());

        for (int i = 0; i < questions.getAdapter().getCount(); i++) {
            // Spaces each tap 2 s after the one before it.
            idleFor(2000);
            questions.performItemClick(null, i, i);
            SetShowFAQContentActivity faq = open(SetShowFAQContentActivity.class);

            String question = (String) questions.getAdapter().getItem(i);
            // A row matching help_question3 gives the number "3", and so help_answer3.
            String number = help.getResources().getResourceEntryName(idOfQuestion(help, question))
                    .replace("help_question", "");
            int answer = help.getResources().getIdentifier("help_answer" + number, "string", help.getPackageName());
            assertEquals(question, ((TextView) faq.findViewById(R.id.txt_question_name)).getText().toString());
            assertEquals(help.getString(answer),
                    ((TextView) faq.findViewById(R.id.txt_question_content)).getText().toString());
        }
    }

    private static int idOfQuestion(SetHelpActivity help, String text) {
        // Tries help_question1 to help_question8; getIdentifier gives 0 for a missing name, which
        // is skipped, and no match fails the test.
        for (int n = 1; n <= 8; n++) {
            int id = help.getResources().getIdentifier("help_question" + n, "string", help.getPackageName());
            if (id != 0 && help.getString(id).equals(text)) {
                return id;
            }
        }
        throw new AssertionError("no question " + text);
    }
}
