/*
 * Shows receipt images in a list, loading each string entry with Glide. When removal is allowed,
 * each row's remove button deletes its entry from the list the caller passed in and redraws every
 * row. The canRemoveImage flag is fixed at construction and decides, in each holder, whether that
 * button is shown.
 */
package com.lorrefen.pocketaccount.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorrefen.pocketaccount.R;

import java.util.ArrayList;

public class ReceiptImagesAdapter extends RecyclerView.Adapter<ReceiptImagesAdapter.Holder> {

    private Context context;
    /**
     * The caller's list itself; removals made here change that same list object.
     */
    private ArrayList<String> receiptImages;
    private boolean canRemoveImage;

    public ReceiptImagesAdapter(Context context, ArrayList<String> receiptImages, boolean canRemoveImage) {
        this.context = context;
        this.receiptImages = receiptImages;
        this.canRemoveImage = canRemoveImage;

        System.out.println(">>>> receipts::::" + receiptImages.size());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receipt_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        // Each entry is handed to Glide as a string to load into the row's image view.
        Glide.with(context)
                .load(receiptImages.get(position))
                .into(holder.imgReceipt);

        holder.imgRemoveReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>>> position::::" + position);
                // Removes by the position captured at bind time; with three images, removing index
                // 0 shifts the others to 0 and 1.
                receiptImages.remove(position);
                // Redraws every row, so each remove button is bound again with its new position.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is counted as empty, giving zero rows.
        return receiptImages == null ? 0 : receiptImages.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imgReceipt, imgRemoveReceipt;

        public Holder(@NonNull View itemView) {
            super(itemView);

            imgReceipt = itemView.findViewById(R.id.imgReceipt);
            imgRemoveReceipt = itemView.findViewById(R.id.imgRemoveReceipt);

            // When removal is off, the button is hidden rather than left without a click listener;
            // the listener set in onBindViewHolder still exists but cannot be tapped.
            if (!canRemoveImage) {
                imgRemoveReceipt.setVisibility(View.GONE);
            }
        }
    }
}
