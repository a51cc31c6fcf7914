package consulta;

/**
 * One line of the production report: the activity's name and its count, as text.
 */
public class RelatorioList {

    private String atividade;
    private String registros;

    public RelatorioList(String atividade, String registros) {
        this.atividade = atividade;
        this.registros = registros;
    }

    public String getAtividade() {
        return atividade;
    }

    public String getRegistros() {
        return registros;
    }
}
