/*
 * Models one survey question and its answer options, built from a ksoap2 SOAP response. The static
 * collection method walks GetQuestion_OptionsResult, then SurveyQuestions, turns each child's
 * attributes into a Question through the constructor, and attaches a list of Options when the
 * child carries an Option property. All fields except optionsList are set once in the constructor
 * and only read afterwards.
 */
package com.jalbevo.uspdhub.models;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * POJO class for storing Question details.
 *
 */
public class Question {
    /**
     * Each holds the attribute text as a string, including the flag and count values isRequired
     * and answersCheckCount.
     */
    private String question_id,question,questionType,selectedAnswer,isRequired,requiredMessage,answersCheckType,answersCheckCount;

    public Question(String question_id,String question,String questionType, String selectedAnswer, String isRequired, String requiredMessage, String answersCheckType, String answersCheckCount) {
        this.question_id = question_id;
        // Decodes only the "&amp;" entity, e.g. "Q&amp;A" becomes "Q&A"; other entities stay as
        // they are. A null question or selectedAnswer throws NullPointerException.
        this.question = question.replaceAll("&amp;","&");
        this.questionType = questionType;
        this.selectedAnswer = selectedAnswer.replaceAll("&amp;","&");
        this.isRequired = isRequired;
        this.requiredMessage = requiredMessage;
        this.answersCheckType = answersCheckType;
        this.answersCheckCount = answersCheckCount;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public String getIsRequired() {
        return isRequired;
    }

    public String getRequiredMessage() {
        return requiredMessage;
    }

    public String getAnswersCheckType() {
        return answersCheckType;
    }

    public String getAnswersCheckCount() {
        return answersCheckCount;
    }

    public List<Options> getOptionsList() {
        return optionsList;
    }

    public void setOptionsList(List<Options> optionsList) {
        this.optionsList = optionsList;
    }

    /**
     * Public and null until set; collection sets it only for questions that have an Option
     * property, so callers must expect null for the others.
     */
    public List<Options> optionsList;


    /**
     * Returns list of questions
     *
     * @param result
     *            SOAP response containing the survey questions
     * @return Question List, or null if the response has no questions result
     *
     */
    public static List<Question> collection(SoapObject result) {
        // Stays null for a null result or one without GetQuestion_OptionsResult, so null means "no
        // questions result" while an empty list means a result with no questions.
        List<Question> list = null ;
        if(result!=null){
            try {
                if(result.hasProperty("GetQuestion_OptionsResult")){
                    SoapObject getQuestion_OptionsResult_Obj =(SoapObject) result.getProperty("GetQuestion_OptionsResult");

                    // Both casts assume SoapObject children; any ClassCastException is caught
                    // below.
                    SoapObject surveyQuestions_Obj =(SoapObject)getQuestion_OptionsResult_Obj.getProperty("SurveyQuestions");

                    // Created before the loop, so an exception partway through returns the
                    // questions already added.
                    list = new ArrayList<Question>();

                    int len =surveyQuestions_Obj.getPropertyCount();
                    for(int i=0;i<len;i++){
                        SoapObject question_Obj =(SoapObject)surveyQuestions_Obj.getProperty(i);
                        // Attributes are passed in the constructor's order: QID, QName, QType,
                        // SelectedAnswer, IsRequired, RequiredMessage, AnswersCheckType,
                        // AnswersCheckCount.
                        Question questionObj = new Question( question_Obj.getAttribute("QID").toString(), question_Obj.getAttribute("QName").toString(), question_Obj.getAttribute("QType").toString(),
                                question_Obj.getAttribute("SelectedAnswer").toString(), question_Obj.getAttribute("IsRequired").toString(),
                                question_Obj.getAttribute("RequiredMessage").toString(), question_Obj.getAttribute("AnswersCheckType").toString(), question_Obj.getAttribute("AnswersCheckCount").toString());

                        if( question_Obj.hasProperty("Option")){

                            List<Options> options_Obj_List =new ArrayList<Options>();
                            // Counts every property of the question, not only those named Option,
                            // so each child is read as an option in order; a question with three
                            // children yields three Options.
                            int len_option =question_Obj.getPropertyCount();
                            for(int j=0;j<len_option;j++) {
                                SoapObject options_Obj =(SoapObject)question_Obj.getProperty(j);
                                String optionName = (String) options_Obj.getAttribute("OptionName");
                                // Attribute values are cast to String and passed as id, name and
                                // order number.
                                Options options_Obj_2 = new Options( (String)options_Obj.getAttribute("ID"),optionName , (String)options_Obj.getAttribute("OrderNo"));
                                options_Obj_List.add(options_Obj_2);
                            }
                            questionObj.setOptionsList(options_Obj_List);
                        }
                        list.add(questionObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
