/*
 * Shows the final quiz score passed in its arguments as a percentage with two decimals. A score of
 * 80 or more shows the passed heading and icon, and anything lower shows the failed ones. The
 * finish and retake buttons forward to the host activity through OnFragmentInteractionListener.
 */
package com.welveria;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class ResultFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_SCORE = "SCORE";

    ImageView resultImageView;
    TextView headingTextView;
    TextView scoreTextView;

    Button finishButton;
    Button reTakeExamButton;

    private String score;

    private OnFragmentInteractionListener mListener;

    public ResultFragment() {
    }

    public static ResultFragment newInstance(String score) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SCORE, score);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            score = getArguments().getString(ARG_SCORE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_result, container, false);

        resultImageView = views.findViewById(R.id.fragment_result_image_view);
        headingTextView = views.findViewById(R.id.fragment_result_head_text_view);
        scoreTextView = views.findViewById(R.id.fragment_result_your_result_text_view);

        finishButton = views.findViewById(R.id.fragment_result_finish_button);
        reTakeExamButton = views.findViewById(R.id.fragment_result_retake_quiz_button);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.finishExam();
                }
            }
        });

        reTakeExamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.retakeExam();
                }
            }
        });

        // The score must parse as a float. For example, "70.0" becomes "70.00%", formatted in the
        // English locale so the decimal point is always a dot.
        String scoreValue = String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(score)) + "%";
        scoreTextView.setText(scoreValue);

        // The threshold is inclusive: 80.0 shows passed, 79.99 shows failed.
        if (Float.parseFloat(score) >= 80) {
            resultImageView.setImageResource(R.drawable.ic_check);
            headingTextView.setText(R.string.result_heading_passed);
        } else {
            resultImageView.setImageResource(R.drawable.ic_close);
            headingTextView.setText(R.string.result_heading_failed);
        }

        return views;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws.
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
        mListener = null;
    }

    /**
     * Replaces the score field. It only counts before onCreateView, and onCreate overwrites it
     * whenever arguments exist.
     */
    public void setResult(String score) {
        this.score = score;
    }

    /**
     * Lets the host decide what retaking or finishing the exam means.
     */
    public interface OnFragmentInteractionListener {
        void retakeExam();
        void finishExam();
    }
}
