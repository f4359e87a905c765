/*
 * Shows one survey question at a time, loaded from a SOAP service, and posts each answer back
 * before moving to the next question. onCreate requests the question list, and callbackGetSurvey
 * stores it in mainQuesList; prepareQuestionView then builds the question at index mCount through
 * goQuestion and one of the three create methods. The Continue button runs checkValidation, whose
 * send methods read the answer from fields that the option listeners fill, and sendAnsers either
 * posts it through callInsertServiceCall or advances without a request. callbackInseartAns then
 * moves mCount forward or shows the thanks dialog on the last question. Back fetches the whole
 * list again and steps mCount back in callbackSurveyBack, and pendingAnsCount drives the progress
 * percentage.
 */
package com.jalbevo.uspdhub.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.HomeActivity;
import com.jalbevo.uspdhub.models.Options;
import com.jalbevo.uspdhub.models.Question;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.ui.Gradient;
import com.jalbevo.uspdhub.ui.Selector;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * This Fragment is used to load question and answers options for selected the
 * surveys.
 * <p/>
 */
public class surveyQuestionFragment extends DeatailsBaseFragment implements
        CompoundButton.OnCheckedChangeListener {
    private final String TAG = surveyQuestionFragment.class.getSimpleName();

    /**
     * Question type codes, compared case-insensitively with getQuestionType in goQuestion and
     * checkValidation: "1" builds check boxes, "2" builds radio buttons and "3" builds a single
     * free-text box.
     */
    private final String TAG_CHECKBOXES = "1";
    private final String TAG_RADIOBUTTONS = "2";
    private final String TAG_FREETEXTBOXES = "3";
    /**
     * Compared with surveyStatus. While the status equals it, callbackGetSurvey does not count
     * preset answers, sendAnsers does not raise pendingAnsCount, and callbackInseartAns computes
     * the progress from fildeAnsewerCount instead.
     */
    private final String TAG_SURVEYSTATUS = "1";
    /**
     * textViewQuestion is created once in prepareQuestionView and added again to
     * viewFlipperQuestion for every question, after that flipper has been emptied.
     */
    private TextView textViewQuestion, textViewCommomDetailsSurveyQuestion;
    private ViewFlipper viewFlipperQuestion;
    /**
     * Points at the free-text field of the last free-text question that was built.
     * isfreeTextBoxAnsered and sendFreeTextBoxAnswers are only reached from the free-text branch
     * of checkValidation.
     */
    private EditText editText;
    private ViewFlipper viewFlipperAnswer;
    /**
     * Layout params are built on first use and then shared by every radio button, check box or
     * edit field created afterwards.
     */
    private RadioGroup.LayoutParams paramsRadioBox;
    private LinearLayout.LayoutParams paramsEdittext, paramsCheckbok;
    /**
     * Replaced as a whole by each successful fetch, whether it is the first load or a back step.
     */
    private List<Question> mainQuesList;
    private LayoutInflater inflater;
    /**
     * Zero-based index of the question on screen. It is raised after a successful insert or after
     * an empty, unanswered step, and lowered in callbackSurveyBack.
     */
    private int mCount = 0;
    /**
     * Option id of the check box or radio button the user last changed. It is the second part of
     * that button's "questionId,optionId" tag.
     */
    private String optId = "";
    /**
     * Text of the selected radio option. isRadioButtonAnswered treats an empty value as no
     * selection.
     */
    private String strRadioAns = "";
    /**
     * Check box texts joined in sendCheckBoxAnswers and cleared again once they are sent.
     */
    private String checkAns = "";
    /**
     * Compared with Question.getIsRequired in performCountinueBtnListener to decide whether an
     * empty answer is rejected.
     */
    private final String TAG_TRUE = "True";
    private final String TAG_FALSE = "False";
    /**
     * Option id of a radio answer preset from the saved answer. The group listener clears it on
     * any change, so a user's click makes optId win in sendRadioButtonAnswers.
     */
    private String radioOptId = "";
    /**
     * Set in goQuestion when mCount reaches the last index and cleared by backBtnOperation. It
     * decides whether sendAnsers sends "True" as completion and whether a successful insert shows
     * the thanks dialog.
     */
    private boolean isLastquestion;
    /**
     * True when the question on screen came with a saved answer; prepareQuestionView resets it
     * before building. While it is set, sendAnsers posts even an empty answer, so that clearing
     * replaces what was saved.
     */
    private boolean isAnsweredQues;
    private boolean isSelectedAtleastOneAnswers;
    /**
     * Count of questions taken as answered, shown as the progress percentage. The back callback
     * rebuilds it from zero, the first load adds to it, and sendAnsers moves it by one per step.
     */
    private int pendingAnsCount;
    /**
     * Count of inserts that returned SUCCESS. It is used for the percentage when the
     * pendingAnsCount branch in callbackInseartAns does not apply.
     */
    private int fildeAnsewerCount;
    /**
     * Filled from the fragment arguments in onCreate. callbackSurveyBack may set surveyStatus to
     * "2" when the question it shows has a saved answer.
     */
    private String survayID, surveyName, qusId, surveyStatus, thanksMessage,
            alertTabName;

    /**
     * Action of the broadcast that notifyDataChanged sends when the survey is left through a
     * dialog.
     */
    public static final String ACTION_SURVEYBACK_INTENT = "custom.intent.action.surveyback";
    public static final String KEY_ID = "ID";
    public static final String KEY_ORDERNO = "OrderNo";
    public static final String KEY_OPTIONNAME = "OptionName";

    /**
     * Continue, back and quit buttons, found by id in findViews. Their backgrounds come from the
     * selector loaders at the end of the class.
     */
    private Button btnCenter, btnLeft, btnRight;

    // Calculaate progress parsentage on survey questions
    private ProgressBar progressBarPercentage;
    /**
     * Shows the same percentage as the bar. sendAnsers reads its text back, without the "%", to
     * see whether nothing has been answered yet.
     */
    private TextView textViewPercentage;

    /**
     * Normal and selected images for each selector, filled by the image load callbacks. A selector
     * is built only when both members of its pair are non-null, whichever load finishes last.
     */
    private Drawable drawableCheckNormal, drawableCheckSeleted;
    private Drawable drawableRadioSelected, drawableRadiotNormal;
    private Drawable drawableMiddleNormal, drawableMiddleSelected;
    private Drawable drawableRightNormal, drawableRightSelected;
    private Drawable drawableLeftNormal, drawableLeftSelected;

    /**
     * Shared Universal Image Loader instance that loads the button background images.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Parallel lists of checked option ids and texts for the current check box question.
     * createCheckBoxsQuestions recreates them empty, and onCheckedChanged keeps them in step.
     */
    private List<String> listOptionId;
    private List<String> listCheckAns;

    /**
     * Packs the arguments under the keys that onCreate reads back. The survey keys are plain
     * strings, so a rename here must be matched there.
     */
    public static surveyQuestionFragment getInstance(String title,
                                                     String titleImgUrl, String survayID, String survayName,
                                                     String SurveyStatus, String ThanksMessage, String alertTabName) {
        surveyQuestionFragment fragment = new surveyQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BundleUtils.KEY_TOOLS_TITLE, title);
        bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, titleImgUrl);
        bundle.putString("survayID", survayID);
        bundle.putString("survayName", survayName);
        bundle.putString("SurveyStatus", SurveyStatus);
        bundle.putString("ThanksMessage", ThanksMessage);
        bundle.putString("alertTabName", alertTabName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is fetched and soapServiceManager stays unset.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            survayID = bundle.getString("survayID");
            surveyName = bundle.getString("survayName");
            surveyStatus = bundle.getString("SurveyStatus");
            thanksMessage = bundle.getString("ThanksMessage");
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            alertTabName = bundle.getString("alertTabName");

            // The same manager is reused later by backBtnOperation and callInsertServiceCall.
            soapServiceManager = SoapServiceManager.getInstance(getActivity());

            // With no network no request is made here, and onViewCreated shows the offline message
            // instead.
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                showProgressDialog("Loading...");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pSID", survayID);
                map.put("pDeviceID",
                        Preferences.getString(
                                Preferences.PrefType.DEVICE_ID, getActivity()));
                map.put("pDeviceType", getString(R.string.device_type));
                map.put("pAppID", getString(R.string.app_id));
                map.put("pUniqueID", Installation.id(getActivity()));
                // The response arrives in callbackGetSurvey, which builds the first question.
                soapServiceManager.GetQuestion_Options(map, callbackGetSurvey);
            }
        }
        // Raised for as long as this fragment exists and lowered again in onDestroy.
        HomeActivity.isINSurveyQuesFrg = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // With no container no view is made, and findViews never runs.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.layout_survey, container, false);
        findViews(rootView);

        return rootView;
    }

    /**
     * Caches the views this class updates later and applies image backgrounds to the continue and
     * quit buttons. findViewInBaseFragment runs before setDetailItemTitle and before ll_title is
     * given its listener.
     */
    private void findViews(View rootView) {

        btnCenter = (Button) rootView.findViewById(R.id.btn_countinue);
        btnLeft = (Button) rootView.findViewById(R.id.btn_surveyback);
        btnRight = (Button) rootView.findViewById(R.id.btn_quit);

        setMiddleButtonSelector(btnCenter);
        setRightButtonSelector(btnRight);

        findViewInBaseFragment(rootView);

        setDetailItemTitle(str_title, str_title_img_url, "");

        // Kept as a field so that the create methods can inflate the answer layouts without a
        // container.
        inflater = LayoutInflater.from(getActivity());
        viewFlipperQuestion = (ViewFlipper) rootView
                .findViewById(R.id.question_flipper);
        viewFlipperAnswer = (ViewFlipper) rootView
                .findViewById(R.id.answers_flipper);
        progressBarPercentage = (ProgressBar) rootView
                .findViewById(R.id.progressbar_percentage);
        textViewPercentage = (TextView) rootView
                .findViewById(R.id.txt_percentage);

        textViewCommomDetailsSurveyQuestion = (TextView) rootView
                .findViewById(R.id.textView_commom_details_survey_question);
        // The survey name is shown as HTML through Utils.getHtmlText, coloured with the stored
        // title bar colour.
        textViewCommomDetailsSurveyQuestion.setText(Utils.getHtmlText(surveyName));
        textViewCommomDetailsSurveyQuestion.setVisibility(View.VISIBLE);
        textViewCommomDetailsSurveyQuestion
                .setTextColor(Preferences.getColor(
                        Preferences.PrefType.TITLE_BAR_COLOR, getActivity()));

        // A tap on the title clicks the quit button, so it shows the same stop confirmation.
        ll_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Button) getActivity().findViewById(R.id.btn_quit))
                        .performClick();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The three buttons are found through the activity and given their actions here, after the
        // view exists.
        super.onViewCreated(view, savedInstanceState);
        ((Button) getActivity().findViewById(R.id.btn_countinue))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The soft keyboard is hidden with the clicked button's window token
                        // before the answer is handled.
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        performCountinueBtnListener();
                    }
                });
        ((Button) getActivity().findViewById(R.id.btn_surveyback))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        // Back clears the pending answer state and fetches the list again, see
                        // backBtnOperation.
                        backBtnOperation();
                    }
                });

        ((Button) getActivity().findViewById(R.id.btn_quit))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Quit only asks for confirmation; leaving happens in the dialog's OK
                        // handler.
                        showAlertDialog();
                    }
                });

        // Offline at this point means onCreate made no request, so the stored offline message is
        // shown.
        if (!NetworkConnection.isNetworkAvailable(getActivity())) {
            Utils.showDialog(getActivity(), Preferences.getString(Preferences.PrefType.OnlineMessage, getActivity()));
        }
    }

    /**
     * Set in onCreate and shared by all three service requests.
     */
    SoapServiceManager soapServiceManager;
    /**
     * Handles the list fetched again by the back button. It steps mCount back by one, rebuilds
     * that question from the fresh saved answers and recounts the answered questions.
     */
    NetworkCallback<Object> callbackSurveyBack = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object object) {
            dismissProgressDialog();
            SoapObject soapObj = (SoapObject) object;
            List<Question> result = Question.collection(soapObj);
            if (result != null && result.size() > 0) {
                mainQuesList = result;
                // The index moves back only after the fresh list has arrived, so a failed fetch
                // leaves the current question in place.
                mCount--;
                // Restores the "Continue" label that goQuestion may have changed to "Finish" on
                // the last question.
                if (mCount != mainQuesList.size()) {
                    ((Button) getView().findViewById(R.id.btn_countinue))
                            .setText("Continue");
                }
                prepareQuestionView(mainQuesList);
                // Both flippers play the backward animations on the view that prepareQuestionView
                // has just built.
                previousFlip(getActivity(), viewFlipperQuestion);
                previousFlip(getActivity(), viewFlipperAnswer);

                Log.v(TAG, "isAnsweredQues" + isAnsweredQues);
                // isAnsweredQues was set by the create method when the shown question has a saved
                // answer.
                if (isAnsweredQues) { // Update survey status
                    surveyStatus = "2";
                }

                // Counted again from zero, because the fresh list holds every answer saved so far.
                // For example, 2 saved answers out of 5 questions give 40%.
                pendingAnsCount = 0;
                for (int i = 0, len = mainQuesList.size(); i < len; i++) {
                    if (!mainQuesList.get(i).getSelectedAnswer()
                            .equalsIgnoreCase("")) {
                        pendingAnsCount++;
                    }
                }

                if (mainQuesList.size() >= pendingAnsCount) {
                    calculatePercentageCount(pendingAnsCount,
                            mainQuesList.size());
                }
            } else {
                // An empty or missing list keeps the current question and only shows a toast.
                Utils.showCustomToast(getActivity(), "!Opps, please try again.");
            }

        }

        @Override
        public void onRunable(Runnable runnable) {
        }

        @Override
        public void onFailure(String errorMessge) {
            // On failure the progress dialog is closed and the error text is shown as a toast.
            dismissProgressDialog();
            Utils.showCustomToast(getActivity(), "" + errorMessge);
        }
    };

    /**
     * Handles the first fetch from onCreate. It shows the question at mCount, starting at 0, and
     * sets the initial percentage from the answers saved so far.
     */
    NetworkCallback<Object> callbackGetSurvey = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object object) {
            dismissProgressDialog();

            // A null or non-SoapObject result only closes the progress dialog.
            if (object != null && object instanceof SoapObject) {
                SoapObject soapObject = (SoapObject) object;
                List<Question> questions = Question.collection(soapObject);
                if (questions != null && !questions.isEmpty()) {
                    mainQuesList = questions;
                    prepareQuestionView(mainQuesList);
                    // When surveyStatus equals "1", preset answers are not counted and the bar
                    // stays as it is.
                    if (!surveyStatus.equalsIgnoreCase(TAG_SURVEYSTATUS)) {
                        for (int i = 0, len = mainQuesList.size(); i < len; i++) {
                            if (!mainQuesList.get(i).getSelectedAnswer()
                                    .equalsIgnoreCase("")) {
                                pendingAnsCount++;
                            }
                        }
                        if (mainQuesList.size() >= pendingAnsCount) {
                            calculatePercentageCount(pendingAnsCount,
                                    mainQuesList.size());
                        }
                    }
                } else {
                    // An empty list leaves both flippers empty and shows a toast.
                    Toast.makeText(getActivity(),
                            "There are no questions.", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

        @Override
        public void onRunable(Runnable runnable) {

        }

        @Override
        public void onFailure(String errorMessge) {
            // On failure only the progress dialog is closed, and no question is shown.
            dismissProgressDialog();
        }
    };

    /**
     * Drops any unsent selection and fetches the list again; callbackSurveyBack then steps back
     * and shows the saved answer of the previous question.
     */
    protected void backBtnOperation() {

        strRadioAns = "";
        checkAns = "";

        if (listCheckAns != null)
            listCheckAns.clear();
        if (listOptionId != null)
            listOptionId.clear();
        qusId = "";
        optId = "";

        // Runs only when a list is loaded and mCount is not past its size; isLastquestion is
        // cleared, because stepping back leaves the last question.
        if (mainQuesList != null && mainQuesList.size() > 0
                && mainQuesList.size() >= mCount) {
            isLastquestion = false;
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                showProgressDialog("Loading...");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pSID", survayID);
                map.put("pDeviceID",
                        Preferences.getString(
                                Preferences.PrefType.DEVICE_ID, getActivity()));
                map.put("pDeviceType", "Android");
                map.put("pAppID", getResources().getString(R.string.app_id));
                map.put("pUniqueID", Installation.id(getActivity()));
                soapServiceManager
                        .GetQuestion_Options(map, callbackSurveyBack);
            } else {
                // Offline, nothing changes apart from the toast.
                Toast.makeText(getActivity(),
                        "Please check internet connection.", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Validates and sends the answer of the question at mCount. Any exception, such as a failed
     * number parse in the check box rules, is printed and the question stays on screen.
     */
    protected void performCountinueBtnListener() {
        try {
            if (mainQuesList != null && mainQuesList.size() > 0) {
                Question question = mainQuesList.get(mCount);
                // A required flag of "True", in any case, makes checkValidation reject an empty
                // answer; any other value lets it pass.
                if (question.getIsRequired().equalsIgnoreCase(TAG_TRUE)) {
                    checkValidation(question, true);
                } else {
                    checkValidation(question, false);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a required question an empty answer shows the question's required message and nothing is
     * sent. Otherwise the send method for its type is called, and a question of an unknown type is
     * ignored.
     */
    private void checkValidation(Question question,
                                 boolean flagIsAnswerRequred) {
        if (flagIsAnswerRequred) {
            if (question.getQuestionType().equalsIgnoreCase(TAG_FREETEXTBOXES)) {
                if (isfreeTextBoxAnsered()) {
                    sendFreeTextBoxAnswers();
                } else {
                    showAlertDialog(question.getRequiredMessage(), false);
                }
            } else if (question.getQuestionType()
                    .equalsIgnoreCase(TAG_CHECKBOXES)) {
                if (isCheckBoxQuestionIsAnswersed(question)) {
                    sendCheckBoxAnswers(question);
                } else {
                    showAlertDialog(question.getRequiredMessage(), false);
                }
            } else if (question.getQuestionType().equalsIgnoreCase(
                    TAG_RADIOBUTTONS)) {
                if (isRadioButtonAnswered()) {
                    sendRadioButtonAnswers(question);
                } else {
                    showAlertDialog(question.getRequiredMessage(), false);
                }
            }
        } else {
            // Not required, so the answer is sent as it is, even when it is empty, and sendAnsers
            // decides whether a request is needed.
            if (question.getQuestionType().equalsIgnoreCase(TAG_FREETEXTBOXES)) {
                sendFreeTextBoxAnswers();
            } else if (question.getQuestionType().equalsIgnoreCase(
                    TAG_CHECKBOXES)) {
                sendCheckBoxAnswers(question);
            } else if (question.getQuestionType().equalsIgnoreCase(
                    TAG_RADIOBUTTONS)) {
                sendRadioButtonAnswers(question);
            }
        }

    }

    /**
     * Sends the selected radio text with its option id, escaping < and > as entities first. For
     * example "a<b" becomes "a&lt;b".
     */
    private void sendRadioButtonAnswers(Question question) {
        qusId = question.getQuestion_id();

        if (strRadioAns != null) {
            strRadioAns = strRadioAns.replaceAll("<", "&lt;").replaceAll(">",
                    "&gt;");
        }

        String tempId = "";
        // A preset selection that the user did not change uses radioOptId; a selection clicked by
        // the user uses optId. With neither, the id is empty.
        if (!radioOptId.equals("")) {
            tempId = radioOptId;
        } else if (!optId.equals("")) {
            tempId = optId;
        }

        if (strRadioAns != null && tempId != null) {
            Log.v("ansers", strRadioAns + "---" + tempId);
        }
        sendAnsers(strRadioAns, qusId, tempId);
    }

    /**
     * True only for a non-empty selected text; createRadioButtonQuestions starts it empty for each
     * question.
     */
    private boolean isRadioButtonAnswered() {
        if (strRadioAns != null && strRadioAns.length() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Joins the checked ids and texts with the "#yen;" separator in the order they were checked.
     * For example ids 12 then 15 give "12#yen;15", and texts "Red" and "Blue" give "Red#yen;Blue".
     */
    private void sendCheckBoxAnswers(Question question) {
        qusId = question.getQuestion_id();
        String tempOpt_id = "";

        for (int i = 0, len = listOptionId.size(); i < len; i++) {
            if (i == 0) {
                tempOpt_id = listOptionId.get(i);
            } else {
                tempOpt_id = tempOpt_id + "#yen;" + listOptionId.get(i);
            }
        }

        for (int i = 0, len = listCheckAns.size(); i < len; i++) {
            if (i == 0) {
                checkAns = listCheckAns.get(i);
            } else {
                checkAns = checkAns + "#yen;" + listCheckAns.get(i);
            }
        }

        // With nothing checked the text is forced to empty, so sendAnsers treats the step as
        // unanswered.
        if (listOptionId.size() == 0)
            checkAns = "";

        sendAnsers(checkAns, qusId, tempOpt_id);
        // Both are reset so that the next question starts clean.
        checkAns = "";
        qusId = "";
    }

    /**
     * Applies the question's count rule to the number of checked boxes: "1" means at least the
     * count, "2" at most and "3" exactly. With a count of 2 and 3 boxes checked, these give true,
     * false and false; any other rule type fails.
     */
    private boolean isCheckBoxQuestionIsAnswersed(Question question) {

        if (question.getAnswersCheckType().equalsIgnoreCase("1")) {
            return listCheckAns.size() >= Integer.parseInt(question
                    .getAnswersCheckCount());

        } else if (question.getAnswersCheckType().equalsIgnoreCase("2")) {
            return listCheckAns.size() <= Integer.parseInt(question
                    .getAnswersCheckCount());

        } else if (question.getAnswersCheckType().equalsIgnoreCase("3")) {
            return listCheckAns.size() == Integer.parseInt(question
                    .getAnswersCheckCount());

        } else
            return false;
    }

    /**
     * Trims the text, removes < and >, and escapes & and the apostrophe. callInsertServiceCall
     * later replaces & again, so a typed "&" reaches the request as "&amp;amp;".
     */
    private void sendFreeTextBoxAnswers() {
        if (editText != null) {
            String edAns = editText.getText().toString().trim()
                    .replaceAll(">", "").replaceAll("<", "")
                    .replaceAll("&", "&amp;").replaceAll("'", "&apos;");
            // The tag set in createFreeTextBoxesQuestions is "questionId,0", so the question id
            // comes first and the option id sent is "0".
            String[] split = editText.getTag().toString().split(",");
            sendAnsers(edAns, split[0], split[1]);
        }
    }

    /**
     * Whitespace alone does not count as an answer.
     */
    private boolean isfreeTextBoxAnsered() {
        return editText != null
                && editText.getText().toString().trim().length() > 0;
    }

    /**
     * Asks whether to stop the survey. OK pops this fragment off the back stack and broadcasts
     * ACTION_SURVEYBACK_INTENT; Cancel only closes the dialog.
     */
    protected void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(alertTabName + " will be stopped, proceed?");
        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        getActivity().getSupportFragmentManager().popBackStack();
                        notifyDataChanged();
                    }
                });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        // builder.show() creates the dialog first, so the message view can be found and centred.
        AlertDialog dialog = builder.show();
        ((TextView) dialog.findViewById(android.R.id.message))
                .setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Rebuilds both flippers for the question at mCount. The back button is shown only after the
     * first question, and on the first question the left selector is applied to the continue
     * button.
     */
    private void prepareQuestionView(List<Question> questions_List) {

        // Set Button Selector
        if (mCount > 0) {
            ((Button) getView().findViewById(R.id.btn_surveyback))
                    .setVisibility(View.VISIBLE);
            setLeftButtonSelector(btnLeft);
            setMiddleButtonSelector(btnCenter);
        } else {
            ((Button) getView().findViewById(R.id.btn_surveyback))
                    .setVisibility(View.GONE);

            setLeftButtonSelector(btnCenter);
        }

        // Cleared before building, so that only a saved answer of this question can set it again.
        isAnsweredQues = false;
        // The flippers are emptied before the shared textViewQuestion is added again, so it never
        // has two parents.
        viewFlipperAnswer.removeAllViews();
        viewFlipperQuestion.removeAllViews();

        // The question text size is chosen once from the tablet_name resource: 40 for "10tab", 22
        // for "7tab" and 16 otherwise.
        if (textViewQuestion == null) {
            textViewQuestion = new TextView(getActivity());
            if (getString(R.string.tablet_name).equalsIgnoreCase("10tab")) {
                textViewQuestion.setTextSize(40);
            } else if (getString(R.string.tablet_name).equalsIgnoreCase("7tab")) {
                textViewQuestion.setTextSize(22);
            } else {
                textViewQuestion.setTextSize(16);
            }
        }

        if (questions_List != null && questions_List.size() > 0) {
            try {
                // get throws when mCount is out of range for the list.
                Question question = questions_List.get(mCount);
                goQuestion(question, questions_List);
            } catch (ArrayIndexOutOfBoundsException e) {

                // On ArrayIndexOutOfBoundsException mCount is reset to 0 and the first question is
                // shown; any other exception is only printed.
                if (questions_List.size() > 0) {
                    mCount = 0;
                    Question question = questions_List.get(mCount);
                    goQuestion(question, questions_List);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the answer widgets for the question's type. On the last index it also sets
     * isLastquestion and relabels the continue button "Finish". For example, with 4 questions this
     * happens at mCount 3.
     */
    private void goQuestion(Question question, List<Question> questions_List) {

        List<Options> option_List = question.getOptionsList();

        if (question.getQuestionType().equalsIgnoreCase(TAG_RADIOBUTTONS)) {
            createRadioButtonQuestions(question, option_List);
        } else if (question.getQuestionType().equalsIgnoreCase(TAG_CHECKBOXES)) {
            createCheckBoxsQuestions(question, option_List);
        } else if (question.getQuestionType().equalsIgnoreCase(
                TAG_FREETEXTBOXES)) {
            createFreeTextBoxesQuestions(question, option_List);
        }

        if (mCount == questions_List.size() - 1) {
            isLastquestion = true;
            ((Button) getView().findViewById(R.id.btn_countinue))
                    .setText("Finish");
        }
    }

    /**
     * Shows the question and a single edit field that is prefilled from the saved answer.
     */
    private void createFreeTextBoxesQuestions(Question question,
                                              List<Options> option_List) {

        textViewQuestion.setText(Utils.getHtmlText(question.getQuestion()));
        viewFlipperQuestion.addView(textViewQuestion);

        if (paramsEdittext == null) {
            paramsEdittext = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsEdittext.setMargins(20, 20, 20, 20);
        }

        // Inflated without a parent and added to the answer flipper below.
        final View view = inflater.inflate(R.layout.edit_layout, null);
        editText = (EditText) view.findViewById(R.id.ans_edit);

        GradientDrawable gradient = Gradient.getRectAngleGradient(
                -1, -1, 3, 4,
                getActivity().getResources().getColor(R.color.grey_date));
        editText.setBackgroundDrawable(gradient);
        // A saved answer prefills the field as HTML text and marks the question as answered.
        if (!question.getSelectedAnswer().equals("")) {
            editText.setText(Utils.getHtmlText(question.getSelectedAnswer()));
            isAnsweredQues = true;
        }

        if (getString(R.string.tablet_name).equalsIgnoreCase("10tab")) {
            editText.setTextSize(34);
        } else if (getString(R.string.tablet_name).equalsIgnoreCase("7tab")) {
            editText.setTextSize(28);
        }

        // The tag carries the question id and a fixed option id of 0, which sendFreeTextBoxAnswers
        // splits on the comma.
        editText.setTag(question.getQuestion_id() + "," + 0);
        viewFlipperAnswer.addView(view);

    }

    /**
     * Builds a check box for each option with a non-empty name and checks the ones named in the
     * saved answer. The listener is set first, so these preset checks also fill listCheckAns and
     * listOptionId.
     */
    private void createCheckBoxsQuestions(Question question,
                                          List<Options> option_List) {
        final float scale = getResources().getDisplayMetrics().density;
        // New lists for each question, so checks from an earlier question are never sent.
        listOptionId = new ArrayList<String>();
        listCheckAns = new ArrayList<String>();

        textViewQuestion.setText(Utils.getHtmlText(question.getQuestion()));
        viewFlipperQuestion.addView(textViewQuestion);

        if (paramsCheckbok == null) {
            paramsCheckbok = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10dp top margin converted to pixels and rounded; at density 2.0 this is 10 * 2 +
            // 0.5 = 20.5, cast to 20.
            paramsCheckbok.setMargins(0, (int) (10 * scale + 0.5f), 0, 0);
        }

        final View view = inflater.inflate(R.layout.multi_layout, null);
        LinearLayout ll = (LinearLayout) view
                .findViewById(R.id.checkbox_layot);
        for (int i = 0, len = question.getOptionsList().size(); i < len; i++) {
            if (!question.getOptionsList().get(i).getOptionName().equals("")) {
                CheckBox check = new CheckBox(view.getContext());
                check.setLayoutParams(paramsCheckbok);
                // The left padding grows by the same 10dp, which keeps the text clear of the
                // button image.
                check.setPadding(check.getPaddingLeft() + (int) (10 * scale + 0.5f),
                        check.getPaddingTop(),
                        check.getPaddingRight(),
                        check.getPaddingBottom());
                check.setBackgroundColor(0);
                check.setText(Utils.getHtmlText(question.getOptionsList()
                        .get(i).getOptionName()));

                // The tag "questionId,optionId" is read back by onCheckedChanged.
                check.setTag(question.getQuestion_id()
                        + ","
                        + question.getOptionsList().get(i)
                        .getID());

                if (getString(R.string.tablet_name)
                        .equalsIgnoreCase("10tab")) {
                    check.setTextSize(30);
                } else if (getString(R.string.tablet_name)
                        .equalsIgnoreCase("7tab")) {
                    check.setTextSize(20);
                }

                // Registered before setChecked below, so preset answers pass through
                // onCheckedChanged just like user clicks.
                check.setOnCheckedChangeListener(this);

                // Set already selected items checked states
                String[] split = question.getSelectedAnswer().split(
                        "#yen;");
                for (int j = 0; j < split.length; j++) {
                    String temp = split[j].toString().trim()
                            .replaceAll(" ", "");
                    if (temp.equalsIgnoreCase(question.getOptionsList()
                            .get(i).getOptionName().toString().trim()
                            .replaceAll(" ", ""))) {
                        check.setChecked(true);
                        isAnsweredQues = true;
                    }
                }

                // The custom images, if any are configured, arrive later from the loader
                // callbacks.
                setCheckBoxSelector(check);
                ll.addView(check);
            }
        }

        viewFlipperAnswer.addView(view);
    }

    // For RadioGroup question set and show UI view
    private void createRadioButtonQuestions(Question question,
                                            List<Options> option_List) {
        // Cleared first, so a selection from the previous question cannot be sent for this one.
        strRadioAns = "";
        radioOptId = "";
        final float scale = getResources().getDisplayMetrics().density;
        textViewQuestion.setText(Utils.getHtmlText(question.getQuestion()));
        viewFlipperQuestion.addView(textViewQuestion);

        if (paramsRadioBox == null) {
            paramsRadioBox = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            paramsRadioBox.setMargins(0, (int) (10 * scale + 0.5f), 0, 0);
        }

        final View view = inflater.inflate(R.layout.radio_layout, null);
        RadioGroup radioGroup = (RadioGroup) view
                .findViewById(R.id.group1);

        RadioButton radioButton;
        // Options with an empty name get no button.
        for (int l = 0, size = option_List.size(); l < size; l++) {
            if (!option_List.get(l).getOptionName().equals("")) {
                radioButton = new RadioButton(view.getContext());
                radioButton.setLayoutParams(paramsRadioBox);
                radioButton.setLayoutParams(paramsRadioBox);
                radioButton.setPadding(radioButton.getPaddingLeft() + (int) (10 * scale + 0.5f),
                        radioButton.getPaddingTop(),
                        radioButton.getPaddingRight(),
                        radioButton.getPaddingBottom());
                setRadioSelector(radioButton);

                radioButton.setText(Utils.getHtmlText(option_List.get(l)
                        .getOptionName()));
                radioButton.setTag(question.getQuestion_id()
                        + ","
                        + option_List.get(l).getID());

                // The button id is the option id parsed as an integer; radioGroup.check and the
                // group listener both find the button by it. An id that is not numeric throws.
                radioButton.setId(Integer.parseInt(question.getOptionsList()
                        .get(l).getID()));

                if (getString(R.string.tablet_name)
                        .equalsIgnoreCase("10tab")) {
                    radioButton.setTextSize(30);
                } else if (getString(R.string.tablet_name)
                        .equalsIgnoreCase("7tab")) {
                    radioButton.setTextSize(20);
                }

                // The button is added before the preset check below, because the group can only
                // check a child it already holds.
                radioGroup.addView(radioButton);

                // if already selected answers
                if ((question.getSelectedAnswer().replaceAll(" ", "")
                        .equalsIgnoreCase(question.getOptionsList().get(l)
                                .getOptionName().replaceAll(" ", "")))) {
                    radioGroup.check(radioButton.getId());
                    strRadioAns = radioButton.getText().toString();

                    String[] split = radioButton.getTag().toString()
                            .split(",");
                    qusId = split[0];
                    radioOptId = split[1];
                    isAnsweredQues = true;
                }
            }
        }

        // Looks up the button whose id is checkedId and records its text and its question and
        // option ids.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
                    if (btn.getId() == checkedId) {

                        // Cleared so that sendRadioButtonAnswers uses the newly clicked optId
                        // instead of the preset id.
                        radioOptId = "";
                        strRadioAns = btn.getText().toString();
                        String[] split = btn.getTag().toString().split(",");

                        qusId = split[0];
                        optId = split[1];

                        break;
                    }
                }
            }
        });

        viewFlipperAnswer.addView(view);
    }

    /**
     * Listener for check boxes only. It keeps listCheckAns and listOptionId in step, adding on
     * check and removing on uncheck.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        String[] split = buttonView.getTag().toString().split(",");
        qusId = split[0];
        optId = split[1];

        if (isChecked) {
            listCheckAns.add(buttonView.getText().toString());
            listOptionId.add(optId);
        } else {
            // remove is called with a String, so the first equal element is removed, not an index.
            // Two options with the same text share one entry.
            listCheckAns.remove(buttonView.getText().toString());
            listOptionId.remove(optId);
        }
    }

    /**
     * Shows count as a truncated percentage of size. For example 2 of 3 gives 200 / 3 = 66%. A
     * count above size shows 0%.
     */
    public void calculatePercentageCount(int count, int size) {
        if (size >= count) { // Calculate percentage
            int percantage = (count * 100) / size;
            progressBarPercentage.setProgress(percantage);
            textViewPercentage.setText(String.valueOf(percantage) + "%");
        } else {
            progressBarPercentage.setProgress(0);
            textViewPercentage.setText(String.valueOf(0) + "%");
        }
    }

    /**
     * Decides what a Continue press does with the answer. On the last question it sends with
     * completion "True" unless nothing at all is answered. Before that it posts if there is an
     * answer or a saved one to replace; otherwise it moves to the next question without a request.
     */
    private void sendAnsers(String ans, String qus_id, String opt_id) {
        if (isLastquestion) {
            // The percentage label without "%" tells whether anything has been answered so far;
            // "0" together with an empty answer blocks finishing.
            String str = ((TextView) getView().findViewById(R.id.txt_percentage))
                    .getText().toString().replaceAll("%", "");

            if (ans.equals("") && str.equals("0")) {
                showAlertDialog("Answer at least one question.", false);
            } else {
                // A non-empty final answer raises the answered count before sending, unless
                // surveyStatus is "1".
                if (!ans.equals("") && !surveyStatus.equals("1")) {
                    pendingAnsCount++;
                }

                if (NetworkConnection.isNetworkAvailable(getActivity())) {
                    callInsertServiceCall(ans, qus_id, opt_id, "True");
                } else {
                    Toast.makeText(getActivity(),
                            "Please check the internet connection.",
                            Toast.LENGTH_SHORT).show();
                }
                isSelectedAtleastOneAnswers = false;
            }

        } else {
            // A question that had a saved answer is always posted; an emptied answer lowers
            // pendingAnsCount, because that question no longer counts.
            if (isAnsweredQues) {
                if (ans.equals("")) {
                    pendingAnsCount--;
                    isSelectedAtleastOneAnswers = false;
                }
                callInsertServiceCall(ans, qus_id, opt_id, "False");
                isAnsweredQues = false;
            } else if (!ans.equals("")) {

                // A new answer raises pendingAnsCount unless surveyStatus is "1", and
                // callbackInseartAns then advances.
                if (!surveyStatus.equals("1")) {
                    pendingAnsCount++;
                }

                callInsertServiceCall(ans, qus_id, opt_id, "False");
            } else {
                // Unanswered and not required: the next question is shown at once and nothing is
                // posted.
                mCount++;
                prepareQuestionView(mainQuesList);
                nextFlip(getActivity(), viewFlipperQuestion);
                nextFlip(getActivity(), viewFlipperAnswer);
            }
        }
    }

    /**
     * Loads the forward animations and shows the flipper's next child.
     */
    private void nextFlip(FragmentActivity surveyActivity, ViewFlipper vf) {
        vf.setInAnimation(AnimationUtils.loadAnimation(surveyActivity,
                R.anim.go_next_in));
        vf.setOutAnimation(AnimationUtils.loadAnimation(surveyActivity,
                R.anim.go_next_out));
        vf.showNext();
    }

    /**
     * Uses the backward animations but also calls showNext. Since prepareQuestionView leaves a
     * single child, that child is shown again with these animations.
     */
    private void previousFlip(FragmentActivity surveyActivity, ViewFlipper vf) {
        vf.setInAnimation(AnimationUtils.loadAnimation(surveyActivity,
                R.anim.go_previous_in));
        vf.setOutAnimation(AnimationUtils.loadAnimation(surveyActivity,
                R.anim.go_previous_out));
        vf.showNext();
    }

    /**
     * Posts one answer with the device and app ids. It does nothing when the fragment is no longer
     * attached, and then no progress dialog is shown either.
     */
    private void callInsertServiceCall(String ans, String qus_id,
                                       String opt_id, String isComplited) {

        if (getActivity() != null) {
            showProgressDialog("Sending answers...");

            HashMap<String, String> map = new HashMap<String, String>();
            // Every & is escaped once more here, on top of any escaping done by the send methods.
            String s = ans.replaceAll("&", "&amp;");
            map.put("pDeviceID",
                    Preferences.getString(Preferences.PrefType.DEVICE_ID,
                            getActivity()));
            map.put("pDeviceType", "Android");
            map.put("pAnswerTexts", s);
            map.put("pOptionIDs", opt_id);
            map.put("pQID", qus_id);
            map.put("pAppID", getResources().getString(R.string.app_id));
            map.put("pSurveyID", survayID);
            map.put("pIsCompleted", isComplited);
            map.put("pUniqueID", Installation.id(getActivity()));
            soapServiceManager.InsertSurveyAnswers(map, callbackInseartAns);
        }
    }

    /**
     * Shows the message as HTML text. With isThanksMsg, OK also leaves the survey and broadcasts
     * the change; otherwise OK only closes the dialog.
     */
    private void showAlertDialog(String message, final boolean isThanksMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Utils.getHtmlText(message));
        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (isThanksMsg) {
                            getActivity().getSupportFragmentManager()
                                    .popBackStack();
                            notifyDataChanged();
                        }
                    }
                });
        AlertDialog dialog = builder.show();
        ((TextView) dialog.findViewById(android.R.id.message))
                .setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Handles the reply to an insert. On SUCCESS it advances or, on the last question, thanks the
     * user, and then updates the percentage. A null reply advances in the same way. Any other
     * reply text is shown in a dialog and the question stays.
     */
    NetworkCallback<Object> callbackInseartAns = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object object) {

            try {
                dismissProgressDialog();
                if (object != null) {
                    final SoapObject result1 = (SoapObject) object;
                    // A reply without this property changes nothing apart from the closed progress
                    // dialog.
                    if (result1.hasProperty("InsertSurveyAnswersResult")) {
                        Object property = (Object) result1
                                .getProperty("InsertSurveyAnswersResult");
                        if (property.toString().equalsIgnoreCase("SUCCESS")) {
                            fildeAnsewerCount++;

                            if (!isLastquestion && mainQuesList != null) {
                                mCount++;
                                prepareQuestionView(mainQuesList);
                                nextFlip(getActivity(), viewFlipperQuestion);
                                nextFlip(getActivity(), viewFlipperAnswer);
                            } else {
                                showAlertDialog(thanksMessage, true);
                            }

                            // Uses pendingAnsCount while surveyStatus is not "1" and the count
                            // fits the list; otherwise uses fildeAnsewerCount if it fits.
                            if (mainQuesList != null) {
                                int size = mainQuesList.size();
                                if ((!surveyStatus.equalsIgnoreCase(TAG_SURVEYSTATUS))
                                        && pendingAnsCount <= size) {
                                    calculatePercentageCount(pendingAnsCount,
                                            size);
                                } else if (size >= fildeAnsewerCount) {
                                    calculatePercentageCount(fildeAnsewerCount,
                                            size);
                                }

                            }
                        } else {
                            Utils.showDialog(getActivity(), "" + property.toString());
                        }
                    }
                } else {
                    // The null reply computes the same percentage inline, from pendingAnsCount
                    // only.
                    if ((!surveyStatus.equalsIgnoreCase(TAG_SURVEYSTATUS))
                            && mainQuesList != null) {
                        int size = mainQuesList.size();
                        if (pendingAnsCount <= size) {
                            int percantage = (pendingAnsCount * 100) / size; // percentage
                            progressBarPercentage.setProgress(percantage);
                            textViewPercentage.setText(String
                                    .valueOf(percantage) + "%");
                        }
                    }
                    if (!isLastquestion && mainQuesList != null) {
                        mCount++;
                        prepareQuestionView(mainQuesList);
                        nextFlip(getActivity(), viewFlipperQuestion);
                        nextFlip(getActivity(), viewFlipperAnswer);
                    } else {
                        showAlertDialog(thanksMessage, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable runnable) {

        }

        @Override
        public void onFailure(String errorMessge) {
            // A failed insert closes the progress dialog and keeps the current question.
            dismissProgressDialog();
        }
    };

    /**
     * Broadcasts ACTION_SURVEYBACK_INTENT from the activity.
     */
    protected void notifyDataChanged() {
        LogUtils.LOGI("notifyDataChanged", "notifiydatachanged");
        Intent intent_new_fav = new Intent(ACTION_SURVEYBACK_INTENT);
        getActivity().sendBroadcast(intent_new_fav);
    }

    /**
     * Shows the progress dialog through Utils with an empty title.
     */
    public void showProgressDialog(String message) {
        Utils.showProgressDialog(getActivity(), "", message);
    }

    /**
     * Hides the progress dialog shown through Utils.
     */
    public void dismissProgressDialog() {
        Utils.hideProgressDialog();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Lowers the flag raised in onCreate.
        HomeActivity.isINSurveyQuesFrg = false;
    }

    /**
     * Loads the normal check image from preferences and a selected one from the same URL with
     * "_n_" replaced by "_s_". The button drawable is set only once both have loaded, in whichever
     * order they arrive. Without a check image the default check box stays.
     */
    public void setCheckBoxSelector(final CheckBox checkBox) {
        if (Preferences.getString(PrefType.Checkbox, getActivity()).equalsIgnoreCase(""))
            return;

        Target target = new Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // setting the background after load the image
                if (getActivity() != null) {
                    drawableCheckNormal = new BitmapDrawable(getActivity()
                            .getResources(), bitmap);
                    // The pair is stored in fields shared by every check box, so the selector is
                    // built from the latest loaded normal and selected images.
                    if (drawableCheckNormal != null
                            && drawableCheckSeleted != null) {
                        checkBox.setButtonDrawable(Selector
                                .getCheckStaeDrawable(drawableCheckSeleted,
                                        drawableCheckNormal));
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

        };

        Picasso.with(getActivity())
                .load(Preferences.getString(PrefType.Checkbox, getActivity()))
                .into(target);

        Target target1 = new Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // setting the background after load the image
                if (getActivity() != null) {
                    drawableCheckSeleted = new BitmapDrawable(getActivity()
                            .getResources(), bitmap);
                    if (drawableCheckNormal != null
                            && drawableCheckSeleted != null) {
                        checkBox.setButtonDrawable(Selector
                                .getCheckStaeDrawable(drawableCheckSeleted,
                                        drawableCheckNormal));
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

        };

        // The selected image is loaded from the same URL with "_n_" replaced by "_s_"; for example
        // "box_n_.png" becomes "box_s_.png".
        Picasso.with(getActivity())
                .load(Preferences.getString(PrefType.Checkbox, getActivity())
                        .replaceAll("_n_", "_s_")).into(target1);

    }

    /**
     * Works like setCheckBoxSelector with the radio button image preference. Without a configured
     * image the default radio look stays. Both images must load before the selector is applied.
     */
    public void setRadioSelector(final RadioButton checkBox) {
        if (Preferences.getString(PrefType.RadioButtonImg, getActivity()).equalsIgnoreCase(""))
            return;

        Target target = new Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // setting the background after load the image
                if (getActivity() != null) {
                    drawableRadiotNormal = new BitmapDrawable(getActivity()
                            .getResources(), bitmap);
                    if (drawableRadiotNormal != null
                            && drawableRadioSelected != null) {
                        checkBox.setButtonDrawable(Selector
                                .getCheckStaeDrawable(drawableRadioSelected,
                                        drawableRadiotNormal));
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

        };

        Picasso.with(getActivity())
                .load(Preferences.getString(PrefType.RadioButtonImg,
                        getActivity())).into(target);

        Target target1 = new Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // setting the background after load the image
                if (getActivity() != null) {
                    drawableRadioSelected = new BitmapDrawable(getActivity()
                            .getResources(), bitmap);
                    if (drawableRadiotNormal != null
                            && drawableRadioSelected != null) {
                        checkBox.setButtonDrawable(Selector
                                .getCheckStaeDrawable(drawableRadioSelected,
                                        drawableRadiotNormal));
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

        };

        // The selected radio image comes from the normal URL with "_n_" replaced by "_s_".
        Picasso.with(getActivity())
                .load(Preferences.getString(PrefType.RadioButtonImg,
                        getActivity()).replaceAll("_n_", "_s_")).into(target1);
    }

    /**
     * Loads the middle button image and its "_s_" variant with the shared image loader. Whichever
     * load finishes second builds the background from the selected and normal images.
     */
    public void setMiddleButtonSelector(final Button button) {

        imageLoader.loadImage(
                Preferences.getString(PrefType.Middle, getActivity()),
                Utils.configureOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        drawableMiddleNormal = new BitmapDrawable(
                                getActivity().getResources(), loadedImage);
                        if (drawableMiddleNormal != null
                                && drawableMiddleSelected != null) {
                            button.setBackgroundDrawable(Selector
                                    .setSelectorDrawable(drawableMiddleSelected,
                                            drawableMiddleNormal));
                        }
                    }
                });
        imageLoader.loadImage(
                Preferences.getString(PrefType.Middle, getActivity())
                        .replaceAll("_n_", "_s_"), Utils.configureOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        drawableMiddleSelected = new BitmapDrawable(
                                getActivity().getResources(), loadedImage);
                        if (drawableMiddleNormal != null
                                && drawableMiddleSelected != null) {
                            button.setBackgroundDrawable(Selector
                                    .setSelectorDrawable(drawableMiddleSelected,
                                            drawableMiddleNormal));
                        }
                    }
                });
    }

    /**
     * Same two-image scheme as setMiddleButtonSelector, using the left button image preference.
     * prepareQuestionView also applies it to the continue button on the first question.
     */
    public void setLeftButtonSelector(final Button button) {

        imageLoader.loadImage(
                Preferences.getString(PrefType.LeftButton, getActivity()),
                Utils.configureOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        drawableLeftNormal = new BitmapDrawable(getActivity()
                                .getResources(), loadedImage);
                        if (drawableLeftNormal != null
                                && drawableLeftSelected != null) {
                            button.setBackgroundDrawable(Selector
                                    .setSelectorDrawable(drawableLeftSelected,
                                            drawableLeftNormal));
                        }
                    }
                });
        imageLoader.loadImage(
                Preferences.getString(PrefType.LeftButton, getActivity())
                        .replaceAll("_n_", "_s_"), Utils.configureOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        drawableLeftSelected = new BitmapDrawable(
                                getActivity().getResources(), loadedImage);
                        if (drawableLeftNormal != null
                                && drawableLeftSelected != null) {
                            button.setBackgroundDrawable(Selector
                                    .setSelectorDrawable(drawableLeftSelected,
                                            drawableLeftNormal));
                        }
                    }
                });
    }

    /**
     * Same two-image scheme, using the right button image preference; findViews applies it to the
     * quit button.
     */
    public void setRightButtonSelector(final Button button) {

        imageLoader.loadImage(
                Preferences.getString(PrefType.RightButton, getActivity()),
                Utils.configureOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        drawableRightNormal = new BitmapDrawable(getActivity()
                                .getResources(), loadedImage);
                        if (drawableRightNormal != null
                                && drawableRightSelected != null) {
                            button.setBackgroundDrawable(Selector
                                    .setSelectorDrawable(drawableRightSelected,
                                            drawableRightNormal));
                        }
                    }
                });

        imageLoader.loadImage(
                Preferences.getString(PrefType.RightButton, getActivity())
                        .replaceAll("_n_", "_s_"), Utils.configureOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        drawableRightSelected = new BitmapDrawable(
                                getActivity().getResources(), loadedImage);
                        if (drawableRightNormal != null
                                && drawableRightSelected != null) {
                            button.setBackgroundDrawable(Selector
                                    .setSelectorDrawable(
                                            drawableRightSelected,
                                            drawableRightNormal));
                        }
                    }
                });
    }
}
