/*
 * Shows a list of MockupModel entries in a RecyclerView, plus a purchase button and error text
 * that are hidden once the purchase status is true. newInstance packs the column count, both
 * source lists, the purchase flags and a subject type into the arguments. onCreate turns these
 * into a single MockupModel list based on the subject type, and onCreateView builds the adapter
 * from that list. Later, updateData rebuilds the list, and setArgPurchaseStatus pushes new
 * purchase state into an existing adapter and the button views. Taps on the purchase button go to
 * the host activity, which must implement OnListFragmentInteractionListener.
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

import com.welveria.Models.MockupModel;
import com.welveria.Models.PracticeModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeFragment extends Fragment {
    private static final String ARG_PRACTICE_LIST = "practice-list";
    private static final String ARG_SUBJECT_TYPE = "subject-type";
    private static final String ARG_IS_FREE_TRIAL = "is-free-trial";
    private static final String ARG_PURCHASE_STATUS = "purchase-status";
    /**
     * The key strings differ from the constant names: the column count is stored under
     * "subjects-count" and the mockup list under "subjects-list".
     */
    private static final String ARG_COLUMN_COUNT = "subjects-count";
    private static final String ARG_MOCKUP_LIST = "subjects-list";




    /**
     * A value of 1 or less gives a linear list, and a larger value gives a grid with that many
     * columns. Only onCreateView reads it.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    MyMockupRecyclerViewAdapter mMockupRecyclerViewAdapter;

    /**
     * Only purchaseStatus changes the UI in this class. isFreeTrial is read only in the subject
     * branch of onCreate, where it suppresses the subject entry.
     */
    boolean purchaseStatus, isFreeTrial = false;
    private RecyclerView recyclerView;
    Button purchaseButton;
    TextView purchaseErrorTextView;
    String subjectType;

    /**
     * The list the adapter is built from. onCreate and updateData each replace it with a new list,
     * so entries never pile up across calls.
     */
    private List<MockupModel> mockupModelArrayList;

    /**
     * Both lists go into the arguments. Which one onCreate uses depends on subjectType, which must
     * equal the practice, mockup or subject string resource for any entries to be produced.
     */
    public static HomeFragment newInstance(int columnCount, ArrayList<MockupModel> mockupModelArrayList,
                                                     ArrayList<PracticeModel> practiceModelArrayList,
                                                     boolean purchaseStatus, boolean isFreeTrial, String subjectType) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putParcelableArrayList(ARG_PRACTICE_LIST, practiceModelArrayList);
        args.putParcelableArrayList(ARG_MOCKUP_LIST, mockupModelArrayList);
        args.putBoolean(ARG_PURCHASE_STATUS, purchaseStatus);
        args.putBoolean(ARG_IS_FREE_TRIAL, isFreeTrial);
        args.putString(ARG_SUBJECT_TYPE, subjectType);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Before onCreateView has built the adapter, this only stores the flags, which onCreateView
     * and setRecyclerView then apply. After that, it also updates the adapter and shows or hides
     * the purchase views. The adapter check also guards the button fields, since both are assigned
     * in onCreateView.
     */
    public void setArgPurchaseStatus(boolean purchaseStatus, boolean isFreeTrial) {
        this.purchaseStatus = purchaseStatus;
        this.isFreeTrial = isFreeTrial;

        if(mMockupRecyclerViewAdapter != null) {
            mMockupRecyclerViewAdapter.setPurchaseStatus(purchaseStatus);
            mMockupRecyclerViewAdapter.notifyDataSetChanged();

            if (purchaseStatus) {
                purchaseButton.setVisibility(View.GONE);
                purchaseErrorTextView.setVisibility(View.GONE);
            }
            else {
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseErrorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the list from scratch using the same type branches as onCreate, with two
     * differences: practice entries are sorted by MockupModel's natural ordering, and the subject
     * entry is added whatever the purchase state. The subjectType field and the layout manager are
     * left unchanged, so a new column count takes effect only when the view is recreated.
     */
    public void updateData(int columnCount, ArrayList<MockupModel> mockupModelArrayList,
                           ArrayList<PracticeModel> practiceModelArrayList,
                           boolean purchaseStatus, boolean isFreeTrial, String subjectType) {
        this.purchaseStatus = purchaseStatus;
        this.isFreeTrial = isFreeTrial;
        mColumnCount = columnCount;
        this.mockupModelArrayList =  new ArrayList<>();

        // getString needs the fragment to be attached to a context, so this method can only be
        // called while it is attached.
        if(subjectType.equals(getString(R.string.practice))) {

            if(mockupModelArrayList != null) {
                for(MockupModel mockupModel : mockupModelArrayList) {
                    this.mockupModelArrayList.add(mockupModel);
                }
            }

            Collections.sort(this.mockupModelArrayList);

        }
        else if(subjectType.equals(getString(R.string.mockup))) {
            // The mockup type is built from the practice entries. Each PracticeModel's id and
            // practice text become a MockupModel, stamped with the current time as a string of
            // milliseconds.
            if (practiceModelArrayList != null) {
                for(PracticeModel practiceModel : practiceModelArrayList) {
                    MockupModel mockupModel = new MockupModel();
                    mockupModel.setDate("" + Calendar.getInstance().getTimeInMillis());
                    mockupModel.setId(practiceModel.getId());
                    mockupModel.setMockup(practiceModel.getPractice());
                    this.mockupModelArrayList.add(mockupModel);
                }

                Collections.sort(this.mockupModelArrayList);
            }
        }
        else if(subjectType.equals(getString(R.string.subject))) {
            MockupModel mockupModel = new MockupModel();
            mockupModel.setDate("" + Calendar.getInstance().getTimeInMillis());
            mockupModel.setId(getString(R.string.subject_type));
            mockupModel.setMockup(getString(R.string.subject));
            this.mockupModelArrayList.add(mockupModel);
        }

        // With no adapter yet, the new list is only stored, and setRecyclerView uses it when the
        // view is built.
        if(mMockupRecyclerViewAdapter != null) {
            mMockupRecyclerViewAdapter.setData(this.mockupModelArrayList);
            setArgPurchaseStatus(purchaseStatus, isFreeTrial);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty so that missing arguments or an unmatched subject type give an empty list,
        // not null.
        mockupModelArrayList =  new ArrayList<>();

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            ArrayList<MockupModel> mockupModelArrayList = getArguments().getParcelableArrayList(ARG_MOCKUP_LIST);
            ArrayList<PracticeModel> practiceModelArrayList = getArguments().getParcelableArrayList(ARG_PRACTICE_LIST);
            purchaseStatus = getArguments().getBoolean(ARG_PURCHASE_STATUS);
            isFreeTrial = getArguments().getBoolean(ARG_IS_FREE_TRIAL);

            subjectType = getArguments().getString(ARG_SUBJECT_TYPE);

            if(subjectType.equals(getString(R.string.practice))) {

                if(mockupModelArrayList != null) {
                    for(MockupModel mockupModel : mockupModelArrayList) {
                        this.mockupModelArrayList.add(mockupModel);
                    }
                }

                // Orders titles by all the digits they contain, read as one number. For example,
                // "Mock 12" becomes 12 and sorts after "Mock 3", and a title with no digits counts
                // as 0 and sorts first. Because the digits are joined, "2 of 10" reads as 210.
                Collections.sort(this.mockupModelArrayList, new Comparator<MockupModel>() {
                    @Override
                    public int compare(MockupModel o1, MockupModel o2) {
                        return extractInt(o1.getMockup()) - extractInt(o2.getMockup());
                    }

                    int extractInt(String s) {
                        String num = s.replaceAll("\\D", "");
                        // return 0 if no digits found
                        return num.isEmpty() ? 0 : Integer.parseInt(num);
                    }
                });

            }
            else if(subjectType.equals(getString(R.string.subject))) {

                // The single subject entry is added only for a user who has purchased and is not
                // on a free trial. Otherwise the list stays empty.
                if(purchaseStatus && !isFreeTrial) {
                    MockupModel mockupModel = new MockupModel();
                    mockupModel.setDate("" + Calendar.getInstance().getTimeInMillis());
                    mockupModel.setId(getString(R.string.subject_type));
                    mockupModel.setMockup(getString(R.string.subject));
                    this.mockupModelArrayList.add(mockupModel);
                }

                // The list holds at most one entry, so this sort never changes its order.
                Collections.sort(this.mockupModelArrayList, new Comparator<MockupModel>() {
                    @Override
                    public int compare(MockupModel o1, MockupModel o2) {
                        return extractInt(o1.getMockup()) - extractInt(o2.getMockup());
                    }

                    int extractInt(String s) {
                        String num = s.replaceAll("\\D", "");
                        // return 0 if no digits found
                        return num.isEmpty() ? 0 : Integer.parseInt(num);
                    }
                });
            }
            else if(subjectType.equals(getString(R.string.mockup))) {
                // A null practice list leaves the mockup list empty. Otherwise each practice entry
                // is converted as in updateData and then sorted by its embedded number.
                if (practiceModelArrayList != null) {
                    for(PracticeModel practiceModel : practiceModelArrayList) {
                        MockupModel mockupModel = new MockupModel();
                        mockupModel.setDate("" + Calendar.getInstance().getTimeInMillis());
                        mockupModel.setId(practiceModel.getId());
                        mockupModel.setMockup(practiceModel.getPractice());
                        this.mockupModelArrayList.add(mockupModel);
                    }

                    Collections.sort(this.mockupModelArrayList, new Comparator<MockupModel>() {
                        @Override
                        public int compare(MockupModel o1, MockupModel o2) {
                            return extractInt(o1.getMockup()) - extractInt(o2.getMockup());
                        }

                        int extractInt(String s) {
                            String num = s.replaceAll("\\D", "");
                            // return 0 if no digits found
                            return num.isEmpty() ? 0 : Integer.parseInt(num);
                        }
                    });
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);
        purchaseButton = view.findViewById(R.id.purchaseButton);
        purchaseErrorTextView = view.findViewById(R.id.purchaseErrorTextView);

        // The tap goes straight to the host through mListener, which is set in onAttach and
        // cleared in onDetach.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.startPurchase();
            }
        });

        // This only hides the views. When the user has not purchased, they keep the state the
        // layout gives them, and setArgPurchaseStatus handles later changes in both directions.
        if(purchaseStatus) {
            purchaseButton.setVisibility(View.GONE);
            purchaseErrorTextView.setVisibility(View.GONE);
        }

        if (recyclerView != null) {
            Context context = view.getContext();
            // A column count of 0 or 1 gives a vertical list, and 3 gives a three-column grid.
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
     * Creates a new adapter on every call from the current list, listener and purchase flag.
     * recyclerView must already be set, which happens in onCreateView.
     */
    public void setRecyclerView() {
        if (mockupModelArrayList != null && recyclerView != null) {
            mMockupRecyclerViewAdapter = new MyMockupRecyclerViewAdapter(mockupModelArrayList, mListener, purchaseStatus);
            recyclerView.setAdapter(mMockupRecyclerViewAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails with a
        // RuntimeException when the fragment is attached.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops holding on to the detached activity.
        mListener = null;
    }

    /**
     * Implemented by the host activity. The listener is handed to the adapter, which gives it
     * access to startQuestion, and the purchase button calls startPurchase.
     */
    public interface OnListFragmentInteractionListener {
        void startQuestion(MockupModel item);
        void startPurchase();
    }
}
