package com.cyvaro.escorpio2;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import entidades.Atendimento;
import entidades.Auxiliar;
import entidades.Notificacao;
import entidades.Sisaweb;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AtendimentoFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AtendimentoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AtendimentoFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "id_atendimento";

    /**
     * Zero means a new record; any positive value is loaded by edita and enables the delete
     * button.
     */
    private Long id_atendimento;

    /**
     * Ids used only to preselect the notification, area, sector and block spinners in edit mode,
     * each while it is in the list just loaded; zero means nothing to preselect.
     */
    private int id_notificacao;
    private int id_area;
    private int id_cens;
    private int id_quart;
    private int status;

    private OnFragmentInteractionListener mListener;

    private SimpleDateFormat dateFormatter;
    private DatePickerDialog dpData;

    EditText txtBairro;
    EditText txtSinan;
    EditText txtDt_Atendimento;
    Spinner spMunicipio;
    Spinner spNotificacao;
    Spinner spArea;
    Spinner spCensitario;
    Spinner spQuarteirao;

    Button btSalva;
    Button btDeleta;

    List<String> valMunicipio;
    List<String> valNotificacao;
    List<String> valArea;
    List<String> valCensitario;
    List<String> valQuarteirao;

    public AtendimentoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id_atendimento Identificador do Atendimento a carregar
     * @return A new instance of fragment AtendimentoFragment.
     */
    public static AtendimentoFragment newInstance(Long id_atendimento) {
        // The Long is unboxed by putLong, so a null id throws here; pass 0L for a new record.
        AtendimentoFragment fragment = new AtendimentoFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, id_atendimento);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the id falls back to 0, so the screen opens as a new record.
        if (getArguments() != null) {
            id_atendimento = getArguments().getLong(ARG_PARAM1);
        } else {
            id_atendimento = 0L;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_atendimento, container, false);

        // Montar a tela
        setup_comps(view);

        // Runs after setup_comps because edita selects items in spinners and lists that
        // setup_comps fills.
        if (id_atendimento>0) {
            // editar
            edita();

            btDeleta.setEnabled(true);
        } else {
            // incluir
            id_area = 0;
            id_cens = 0;
            id_quart = 0;
            status = 0;

            btDeleta.setEnabled(false);
        }

        return view;
    }

    /**
     * Fills the form from the stored record and sets the ids that the cascade listeners use to
     * preselect notification, area, sector and block.
     */
    private void edita() {
        /** obter dados do atendimento */
        Sisaweb sisaweb = new Sisaweb(3);
        Atendimento atendimento = new Atendimento(id_atendimento);

        txtBairro.setText(atendimento.getBairro());
        txtSinan.setText(atendimento.getSinan());
        txtDt_Atendimento.setText(atendimento.getDt_atendimento());

        spMunicipio.setSelection(valMunicipio.indexOf(String.valueOf(atendimento.getId_municipio())));
        // The município listener loads this municipality's notifications and selects this one.
        id_notificacao = atendimento.getId_notificacao();

        // Only the block id is stored, so the sector and the area are derived upward from it:
        // block to sector, then sector to area.
        id_quart = atendimento.getId_quarteirao();
        id_cens = sisaweb.retId(3, id_quart);
        id_area = sisaweb.retId(2, id_cens);

        status = atendimento.getStatus();
    }

    /**
     * Criação dos elementos de interface com o usuário
     *
     * @param view View contendo os elementos
     */
    private void setup_comps(View view) {
        txtBairro = (EditText) view.findViewById(R.id.txtBairroAt);
        txtSinan = (EditText) view.findViewById(R.id.txtSinanAt);
        txtDt_Atendimento = (EditText) view.findViewById(R.id.txtDtAtendimentoAt);
        /** confiurar o formato da data */
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // No keyboard input; the date changes only through the picker opened by onMudaData.
        txtDt_Atendimento.setInputType(InputType.TYPE_NULL);
        /** Configurar a data atual */
        Date data = new Date();
        // Same dd-MM-yyyy pattern as dateFormatter, so the default and a picked date are stored as
        // text in one format.
        txtDt_Atendimento.setText(DateFormat.format("dd-MM-yyyy", data).toString());

        spMunicipio = (Spinner) view.findViewById(R.id.spMunicipioAt);
        spNotificacao = (Spinner) view.findViewById(R.id.spNotificacaoAt);
        spArea = (Spinner) view.findViewById(R.id.spAreaAt);
        spCensitario = (Spinner) view.findViewById(R.id.spCensitarioAt);
        spQuarteirao = (Spinner) view.findViewById(R.id.spQuarteiraoAt);

        btSalva = (Button) view.findViewById(R.id.btSalvaAt);
        btDeleta = (Button) view.findViewById(R.id.btDeletaAt);

        btSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new Atendimento_detFragment();
                Bundle args = new Bundle();
                // Salva persists the record first, so the next screen gets its id; the cast keeps
                // only the low 32 bits, so the id must fit in an int.
                args.putInt("id_atendimento", (int) Salva().getId_atendimento());
                // A detail id of 0 opens the next screen for a new detail.
                args.putLong("id_atendimento_det", 0);
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                // substitui o conteudo da mainView pelo novo fragment
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
            }
        });

        btDeleta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only when id_atendimento is positive, so this acts on a
                // stored record.
                Atendimento atendimento = new Atendimento(id_atendimento);
                atendimento.delete();
            }
        });


        /** Inserir dados no Combo Municipio */
        AddItensToMunicipio();

        setDateTimeField();

        btDeleta.setEnabled((id_atendimento > 0));

        /** Ao escolher um municipio, para filtrar as Notificacoes deste municipio */
        spMunicipio.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // valMunicipio runs parallel to the displayed labels, so the position
                        // picks the matching id; a non-numeric id throws NumberFormatException.
                        int id_municipio = Integer.parseInt(valMunicipio.get(position));

                        Notificacao notificacao = new Notificacao(0L);
                        List<String> notLs = notificacao.combo(id_municipio);
                        // idRet is read from the same object after combo, so its positions match
                        // notLs; Salva indexes it by the selected position.
                        valNotificacao = notificacao.idRet;

                        ArrayAdapter<String> dataAdapterNotificacao = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, notLs);
                        // attaching data adapter to spinner
                        dataAdapterNotificacao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spNotificacao.setAdapter(dataAdapterNotificacao);
                        if (valNotificacao.contains(String.valueOf(id_notificacao))) spNotificacao.setSelection(valNotificacao.indexOf(String.valueOf(id_notificacao)));

                        Sisaweb sisaweb = new Sisaweb(1); // Obter as Areas
                        List<String> areaLs = sisaweb.combo(id_municipio);
                        valArea = sisaweb.idRet;

                        ArrayAdapter<String> dataAdapterArea = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, areaLs);
                        dataAdapterArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spArea.setAdapter(dataAdapterArea);
                        // Only in edit mode and while the stored area is in this list; otherwise the
                        // first area stays selected. The area listener then loads the sectors, which
                        // in turn load the blocks.
                        if (valArea.contains(String.valueOf(id_area))) spArea.setSelection(valArea.indexOf(String.valueOf(id_area)));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        /** Ao escolher uma Area, para filtrar os Setores desta Area */
        spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int id_area = Integer.parseInt(valArea.get(position));

                Sisaweb sisaweb = new Sisaweb(2); // Obter os Setores
                List<String> cnsLs = sisaweb.combo(id_area);
                valCensitario = sisaweb.idRet;

                ArrayAdapter<String> dataAdapterCns = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cnsLs);
                // attaching data adapter to spinner
                dataAdapterCns.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spCensitario.setAdapter(dataAdapterCns);
                // id_cens is the field: the stored sector is selected while it is in the list, so
                // another area keeps its first sector selected.
                if (valCensitario.contains(String.valueOf(id_cens))) spCensitario.setSelection(valCensitario.indexOf(String.valueOf(id_cens)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /** Ao escolher um Setor, para filtrar os Quarteiroes */
        spCensitario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int id_cens = Integer.parseInt(valCensitario.get(position));

                Sisaweb sisaweb = new Sisaweb(3); // Obter os Quarteiroes
                List<String> qrtLs = sisaweb.combo(id_cens);
                valQuarteirao = sisaweb.idRet;

                ArrayAdapter<String> dataAdapterQuart = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, qrtLs);
                // attaching data adapter to spinner
                dataAdapterQuart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spQuarteirao.setAdapter(dataAdapterQuart);
                // The stored block is selected while it is in the list of blocks just loaded.
                if (valQuarteirao.contains(String.valueOf(id_quart))) spQuarteirao.setSelection(valQuarteirao.indexOf(String.valueOf(id_quart)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Fills the area spinner for a municipality without preselecting; valArea stays parallel to
     * the labels.
     */
    private void AddItensToArea(int id_municipio) {
        // Obter as Areas
        Sisaweb sisaweb = new Sisaweb(1); // Obter as Areas
        List<String> areaLs = sisaweb.combo(id_municipio);
        // porta Value
        valArea = sisaweb.idRet;
        // Criar adapter para o spinner
        ArrayAdapter<String> dataAdapterArea = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, areaLs);
        // combo descendente
        dataAdapterArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // atachar o adapter no spinner
        spArea.setAdapter(dataAdapterArea);
    }

    /**
     * Fills the sector spinner for an area without preselecting.
     */
    private void AddItensToCens(int id_area) {
        // Obter os Setores
        Sisaweb sisaweb = new Sisaweb(2); // Obter os Setores
        List<String> cnsLs = sisaweb.combo(id_area);
        // porta Value
        valCensitario = sisaweb.idRet;
        // Criar adapter para o spinner
        ArrayAdapter<String> dataAdapterCns = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cnsLs);
        // combo descendente
        dataAdapterCns.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // atachar o adapter no spinner
        spCensitario.setAdapter(dataAdapterCns);
    }

    /**
     * Fills the block spinner for a sector without preselecting.
     */
    private void AddItensToQuart(int id_cens) {
        // Obter os Quarteiroes
        Sisaweb sisaweb = new Sisaweb(3); // Obter os Quarteiroes
        List<String> qrtLs = sisaweb.combo(id_cens);
        // porta Value
        valQuarteirao = sisaweb.idRet;
        // Criar adapter para o spinner
        ArrayAdapter<String> dataAdapterQrt = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, qrtLs);
        // combo descendente
        dataAdapterQrt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // atachar o adapter no spinner
        spQuarteirao.setAdapter(dataAdapterQrt);
    }

    /**
     * The ids go to valMunicipio in the same order as munLs, which the selection code relies on.
     */
    private void AddItensToMunicipio() {
        Auxiliar aux = new Auxiliar(0);
        List<String> munLs = aux.comboMun();
        // porta Value
        valMunicipio = aux.idRet;
        // Criar adapter para o spinner
        ArrayAdapter<String> dataAdapterMun = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, munLs);
        // combo descendente
        dataAdapterMun.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // atachar o adapter no spinner
        spMunicipio.setAdapter(dataAdapterMun);
    }

    /**
     * The dialog always opens on the current date, not on the date shown in the field.
     */
    private void setDateTimeField() {
        txtDt_Atendimento.setOnClickListener(onMudaData);

        Calendar newCalendar = Calendar.getInstance();
        dpData = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is 0-based like Calendar months, so it is passed through unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                txtDt_Atendimento.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Ação do campo de data, chama a tela do seletor de data para mudar a data.
     */
    View.OnClickListener onMudaData = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // dpData is built in setDateTimeField during setup_comps, before the field can be
            // clicked.
            dpData.show();
        }
    };

    /**
     * Salvando o Atendimento
     */
    private Atendimento Salva() {
        // An id of 0 gives a new record; any other id refers to the stored one. manipula runs only
        // after every field is set.
        Atendimento atendimento = new Atendimento(id_atendimento);

        atendimento.setBairro(txtBairro.getText().toString());
        atendimento.setSinan(txtSinan.getText().toString());
        atendimento.setDt_atendimento(txtDt_Atendimento.getText().toString());
        // With an empty spinner the selected position is -1 and get throws, so every list needs at
        // least one item.
        atendimento.setId_municipio(Integer.valueOf(valMunicipio.get(spMunicipio.getSelectedItemPosition())));
        atendimento.setId_notificacao(Integer.valueOf(valNotificacao.get(spNotificacao.getSelectedItemPosition())));
        atendimento.setId_quarteirao(Integer.valueOf(valQuarteirao.get(spQuarteirao.getSelectedItemPosition())));

        // Keeps the status read by edita, or 0 for a new record.
        atendimento.setStatus(status);

        atendimento.manipula();

        return atendimento;
    }
    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails right away at attach time.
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
        // Drops the reference so the detached activity is not kept.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
