/*
 * Serves production report rows, each an activity name with its record count, to a list view. The
 * rows are loaded once in the constructor through Atendimento.getList. The Context comes from
 * PrincipalActivity.getScpContext when fields initialize, so it must be available before
 * construction.
 */
package consulta;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaro.escorpio2.PrincipalActivity;
import com.cyvaro.escorpio2.R;

import entidades.Atendimento;

import java.util.ArrayList;
import java.util.List;

public class RelatorioAdapter extends BaseAdapter {
	
    LayoutInflater mInflater;
    List<RelatorioList> lista = new ArrayList<RelatorioList>();    
    /**
     * Set to 0 in the constructor; while it stays 0 each count is shown with the " registros."
     * suffix, so "12" reads "12 registros.".
     */
    int rec;
    String subtitulo;
    Context ctx = PrincipalActivity.getScpContext();

    
    public RelatorioAdapter(){
    	rec = 0;
    	mInflater = LayoutInflater.from(ctx);
    	Atendimento atendimento = new Atendimento(0);
		lista.addAll(atendimento.getList());  	
    }
    
    
    public int getCount() {
        return lista.size();
    }

    public Object getItem(int position) {
        return lista.get(position);
    }    
    
    public int getRegistros(int position) {   	   	
    	int total = 0;
    	try {
		    // Rows whose activity contains "Cond." or "Tipo:" count as 0; a count that does not
		    // parse, or a position out of range, also gives 0 because the catch swallows it.
		    if(!lista.get(position).getAtividade().contains("Cond.")&&!lista.get(position).getAtividade().contains("Tipo:"))
		    	total = Integer.valueOf(lista.get(position).getRegistros());
      	}
    	catch(Exception e){}   	 	
        return total;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
		if (v == null) {
				v = mInflater.inflate(R.layout.rel_producao, null);
			}
		TextView atividade = (TextView)v.findViewById(R.id.tvAtividade);
		atividade.setText(lista.get(position).getAtividade());
		TextView registros = (TextView)v.findViewById(R.id.tvRegistros);
		if(rec==0)
			registros.setText(lista.get(position).getRegistros()+" registros.");
		else
			registros.setText(lista.get(position).getRegistros());
		// Even positions get a light gray background, odd ones none, also when a recycled view
		// had the gray.
		if(position%2==0)
			v.setBackgroundColor(Color.parseColor("#F0F0F0"));
		else
			v.setBackgroundColor(Color.TRANSPARENT);
		return v;
    }
}
