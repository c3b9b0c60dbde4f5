/*
 * Lists a sheet's operators by name, in green when trained and in light red when not. Tapping a
 * name shows a toast saying who trained that operator and on what date, or that the operator has
 * not been trained.
 */
package com.zallalio.hojasinstruccionts.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.models.OperatorsSheets;

import java.util.List;

public class AdapterOperators extends RecyclerView.Adapter<AdapterOperators.OperatorsViewHolder>{
    private Context context;
    private List<OperatorsSheets> operatorsSheetsList;

    public AdapterOperators(Context context, List<OperatorsSheets> operatorsSheetsList){

        this.context = context;
        this.operatorsSheetsList = operatorsSheetsList;


    }


    @NonNull
    @Override
    public OperatorsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_operators,parent,false);
        return new OperatorsViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull OperatorsViewHolder holder, int position) {
        // Created per bind and captured by the click lambda, which uses it only to show the toast.
        BaseApp baseApp = new BaseApp(context);

        holder.txtName.setText(operatorsSheetsList.get(position).getNombre_operador().trim());

        // The same isCapacitado flag picks the text color here and the message in the listener.
        if(operatorsSheetsList.get(position).isCapacitado()){

            holder.txtName.setTextColor(ContextCompat.getColor(context,R.color.green));
        }else {

            holder.txtName.setTextColor(ContextCompat.getColor(context,android.R.color.holo_red_light));
        }

        holder.txtName.setOnClickListener(view -> {

            // The item is read again at tap time through the captured position, so the toast
            // reflects the list as it is at the moment of the tap.
            if(operatorsSheetsList.get(position).isCapacitado()){

                // Produces "<operador> fue capacitado(a) por <supervisor> el <fecha>"; string
                // concatenation prints a null field as "null".
                baseApp.showToast(operatorsSheetsList.get(position).getNombre_operador()+ " fue capacitado(a) por "+
                        operatorsSheetsList.get(position).getNombre_supervisor_capacito() +" el "+
                        operatorsSheetsList.get(position).getFecha_capacitacion());
            }else {

                baseApp.showToast(operatorsSheetsList.get(position).getNombre_operador()+" no ha sido capacitado(a)");
            }
        });
    }

    @Override
    public int getItemCount() {
        return operatorsSheetsList.size();
    }

    public class OperatorsViewHolder extends RecyclerView.ViewHolder {


        TextView txtName;


        public OperatorsViewHolder(@NonNull View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
        }
    }
}
