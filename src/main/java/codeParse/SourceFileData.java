package codeParse;

import java.util.ArrayList;
import java.util.Collections;

import miraTro.Tree;

/**
 * Import lists, relative path and code block tree for one source file.
 */
public class SourceFileData {
	public ArrayList<PackagePath> allImports;
	public ArrayList<PackagePath> projectImports;
	public ArrayList<PackagePath> eclipseImports; // TODO - replace with Set
	public ArrayList<PackagePath> packageImports; // TODO - replace with Set
	
	public PackagePath            relativePath;
	
	private Tree<CodeBlockData>  codeBlockTree;
	
	
	/**
	 * Leaves every field null, so the sort methods and toString throw until the fields are set.
	 */
	public SourceFileData() { }
	
	public SourceFileData(PackagePath rpath) {
		allImports     = new ArrayList<>();
		projectImports = new ArrayList<>();
		eclipseImports = new ArrayList<>();
		packageImports = new ArrayList<>();
		relativePath   = rpath;
		codeBlockTree  = new Tree<CodeBlockData>();
	}
	
	/**
	 * Sorts by each import's last node only, so a.b.List and c.List compare on List.
	 * Collections.sort is stable, so ties keep their current order.
	 */
	public void sortProjectImports() {
		Collections.sort(projectImports, new PackagePathCompareTail(1));
	}
	
	public void sortAllImports() {
		Collections.sort(allImports, new PackagePathCompareTail(1));
	}
	
	public void sortPackageImports() {
		Collections.sort(packageImports, new PackagePathCompareTail(1));
	}
	
	public void sortEclipseImports() {
		Collections.sort(eclipseImports, new PackagePathCompareTail(1));
	}

	public void setCodeBlockTree(Tree<CodeBlockData> val) { codeBlockTree = val; }
	public Tree<CodeBlockData> getCodeBlockTree()         { return codeBlockTree; }
	
	
	/**
	 * Throws if relativePath is null.
	 */
	public String toString() { return relativePath.toFilePath(); }
	
	public PackagePath getRelativePath() { return relativePath; }
	
}
