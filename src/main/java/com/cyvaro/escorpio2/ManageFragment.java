/*
 * Lets the user clear locally stored records from one of two tables. A radio group picks the
 * table, and a switch chooses whether unsynchronised records are deleted too. The switch listener
 * asks for confirmation before setting delTudo to 1. The delete button then calls limpa, which
 * reads delTudo and the checked radio button to choose the table and the filter, and shows the
 * count returned by the entity's cleaning method. The hosting context must implement
 * OnFragmentInteractionListener, or attaching throws.
 */
package com.cyvaro.escorpio2;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import entidades.Atendimento;
import entidades.Notificacao;

import util.MyToast;

public class ManageFragment extends Fragment {
    RadioGroup rgTabela;
    RadioButton rbNotificacao;
    RadioButton rbAtendimento;
    Switch swTipo;
    Button btDeleta;

    /**
     * Deletion mode read by limpa: 0 keeps the status = 1 filter and 1 drops it. Only the switch
     * listener and its dialog buttons change it.
     */
    int delTudo = 0;

    private OnFragmentInteractionListener mListener;

    public ManageFragment() {}

    public static ManageFragment newInstance(String param1, String param2) {
        return new ManageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage, container, false);
        rgTabela = (RadioGroup) rootView.findViewById(R.id.rgLimpaTabela);
        rbNotificacao = (RadioButton) rootView.findViewById(R.id.rbNotificacao_del);
        rbAtendimento = (RadioButton) rootView.findViewById(R.id.rbAtendimento_del);
        swTipo = (Switch) rootView.findViewById(R.id.swTipo_del);
        btDeleta = (Button) rootView.findViewById(R.id.btLimpar);

        swTipo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton botao, boolean check) {
                // Turning the switch on does not by itself change delTudo; it stays 0 until the
                // user presses Confirmar in the dialog.
                if(botao.isChecked()) {
                    AlertDialog.Builder confirmacao = new AlertDialog.Builder(getContext());
                    confirmacao.setCancelable(true);
                    confirmacao.setTitle("Atenção");
                    confirmacao.setMessage("Essa ação irá excluir registros não sincronizados. Está certo disso?");
                    confirmacao.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delTudo = 1;
                            return;
                        }});
                        confirmacao.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unchecking the switch fires this listener again with the switch
                                // off, so the else branch below also runs and resets delTudo.
                                swTipo.setChecked(false);
                                delTudo = 0;
                                return;
                        }});

                    AlertDialog diag = confirmacao.create();
                    diag.show();
                } else {
                    delTudo = 0;
                }
            }
        });

        btDeleta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limpa();
            }
        });

        return rootView;
    }

    private void limpa() {
        String where = "";

        // With delTudo at 0 the clause limits deletion to rows whose status is 1; with 1 the
        // string stays empty and no filter is added.
        if(delTudo == 0) { where = " WHERE status = 1"; }

        // indexOfChild gives the checked button's 0-based position in rgTabela, and the increment
        // makes the first child 1 and the second 2. Any other result matches neither branch, so
        // nothing is cleared and the toast reports 0.
        int tabela = rgTabela.indexOfChild(getActivity().findViewById(rgTabela.getCheckedRadioButtonId()));
        ++tabela;

        int qtd = 0;
        // The where clause is handed to Atendimento.Limpar; the notification branch calls
        // limpaTudo on a Notificacao built with 0L.
        if(tabela == 1) { qtd = new Notificacao(0L).limpaTudo(); }
        else if(tabela == 2) { qtd = Atendimento.Limpar(getContext(), where); }

        MyToast.makeText(getContext(), qtd + " registros excluídos.", Toast.LENGTH_SHORT).show();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast stores the host as the listener that onButtonPressed forwards URIs to, until
        // onDetach clears it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
