/*
 * Checks the gerenciaBanco database directly. One test imports a municipality and stores one
 * atendimento with a property and a sample. It then rewinds the database to schema 3 by dropping
 * the report's two tables and setting the version. Reopening must upgrade it to 4 without losing a
 * row from any table in TABELAS. The other test inserts activities and sheets straight into the
 * tables, then reads the report dialog's rows to check that sheets are counted per activity.
 */
package com.cyvaro.escorpio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import entidades.Atendimento;
import entidades.Atendimento_am;
import entidades.Atendimento_det;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.gerenciaBanco;

@RunWith(RobolectricTestRunner.class)
public class BancoERelatorioTest extends AppTeste {

    /**
     * The tables whose row counts must survive the upgrade. Their order matches the expected list
     * of counts.
     */
    private static final String[] TABELAS = {"Municipio", "Auxiliares", "Area", "Censitario",
            "Quarteirao", "Notificacao", "Atendimento", "Atendimento_det", "Atendimento_am"};

    /**
     * One count per table, in TABELAS order, so two lists compare table by table.
     */
    private List<Long> contagens(SQLiteDatabase banco) {
        List<Long> contagens = new ArrayList<>();
        for (String tabela : TABELAS) {
            contagens.add(DatabaseUtils.queryNumEntries(banco, tabela));
        }
        return contagens;
    }

    @Test
    public void bancoDeUmEsquemaAntigoGuardaTodasAsLinhas() throws Exception {
        importa(R.id.rbMunicipio, "Santo Amaro");
        Atendimento atendimento = new Atendimento(0L);
        atendimento.setBairro("Centro");
        atendimento.manipula();
        Atendimento_det imovel = new Atendimento_det((int) atendimento.getId_atendimento(), 0);
        imovel.manipula();
        new Atendimento_am((int) imovel.getId_atendimento_det(), 0L).manipula();
        // The schema 3 database: the report's tables did not exist yet.
        SQLiteDatabase antigo = new gerenciaBanco(activity).getWritableDatabase();
        List<Long> antes = contagens(antigo);
        antigo.execSQL("DROP TABLE vc_folha");
        antigo.execSQL("DROP TABLE atividade");
        // With version 3 set, the next open sees an older schema and runs the upgrade from 3.
        antigo.setVersion(3);
        // Closed so that the next getWritableDatabase opens the file anew and checks its version.
        antigo.close();

        SQLiteDatabase novo = new gerenciaBanco(activity).getWritableDatabase();

        assertEquals(4, novo.getVersion());
        // Pins what the import and the three saves produced before the rewind, such as one
        // municipality and four blocks.
        assertEquals(Arrays.asList(1L, 3L, 2L, 2L, 4L, 2L, 1L, 1L, 1L), antes);
        assertEquals(antes, contagens(novo));
        assertEquals("Centro", new Atendimento(atendimento.getId_atendimento()).getBairro());
        // The dropped sheet table exists again after the upgrade, and it is empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(novo, "vc_folha"));
    }

    @Test
    public void relatorioContaAsFolhasPorAtividade() {
        SQLiteDatabase banco = new gerenciaBanco(activity).getWritableDatabase();
        String[][] atividades = {{"1", "Pesquisa"}, {"2", "Controle"}};
        for (String[] atividade : atividades) {
            ContentValues valores = new ContentValues();
            valores.put("id_atividade", atividade[0]);
            valores.put("nome", atividade[1]);
            banco.insert("atividade", null, valores);
        }
        // Three sheets for activity 1 and one for activity 2.
        for (String atividade : new String[] {"1", "1", "1", "2"}) {
            ContentValues valores = new ContentValues();
            valores.put("id_atividade", atividade);
            banco.insert("vc_folha", null, valores);
        }

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_relatorio));
        idle();

        ListAdapter relatorio = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < relatorio.getCount(); i++) {
            View linha = relatorio.getView(i, null, null);
            linhas.add(((TextView) linha.findViewById(R.id.tvAtividade)).getText() + " "
                    + ((TextView) linha.findViewById(R.id.tvRegistros)).getText());
        }
        // Sorted because the report's row order is not under test. Each line joins the name and
        // count texts.
        linhas.sort(null);
        assertEquals(Arrays.asList("Controle 1 registros.", "Pesquisa 3 registros."), linhas);
    }
}
