package com.zallalio.hojasinstruccionts.adapters;

import android.annotation.SuppressLint;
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
import com.zallalio.hojasinstruccionts.activities.SearchContractActivity;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.models.Contracts;

import java.util.HashMap;
import java.util.List;

/**
 * Lists contracts for a search screen; the first tap on a row highlights it and shows its
 * description, a second tap on the highlighted row opens sheet selection.
 */
public class AdapterContracts extends RecyclerView.Adapter<AdapterContracts.ContractsViewHolder> {

    private Context context;
    private List<Contracts> contractsList;

    /**
     * Maps each bound position to the holder that last showed it; a recycled holder can later show
     * another position, so an older entry may no longer display that row.
     */
    private HashMap <Integer, ContractsViewHolder> holderlist;

    public AdapterContracts(Context context, List<Contracts> contractsList){
        this.context = context;
        this.contractsList = contractsList;

        holderlist = new HashMap<>();
    }

    @NonNull
    @Override
    public ContractsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contract2,parent,false);
        return new ContractsViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ContractsViewHolder holder, int position) {

        FunctionsApp functionsapp = new FunctionsApp(context);

        // A recycled holder replaces the entry and loses the highlight of the row it showed before.
        holderlist.put(position,holder);
        holder.layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // Every getter result is trimmed, so a null name, date, responsible or status from the
        // model throws here.
        holder.txtContract.setText(Integer.toString(contractsList.get(position).getContrato()).trim());
        holder.txtClient.setText(contractsList.get(position).getNombre_cliente().trim());
        holder.txtDateStart.setText(contractsList.get(position).getFecha().trim());
        holder.txtResponsable.setText(contractsList.get(position).getNombre_responsable().trim());
        holder.txtStatus.setText(contractsList.get(position).getEstado_actual().trim());


        holder.layoutItem.setOnClickListener(view ->{

            if(context instanceof SearchContractActivity){

                ColorDrawable layoutCurrentColor = (ColorDrawable) holder.layoutItem.getBackground();
                // The background is cast to ColorDrawable, so the row must have a plain color
                // background; it is compared with the highlight color set below, so the second
                // tap opens.
                if(layoutCurrentColor.getColor() == ContextCompat.getColor(context, R.color.gray)){

                    functionsapp.goSelectSheetActivity(contractsList.get(position).getContrato());
                }else {

                    ((SearchContractActivity) context).deleteBackgroundContracts();

                    // The other rows are cleared first so only this row carries the highlight that
                    // the check above looks for.
                    holder.layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));

                    ((SearchContractActivity) context).updateDescription(contractsList.get(position).getDescripcion());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contractsList.size();
    }

    /**
     * Returns null for a position that has never been bound.
     */
    public ContractsViewHolder getViewByPosition (int position){
        return holderlist.get(position);
    }

    public class ContractsViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layoutItem;
        TextView txtContract;
        TextView txtClient;
        TextView txtDateStart;
        TextView txtResponsable;
        TextView txtStatus;

        public ContractsViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutItem = itemView.findViewById(R.id.layoutItem);
            txtContract = itemView.findViewById(R.id.txtContract);
            txtClient = itemView.findViewById(R.id.txtClient);
            txtDateStart = itemView.findViewById(R.id.txtDateStart);
            txtResponsable = itemView.findViewById(R.id.txtResponsable);
            txtStatus = itemView.findViewById(R.id.txtStatus);
        }
    }
}
