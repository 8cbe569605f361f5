/*
 * Binds a list of CityInfo entries to RecyclerView rows inflated from the layout id given at
 * construction, filling a name and, when the layout has one, an administrative-area text. Every
 * row view gets the adapter itself as click and long-click listener. onBindViewHolder stores the
 * row position as the view's tag, and both handlers read that tag back to report the position to
 * the listeners set through the setters. While the delete flag is on, both kinds of click are
 * ignored.
 */
package com.ralsadex.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.widget.R;
import com.ralsadex.widget.logic.model.CityInfo;
import com.ralsadex.widget.logic.model.RecyclerViewItemClickListener;
import com.ralsadex.widget.logic.model.RecyclerViewItemLongClickListener;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder>
        implements View.OnClickListener , View.OnLongClickListener{

    /**
     * Kept as passed, not copied; getItemCount and onBindViewHolder read this same list.
     */
    private List<CityInfo> mCityData;
    private Context mContext;

    /**
     * When true, onClick and onLongClick skip their listeners.
     */
    private boolean mIsShowDelete = false;
    /**
     * Inflated for every row, so it must contain the views CityHolder looks up.
     */
    int mLayoutID = 0;
    RecyclerViewItemClickListener mItemClickListener;
    RecyclerViewItemLongClickListener mItemLongClickListener;

    public CityAdapter(Context context,List<CityInfo> data, int layoutID){
        this.mContext = context;
        this.mCityData = data;
        this.mLayoutID = layoutID;
    }

    /**
     * findViewById gives null for a view missing from the layout; only the administrative-area
     * view is null-checked when binding.
     */
    class CityHolder extends RecyclerView.ViewHolder{
        public TextView mTvCityItemName;
        public TextView mTvCityItemAdministrativeArea;
        public ImageView mDelIcon;
        public ImageView mAddIcon;

        public CityHolder(View itemView) {
            super(itemView);
            mTvCityItemName = (TextView)itemView.findViewById(R.id.tv_city_item_name);
            mTvCityItemAdministrativeArea = (TextView)itemView.findViewById(R.id.tv_city_item_administrativeArea);
            mDelIcon= (ImageView) itemView.findViewById(R.id.btn_del);
            mAddIcon= (ImageView) itemView.findViewById(R.id.add);
        }
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, mLayoutID, null);
        // The position a click reports comes from the tag that onBindViewHolder sets.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new CityHolder(view);
    }

    @Override
    public int getItemCount() {
        return mCityData.size();
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        // Set on every bind because recycled views come back at other positions; onClick and
        // onLongClick cast it back to int.
        holder.itemView.setTag(position);
        CityInfo cityInfo = mCityData.get(position);

        String cityName = cityInfo.getCityName();

        // Rows with an empty name or the "add_city" entry are shown with no text.
        if(TextUtils.isEmpty(cityName)||cityName.equals("add_city")){
            holder.mTvCityItemName.setText("");
            if(holder.mTvCityItemAdministrativeArea != null) {
                holder.mTvCityItemAdministrativeArea.setText("");
            }
            // Returning here also keeps the administrative area blank for these rows.
            return;
        }

        holder.mTvCityItemName.setText(cityName);

        if(holder.mTvCityItemAdministrativeArea != null) {
            holder.mTvCityItemAdministrativeArea.setText(cityInfo.getAdministrativeArea());
        }
    }

    @Override
    public void onClick(View v) {
        if(mItemClickListener != null && !mIsShowDelete) {
            // The tag must be the Integer set in onBindViewHolder, or this cast fails.
            mItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener listener){
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerViewItemLongClickListener listener){
        this.mItemLongClickListener = listener;
    }

    public void setIsShowDelBtn(boolean isShow) {
        this.mIsShowDelete = isShow;
    }

    public boolean getIsShowDelBtn() {
        return mIsShowDelete;
    }

    public boolean onLongClick(View v){
        if(mItemLongClickListener != null && !mIsShowDelete) {
            mItemLongClickListener.onItemLongClick(v, (int) v.getTag());
        }
        // Returns false, so the long press is reported as not consumed.
        return false;
    }
}
