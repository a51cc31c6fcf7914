package consulta;

/**
 * One row of a consulta group: the record's id, the text shown and its status.
 */
public class Children {

    private Long id;
    private String texto;
    private int status;

    public Children(Long id, String texto, int status) {
        this.id = id;
        this.texto = texto;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public String getTexto() {
        return texto;
    }

    public int getStatus() {
        return status;
    }
}
