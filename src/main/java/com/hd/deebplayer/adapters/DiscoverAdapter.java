package com.hd.deebplayer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.deebplayer.R;
import com.hd.deebplayer.models.DiscoverDataModel;

import java.util.ArrayList;

/**
 * The genre tiles of the Discover tab. Each tile shows its picture, tinted with the tile's colour,
 * and its label; a tap hands the tile to the listener.
 */
public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.ViewHolder> {

    /**
     * Alpha of the colour laid over the picture, so the picture still shows through (about 70%).
     */
    private static final int TINT_ALPHA = 0xB3;

    private Context mContext;
    private ArrayList<DiscoverDataModel> mItems;
    private ItemListener mListener;

    public DiscoverAdapter(Context context, ArrayList<DiscoverDataModel> items, ItemListener listener) {
        this.mContext = context;
        // The caller's list is kept, not copied; DiscoverFragment rebuilds it and then sets a new
        // adapter.
        this.mItems = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_discover, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DiscoverDataModel item = mItems.get(position);
        holder.mImage.setImageDrawable(item.getDrawable());
        holder.mText.setText(item.getText());
        holder.mText.setBackgroundColor(tintOf(item.getColor()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * "#09A9FF" becomes the same colour at TINT_ALPHA. A missing or malformed colour gives a
     * transparent tint, so only the picture shows.
     */
    private static int tintOf(String color) {
        if (color == null) {
            return Color.TRANSPARENT;
        }
        try {
            int rgb = Color.parseColor(color);
            return (TINT_ALPHA << 24) | (rgb & 0x00FFFFFF);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;
        private TextView mText;

        public ViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.iv_discover);
            mText = view.findViewById(R.id.tv_discover);
        }
    }

    /**
     * Called with the tapped tile.
     */
    public interface ItemListener {
        void onItemClick(DiscoverDataModel item);
    }
}
