/*
 * Lists a sheet's parts using a two-tap selection in SelectPartActivity. The first tap calls
 * deleteBackgroundParts on the activity and paints the tapped row green. A tap on a row that is
 * already green closes the bottom menu and opens the visual helps for that part. The first holder
 * bound for each position is kept in a map, so getViewByPosition can return it.
 */
package com.zallalio.hojasinstruccionts.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.activities.SelectPartActivity;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.models.Parts;

import java.util.HashMap;
import java.util.List;

public class AdapterParts extends RecyclerView.Adapter<AdapterParts.PartsViewHolder> {

    private Context context;
    private List<Parts> partsList;

    /**
     * Holds the first holder bound for each position; later binds leave the entry as it is.
     */
    private HashMap <Integer, PartsViewHolder> holderlist;

    public AdapterParts(Context context, List<Parts> partsList){
        this.context = context;
        this.partsList = partsList;

        holderlist = new HashMap<>();
    }

    @NonNull
    @Override
    public PartsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Uses AdapterSheets' row, list_sheet, whose ids hold the part, part number and part name.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sheet,parent,false);
        return new PartsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PartsViewHolder holder, int position) {

        // Both helpers are created on every bind and captured by the click lambda for logging and
        // navigation.
        FunctionsApp functionsapp = new FunctionsApp(context);
        BaseApp baseapp = new BaseApp(context);

        // Only the first bind of a position is stored, so the entry keeps the holder from that
        // first bind.
        if(!holderlist.containsKey(position)){
            holderlist.put(position,holder);
        }

        // Example: a part whose getParte() returns 3 is shown as "Parte: 3".
        holder.txtViewPart.setText("Parte: "+Integer.toString(partsList.get(position).getParte()).trim());
        holder.txtViewNumberPart.setText("No de parte: " +partsList.get(position).getNumero_parte().trim());
        holder.txtViewNamePart.setText("Nombre de la parte: "+partsList.get(position).getNombre_parte().trim());

        // The bind never sets the row background; the color changes only through this listener and
        // the activity's deleteBackgroundParts.
        holder.layoutPart.setOnClickListener(view -> {

            if (context instanceof SelectPartActivity) {

                // The cast requires the row background to be a ColorDrawable; any other drawable
                // throws ClassCastException on tap.
                ColorDrawable layoutCurrentColor = (ColorDrawable) holder.layoutPart.getBackground();
                // R.color.green is the highlight set below, so a second tap on the highlighted row
                // opens.
                if (layoutCurrentColor.getColor() == ContextCompat.getColor(context, R.color.green)) {

                    ((SelectPartActivity) context).closeMenuBottom();
                    // Logs the part number that is about to be passed to goVisualHelpsActivity.
                    baseapp.showLog("Opening activity VisualHelpsActivity with data: " + partsList.get(position).getParte());
                    functionsapp.goVisualHelpsActivity(partsList.get(position).getParte());

                } else {

                    ((SelectPartActivity) context).deleteBackgroundParts();
                    holder.layoutPart.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return partsList.size();
    }

    /**
     * Returns null for a position that has never been bound.
     */
    public PartsViewHolder getViewByPosition (int position){
        return holderlist.get(position);
    }

    public class PartsViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layoutPart;

        TextView txtViewPart;
        TextView txtViewNumberPart;
        TextView txtViewNamePart;

        public PartsViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutPart = itemView.findViewById(R.id.layoutPart);

            txtViewPart = itemView.findViewById(R.id.txtViewPart);
            txtViewNumberPart = itemView.findViewById(R.id.txtViewNumberPart);
            txtViewNamePart = itemView.findViewById(R.id.txtViewNamePart);
        }
    }
}
