package melmelio.led.flashlight.Actibity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melmelio.led.flashlight.R;

/**
 * Endless list of modes: position p shows item p % size, so the list can scroll either way from
 * a start far from 0.
 */
public class SampleAdapter extends RecyclerView.Adapter<SampleAdapter.ViewHolder> {

    private final List<String> mItems;

    /**
     * The list is kept as given, not copied, and must not be empty: onBindViewHolder takes the
     * position modulo its size.
     */
    public SampleAdapter(List<String> items) {
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position can be anything up to Integer.MAX_VALUE - 1. With 10 modes, position 1073741823
        // shows item 3.
        holder.textView.setText(mItems.get(position % mItems.size()));
        // A recycled view may still show the selected look; MainActivity highlights the selection
        holder.textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_lght));
        holder.circleView.setBackgroundResource(R.drawable.rectangle1);
    }

    @Override
    public int getItemCount() {
        // Items repeat through the modulo, so the real list length never shows here.
        return Integer.MAX_VALUE;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final View circleView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_tview);
            circleView = itemView.findViewById(R.id.circle_view);
        }
    }
}
