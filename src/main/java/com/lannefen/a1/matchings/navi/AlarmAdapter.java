/*
 * Binds alarm entries to rows, each showing a message chosen by kind and the alarm's age relative
 * to now. The owning activity passes its list through update, which replaces the adapter's list
 * and redraws every row.
 */
package com.lannefen.a1.matchings.navi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.models.AlarmModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmHolder>{
    /**
     * "HH" is the 24-hour clock, so 14:05 prints as 14:05.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private List<AlarmModel> datas = new ArrayList<>();
    /**
     * Used only to look up string resources while binding.
     */
    private Context context;

    public AlarmAdapter(Context context) {
        this.context = context;
    }

    public class AlarmHolder extends RecyclerView.ViewHolder{
        TextView time;
        TextView content;

        public AlarmHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_time);
            content = itemView.findViewById(R.id.tv_alarm);
        }
    }
    @NonNull
    @Override
    public AlarmHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm, parent, false);
        return new AlarmHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmHolder holder, int position) {
        // Age is whole seconds since the alarm: under 60 shows "just now", under an hour minutes,
        // under a day hours, otherwise the full date. For example, 7,500 seconds gives 125
        // minutes, which is not under 60, so it shows 2 hours.
        Long current = new Date().getTime();
        // The stored time must be a Long of milliseconds; any other type fails this cast, and a
        // missing one fails on unboxing.
        Long target = (Long) datas.get(position).getTime();
        Long time = (current - target)/1000;
        if(time < 60) {
            holder.time.setText(context.getResources().getString(R.string.justnow));
        }else if((time/60) < 60){
            holder.time.setText((time/60) + context.getResources().getString(R.string.min));
        }else if((time/3600) < 24){
            holder.time.setText((time/3600) + context.getResources().getString(R.string.hours));
        }else{
            holder.time.setText(simpleDateFormat.format(new Date(target)));
        }

        // Only kinds 0 and 1 set a message; any other kind leaves the content text as the row last
        // showed it.
        switch (datas.get(position).getKind()){
            case 0:
                holder.content.setText(context.getResources().getString(R.string.result_0));
                break;
            case 1:
                holder.content.setText(context.getResources().getString(R.string.result_1));
                break;
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void update(List<AlarmModel> datas) {
        // Keeps a reference to the caller's list rather than a copy, then rebinds every row.
        this.datas = datas;
        notifyDataSetChanged();
    }
}
