/*
 * Binds a list of Atendimento_det rows to list rows inflated from the layout resource given at
 * construction, each showing its one-based order, street and house number, and a one-letter
 * situation code.
 */
package util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvaro.escorpio2.R;

import entidades.Atendimento_det;

import java.util.List;

public class detAdapter extends ArrayAdapter<Atendimento_det>
{
    Context _context;
    int _resource;

    public detAdapter(@NonNull Context context, int resource, @NonNull List<Atendimento_det> objects)
    {
        super(context, resource, objects);
        _context = context;
        _resource = resource;
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // position is zero-based, so the first row reads Ordem: 1.
        String textoOrdem = "Ordem: " + (position + 1);
        String textoEndereco = "Endereço:  ";
        String textoSituacao = "";

        // A null logradouro or num_casa appears as the text null, because string concatenation
        // renders it that way.
        String enderecoResp = getItem(position).getLogradouro() + ", " + getItem(position).getNum_casa();
        int idSit = getItem(position).getId_situacao();

        // id_situacao 1, 2 and 3 give T, F and R; any other value, 0 included, falls through to D.
        if (idSit == 1)
        {
            textoSituacao = "Situacao: T";
        }
        else if (idSit == 2)
        {
            textoSituacao = "Situacao: F";
        }
        else if (idSit == 3)
        {
            textoSituacao = "Situacao: R";
        }
        else
        {
            textoSituacao = "Situacao: D";
        }

        // convertView is not used, so every call inflates a new row; attachToRoot false leaves
        // adding the view to the list itself.
        View result = LayoutInflater.from(_context).inflate(_resource, parent, false);

        TextView tvOrdem = (TextView) result.findViewById(R.id.textView12);
        TextView tvEndereco = (TextView) result.findViewById(R.id.textView13);
        TextView tvSituacao = (TextView) result.findViewById(R.id.textView16);

        tvOrdem.setText(textoOrdem);
        tvEndereco.setText(textoEndereco + enderecoResp);
        tvSituacao.setText(textoSituacao);

        return result;
    }

    @Nullable
    @Override
    public Atendimento_det getItem(int position)
    {
        return super.getItem(position);
    }
}
