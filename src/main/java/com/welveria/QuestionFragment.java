/*
 * Runs a multiple-choice quiz over the questions passed in its arguments. It shows one four-option
 * question at a time, counts correct answers, and reports a percentage score to the host activity.
 * onCreate picks one of two modes from the first question's subject type. In the timed mode the
 * button records the answer and moves on, and a countdown ends the quiz when it runs out. In the
 * other mode each answer is graded with a dialog first, and the button's label then decides
 * whether the next press advances or finishes. questionNumber starts at -1 and nextQuestion
 * increments it before showing a question, so onCreateView must call nextQuestion once to show the
 * first question.
 */
package com.welveria;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welveria.Models.QuestionModel;
import com.welveria.Models.SubjectModel;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class QuestionFragment extends Fragment {

    /**
     * The four option buttons map by position to options 0 to 3. nextQuestion tags them with the
     * options_tag_a to options_tag_d strings, and the checked button's tag is compared with the
     * question's answer.
     */
    RadioButton optionRadioButtonOne;
    RadioButton optionRadioButtonTwo;
    RadioButton optionRadioButtonThree;
    RadioButton optionRadioButtonFour;

    Button questionButton;
    RadioGroup optionsRadioGroup;
    TextView questionTextView;

    // Declare timer state
    private boolean isPractice = false;
    /**
     * Set only by the timer's onFinish. It makes checkAnswer show the result instead of advancing
     * or asking for an answer.
     */
    private boolean isTimerExpired = false;
    private CountDownTimer countDownTimer;

    // Declare answer item
    int questionNumber = -1;
    /**
     * Count of correct answers so far. It is reset in onCreateView and after showResult reports a
     * score.
     */
    int rightAnswerCount = 0;
    AlertDialog dialog;
    AlertDialog.Builder builder;

    private static final String ARG_SUBJECT = "ARG_SUBJECT";
    private static final String ARG_QUESTION_LIST = "ARG_QUESTION_LIST";

    private SubjectModel subject;
    private ArrayList<QuestionModel> questionList;

    private OnFragmentInteractionListener mListener;

    public QuestionFragment() {
    }

    /**
     * Packs the subject and list into the arguments bundle so onCreate can read them back,
     * including after the fragment is recreated.
     */
    public static QuestionFragment newInstance(SubjectModel subject, ArrayList<QuestionModel> questionList) {

        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SUBJECT, subject);
        args.putParcelableArrayList(ARG_QUESTION_LIST, questionList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the fields directly without a bundle. onCreate overwrites both whenever the fragment
     * has arguments, so these values only stand for an instance without arguments.
     */
    public void setArguments(SubjectModel subject, ArrayList<QuestionModel> questionList) {
        this.subject = subject;
        this.questionList = questionList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            subject = getArguments().getParcelable(ARG_SUBJECT);
            questionList = getArguments().getParcelableArrayList(ARG_QUESTION_LIST);

            // The mode comes from the first question alone. A null or empty list leaves isPractice
            // false.
            String subjectType = (questionList != null && !questionList.isEmpty())
                    ? questionList.get(0).getSubjectType() : null;

            if (subjectType != null) {
                if (subjectType.equals(getString(R.string.practice_type))) {
                    isPractice = true;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_question, container, false);

        // Resetting here means a recreated view starts again at question one with a zero count.
        questionNumber = -1;
        rightAnswerCount = 0;

        questionTextView = views.findViewById(R.id.fragment_question_question_text_view);
        optionsRadioGroup = views.findViewById(R.id.fragment_question_options_radio_groups);
        optionRadioButtonOne = views.findViewById(R.id.fragment_question_option_radio_button_one);
        optionRadioButtonTwo = views.findViewById(R.id.fragment_question_option_radio_button_two);
        optionRadioButtonThree = views.findViewById(R.id.fragment_question_option_radio_button_three);
        optionRadioButtonFour = views.findViewById(R.id.fragment_question_option_radio_button_four);
        questionButton = views.findViewById(R.id.fragment_question_button);

        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer();
            }
        });

        // Timed mode labels the button Next from the start, because answers are not graded one by
        // one.
        if (isPractice) {

            questionButton.setText(getString(R.string.next));

            final TextView timerTitleTextView = views.findViewById(R.id.timer_title);
            final TextView timerTextView = views.findViewById(R.id.timer_text);

            timerTitleTextView.setVisibility(View.VISIBLE);
            timerTextView.setVisibility(View.VISIBLE);

            // 14,400,000 ms is a four-hour limit, ticking once a second; it runs only in practice
            // mode, until this view is destroyed.
            countDownTimer = new CountDownTimer(14400000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // For example, 3,725,000 ms left gives toHours 1, toMinutes 62 % 60 = 2,
                    // toSeconds 3725 % 60 = 5, shown as "1h 2m 5s".
                    long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24;
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

                    String countdownText = hours + "h "
                            + minutes + "m "
                            + seconds + "s";
                    timerTextView.setText(countdownText);
                }

                @Override
                public void onFinish() {

                    // The flag is set before checkAnswer so it ends the quiz whether or not an
                    // option is checked.
                    isTimerExpired = true;

                    checkAnswer();
                }
            }.start();
        }

        // The quiz starts only with a subject and a non-empty list; otherwise the host is told
        // through questionNotFound. mListener is already set because onAttach runs before
        // onCreateView.
        if (questionList != null && subject != null && questionList.size() != 0) {
            nextQuestion();
        } else {
            if (mListener != null) {
                mListener.questionNotFound();
            }
        }

        return views;
    }

    /**
     * Method to check the correct answer and show
     * update or call single question
     */
    public void checkAnswer() {

        // Timed branch: it records the answer with no feedback, locks the options and advances.
        // Once time has run out it shows the result instead. With nothing checked and time left,
        // it only shows a toast and stays on the question.
        if (isPractice) {

            // With nothing checked, getCheckedRadioButtonId returns -1, which matches no view, so
            // radioButton is null.
            RadioButton radioButton = getView().findViewById(optionsRadioGroup.getCheckedRadioButtonId());

            if (radioButton != null) {

                String rightAnswer = questionList.get(questionNumber).getAnswer();

                if (radioButton.getTag().toString().equals(rightAnswer)) {
                    rightAnswerCount++;
                }

                radioButtonEnable(false);

                if (isTimerExpired) {
                    showResult();
                } else {
                    nextQuestion();
                }
            } else {

                if (isTimerExpired) {
                    showResult();
                } else {
                    Toast.makeText(getActivity(), "Answer the question before continuing", Toast.LENGTH_SHORT).show();
                }
            }
        } else {

            // Untimed branch: the button label acts as the state. Next advances and Finish reports
            // the result. Any other label, such as Check Answer, grades the current selection. The
            // comparisons use the same resource strings that set the labels, so they must stay
            // identical.
            if (questionButton.getText().toString().equals(getString(R.string.next))) {
                nextQuestion();
            } else if (questionButton.getText().toString().equals(getString(R.string.finish))) {
                showResult();
            } else {
                RadioButton radioButton = getView().findViewById(optionsRadioGroup.getCheckedRadioButtonId());

                if (radioButton != null) {

                    String rightAnswer = questionList.get(questionNumber).getAnswer();

                    if (radioButton.getTag().toString().equals(rightAnswer)) {
                        rightAnswerCount++;
                        if (mListener != null) {
                            mListener.showAnswerDialog("Correct", "");
                        }
                    } else {

                        String correctAnswer = "";
                        // On a wrong answer, the stored tag is mapped to its option index and that
                        // button is highlighted green. correctAnswer stays empty if the answer
                        // matches none of the four tags.
                        if (rightAnswer.equals(getString(R.string.options_tag_a))) {
                            correctAnswer = questionList.get(questionNumber).getOptions()[0];
                            optionRadioButtonOne.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
                        } else if (rightAnswer.equals(getString(R.string.options_tag_b))) {
                            correctAnswer = questionList.get(questionNumber).getOptions()[1];
                            optionRadioButtonTwo.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
                        } else if (rightAnswer.equals(getString(R.string.options_tag_c))) {
                            correctAnswer = questionList.get(questionNumber).getOptions()[2];
                            optionRadioButtonThree.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
                        } else if (rightAnswer.equals(getString(R.string.options_tag_d))) {
                            correctAnswer = questionList.get(questionNumber).getOptions()[3];
                            optionRadioButtonFour.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
                        }
                        String title = "Wrong";
                        String correctAnswerString = "Correct Answer : " + correctAnswer;
                        if (mListener != null) {
                            mListener.showAnswerDialog(title, correctAnswerString);
                        }
                    }

                    radioButtonEnable(false);

                    // For example, with 10 questions, questionNumber 9 is the last one, so the
                    // label becomes Finish; for any earlier question it becomes Next.
                    if ((questionNumber + 1) == questionList.size()) {
                        questionButton.setText(R.string.finish);
                    } else {
                        questionButton.setText(R.string.next);
                    }

                } else {
                    Toast.makeText(getActivity(), "Answer the question " + "before checking answer", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Method to call next question
     */
    private void nextQuestion() {

        // Moving to the next question clears the selection and re-enables the options that
        // checkAnswer disabled, before the new question is shown.
        questionNumber++;

        optionsRadioGroup.clearCheck();
        radioButtonEnable(true);

        if (isPractice) {

            // In timed mode the last question gets Finish up front, since the same press both
            // records the answer and moves on.
            if ((questionNumber + 1) == questionList.size()) {
                questionButton.setText(R.string.finish);
            } else {
                questionButton.setText(R.string.next);
            }
        } else {
            questionButton.setText(R.string.check_answer);
        }

        // An index past the end means every question has been answered, so the quiz ends. In timed
        // mode this happens when the last answer is recorded.
        if (questionNumber < questionList.size()) {

            QuestionModel questionModel = questionList.get(questionNumber);

            String questionText = (questionNumber + 1) + ". " + questionModel.getQuestion();

            questionTextView.setText(questionText);

            // Resets every background, because checkAnswer may have turned the correct option
            // green.
            optionRadioButtonOne.setBackgroundColor(getResources().getColor(R.color.colorSecondary));
            optionRadioButtonTwo.setBackgroundColor(getResources().getColor(R.color.colorSecondary));
            optionRadioButtonThree.setBackgroundColor(getResources().getColor(R.color.colorSecondary));
            optionRadioButtonFour.setBackgroundColor(getResources().getColor(R.color.colorSecondary));

            // Each question's options array must have at least four entries, one per button.
            optionRadioButtonOne.setText(questionModel.getOptions()[0]);
            optionRadioButtonTwo.setText(questionModel.getOptions()[1]);
            optionRadioButtonThree.setText(questionModel.getOptions()[2]);
            optionRadioButtonFour.setText(questionModel.getOptions()[3]);

            optionRadioButtonOne.setTag(getString(R.string.options_tag_a));
            optionRadioButtonTwo.setTag(getString(R.string.options_tag_b));
            optionRadioButtonThree.setTag(getString(R.string.options_tag_c));
            optionRadioButtonFour.setTag(getString(R.string.options_tag_d));

        } else {
            showResult();
        }
    }

    /**
     * Forwards a ready-made score string to the host without computing anything, unlike
     * showResult.
     */
    public void testCompleted(String score) {
        if (mListener != null) {
            mListener.testCompleted(score);
        }
    }

    public void radioButtonEnable(boolean isEnable) {

        optionRadioButtonOne.setEnabled(isEnable);
        optionRadioButtonTwo.setEnabled(isEnable);
        optionRadioButtonThree.setEnabled(isEnable);
        optionRadioButtonFour.setEnabled(isEnable);
    }

    private void showResult() {

        if (mListener != null) {

            // Percentage score: for example, 7 right of 10 gives 0.7, then 70.0, sent as the
            // string "70.0". Nothing is computed or reset when no listener is attached.
            float score = (float) rightAnswerCount / (float) questionList.size();

            float scoreFloat = score * 100;

            optionsRadioGroup.clearCheck();

            mListener.testCompleted(scoreFloat + "");

            rightAnswerCount = 0;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a pending onFinish from calling checkAnswer after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the null checks skip callbacks while detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void testCompleted(String score);

        void showAnswerDialog(String title, String message);

        void questionNotFound();
    }
}
