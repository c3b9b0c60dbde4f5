/*
 * Shows a horizontal strip of a sheet's images. Each image is loaded with Glide from its URL when
 * the device is online, from its local file when offline, and the no_image drawable otherwise.
 * Tapping a thumbnail asks SheetInstructionsActivity to show that image large and to show its
 * instructions. A long press also zooms the large image. The first holder bound for each position
 * is kept in a map, so getViewByPosition can return it.
 */
package com.zallalio.hojasinstruccionts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.activities.SheetInstructionsActivity;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class AdapterImages extends RecyclerView.Adapter<AdapterImages.ViewHolder> {

    private Context context;
    private List<ImagesSheets> imagesSheetsList;

    /**
     * Maps a position to the first holder ever bound for it; later binds never replace an entry,
     * so after recycling the stored holder may be showing another row.
     */
    HashMap <Integer, ViewHolder> holderlist;

    public AdapterImages(Context context, List<ImagesSheets> imagesSheetsList) {
        this.context = context;
        this.imagesSheetsList = imagesSheetsList;

        holderlist = new HashMap<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_images, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Both helpers are created on every bind: BaseApp checks that local files exist and
        // FunctionsApp checks connectivity.
        BaseApp baseapp = new BaseApp(context);
        FunctionsApp functionsApp = new FunctionsApp(context);

        // Later binds of a position come from scrolling back to it.
        boolean firstBind = !holderlist.containsKey(position);
        if (firstBind) {
            holderlist.put(position, holder);
        }

        String pathFile;

        // Connectivity is read at bind time, so rows bound before and after a connection change
        // can load from different sources.
        if (functionsApp.isOnlineConnection()) {

            // An empty URL means there is no remote image and the placeholder is shown; a null URL
            // would throw here.
            if (!(imagesSheetsList.get(position).getUbicacion_URL().equals(""))) {
                Glide.with(context).load(imagesSheetsList.get(position).getUbicacion_URL()).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.no_image);
            }
        } else {

            pathFile = imagesSheetsList.get(position).getUbicacion_local();
            // The file is checked before loading, so a missing local file shows the placeholder.
            if (baseapp.verifyFileExist(pathFile)) {

                File imgFile = new File(pathFile);
                Glide.with(context).load(imgFile).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.no_image);
            }
        }

        // Position 0 gets the border; only its first bind sets the instructions text, so scrolling
        // back to the start keeps the text of the selected image. A recycled holder drops the
        // border of the row it showed before.
        if (position == 0) {

            holder.image.setBackground(context.getResources().getDrawable(R.drawable.border_image, null));

            if (firstBind && context instanceof SheetInstructionsActivity) {
                ((SheetInstructionsActivity) context).setExplicationPart(imagesSheetsList.get(0).getInstrucciones());
            }
        } else {
            holder.image.setBackground(null);
        }

        // The lambda captures the position from this bind, so every tap uses that index into the
        // list.
        holder.image.setOnClickListener(v -> {

            if (context instanceof SheetInstructionsActivity) {

                ((SheetInstructionsActivity) context).changeBigImage(position);

                ((SheetInstructionsActivity) context).setExplicationPart(imagesSheetsList.get(position).getInstrucciones());
            }
        });

        holder.image.setOnLongClickListener(v -> {

            if (context instanceof SheetInstructionsActivity) {

                ((SheetInstructionsActivity) context).changeBigImage(position);
                ((SheetInstructionsActivity) context).zoomBigImage(position);

                ((SheetInstructionsActivity) context).setExplicationPart(imagesSheetsList.get(position).getInstrucciones());
            }
            // Returning false leaves the long press unconsumed, so the view keeps handling the
            // gesture after this listener.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return imagesSheetsList.size();
    }

    /**
     * Returns null for a position that has never been bound.
     */
    public ViewHolder getViewByPosition (int position){
        return holderlist.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_view);
        }
    }
}
