/*
 * Tests the clean-up screen, where btLimpar deletes rows of the table chosen by radio button and
 * reports the count in a toast. It covers notifications and atendimentos. For atendimentos, only
 * sent records and their properties go by default; the switch, once its confirmation dialog is
 * accepted, widens the delete to every record.
 */
package com.cyvaro.escorpio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import entidades.Atendimento;
import entidades.Atendimento_det;
import entidades.Notificacao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageFragmentTest extends AppTeste {

    /**
     * Returns the toast text so that each click's count can be compared.
     */
    private static String limpa(View tela) {
        tela.findViewById(R.id.btLimpar).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static long atendimento(int status) {
        Atendimento atendimento = new Atendimento(0L);
        atendimento.setBairro("Centro");
        atendimento.setStatus(status);
        atendimento.manipula();
        // Each record gets one property, so the cascaded delete can be checked.
        new Atendimento_det((int) atendimento.getId_atendimento(), 0).manipula();
        return atendimento.getId_atendimento();
    }

    @Test
    public void limpaAsNotificacoesOuNadaSemTabela() throws Exception {
        importa(R.id.rbColegiado, "Colegiado Recôncavo");
        View tela = ((ManageFragment) abre(R.id.menu_gerenciar)).getView();

        // Before a table is picked, the click deletes nothing and the four imported notifications
        // remain.
        assertEquals("0 registros excluídos.", limpa(tela));
        assertEquals(4, new Notificacao(0L).dbCount());

        ((RadioButton) tela.findViewById(R.id.rbNotificacao_del)).setChecked(true);
        assertEquals("4 registros excluídos.", limpa(tela));
        assertEquals(0, new Notificacao(0L).dbCount());
    }

    @Test
    public void limpaOsEnviadosComSeusImoveisOuTodosComOSwitch() {
        long enviado = atendimento(1);
        long outroEnviado = atendimento(1);
        long naoEnviado = atendimento(0);
        View tela = ((ManageFragment) abre(R.id.menu_gerenciar)).getView();
        ((RadioButton) tela.findViewById(R.id.rbAtendimento_del)).setChecked(true);

        // Only the two records with status 1 are deleted, along with their properties. The unsent
        // record keeps its one property.
        assertEquals("2 registros excluídos.", limpa(tela));
        assertNull(new Atendimento(enviado).getBairro());
        assertNull(new Atendimento(outroEnviado).getBairro());
        assertEquals(0, new Atendimento_det((int) enviado, 0).lista().size());
        assertEquals(1, new Atendimento_det((int) naoEnviado, 0).lista().size());

        ((Switch) tela.findViewById(R.id.swTipo_del)).setChecked(true);
        idle();
        AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
        confirma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Only the unsent record is left to delete, and the table ends empty.
        assertEquals("1 registros excluídos.", limpa(tela));
        assertEquals(0, new Atendimento(0L).dbCount());
    }
}
