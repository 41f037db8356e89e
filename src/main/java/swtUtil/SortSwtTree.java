package swtUtil;

/**
 * Declares no members, so it adds no behavior of its own.
 */
public class SortSwtTree {

}//class SortSwtTree
