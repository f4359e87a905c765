package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalbevo.logictreeit.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 31: the Surveys tool lists the profile's surveys and walks one's questions to send the answers. */
public class SurveyTest extends HomeTileTestSupport {

    @Test
    public void answeringASurveyWalksItsQuestionsSendsTheAnswersAndShowsItCompleted() throws Exception {
        startHome();
        tapTile("Surveys");
        assertTrue(awaitText("Community satisfaction", 10));
        tapRow(screen(), "Community satisfaction");
        assertTrue(awaitText("How safe do you feel in your neighbourhood?", 10));

        tap("Safe");
        tap("Continue");
        assertTrue(awaitText("Which services have you used?", 10));
        tap("Police");
        tap("Fire and Rescue");
        tap("Continue");
        assertTrue(awaitText("Any other comments?", 10));
        ((EditText) home.findViewById(R.id.ans_edit)).setText("More patrols at night");
        tap("Finish");

        assertTrue(runUntil(() -> message().equals("Thank you for taking the survey."), 10));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(awaitText("Completed on " + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()), 10));
        assertFalse(HomeActivity.isINSurveyQuesFrg);

        assertTrue(answer("9101"), answer("9101").contains("AnswerTexts=\"Safe\" OptionIDs=\"9202\""));
        assertTrue(answer("9102"), answer("9102").contains("AnswerTexts=\"Police#yen;Fire and Rescue\" OptionIDs=\"9204#yen;9205\""));
        assertTrue(answer("9103"), answer("9103").contains("AnswerTexts=\"More patrols at night\""));
        assertTrue(answer("9103"), answer("9103").contains("IsCompleted=\"True\""));
    }

    @Test
    public void aRequiredQuestionNeedsItsAnswerAndASurveyNeedsAtLeastOne() throws Exception {
        records("surveys", SURVEY.replace("9001", "9002").replace("Community satisfaction", "Quick poll") + SURVEY);
        records("survey_questions", QUESTIONS + "<Question SurveyID=\"9002\" QID=\"9301\" QName=\"Anything to add?\" QType=\"3\""
                + " IsRequired=\"False\" RequiredMessage=\"\" AnswersCheckType=\"1\" AnswersCheckCount=\"0\"/>");
        startHome();
        tapTile("Surveys");
        assertTrue(awaitText("Community satisfaction", 10));

        tapRow(screen(), "Community satisfaction");
        assertTrue(awaitText("How safe do you feel in your neighbourhood?", 10));
        tap("Continue");
        assertEquals("Please choose an answer.", message());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        run(1);
        assertNotNull(viewWithText(screen(), "How safe do you feel in your neighbourhood?"));
        tap("Quit");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        run(2);
        assertFalse(HomeActivity.isINSurveyQuesFrg);

        tapRow(screen(), "Quick poll");
        assertTrue(awaitText("Anything to add?", 10));
        tap("Finish");
        assertEquals("Answer at least one question.", message());
        assertEquals("", records("survey_answers"));
    }

    private static final String SURVEY = "<SurveyDetails SurveyID=\"9001\" SurveyName=\"Community satisfaction\""
            + " Description=\"Tell us how we are doing.\" SurveyType=\"1\" ThanksMessage=\"Thank you for taking the survey.\""
            + " ExDate=\"12/31/2026\" ProfileID=\"1001\" ItemOrderNumber=\"1\" ModifyDate=\"2026-11-10 09:00:00\"/>";

    private static final String QUESTIONS = "<Question SurveyID=\"9001\" QID=\"9101\" QName=\"How safe do you feel in your neighbourhood?\""
            + " QType=\"2\" IsRequired=\"True\" RequiredMessage=\"Please choose an answer.\" AnswersCheckType=\"3\" AnswersCheckCount=\"1\"/>"
            + "<Question SurveyID=\"9001\" QID=\"9102\" QName=\"Which services have you used?\" QType=\"1\" IsRequired=\"False\""
            + " RequiredMessage=\"\" AnswersCheckType=\"1\" AnswersCheckCount=\"1\"/>"
            + "<Question SurveyID=\"9001\" QID=\"9103\" QName=\"Any other comments?\" QType=\"3\" IsRequired=\"False\""
            + " RequiredMessage=\"\" AnswersCheckType=\"1\" AnswersCheckCount=\"0\"/>";

    /** The answer the service stored for a question, "" when none. */
    private String answer(String qid) {
        return record("survey_answers", "Answer", "QID=\"" + qid + "\"");
    }
}
