package pelmeLor;

/**
 * A pending clear of style ranges that the editor set, e.g. the highlight of a search. The editor
 * keeps them in a list and runs them when the styles are to be cleared.
 */
public interface ClearStyleFunc
{
    public void clearStyle();
}
