package com.cyvaro.escorpio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import entidades.Atendimento;
import entidades.Atendimento_am;
import entidades.Atendimento_det;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AtendimentoTest extends AppTeste {

    @Before
    public void importaColegiado() throws Exception {
        importa(R.id.rbColegiado, "Colegiado Recôncavo");
    }

    private static List<String> itens(View tela, int spinner) {
        Spinner lista = tela.findViewById(spinner);
        List<String> itens = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++) {
            // Each item is cast to String, so this helper only suits spinners whose adapters hold
            // strings.
            itens.add((String) lista.getItemAtPosition(i));
        }
        return itens;
    }

    private static String escolhido(View tela, int spinner) {
        return (String) ((Spinner) tela.findViewById(spinner)).getSelectedItem();
    }

    private static void escolhe(View tela, int spinner, int posicao) {
        ((Spinner) tela.findViewById(spinner)).setSelection(posicao);
        // The idle lets the selection listener run, which refills the spinners that depend on this
        // one.
        idle();
    }

    private static void escreve(View tela, int campo, String texto) {
        ((EditText) tela.findViewById(campo)).setText(texto);
    }

    private static String texto(View tela, int campo) {
        return ((TextView) tela.findViewById(campo)).getText().toString();
    }

    private static void clica(View tela, int botao) {
        tela.findViewById(botao).performClick();
        // performClick runs the handler at once; the idle then applies any fragment transaction
        // the handler committed.
        idle();
    }

    /** Consulta, then a click on a row: the atendimento opened for editing. */
    private View abrePelaConsulta(int grupo, int linha) {
        ExpandableListView lista = ((ConsultaFragment) abre(R.id.menu_consulta)).getView().findViewById(R.id.listViewInv);
        // The adapter builds the row view and the test clicks it directly, outside the list's own
        // item handling.
        lista.getExpandableListAdapter().getChildView(grupo, linha, false, null, lista).performClick();
        return tela().getView();
    }

    /** A new atendimento saved with the form's first choices: its properties' screen. */
    private View abreImoveis() {
        // Saving the untouched form stores each spinner's first entry and moves on to
        // Atendimento_detFragment.
        clica(((AtendimentoFragment) abre(R.id.menu_atendimento)).getView(), R.id.btSalvaAt);
        return ((Atendimento_detFragment) tela()).getView();
    }

    @Test
    public void novoAtendimentoEmCascataESalvo() {
        View tela = ((AtendimentoFragment) abre(R.id.menu_atendimento)).getView();
        // The imported data holds two municipalities. The rest of the test picks the second one,
        // Santo Amaro.
        assertEquals(Arrays.asList("Cruz das Almas", "Santo Amaro"), itens(tela, R.id.spMunicipioAt));

        // Choosing a municipality refills notifications and areas. The area choice in turn narrows
        // sectors and blocks.
        escolhe(tela, R.id.spMunicipioAt, 1);
        assertEquals(Arrays.asList("503 (Morador)", "504 (Morador)"), itens(tela, R.id.spNotificacaoAt));
        assertEquals(Arrays.asList("Área 1", "Área 2"), itens(tela, R.id.spAreaAt));
        escolhe(tela, R.id.spNotificacaoAt, 1);
        escolhe(tela, R.id.spAreaAt, 1);
        assertEquals(Arrays.asList("Setor 2"), itens(tela, R.id.spCensitarioAt));
        assertEquals(Arrays.asList("21", "22"), itens(tela, R.id.spQuarteiraoAt));
        escolhe(tela, R.id.spQuarteiraoAt, 1);
        escreve(tela, R.id.txtBairroAt, "Alto");
        escreve(tela, R.id.txtSinanAt, "987");
        clica(tela, R.id.txtDtAtendimentoAt);
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 10 is shown as 11, and the day is padded to two
        // digits.
        data.updateDate(2026, 10, 5);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05-11-2026", texto(tela, R.id.txtDtAtendimentoAt));

        clica(tela, R.id.btSalvaAt);

        Atendimento_detFragment imoveis = tela();
        // Loading the record by the id handed to the next screen checks what was stored, not what
        // the form shows.
        Atendimento salvo = new Atendimento(imoveis.getArguments().getInt("id_atendimento"));
        // These are ids from the imported tables, not spinner positions. Position 1 of
        // municipalities stores 102, and position 1 of notifications stores 4.
        assertEquals(102, salvo.getId_municipio());
        assertEquals(4, salvo.getId_notificacao());
        assertEquals(102212, salvo.getId_quarteirao());
        assertEquals("Alto", salvo.getBairro());
        assertEquals("987", salvo.getSinan());
        assertEquals("05-11-2026", salvo.getDt_atendimento());
    }

    @Test
    public void consultaAgrupaPorMunicipioEAbreOClicado() {
        ExpandableListView lista = ((ConsultaFragment) abre(R.id.menu_consulta)).getView().findViewById(R.id.listViewInv);
        // With no records, the adapter still returns one group view, which holds the empty
        // message.
        assertEquals("Nenhum atendimento cadastrado.", ((TextView) lista.getExpandableListAdapter().getGroupView(0, false, null, lista)).getText());

        salva(101, 1, 101111, "1");
        long enviado = salva(102, 3, 102111, "2");
        // Marks the second record as sent with status 1. atualizaStatus takes the id as text.
        new Atendimento(0L).atualizaStatus(String.valueOf(enviado), "1");
        long terceiro = salva(101, 2, 101112, "3");

        lista = ((ConsultaFragment) abre(R.id.menu_consulta)).getView().findViewById(R.id.listViewInv);
        ExpandableListAdapter grupos = lista.getExpandableListAdapter();
        // Groups follow the municipalities that have records: 101 holds two records and 102 holds
        // one, and the 101 group comes first.
        assertEquals(2, grupos.getGroupCount());
        assertEquals(2, grupos.getChildrenCount(0));
        // The child text joins Sinan, Bairro and Data. The third record is the second row of its
        // group, after the first record saved for 101.
        assertEquals("Sinan: 3\nBairro: Centro- Data:01-12-2026", grupos.getChild(0, 1));
        TextView linha = (TextView) grupos.getChildView(0, 1, false, null, lista);
        // Index 2 of the compound drawables is the right-hand one. An unsent record shows the
        // editavel icon, and the sent one shows enviado.
        assertEquals(R.drawable.editavel, shadowOf(linha.getCompoundDrawables()[2]).getCreatedFromResId());
        linha = (TextView) grupos.getChildView(1, 0, false, null, lista);
        assertEquals(R.drawable.enviado, shadowOf(linha.getCompoundDrawables()[2]).getCreatedFromResId());

        View tela = abrePelaConsulta(0, 1);

        assertEquals("3", texto(tela, R.id.txtSinanAt));
        // The opened form carries the clicked record's id as a long argument. The edit test below
        // shows that saving then updates that record instead of adding another.
        assertEquals(terceiro, ((AtendimentoFragment) tela()).getArguments().getLong("id_atendimento"));
    }

    @Test
    public void editaMostraTudoETrocaAAreaNoMesmoRegistro() {
        // These are the same ids the first test stored from the form, so loading must turn them
        // back into the right choice on every spinner.
        long id = salva(102, 4, 102212, "55");

        View tela = abrePelaConsulta(0, 0);

        assertEquals("55", texto(tela, R.id.txtSinanAt));
        assertEquals("Centro", texto(tela, R.id.txtBairroAt));
        assertEquals("01-12-2026", texto(tela, R.id.txtDtAtendimentoAt));
        assertEquals("Santo Amaro", escolhido(tela, R.id.spMunicipioAt));
        assertEquals("504 (Morador)", escolhido(tela, R.id.spNotificacaoAt));
        assertEquals("Área 2", escolhido(tela, R.id.spAreaAt));
        assertEquals("Setor 2", escolhido(tela, R.id.spCensitarioAt));
        assertEquals("22", escolhido(tela, R.id.spQuarteiraoAt));

        // Changing the area refills sector and block with the new area's first entries, here Setor
        // 1 and block 11.
        escolhe(tela, R.id.spAreaAt, 0);
        assertEquals("Setor 1", escolhido(tela, R.id.spCensitarioAt));
        assertEquals("11", escolhido(tela, R.id.spQuarteiraoAt));
        clica(tela, R.id.btSalvaAt);

        Atendimento salvo = new Atendimento(id);
        // The block changed, but the notification is untouched and dbCount stays 1, so the save
        // updated the opened row.
        assertEquals(102111, salvo.getId_quarteirao());
        assertEquals(4, salvo.getId_notificacao());
        assertEquals(1, salvo.dbCount());
    }

    @Test
    public void deletaOAtendimentoESeusImoveis() {
        long id = salva(101, 1, 101111, "1");
        // A property is attached to the first record. The second record has none and must survive
        // the delete.
        Atendimento_det imovel = new Atendimento_det((int) id, 0);
        imovel.manipula();
        long outro = salva(101, 1, 101111, "2");

        clica(abrePelaConsulta(0, 0), R.id.btDeletaAt);

        // The deleted record loads with a null sinan, while the untouched one keeps its value.
        assertNull(new Atendimento(id).getSinan());
        assertTrue(new Atendimento_det((int) id, 0).lista().isEmpty());
        assertEquals("2", new Atendimento(outro).getSinan());
    }

    @Test
    public void imoveisSalvaNovoCarregaDeletaEGps() {
        LocationManager gps = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Without the location permission, opening the properties screen registers no GPS
        // listener.
        abreImoveis();
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Opened again after the permission is granted, so this time the screen registers for
        // updates.
        View tela = abreImoveis();
        int atendimento = ((Atendimento_detFragment) tela()).getArguments().getInt("id_atendimento");
        ListView lista = tela.findViewById(R.id.lstImoveis);

        escreve(tela, R.id.txtLogradouroDet, "Rua Direita");
        escreve(tela, R.id.txtNumeroDet, "10");
        escolhe(tela, R.id.spTipoImovelDet, 1);
        ((RadioButton) tela.findViewById(R.id.rbTrabDet)).setChecked(true);
        // The sample button follows the situation. It is enabled with rbTrabDet checked, and
        // disabled after Novo and with rbFechDet.
        assertTrue(tela.findViewById(R.id.btAmostraDet).isEnabled());
        clica(tela, R.id.btSalvaDet);
        View linha = lista.getAdapter().getView(0, null, lista);
        // Rows number the properties in order and show the situation letter: T here, and F for the
        // closed one below.
        assertEquals("Ordem: 1", texto(linha, R.id.textView12));
        assertTrue(texto(linha, R.id.textView13).startsWith("Endereço:") && texto(linha, R.id.textView13).endsWith("Rua Direita, 10"));
        assertEquals("Situacao: T", texto(linha, R.id.textView16));

        // Novo clears the fields for a second property in the same atendimento.
        clica(tela, R.id.btNovoDet);
        assertEquals("", texto(tela, R.id.txtNumeroDet));
        assertFalse(tela.findViewById(R.id.btAmostraDet).isEnabled());
        escreve(tela, R.id.txtNumeroDet, "20");
        ((RadioButton) tela.findViewById(R.id.rbFechDet)).setChecked(true);
        assertFalse(tela.findViewById(R.id.btAmostraDet).isEnabled());
        clica(tela, R.id.btSalvaDet);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Situacao: F", texto(lista.getAdapter().getView(1, null, lista), R.id.textView16));

        // Clicking the first row loads it back into the form. Saving then updates that row, so the
        // count stays 2.
        lista.performItemClick(null, 0, 0);
        assertEquals("10", texto(tela, R.id.txtNumeroDet));
        assertEquals("2 - Comércio", escolhido(tela, R.id.spTipoImovelDet));
        assertTrue(((RadioButton) tela.findViewById(R.id.rbTrabDet)).isChecked());
        escreve(tela, R.id.txtNumeroDet, "12");
        clica(tela, R.id.btSalvaDet);
        List<Atendimento_det> salvos = new Atendimento_det(atendimento, 0).lista();
        assertEquals(2, salvos.size());
        assertEquals("12", salvos.get(0).getNum_casa());

        // Delete removes the property currently loaded, the first one. The one numbered 20
        // remains, both in the table and in the list.
        clica(tela, R.id.btDeleteDet);
        salvos = new Atendimento_det(atendimento, 0).lista();
        assertEquals(1, salvos.size());
        assertEquals("20", salvos.get(0).getNum_casa());
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(texto(lista.getAdapter().getView(0, null, lista), R.id.textView13).endsWith(", 20"));
        // Saving right after the delete stores a new row, which brings the count back to 2.
        clica(tela, R.id.btSalvaDet);
        assertEquals(2, new Atendimento_det(atendimento, 0).lista().size());

        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(-12.5);
        fixo.setLongitude(-39.25);
        // The simulated fix reaches the screen's listener, which writes each coordinate with eight
        // decimals.
        shadowOf(gps).simulateLocation(fixo);
        idle();
        assertEquals("-12.50000000", texto(tela, R.id.txtLatitudeDet));
        assertEquals("-39.25000000", texto(tela, R.id.txtLongitudeDet));
        // Leaving for another screen unregisters the listener.
        abre(R.id.menu_consulta);
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void amostrasSalvasVoltamAoReabrir() {
        View tela = abreImoveis();
        int atendimento = ((Atendimento_detFragment) tela()).getArguments().getInt("id_atendimento");
        escreve(tela, R.id.txtLogradouroDet, "Rua Nova");
        ((RadioButton) tela.findViewById(R.id.rbTrabDet)).setChecked(true);
        // Samples are reached from a saved property, so the property is saved first.
        clica(tela, R.id.btSalvaDet);
        clica(tela, R.id.btAmostraDet);

        View amostras = ((Atendimento_amFragment) tela()).getView();
        escreve(amostras, R.id.txtVivos_am, "3");
        // A non-numeric count is stored as 0, as the reopened form shows below.
        escreve(amostras, R.id.txtMortos_am, "abc");
        escreve(amostras, R.id.txtEspecif_am, "aranha");
        ((CheckBox) amostras.findViewById(R.id.chkSala_am)).setChecked(true);
        ((CheckBox) amostras.findViewById(R.id.chkCozinha_am)).setChecked(true);
        ((CheckBox) amostras.findViewById(R.id.chkArtropode_am)).setChecked(true);
        clica(amostras, R.id.btSalva_am);
        // Volta returns to the properties screen of the same atendimento, with its fields loaded
        // again.
        clica(amostras, R.id.btVolta_am);

        Atendimento_detFragment imoveis = tela();
        assertEquals(atendimento, imoveis.getArguments().getInt("id_atendimento"));
        assertEquals("Rua Nova", texto(imoveis.getView(), R.id.txtLogradouroDet));
        clica(imoveis.getView(), R.id.btAmostraDet);

        amostras = ((Atendimento_amFragment) tela()).getView();
        assertEquals("3", texto(amostras, R.id.txtVivos_am));
        assertEquals("0", texto(amostras, R.id.txtMortos_am));
        assertEquals("aranha", texto(amostras, R.id.txtEspecif_am));
        assertTrue(((CheckBox) amostras.findViewById(R.id.chkSala_am)).isChecked());
        assertTrue(((CheckBox) amostras.findViewById(R.id.chkCozinha_am)).isChecked());
        assertFalse(((CheckBox) amostras.findViewById(R.id.chkQuarto_am)).isChecked());
        assertTrue(((CheckBox) amostras.findViewById(R.id.chkArtropode_am)).isChecked());

        escreve(amostras, R.id.txtVivos_am, "4");
        clica(amostras, R.id.btSalva_am);
        int imovel = (int) new Atendimento_det(atendimento, 0).lista().get(0).getId_atendimento_det();
        Atendimento_am salva = new Atendimento_am(imovel, Atendimento_am.find(imovel));
        assertEquals(4, salva.getCapt_vivo());
        // Three boxes were checked, but encontro holds only two codes, each followed by a comma.
        assertEquals("25,28,", salva.getEncontro());

        // Opening the sample screen directly through newInstance, without passing through the
        // properties screen, still loads the stored sample.
        activity.getFragmentManager().beginTransaction().replace(R.id.content_frame,
                Atendimento_amFragment.newInstance((long) imovel, 0, atendimento)).commit();
        assertEquals("4", texto(((Atendimento_amFragment) tela()).getView(), R.id.txtVivos_am));
    }
}
