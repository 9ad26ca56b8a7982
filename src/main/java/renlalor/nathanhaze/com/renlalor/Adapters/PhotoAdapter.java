/*
 * Feeds a RecyclerView from a list of image file paths. Each cell loads its file through Glide and
 * shows or hides the cleaned label. One flag set in setDataSet decides that label for every cell.
 * Because the list is held by reference, getItemCount always reports the current size of the
 * caller's list.
 */
package renlalor.nathanhaze.com.renlalor.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import renlalor.nathanhaze.com.renlalor.R;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    /**
     * Starts empty, so the adapter reports zero items if setDataSet is never called.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private boolean clean;

    /**
     * Keeps the list itself, not a copy: the Glide cleaning adds to it and notifies the inserts.
     */
    public void setDataSet(ArrayList<String> paths, boolean clean) {
        this.paths = paths;
        this.clean = clean;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(holder.photo).load(new File(paths.get(position))).into(holder.photo);
        // GONE rather than INVISIBLE, so a hidden label takes no room in the cell.
        holder.cleaned.setVisibility(clean ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Looks up the two child views once per inflated cell, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView cleaned;

        ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_photo);
            cleaned = itemView.findViewById(R.id.tv_cleaned);
        }
    }
}
