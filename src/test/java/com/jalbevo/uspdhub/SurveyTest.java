/*
 * Runs the Surveys tool inside HomeActivity using HomeTestSupport helpers, tapping views by their
 * text and polling with awaitText. The first test answers a single-choice, a multi-choice and a
 * text question in turn, then checks the thank-you dialog, the completed line and the stored
 * answer records. The second test replaces the served records with SURVEY, QUESTIONS and a second
 * survey built from them. It checks that a required question blocks Continue, that Quit leaves the
 * questions, and that a survey cannot be finished with nothing answered.
 */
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

/** The Surveys tool lists the profile's surveys and walks one's questions to send the answers. */
public class SurveyTest extends HomeTestSupport {

    @Test
    public void answeringASurveyWalksItsQuestionsSendsTheAnswersAndShowsItCompleted() throws Exception {
        firstRun();
        tapTile(home, "Surveys");
        assertTrue(awaitText("Community satisfaction", 10));
        tapRow(screen(), "Community satisfaction");
        assertTrue(awaitText("How safe do you feel in your neighbourhood?", 10));

        // The first question is answered by picking one option, then moving on with Continue.
        tap(home, "Safe");
        tap(home, "Continue");
        assertTrue(awaitText("Which services have you used?", 10));
        // Two options are picked for the second question; both are later stored, joined by the
        // same separator.
        tap(home, "Police");
        tap(home, "Fire and Rescue");
        tap(home, "Continue");
        assertTrue(awaitText("Any other comments?", 10));
        ((EditText) home.findViewById(R.id.ans_edit)).setText("More patrols at night, it's dark");
        tap(home, "Finish");

        // The dialog text is the survey's ThanksMessage; the wait covers sending the answers
        // before it appears.
        assertTrue(runUntil(() -> "Thank you for taking the survey.".equals(alertMessage()), 10));
        press(DialogInterface.BUTTON_POSITIVE);
        // The completed line carries today's date in US MM/dd/yyyy form, so the expected text is
        // computed when the test runs.
        assertTrue(awaitText("Completed on " + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()), 10));
        assertFalse(HomeActivity.isINSurveyQuesFrg);

        // All answer records serve as the failure message. Each stored record is matched by its
        // QID and the attributes the screen sent, here the chosen text and its option id.
        assertNotNull(records("survey_answers"), storedRecord("survey_answers", "QID", "9101", "AnswerTexts", "Safe", "OptionIDs", "9202"));
        // A multi-choice answer joins its texts and its option ids with "#yen;", in the order they
        // were chosen.
        assertNotNull(storedRecord("survey_answers", "QID", "9102", "AnswerTexts", "Police#yen;Fire and Rescue", "OptionIDs", "9204#yen;9205"));
        // The answer is sent with its apostrophe as &apos;, escaped once more as the other texts are.
        assertNotNull(storedRecord("survey_answers", "QID", "9103", "AnswerTexts", "More patrols at night, it&amp;apos;s dark", "IsCompleted", "True"));
    }

    @Test
    public void aRequiredQuestionNeedsItsAnswerAndASurveyNeedsAtLeastOne() throws Exception {
        // The second survey is a copy of SURVEY with a new id and name, placed before the original
        // in the served records.
        records("surveys", SURVEY.replace("9001", "9002").replace("Community satisfaction", "Quick poll") + SURVEY);
        // Question 9301 belongs to the copied survey and is not required, so it alone makes up
        // that survey.
        records("survey_questions", QUESTIONS + "<Question SurveyID=\"9002\" QID=\"9301\" QName=\"Anything to add?\" QType=\"3\""
                + " IsRequired=\"False\" RequiredMessage=\"\" AnswersCheckType=\"1\" AnswersCheckCount=\"0\"/>");
        firstRun();
        tapTile(home, "Surveys");
        assertTrue(awaitText("Community satisfaction", 10));

        tapRow(screen(), "Community satisfaction");
        assertTrue(awaitText("How safe do you feel in your neighbourhood?", 10));
        // Continue with nothing chosen on a required question shows that question's
        // RequiredMessage.
        tap(home, "Continue");
        assertEquals("Please choose an answer.", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // After the dialog closes the same question is still shown, so the refusal kept the user
        // in place.
        run(1);
        assertNotNull(viewWithText(screen(), "How safe do you feel in your neighbourhood?"));
        // Quit asks for confirmation; once confirmed, the question screen is left and the flag is
        // cleared.
        tap(home, "Quit");
        press(DialogInterface.BUTTON_POSITIVE);
        run(2);
        assertFalse(HomeActivity.isINSurveyQuesFrg);

        tapRow(screen(), "Quick poll");
        assertTrue(awaitText("Anything to add?", 10));
        // Even when no question is required, Finish refuses a survey with no answers, and nothing
        // is sent.
        tap(home, "Finish");
        assertEquals("Answer at least one question.", alertMessage());
        assertEquals("", records("survey_answers"));
    }

    private static final String SURVEY = "<SurveyDetails SurveyID=\"9001\" SurveyName=\"Community satisfaction\""
            + " Description=\"Tell us how we are doing.\" SurveyType=\"1\" ThanksMessage=\"Thank you for taking the survey.\""
            + " ExDate=\"12/31/2026\" ProfileID=\"1001\" ItemOrderNumber=\"1\" ModifyDate=\"2026-11-10 09:00:00\"/>";

    /**
     * Three questions for survey 9001: a required single choice, an optional multi-choice and an
     * optional free-text question.
     */
    private static final String QUESTIONS = "<Question SurveyID=\"9001\" QID=\"9101\" QName=\"How safe do you feel in your neighbourhood?\""
            + " QType=\"2\" IsRequired=\"True\" RequiredMessage=\"Please choose an answer.\" AnswersCheckType=\"3\" AnswersCheckCount=\"1\"/>"
            + "<Question SurveyID=\"9001\" QID=\"9102\" QName=\"Which services have you used?\" QType=\"1\" IsRequired=\"False\""
            + " RequiredMessage=\"\" AnswersCheckType=\"1\" AnswersCheckCount=\"1\"/>"
            + "<Question SurveyID=\"9001\" QID=\"9103\" QName=\"Any other comments?\" QType=\"3\" IsRequired=\"False\""
            + " RequiredMessage=\"\" AnswersCheckType=\"1\" AnswersCheckCount=\"0\"/>";
}
