/*
 * Shows three buttons that each pass a different subject-type string from resources to the host
 * activity through setSubjectType. The host must implement OnFragmentInteractionListener;
 * otherwise attaching throws.
 */
package com.welveria;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SubjectTypeFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public SubjectTypeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_subject_type,container, false);

        Button subjectButton = views.findViewById(R.id.subjectButton);
        Button practiceButton = views.findViewById(R.id.practiceButton);
        Button mockupButton = views.findViewById(R.id.mockupButton);

        subjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the resource string itself, so the host must compare against the same
                // R.string values.
                mListener.setSubjectType(getString(R.string.subject));
            }
        });

        practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.setSubjectType(getString(R.string.practice));
            }
        });

        mockupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.setSubjectType(getString(R.string.mockup));
            }
        });

        return views;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Cleared on detach so the fragment keeps no reference to the activity.
        mListener = null;
    }

    /**
     * Receives the subject-type string for whichever button was pressed.
     */
    public interface OnFragmentInteractionListener {

        void setSubjectType(String subjectType);
    }
}
