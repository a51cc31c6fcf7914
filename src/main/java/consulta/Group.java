package consulta;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the consulta list: its title, its rows and the status that picks its icon.
 */
public class Group {

    public String string;
    public final List<Children> children = new ArrayList<Children>();
    public int status;

    public Group(String string) {
        this.string = string;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
