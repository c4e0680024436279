/*
 * Shows SubjectModel items by name in one-text rows and forwards a clicked subject to the
 * SubjectsFragment listener, but only while purchaseStatus is true. The list and the flag can both
 * be swapped after construction. The setters do not notify, so rows only rebind after the caller
 * notifies the adapter. The flag is read on every click, so a change applies to the next tap.
 */
package com.welveria;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveria.Models.SubjectModel;

import java.util.List;

/**
 * Lists the subjects by name; a click starts the subject's test only while access is open.
 */
public class MySubjectsRecyclerViewAdapter extends RecyclerView.Adapter<MySubjectsRecyclerViewAdapter.ViewHolder> {

    private List<SubjectModel> mValues;
    private final SubjectsFragment.OnListFragmentInteractionListener mListener;
    private boolean purchaseStatus;

    public MySubjectsRecyclerViewAdapter(List<SubjectModel> items, SubjectsFragment.OnListFragmentInteractionListener listener,
                                         boolean purchaseStatus) {
        mValues = items;
        mListener = listener;
        this.purchaseStatus = purchaseStatus;
    }

    public void setPurchaseStatus(boolean purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    /**
     * Stores the given reference; the adapter reads that list directly for sizes and items.
     */
    public void setData(List<SubjectModel> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The final local binds this exact subject into the listener, so a recycled row never
        // starts the subject it showed earlier.
        final SubjectModel item = mValues.get(position);
        holder.mContentView.setText(item.getSubject());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold. When access is closed, a tap is silently ignored, and
                // no listener means nothing happens.
                if (purchaseStatus && mListener != null) {
                    mListener.startQuestion(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the current list, so it follows any change that setData
        // makes once the adapter is notified.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mContentView;

        public ViewHolder(View view) {
            super(view);
            mContentView = view.findViewById(R.id.list_item_text);
        }
    }
}
