/*
 * Helpers that map between file-system paths and nodes of a Swing JTree whose root stands for the
 * local machine. tokenizeAbsPath turns a path into a name array headed by "LOCAL", and
 * findNodeByName hands that array to findByName. findByName walks the model from the root,
 * matching each node's toString against successive names. getPathToRoot goes the other way,
 * joining the names of a node's ancestors below the root back into a path string.
 * checkSelectedNode compares the current selection with a node's ancestry and narrows the
 * selection to one path when one contains the other.
 */
package gov.rallaren.dsd.scishare.gui.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtil {


    /**
     * Splits on the characters of File.separator and drops empty tokens, so "/home/a" gives
     * {"LOCAL","home","a"} and "C:\dir" on Windows gives {"LOCAL","C:","dir"}. A null path yields
     * null, which find reports as not found.
     */
    public static String[] tokenizeAbsPath(String absolutePath) {
        if (absolutePath == null) return null;
        ArrayList list = new ArrayList();
        // This entry fills names[0], the slot that find compares with the root node's string.
        list.add("LOCAL");
        StringTokenizer token = new StringTokenizer(absolutePath, File.separator);
        while (token.hasMoreTokens()) {
            list.add(token.nextToken());
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Get the absolute path up to this node
     *
     * @param node   the node
     * @param isWinOS if the operative systems is Win
     * @return the absolute path up to this node
     */
    public static String getPathToRoot(DefaultMutableTreeNode node, boolean isWinOS) {
        TreeNode[] nodes = node.getPath();
        String absolutePath = "";
        // Starts at index 1 so the root is left out. On Windows the names are joined with a
        // separator between them but none at the end: root, "C:", "dir" gives "C:\dir". Elsewhere
        // every name is prefixed: root, "home", "a" gives "/home/a". A root node alone gives "" in
        // both cases.
        for (int i = 1; i < nodes.length; i++) {
            TreeNode tn = nodes[i];
            if (isWinOS) {
                if (i == (nodes.length - 1)) {
                    absolutePath = absolutePath + tn.toString();
                } else {
                    absolutePath = absolutePath + tn.toString() + File.separator;
                }
            } else {
                absolutePath = absolutePath + File.separator + tn.toString();
            }
        }
        return absolutePath;
    }


    /**
     * Returns null when the path is null or some name has no matching child. The cast requires the
     * model to hold DefaultMutableTreeNode instances.
     */
    public static DefaultMutableTreeNode findNodeByName(JTree tree, String absolutePath) {
        TreePath tpath = findByName(tree, tokenizeAbsPath(absolutePath));
        if (tpath == null) return null;
        return (DefaultMutableTreeNode) tpath.getLastPathComponent();
    }

    /**
     * Finds the path in tree as specified by the array of names. The names array is a
     * sequence of names where names[0] is the root and names[i] is a child of names[i-1].
     * Comparison is done using String.equals(). Returns null if not found.
     */
    public static TreePath findByName(JTree tree, String[] names) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        // The search starts at depth 0 with a path holding only the root, so names[0] must equal
        // the root's string.
        return find(tree, new TreePath(root), names, 0, true);
    }


    /**
     * Depth-first search. The current node must equal nodes[depth]; at the last index the path so
     * far is returned, otherwise each child is tried at depth+1. When siblings share a name, the
     * first child in enumeration order whose subtree completes the match wins. An empty array
     * throws ArrayIndexOutOfBoundsException on the first comparison.
     */
    private static TreePath find(JTree tree, TreePath parent, Object[] nodes, int depth, boolean byName) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node == null || nodes == null) return null;

        Object o = node;
        // If by name, convert node to a string
        if (byName) {
            // With byName false the node object itself is compared by equals; findByName always
            // passes true.
            o = o.toString();
        }
        // A null name anywhere in the array ends that branch of the search.
        if (nodes[depth] == null || o == null) return null;

        // Compare node with current node in array.
        if (o.equals(nodes[depth])) {
            if (depth == nodes.length - 1) {              // Found a match
                return parent;
            } else if (node.getChildCount() >= 0) {
                for (Enumeration e = node.children(); e.hasMoreElements();) {
                    TreeNode n = (TreeNode) e.nextElement();
                    TreePath path = parent.pathByAddingChild(n);          // Explore child
                    TreePath result = find(tree, path, nodes, depth + 1, byName);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies the names in order into a new ArrayList; a null array throws NullPointerException.
     */
    public static List createList(String[] names) {
        List list = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            list.add(names[i]);
        }
        return list;
    }

    /**
     * For each selected path it compares the selected node with the given child by reference. A
     * selected ancestor of the child selects that path alone. If the child is an ancestor of the
     * selected node, the selection is reset to tree.getSelectionPath(). Both cases return true.
     * Paths of equal length are never compared. A null node or empty path on any selection returns
     * false at once, without checking later selections.
     */
    public static boolean checkSelectedNode(JTree tree, DefaultMutableTreeNode child) {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) return false;
        TreePath tempPath = null;
        for (int i = 0; i < paths.length; i++) {
            tempPath = paths[i];
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tempPath.getLastPathComponent();
            if (node == null) return false;
            TreeNode[] tempNodes = node.getPath();
            if (tempNodes == null || tempNodes.length == 0) return false;
            TreeNode[] childNodes = child.getPath();
            if (childNodes == null || childNodes.length == 0) return false;
            if (tempNodes.length < childNodes.length) {
                for (int y = 0; y < childNodes.length; y++) {
                    TreeNode tn = childNodes[y];
                    if (node == tn) {
                        tree.setSelectionPath(tempPath);
                        return true;
                    }

                }
            }
            if (tempNodes.length > childNodes.length) {
                for (int y = 0; y < tempNodes.length; y++) {
                    TreeNode tn = tempNodes[y];
                    if (child == tn) {
                       // getSelectionPath returns one path of the selection, which need not be
                       // tempPath.
                       tree.setSelectionPath(tree.getSelectionPath());
                        return true;
                    }

                }
            }
        }
        return false;
    }

}
