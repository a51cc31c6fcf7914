/*
 * Edits the one record linked to a detail id (id_atendimento_det) and its parent id. onCreate
 * reads the three ids from the arguments. onCreateView binds the widgets and calls edita, which
 * looks up a record for the detail id and, if one exists, fills the form and adopts that record's
 * id. salva rebuilds the record from the form and hands it to manipula. The back button replaces
 * this screen with Atendimento_detFragment, passing the detail and parent ids back.
 */
package com.cyvaro.escorpio2;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import entidades.Atendimento_am;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Atendimento_amFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Atendimento_amFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Atendimento_amFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "id_atendimento_det";
    /**
     * Each key is read in onCreate with the same type it is written with here: PARAM1 as int,
     * PARAM2 as long, PARAM3 as int.
     */
    private static final String ARG_PARAM2 = "id_atendimento_am";
    private static final String ARG_PARAM3 = "id_atendimento";

    /**
     * Starts as the argument value; edita overwrites it when a record already exists for the
     * detail, so the next salva targets that record.
     */
    private Long id_atendimento_am;
    private int id_atendimento_det;
    private int id_atendimento;

    private OnFragmentInteractionListener mListener;

    /**
     * Count fields are read through tryParseInt, except txtEspecif, which is saved as the text
     * typed.
     */
    EditText txtVivos;
    EditText txtMortos;
    EditText txtSerru;
    EditText txtBahia;
    EditText txtStig;
    EditText txtObsc;
    EditText txtOutros;
    EditText txtEspecif;
    EditText txtIgn;
    /**
     * chkArtropode is stored as 1 or 0. Each of the other boxes stands for one code from 25 to 33
     * in the encontro string.
     */
    CheckBox chkArtropode;
    CheckBox chkSala;
    CheckBox chkQuarto;
    CheckBox chkBanho;
    CheckBox chkCozinha;
    CheckBox chkOutros;
    CheckBox chkEntulho;
    CheckBox chkLixo;
    CheckBox chkVegeta;
    CheckBox chkConstr;
    Button btSalva;
    Button btVolta;

    public Atendimento_amFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id_atendimento_det Identificador do Atendimento_det a carregar.
     * @param id_atendimento_am Identificador do Atendimento_am a carregar.
     * @param id_atendimento Identificador do Atendimento
     * @return A new instance of fragment Atendimento_amFragment.
     */
    public static Atendimento_amFragment newInstance(Long id_atendimento_det, int id_atendimento_am, int id_atendimento) {
        Atendimento_amFragment fragment = new Atendimento_amFragment();
        Bundle args = new Bundle();
        // intValue narrows the Long to the int that onCreate reads with getInt. The Long must not
        // be null, or unboxing throws.
        args.putInt(ARG_PARAM1, id_atendimento_det.intValue());
        args.putLong(ARG_PARAM2, id_atendimento_am);
        args.putInt(ARG_PARAM3, id_atendimento);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the three ids keep their field defaults.
        if (getArguments() != null) {
            id_atendimento_am = getArguments().getLong(ARG_PARAM2);
            id_atendimento_det = getArguments().getInt(ARG_PARAM1);
            id_atendimento = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_atendimento_am, container, false);

        // Montar a tela
        setupComps(view);

        // Runs after setupComps, because it writes into the widgets bound there.
        edita();

        return view;
    }

    /**
     * Binds every widget that edita and salva read, so it must run before either of them.
     */
    private void setupComps(View view) {
        txtVivos = (EditText) view.findViewById(R.id.txtVivos_am);
        txtMortos = (EditText) view.findViewById(R.id.txtMortos_am);
        txtSerru = (EditText) view.findViewById(R.id.txtSerru_am);
        txtBahia = (EditText) view.findViewById(R.id.txtBahia_am);
        txtStig = (EditText) view.findViewById(R.id.txtStig_am);
        txtObsc = (EditText) view.findViewById(R.id.txtObsc_am);
        txtOutros = (EditText) view.findViewById(R.id.txtOutros_am);
        txtEspecif = (EditText) view.findViewById(R.id.txtEspecif_am);
        txtIgn = (EditText) view.findViewById(R.id.txtIgn_am);
        chkArtropode = (CheckBox) view.findViewById(R.id.chkArtropode_am);
        chkSala = (CheckBox) view.findViewById(R.id.chkSala_am);
        chkQuarto = (CheckBox) view.findViewById(R.id.chkQuarto_am);
        chkBanho = (CheckBox) view.findViewById(R.id.chkBanho_am);
        chkCozinha = (CheckBox) view.findViewById(R.id.chkCozinha_am);
        chkEntulho = (CheckBox) view.findViewById(R.id.chkEntulho_am);
        chkLixo = (CheckBox) view.findViewById(R.id.chkLixo_am);
        chkVegeta = (CheckBox) view.findViewById(R.id.chkVegeta_am);
        chkConstr = (CheckBox) view.findViewById(R.id.chkConstr_am);
        chkOutros = (CheckBox) view.findViewById(R.id.chkOutros_am);
        btSalva = (Button) view.findViewById(R.id.btSalva_am);
        btVolta = (Button) view.findViewById(R.id.btVolta_am);

        /** Acionar o Salva */
        btSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only; the screen stays open until the back button is pressed.
                salva();
            }
        });

        /** Ao clicar no botão, voltar para o Atendimento_det */
        btVolta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Voltar Fragment */
                Fragment fragment = new Atendimento_detFragment();
                // passar valores
                Bundle args = new Bundle();
                // Uses the same keys and types that AtendimentoFragment uses when it opens
                // Atendimento_detFragment: an int for id_atendimento and a long for
                // id_atendimento_det, widened from the int.
                args.putInt("id_atendimento", id_atendimento);
                args.putLong("id_atendimento_det", id_atendimento_det);
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // substitui o conteudo da mainView pelo novo fragment
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Salva os dados
     */
    private void salva() {
        // Built from the current ids. After edita has found a record, this is that record's id,
        // not the argument's.
        Atendimento_am atendimento_am = new Atendimento_am(id_atendimento_det, id_atendimento_am);

        // Any empty or non-numeric field is stored as 0.
        atendimento_am.setCapt_vivo(tryParseInt(txtVivos.getText().toString()));
        atendimento_am.setCapt_morto(tryParseInt(txtMortos.getText().toString()));
        atendimento_am.setSp_serrulatus(tryParseInt(txtSerru.getText().toString()));
        atendimento_am.setSp_bahiensis(tryParseInt(txtBahia.getText().toString()));
        atendimento_am.setSp_stigmurus(tryParseInt(txtStig.getText().toString()));
        atendimento_am.setSp_obscurus(tryParseInt(txtObsc.getText().toString()));
        atendimento_am.setSp_outros(tryParseInt(txtOutros.getText().toString()));
        atendimento_am.setOt_especifica(txtEspecif.getText().toString());
        atendimento_am.setSp_ignorado(tryParseInt(txtIgn.getText().toString()));
        atendimento_am.setArtropodes(chkArtropode.isChecked() ? 1 : 0);
        // Codes are added in a fixed order, each followed by a comma. For example, Sala and Lixo
        // checked gives "25,31,", and no boxes checked gives "".
        String encont = "";
        encont += (chkSala.isChecked() ? "25," : "");
        encont += (chkQuarto.isChecked() ? "26," : "");
        encont += (chkBanho.isChecked() ? "27," : "");
        encont += (chkCozinha.isChecked() ? "28," : "");
        encont += (chkOutros.isChecked() ? "29," : "");
        encont += (chkEntulho.isChecked() ? "30," : "");
        encont += (chkLixo.isChecked() ? "31," : "");
        encont += (chkVegeta.isChecked() ? "32," : "");
        encont += (chkConstr.isChecked() ? "33," : "");
        atendimento_am.setEncontro(encont);

        /** grava na base de dados */
        atendimento_am.manipula();
    }

    /**
     * If find returns 0 or less, no record exists yet: the form keeps its layout defaults and
     * id_atendimento_am keeps its argument value.
     */
    private void edita() {
        /** Obter o indentificador do Atendimento_am */
        long id = Atendimento_am.find(id_atendimento_det);
        /** se encontrar */
        if (id > 0) {
            /** atribuir o id */
            id_atendimento_am = id;
            /** carregar os dados */
            Atendimento_am atendimento_am = new Atendimento_am(id_atendimento_det, id_atendimento_am);

            // Numbers are shown with String.valueOf, so a stored 0 appears as "0" rather than an
            // empty field.
            txtVivos.setText(String.valueOf(atendimento_am.getCapt_vivo()));
            txtMortos.setText(String.valueOf(atendimento_am.getCapt_morto()));
            txtSerru.setText(String.valueOf(atendimento_am.getSp_serrulatus()));
            txtBahia.setText(String.valueOf(atendimento_am.getSp_bahiensis()));
            txtStig.setText(String.valueOf(atendimento_am.getSp_stigmurus()));
            txtObsc.setText(String.valueOf(atendimento_am.getSp_obscurus()));
            txtOutros.setText(String.valueOf(atendimento_am.getSp_outros()));
            txtEspecif.setText(atendimento_am.getOt_especifica());
            txtIgn.setText(String.valueOf(atendimento_am.getSp_ignorado()));
            chkArtropode.setChecked(atendimento_am.getArtropodes()==1);
            // A box is checked when its code appears anywhere in encontro. For example, "25,31,"
            // checks Sala and Lixo and clears the rest.
            chkSala.setChecked(atendimento_am.getEncontro().indexOf("25")>=0);
            chkQuarto.setChecked(atendimento_am.getEncontro().indexOf("26")>=0);
            chkBanho.setChecked(atendimento_am.getEncontro().indexOf("27")>=0);
            chkCozinha.setChecked(atendimento_am.getEncontro().indexOf("28")>=0);
            chkOutros.setChecked(atendimento_am.getEncontro().indexOf("29")>=0);
            chkEntulho.setChecked(atendimento_am.getEncontro().indexOf("30")>=0);
            chkLixo.setChecked(atendimento_am.getEncontro().indexOf("31")>=0);
            chkVegeta.setChecked(atendimento_am.getEncontro().indexOf("32")>=0);
            chkConstr.setChecked(atendimento_am.getEncontro().indexOf("33")>=0);
        }
    }

    /**
     * Returns 0 for any text Integer.parseInt rejects, which includes surrounding spaces. For
     * example, "12" gives 12, while "", " 3" and "1a" give 0.
     */
    private int tryParseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // mListener is null after onDetach, so calls made then do nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface. If it does not, attaching fails with a
        // RuntimeException that names the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so that nothing is delivered to an activity the fragment has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
