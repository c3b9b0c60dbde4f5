/*
 * Lists instruction sheets with their key, part, part number and part name, and opens a sheet's
 * instructions for its contract. In SelectSheetActivity a row needs two taps: the first calls
 * deleteBackgroundParts on the activity and paints the row green, and a tap on a green row closes
 * the bottom menu and navigates. In any other context one tap navigates straight away. The first
 * holder bound for each position is kept in a map, so getViewByPosition can return it.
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
import com.zallalio.hojasinstruccionts.activities.SelectSheetActivity;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.models.Sheets;

import java.util.HashMap;
import java.util.List;

public class AdapterSheets extends RecyclerView.Adapter<AdapterSheets.SheetsViewHolder>{
    private Context context;
    private List<Sheets> sheetsList;

    /**
     * Holds the first holder bound for each position; later binds leave the entry as it is.
     */
    private HashMap<Integer, SheetsViewHolder> holderlist;

    public AdapterSheets(Context context, List<Sheets> sheetsList) {
        this.context = context;
        this.sheetsList = sheetsList;
        this.holderlist = new HashMap<>();
    }

    @NonNull
    @Override
    public SheetsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sheet,parent,false);
        return new SheetsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SheetsViewHolder holder, int position) {
        // Both helpers are created on every bind and captured by the click lambda for logging and
        // navigation.
        FunctionsApp functionsapp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);

        // Only the first bind of a position is stored, so the entry keeps the holder from that
        // first bind.
        if(!holderlist.containsKey(position)){
            holderlist.put(position,holder);
        }

        // Every text getter here is trimmed directly, so a null field throws during bind.
        holder.txtViewSheet.setText(sheetsList.get(position).getClave().trim());
        // Example: a sheet whose getParte() returns 7 is shown as "Parte: 7".
        holder.txtViewPart.setText("Parte: "+Integer.toString(sheetsList.get(position).getParte()).trim());
        holder.txtViewNumberPart.setText("No de parte: " +sheetsList.get(position).getNumero_parte().trim());
        holder.txtViewNamePart.setText("Nombre de la parte: "+sheetsList.get(position).getNombre_parte().trim());

        // A new listener replaces the old one on each bind and captures this bind's position.
        holder.layoutPart.setOnClickListener(view -> {

            if (context instanceof SelectSheetActivity) {

                ColorDrawable layoutCurrentColor = (ColorDrawable) holder.layoutPart.getBackground();
                // R.color.green is set below, so the second tap opens the sheet; the background
                // must be a ColorDrawable or the cast throws.
                if (layoutCurrentColor.getColor() == ContextCompat.getColor(context, R.color.green)) {

                    ((SelectSheetActivity) context).closeMenuBottom();
                    // Logs the hoja value before both contract and hoja are passed on to
                    // goSheetInstructionsActivity.
                    baseApp.showLog("Opening activity SheetInstructionsActivity with data: " + sheetsList.get(position).getHoja());
                    functionsapp.goSheetInstructionsActivity(sheetsList.get(position).getContrato(),sheetsList.get(position).getHoja());

                } else {

                    ((SelectSheetActivity) context).deleteBackgroundParts();
                    holder.layoutPart.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                }
            }else {
                // Outside SelectSheetActivity there is no highlight step; a single tap opens the
                // sheet with the same contract and hoja arguments.
                baseApp.showLog("Opening activity SheetInstructionsActivity with data: "+ sheetsList.get(position).getHoja());
                functionsapp.goSheetInstructionsActivity(sheetsList.get(position).getContrato(),sheetsList.get(position).getHoja());

            }
        });
    }

    @Override
    public int getItemCount() {
        return sheetsList.size();
    }

    /**
     * Returns null for a position that has never been bound.
     */
    public SheetsViewHolder getViewByPosition (int position){
        return holderlist.get(position);
    }

    public class SheetsViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layoutPart;

        TextView txtViewSheet;
        TextView txtViewPart;
        TextView txtViewNumberPart;
        TextView txtViewNamePart;

        public SheetsViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutPart = itemView.findViewById(R.id.layoutPart);

            txtViewSheet = itemView.findViewById(R.id.txtViewSheet);
            txtViewPart = itemView.findViewById(R.id.txtViewPart);
            txtViewNumberPart = itemView.findViewById(R.id.txtViewNumberPart);
            txtViewNamePart = itemView.findViewById(R.id.txtViewNamePart);
        }
    }
}
