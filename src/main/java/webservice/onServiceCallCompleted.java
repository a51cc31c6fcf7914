package webservice;

/**
 * Receives the summary of a finished call to the web service.
 */
public interface onServiceCallCompleted {
    boolean onServiceCallComplete(String sucesso);
}
