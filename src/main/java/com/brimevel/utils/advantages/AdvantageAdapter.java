package com.brimevel.utils.advantages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.models.Advantage;
import com.example.dynseolibrary.R;

import java.util.List;

/** Rows (icon and text) of the advantages of the subscription offer; professional ones are marked. */
public class AdvantageAdapter extends RecyclerView.Adapter<AdvantageAdapter.AdvantageViewHolder> {

    private final Context context;
    private final List<Advantage> advantages;

    public AdvantageAdapter(Context context, List<Advantage> advantages) {
        this.context = context;
        this.advantages = advantages;
    }

    @NonNull
    @Override
    public AdvantageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.platform_advantage_item, parent, false);
        return new AdvantageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdvantageViewHolder holder, int position) {
        Advantage advantage = advantages.get(position);
        if (advantage.getIconDrawableRes() != 0) {
            holder.icon.setImageResource(advantage.getIconDrawableRes());
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.text.setText(advantage.getTextStringRes() != 0 ? context.getString(advantage.getTextStringRes()) : "");
        boolean isPro = advantage.getIsProBoolRes() != 0 && context.getResources().getBoolean(advantage.getIsProBoolRes());
        holder.proLabel.setVisibility(isPro ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return advantages.size();
    }

    static class AdvantageViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;
        final TextView proLabel;

        AdvantageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.advantage_icon);
            text = itemView.findViewById(R.id.advantage_text);
            proLabel = itemView.findViewById(R.id.advantage_pro);
        }
    }
}
