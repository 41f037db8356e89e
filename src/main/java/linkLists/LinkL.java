/*
 * Requires a printList operation, which ProgramLL implements by logging each node.
 */
package linkLists;

public interface LinkL<E>{

    void printList();

}
