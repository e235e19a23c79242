package com.hd.deebplayer.suggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.deebplayer.R;

import java.util.List;

/**
 * Rows of plain texts: live suggestions or recent searches. A tap hands the row's position and
 * text to the listener.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {

    private Context mContext;
    private List<String> mItems;
    private OnItemClickListener mListener;

    public SuggestionAdapter(Context context, List<String> items, OnItemClickListener listener) {
        this.mContext = context;
        // The caller's list is kept, not copied: SearchTabActivity changes its history list and
        // then calls notifyDataSetChanged.
        this.mItems = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_suggestion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mText.setText(mItems.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and text are read at tap time, since the list may have changed since
                // the row was bound.
                int adapterPosition = holder.getAdapterPosition();
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(adapterPosition, mItems.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mText;

        public ViewHolder(View view) {
            super(view);
            mText = view.findViewById(R.id.tv_suggestion);
        }
    }

    /**
     * Called with the tapped row's position and its text.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String query);
    }
}
