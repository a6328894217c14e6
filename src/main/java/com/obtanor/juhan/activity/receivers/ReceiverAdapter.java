/*
 * Shows the receivers of one department in a RecyclerView, each row with a check image taken from
 * the item's select flag. The adapter keeps no selection state of its own. A row click goes to the
 * registered listener with the position and the whole list, and the listener toggles the item and
 * refreshes. getSelectedReceivers then reads the flags back out of the same items.
 */
package com.obtanor.juhan.activity.receivers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;

import java.util.ArrayList;
import java.util.List;

public class ReceiverAdapter extends RecyclerView.Adapter<ReceiverAdapter.ReceiverViewHolder> {
    private List<ReceiverItem> receivers;
    private OnReceiverClickListener listener;

    /**
     * The context argument is not stored; rows are inflated with the parent's context.
     */
    public ReceiverAdapter(Context context, List<ReceiverItem> receivers) {
        this.receivers = receivers;
    }

    /***
     * 获取已选择的接收人
     */
    public List<ReceiverItem> getSelectedReceivers() {
        // Builds a new list on every call, in list order. The local hides the field, hence
        // this.receivers in the loop. Unlike getItemCount, this needs a non-null list.
        List<ReceiverItem> receivers = new ArrayList<>();
        for (ReceiverItem receiver:this.receivers){
            if(receiver.isSelect()){
                receivers.add(receiver);
            }
        }
        return receivers;
    }

    @Override
    public int getItemCount() {
        return receivers == null ? 0 : receivers.size();
    }

    public void setListener(OnReceiverClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiverAdapter.ReceiverViewHolder holder, int position) {
        // Reads the item at the holder's adapter position rather than at the position argument.
        ReceiverItem receiver = receivers.get(holder.getAdapterPosition());
        //设置选择标记
        holder.checkView.setImageResource(receiver.isSelect() ?
                R.drawable.ic_mutiselector_checked : R.drawable.ic_mutiselector_normal);
        //设置姓名
        if(TextUtils.isEmpty(receiver.getName())){
            holder.nameView.setText(receiver.getAccount());
        }else{
            // For example, name "N" and account "a1" show as "N (a1)"; an empty name shows just
            // "a1".
            holder.nameView.setText(String.format("%s (%s)",receiver.getName(),receiver.getAccount()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row was bound.
                // setListener must have been called before any row is clicked.
                listener.onReceiverClick(holder.getAdapterPosition(),receivers);
            }
        });
    }

    @NonNull
    @Override
    public ReceiverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_receiver_right,parent,false);
        return new ReceiverViewHolder(itemView);
    }

    static class ReceiverViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkView;
        public ReceiverViewHolder(View itemView) {
            super(itemView);
            this.checkView = itemView.findViewById(R.id.iv_check);
            this.nameView = itemView.findViewById(R.id.tv_userName);
        }
    }

    public interface OnReceiverClickListener{
        public void onReceiverClick(int position, List<ReceiverItem> receivers);
    }
}
