package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

/** J48: help lists the questions and each opens its own answer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void eachQuestionOpensItsAnswer() {
        SetHelpActivity help = AppSettingsTest.clickAndOpen(AppSettingsTest.openSettingsTab(), R.id.ly_help,
                SetHelpActivity.class);
        ListView questions = help.findViewById(R.id.lv_faq);
        assertEquals(7, questions.getAdapter().getCount());

        for (int i = 0; i < questions.getAdapter().getCount(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            questions.performItemClick(null, i, i);
            Intent intent = shadowOf(help).getNextStartedActivity();
            SetShowFAQContentActivity faq = Robolectric.buildActivity(SetShowFAQContentActivity.class, intent)
                    .setup().get();

            String question = (String) questions.getAdapter().getItem(i);
            String number = help.getResources().getResourceEntryName(idOfQuestion(help, question))
                    .replace("help_question", "");
            int answer = help.getResources().getIdentifier("help_answer" + number, "string", help.getPackageName());
            assertEquals(question, ((TextView) faq.findViewById(R.id.txt_question_name)).getText().toString());
            assertEquals(help.getString(answer),
                    ((TextView) faq.findViewById(R.id.txt_question_content)).getText().toString());
        }
    }

    private static int idOfQuestion(SetHelpActivity help, String text) {
        for (int n = 1; n <= 8; n++) {
            int id = help.getResources().getIdentifier("help_question" + n, "string", help.getPackageName());
            if (id != 0 && help.getString(id).equals(text)) {
                return id;
            }
        }
        throw new AssertionError("no question " + text);
    }
}
