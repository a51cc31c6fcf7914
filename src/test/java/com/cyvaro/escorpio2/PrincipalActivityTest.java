/*
 * Checks under Robolectric that opening each navigation menu item with abre gives an instance of
 * the fragment class paired with it.
 */
package com.cyvaro.escorpio2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest extends AppTeste {

    @Test
    public void cadaItemDoMenuPoeSuaTelaNoContentFrame() {
        // Paired with telas by index, so both arrays must keep the same order and length.
        int[] itens = {R.id.menu_atendimento, R.id.menu_consulta, R.id.menu_envio,
                R.id.menu_recebe, R.id.menu_gerenciar};
        Class<?>[] telas = {AtendimentoFragment.class, ConsultaFragment.class, EnvioFragment.class,
                RecebeFragment.class, ManageFragment.class};
        for (int i = 0; i < itens.length; i++) {
            assertTrue(telas[i].isInstance(abre(itens[i])));
        }
    }
}
