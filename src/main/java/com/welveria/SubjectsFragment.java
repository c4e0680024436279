/*
 * Shows subjects in a RecyclerView, plus a purchase button and error text that are hidden while
 * the purchase flag is true. newInstance puts the list, column count and flag into the argument
 * Bundle, onCreate reads them, and onCreateView picks a linear or grid layout and builds the
 * adapter. Afterwards, updateData and setArgPurchaseStatus push new values into the live adapter
 * and views. onAttach requires the host to implement the listener.
 */
package com.welveria;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welveria.Models.SubjectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of subjects.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class SubjectsFragment extends Fragment {

    /**
     * Bundle key for the column count.
     */
    private static final String ARG_COLUMN_COUNT = "subjects-count";

    /**
     * Bundle key for the parcelable subject list that onCreate reads back.
     */
    private static final String ARG_SUBJECTS_LIST = "subjects-list";

    private static final String ARG_PURCHASE_STATUS = "purchase-status";

    /**
     * Stays at 1, which gives a linear list, when no arguments were set.
     */
    private int mColumnCount = 1;
    boolean purchaseStatus;

    private OnListFragmentInteractionListener mListener;
    Button purchaseButton;
    TextView purchaseErrorTextView;

    private RecyclerView recyclerView;
    MySubjectsRecyclerViewAdapter mSubjectsRecyclerViewAdapter;
    List<SubjectModel> subjectModelArrayList;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SubjectsFragment() {
    }

    /**
     * Stores the values as arguments, not fields, so the fragment manager can rebuild the fragment
     * with them through the empty constructor.
     */
    public static SubjectsFragment newInstance(int columnCount, ArrayList<SubjectModel> subjectModelArrayList
    , boolean purchaseStatus) {
        SubjectsFragment fragment = new SubjectsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putParcelableArrayList(ARG_SUBJECTS_LIST, subjectModelArrayList);
        args.putBoolean(ARG_PURCHASE_STATUS, purchaseStatus);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Always stores the flag, but updates the adapter and views only after setRecyclerView has
     * built an adapter. onCreate later overwrites this field from the arguments, so a call made
     * before onCreate does not last when arguments exist.
     */
    public void setArgPurchaseStatus(boolean purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
        if(mSubjectsRecyclerViewAdapter!=null){
            mSubjectsRecyclerViewAdapter.setPurchaseStatus(purchaseStatus);
            mSubjectsRecyclerViewAdapter.notifyDataSetChanged();
            // Unlike onCreateView, this branch also shows the controls again when the flag turns
            // false.
            if(purchaseStatus){
                purchaseButton.setVisibility(View.GONE);
                purchaseErrorTextView.setVisibility(View.GONE);
            }else{
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseErrorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The column count takes effect only when onCreateView next runs, because the layout manager
     * is chosen there. With no adapter yet, the new list is picked up by setRecyclerView.
     */
    public void updateData(int columnCount, ArrayList<SubjectModel> subjectModelArrayList
            , boolean purchaseStatus){
        this.purchaseStatus = purchaseStatus;
        this.subjectModelArrayList = subjectModelArrayList;
        this.mColumnCount = columnCount;

        if(mSubjectsRecyclerViewAdapter!=null){
            mSubjectsRecyclerViewAdapter.setData(this.subjectModelArrayList);
            setArgPurchaseStatus(purchaseStatus);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            subjectModelArrayList = getArguments().getParcelableArrayList(ARG_SUBJECTS_LIST);
            purchaseStatus = getArguments().getBoolean(ARG_PURCHASE_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subjects_list, container, false);
        recyclerView = view.findViewById(R.id.list);
        purchaseButton = view.findViewById(R.id.purchaseButton);
        purchaseErrorTextView = view.findViewById(R.id.purchaseErrorTextView);

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               mListener.startPurchase();
            }
        });

        // This only hides the controls. When the flag is false they keep whatever visibility the
        // layout gives them.
        if(purchaseStatus){
            purchaseButton.setVisibility(View.GONE);
            purchaseErrorTextView.setVisibility(View.GONE);
        }


        // Set the adapter
        if (recyclerView!= null) {
            Context context = view.getContext();

            // A count of 1, 0 or a negative number gives a vertical list. For example, 3 gives a
            // grid with three columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            setRecyclerView();
        }
        return view;
    }

    /**
     * Builds a new adapter on each call. If the list or the recycler view is null, no adapter is
     * created, and later status and data updates change only the fields.
     */
    public void setRecyclerView(){
        if(subjectModelArrayList!= null && recyclerView!= null) {
            mSubjectsRecyclerViewAdapter = new MySubjectsRecyclerViewAdapter(subjectModelArrayList, mListener,purchaseStatus);
            recyclerView.setAdapter(mSubjectsRecyclerViewAdapter);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // Fails at attach time, because the purchase button calls mListener and the adapter is
            // given it.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the activity it was detached from.
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void startQuestion(SubjectModel subject);
        /**
         * Called by the purchase button's click handler.
         */
        void startPurchase();
    }
}
